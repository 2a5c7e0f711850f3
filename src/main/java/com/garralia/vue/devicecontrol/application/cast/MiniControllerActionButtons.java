package com.garralia.vue.devicecontrol.application.cast;

import android.view.View;

/**
 * The one action button of the mini controller. A drawable resource of 0 means no icon.
 */
public interface MiniControllerActionButtons {

    MiniControllerButton getActionButton();

    interface MiniControllerButton {
        MiniControllerClickListener getClickListener();

        int getDrawableResource();
    }

    interface MiniControllerClickListener {
        void onClick(View view);
    }

    abstract class MiniControllerActionButtonsImpl implements MiniControllerActionButtons {
    }
}
