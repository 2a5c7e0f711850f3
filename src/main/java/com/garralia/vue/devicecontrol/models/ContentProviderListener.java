package com.garralia.vue.devicecontrol.models;

import android.content.Intent;

import com.garralia.vue.core.util.ResultCallback2;

/**
 * Builds, on request, the intent that opens a content provider's own app.
 */
public interface ContentProviderListener {

    void onIntentRequested(ResultCallback2<Intent> callback);
}
