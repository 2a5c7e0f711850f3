/*
 * Per-target playback permission checks plus an expiry check for entitled content.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

public interface IEntitlementResponse
{
    boolean hasCastPlayback();

    boolean hasMoiblePlayback();

    boolean isExpired();
}
