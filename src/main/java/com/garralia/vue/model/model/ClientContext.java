/*
 * Holds the session context that the service sends, as one process-wide instance guarded by MUTEX
 * and saved as JSON in the app preferences. getClientContext loads it from the preferences on
 * first use, setClientContext replaces it according to the incoming set mode and timestamp and
 * saves it again, and clearClientContext drops both the held object and the saved copy.
 */
package com.garralia.vue.model.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.model.btvresid.ClientContextMode;

public class ClientContext
{
    private static ClientContext CLIENT_CONTEXT;
    private static final String SHARED_PREFENCES_KEY = "prefs-btv-clientcontext";
    private static final Object MUTEX = new Object();

    public static void clearClientContext()
    {
        synchronized (MUTEX)
        {
            AppContext.getInstance().getPreferences().remove(SHARED_PREFENCES_KEY);
            CLIENT_CONTEXT = null;
        }
    }

    public static ClientContext getClientContext()
    {
        synchronized (MUTEX)
        {
            // Loads only when nothing is held; a stored entry with an empty token is ignored, so
            // the method returns null and rereads the preferences on the next call.
            if (CLIENT_CONTEXT == null)
            {
                String ctxStr = AppContext.getInstance().getPreferences().getString(SHARED_PREFENCES_KEY, (String) null);
                if (ctxStr != null)
                {
                    ClientContext ctx = AppContext.getInstance().getGson().fromJson(ctxStr, ClientContext.class);
                    if (ctx != null && !TextUtils.isEmpty(ctx.getToken()))
                    {
                        CLIENT_CONTEXT = ctx;
                    }
                }
            }

            return CLIENT_CONTEXT;
        }
    }

    public static String getContextToken()
    {
        String result = null;
        ClientContext ctx = getClientContext();

        if (ctx != null)
        {
            result = ctx.getToken();
        }

        return result;
    }

    public static void setClientContext(ClientContext value)
    {
        if (value == null)
        {
            // A null value is ignored, so this cannot clear the context; clearClientContext does
            // that.
            return;
        }

        synchronized (MUTEX)
        {
            // Replaces the held context when none is held, when the new mode is SetAlways, or when
            // it is SetIfGreater with a newer timestamp; any other case keeps the current one.
            // Example: with a held timestamp of 100, SetIfGreater at 100 is rejected and at 101
            // accepted.
            if (CLIENT_CONTEXT == null || value.getSetMode() == ClientContextMode.SetAlways || (value.getSetMode() == ClientContextMode.SetIfGreater && value.getTimeStamp() > CLIENT_CONTEXT.getTimeStamp()))
            {
                CLIENT_CONTEXT = value;

                String ctxStr = AppContext.getInstance().getGson().toJson(CLIENT_CONTEXT);
                AppContext.getInstance().getPreferences().putString(SHARED_PREFENCES_KEY, ctxStr);
            }
        }
    }

    @Expose
    @SerializedName("Token")
    private String mToken;

    @Expose
    @SerializedName("TimeStamp")
    private Long mTimeStamp;

    @Expose
    @SerializedName("SetMode")
    private Integer mSetMode;

    public ClientContextMode getSetMode()
    {
        return ClientContextMode.fromInt(mSetMode);
    }

    public Long getTimeStamp()
    {
        return mTimeStamp;
    }

    public String getToken()
    {
        return mToken;
    }
}
