/*
 * Common contract for sign-in results: a token, optional extra data, and cancelled and valid
 * checks.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

import com.garralia.vue.core.util.result.BypassResult;
import com.garralia.vue.model.CustomData;

public interface IAuthResponse
{
    String getAuthToken();

    BypassResult<CustomData> getCustomData();

    boolean isCancelled();

    boolean isValid();
}
