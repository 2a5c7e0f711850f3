/*
 * Immutable holder for the Adobe Pass URLs and requestor id, all set once in the constructor and
 * read through getters.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

public class AdobePassUrls {
    private final String validationUrl;
    private final String loginUrl;
    private final String requestorId;

    /**
     * Values are stored exactly as given, with no null checks.
     */
    public AdobePassUrls(String validationUrl, String loginUrl, String requestorId) {
        this.validationUrl = validationUrl;
        this.loginUrl = loginUrl;
        this.requestorId = requestorId;
    }

    public String getLoginUrl() {
        return this.loginUrl;
    }

    public String getRequestorId() {
        return this.requestorId;
    }
}
