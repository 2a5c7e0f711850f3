/*
 * Records one content launch. Its Builder collects the values, and build() copies the four builder
 * fields into final fields. Fields never set default to false and null. Only the action and the
 * deep link have getters; the launch flag and the partner name appear only in toString.
 */
package com.garralia.vue.contentcatalog.contentpartner;

/**
 * Reports what was launched for a partner's content: whether it launched, the partner, the action
 * and the deep link.
 */
public class ContentEvent {

    private final boolean launched;
    private final String partnerName;
    private final String action;
    private final String deepLink;

    /**
     * Copies the builder's current values, so later changes to the builder do not reach events
     * already built.
     */
    private ContentEvent(Builder builder) {
        launched = builder.launched;
        partnerName = builder.partnerName;
        action = builder.action;
        deepLink = builder.deepLink;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAction() {
        return action;
    }

    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public String toString() {
        return "ContentEvent{launched=" + launched + ", partnerName=" + partnerName + ", action=" + action + ", deepLink=" + deepLink + "}";
    }

    /**
     * Each setter returns the same builder for chaining. build() can be called more than once, and
     * each call gives a separate event with the values of that moment.
     */
    public static class Builder {
        private boolean launched;
        private String partnerName;
        private String action;
        private String deepLink;

        public Builder setLaunched(boolean launched) {
            this.launched = launched;
            return this;
        }

        public Builder setPartnerName(String partnerName) {
            this.partnerName = partnerName;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setDeepLink(String deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public ContentEvent build() {
            return new ContentEvent(this);
        }
    }
}
