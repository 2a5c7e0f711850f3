package com.garralia.vue.core.events;

import android.net.Uri;

import com.garralia.vue.core.util.ResultCallback2;

/**
 * Asks for a partner's sign-in page to be shown; the page's return Uri (with the response scheme)
 * goes to the callback.
 */
public class AuthRequestEvent {

    private final String url;
    private final String responseScheme;
    private final ResultCallback2<Uri> onReturn;

    public AuthRequestEvent(String url, String responseScheme, ResultCallback2<Uri> onReturn) {
        this.url = url;
        this.responseScheme = responseScheme;
        this.onReturn = onReturn;
    }

    public String getUrl() {
        return url;
    }

    public String getResponseScheme() {
        return responseScheme;
    }

    public ResultCallback2<Uri> getOnReturn() {
        return onReturn;
    }
}
