package com.garralia.vue.core.events;

/**
 * The outcome of a TV-provider login page: the request code it was opened with and its result
 * (1 done, 0 backed out).
 */
public class AdobeWebviewAuthEvent {

    private final int requestCode;
    private final int resultCode;

    public AdobeWebviewAuthEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
