package com.garralia.vue.model.model;

import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.util.Callback;

/**
 * Trades a partner's sign-in token for the backend's token for that partner.
 */
public class ExternalAuth
{
    /**
     * The partners the backend signs in with, by the backend's provider id.
     */
    public enum ExternalAuthId
    {
        VUDU(1);

        private final int mValue;

        ExternalAuthId(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    public static void performExternalAuth(ExternalAuthId provider, String json, Callback<String> callback)
    {
        ApiService.getInstance().performExternalAuth(provider.getValue(), json, callback);
    }
}
