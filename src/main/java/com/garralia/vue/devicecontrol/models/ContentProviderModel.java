package com.garralia.vue.devicecontrol.models;

import android.content.Intent;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.ProgramFormatType;

/**
 * What a cast receiver application knows of the content provider behind it: its receiver app id,
 * name, namespaces, icon and the intent that opens the provider's own app.
 */
public abstract class ContentProviderModel {

    protected ContentProviderListener mIntentListener;

    public void setIntentListener(ContentProviderListener intentListener) {
        mIntentListener = intentListener;
    }

    /**
     * Asks the intent listener for the launch intent; without a listener the callback gets null.
     */
    public void getLaunchIntent(ResultCallback2<Intent> callback) {
        if (mIntentListener != null) {
            mIntentListener.onIntentRequested(callback);
        } else {
            callback.callback(null);
        }
    }

    public abstract String getApplicationId();

    public abstract String getApplicationName();

    public abstract String getAppId();

    public abstract String getNamespace();

    public abstract String[] getNamespaces();

    public abstract String getIconImageUrl(int width, int height);

    public abstract boolean isLaunchEnabled();

    public abstract ProgramFormatType getConfig();
}
