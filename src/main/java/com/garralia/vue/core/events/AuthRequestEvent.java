package com.garralia.vue.core.events;

import android.net.Uri;

import com.garralia.vue.core.util.ResultCallback2;

/**
 * Asks for a partner's sign-in page to be shown; the page's return Uri (with the response scheme)
 * goes to the callback.
 */
public class AuthRequestEvent {

    public AuthRequestEvent(String url, String responseScheme, ResultCallback2<Uri> onReturn) {
    }
}
