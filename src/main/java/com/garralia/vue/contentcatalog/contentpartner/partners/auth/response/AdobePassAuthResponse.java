/*
 * Immutable sign-in result for an mvpd provider that plugs into the IAuthResponse contract.
 * Instances come only from the nested builder, whose build() hands all eight values to the private
 * constructor. Validity is the isAuthed flag as given, with no expiry check as AuthResponse does.
 * getCustomData turns mvpdId and userId into a CustomData for callers of the interface, while the
 * display name, logo URL and auto-login flag are read through plain getters.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

import android.support.v4.util.Pair;

import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.model.CustomData;

public class AdobePassAuthResponse implements IAuthResponse {

    private final String authToken;
    private final boolean cancelled;
    private final String mvpdDisplayName;
    private final boolean isAuthed;
    private final String mvpdId;
    private final String mvpdLogoUrl;
    private final boolean autoLogin;
    private final String userId;

    /**
     * Private, so the builder is the only way in; the argument order differs from the field order,
     * so a new field must be added here and in build() in matching positions.
     */
    private AdobePassAuthResponse(boolean isAuthed, String authToken, boolean cancelled, String mvpdId, String mvpdLogoUrl, String mvpdDisplayName, boolean autoLogin, String userId) {
        this.isAuthed = isAuthed;
        this.authToken = authToken;
        this.cancelled = cancelled;
        this.mvpdId = mvpdId;
        this.mvpdLogoUrl = mvpdLogoUrl;
        this.mvpdDisplayName = mvpdDisplayName;
        this.autoLogin = autoLogin;
        this.userId = userId;
    }
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isValid() {
        // Returns whatever was passed to isAuthed(...) on the builder, false if it was never
        // called; nothing here depends on the token or the time.
        return isAuthed;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public BypassResult<CustomData> getCustomData() {
        // Each call builds a new CustomData from two pairs keyed "mvpd" and "adobeHashId"; if
        // mvpdId or userId was never set on the builder, that pair carries null.
        return BypassResult.of(new CustomData(new Pair[]{new Pair<>("mvpd", mvpdId),
                new Pair<>("adobeHashId", userId)}));
    }

    public String getMvpdDisplayName() {
        return mvpdDisplayName;
    }

    public String getMvpdId() {
        return mvpdId;
    }

    public String getMvpdLogoUrl() {
        return mvpdLogoUrl;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * Fields start at Java defaults, so build() with no setters gives an unauthed, uncancelled
     * response with every string null. Each setter returns this for chaining, order does not
     * matter, and calling one twice keeps the last value.
     */
    public static class AdobePassAuthResponseBuilder {
        private boolean isAuthed;
        private String authToken;
        private boolean cancelled;
        private String mvpdId;
        private String mvpdLogoUrl;
        private String mvpdDisplayName;
        private boolean autoLogin;
        private String userId;

        public AdobePassAuthResponseBuilder authToken(String authToken) {
            this.authToken = authToken;
            return this;
        }


        public AdobePassAuthResponseBuilder userId(final String userId) {
            this.userId = userId;
            return this;
        }

        public AdobePassAuthResponseBuilder cancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }

        public AdobePassAuthResponseBuilder mvpdId(String mvpdId) {
            this.mvpdId = mvpdId;
            return this;
        }

        public AdobePassAuthResponseBuilder mvpdLogoUrl(String mvpdLogoUrl) {
            this.mvpdLogoUrl = mvpdLogoUrl;
            return this;
        }

        public AdobePassAuthResponseBuilder mvpdDisplayName(String mvpdDisplayName) {
            this.mvpdDisplayName = mvpdDisplayName;
            return this;
        }

        public AdobePassAuthResponseBuilder isAuthed(boolean isAuthed) {
            this.isAuthed = isAuthed;
            return this;
        }

        public AdobePassAuthResponseBuilder autoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
            return this;
        }

        /**
         * Reads the builder's current state each time, so one builder can produce several
         * responses, and later setter calls do not affect responses already built.
         */
        public AdobePassAuthResponse build() {
            return new AdobePassAuthResponse(isAuthed, authToken, cancelled, mvpdId, mvpdLogoUrl, mvpdDisplayName, autoLogin, userId);
        }
    }
}
