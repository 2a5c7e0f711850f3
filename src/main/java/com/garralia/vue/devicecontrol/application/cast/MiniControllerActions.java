package com.garralia.vue.devicecontrol.application.cast;

import android.view.View;

/**
 * The mini controller's action button under the names some applications use for it.
 */
public interface MiniControllerActions {

    interface ClickListener extends MiniControllerActionButtons.MiniControllerClickListener {
        @Override
        void onClick(View view);
    }

    interface ActionButton extends MiniControllerActionButtons.MiniControllerButton {
        @Override
        ClickListener getClickListener();
    }

    interface MiniControllerActionButtons extends com.garralia.vue.devicecontrol.application.cast.MiniControllerActionButtons {
        @Override
        ActionButton getActionButton();
    }

    interface ActionButtonProvider extends MiniControllerActionButtons {
    }
}
