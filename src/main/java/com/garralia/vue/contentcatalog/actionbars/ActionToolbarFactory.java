package com.garralia.vue.contentcatalog.actionbars;

import android.content.Context;

/**
 * Builds the app's toolbars by type.
 */
public class ActionToolbarFactory {

    /** The detail page's toolbar (ActionToolbarContentDetails). */
    public static final int TYPE_CONTENT_DETAILS = 2;

    public static class ToolbarBuilder {
        private final Context context;
        private final int type;
        private final ActionToolbarContentDetails.ToolbarActionListener listener;
        private boolean titleVisible = true;
        private boolean logoVisible = true;

        public ToolbarBuilder(Context context, int type, ActionToolbarContentDetails.ToolbarActionListener listener) {
            this.context = context;
            this.type = type;
            this.listener = listener;
        }

        public ToolbarBuilder setTitleVisible(boolean visible) {
            titleVisible = visible;
            return this;
        }

        public ToolbarBuilder setLogoVisible(boolean visible) {
            logoVisible = visible;
            return this;
        }

        public ActionToolbarBaseFrame build() {
            switch (type) {
                case TYPE_CONTENT_DETAILS:
                    ActionToolbarContentDetails toolbar = new ActionToolbarContentDetails(context, listener);
                    toolbar.setTitleVisible(titleVisible);
                    toolbar.setLogoVisible(logoVisible);
                    return toolbar;
                default:
                    throw new IllegalArgumentException("Unknown toolbar type " + type);
            }
        }
    }
}
