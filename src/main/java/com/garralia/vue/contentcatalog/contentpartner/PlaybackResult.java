/*
 * The result of one play request, assembled with its Builder and fixed by build(). Callers read
 * success, action and deep link through getters; the error message and the partner name appear
 * only in toString. A builder with nothing set gives a failed result with every string null,
 * because success defaults to false.
 */
package com.garralia.vue.contentcatalog.contentpartner;

/**
 * The outcome of one play request: success or an error message, the action taken
 * (PLAYBACK_LOCAL_DIRECT, PLAYBACK_LOCAL_INDIRECT, PLAYBACK_CAST_DIRECT, PLAYBACK_CAST_INDIRECT),
 * the partner's name and the deep link used.
 */
public class PlaybackResult {

    private final boolean success;
    private final String errorMessage;
    private final String action;
    private final String programFormatName;
    private final String deepLink;

    /**
     * Takes a snapshot of the builder's fields at build time.
     */
    private PlaybackResult(Builder builder) {
        success = builder.success;
        errorMessage = builder.errorMessage;
        action = builder.action;
        programFormatName = builder.programFormatName;
        deepLink = builder.deepLink;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getAction() {
        return action;
    }

    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public String toString() {
        return "PlaybackResult{success=" + success + ", errorMessage=" + errorMessage + ", action=" + action
                + ", programFormatName=" + programFormatName + ", deepLink=" + deepLink + "}";
    }

    /**
     * Setters chain by returning this. Unset fields stay false or null, so a caller reporting
     * success must call setSuccess(true) itself.
     */
    public static class Builder {
        private boolean success;
        private String errorMessage;
        private String action;
        private String programFormatName;
        private String deepLink;

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setProgramFormatName(String programFormatName) {
            this.programFormatName = programFormatName;
            return this;
        }

        public Builder setDeepLink(String deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public PlaybackResult build() {
            return new PlaybackResult(this);
        }
    }
}
