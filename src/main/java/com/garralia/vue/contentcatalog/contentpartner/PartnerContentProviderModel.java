/*
 * Adapts a partner's program format type and the deep link of the item played to the
 * ContentProviderModel contract used for casting and local launch. Cast details come from the
 * format's app info. The application id prefers a key built from the default locale's country. The
 * namespaces prefer a JSON array over a single value. A JSON error reading a key becomes null or
 * an empty array. Launching uses the deep link directly unless the parent class's intent listener
 * is set.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ProgramFormatType;
import com.garralia.vue.model.model.btvresid.ViewContext;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

/**
 * A content partner as its cast receiver sees it, read from the partner's program format type
 * (Name, ChromecastAppId[_COUNTRY], ChromecastNamespace(s)) and the deep link of the item played.
 */
public class PartnerContentProviderModel extends ContentProviderModel {

    private final String mDeepLink;
    private final ProgramFormatType mProgramFormatType;

    public PartnerContentProviderModel(String deepLink, ProgramFormatType programFormatType) {
        mDeepLink = deepLink;
        mProgramFormatType = programFormatType;
    }

    /**
     * Unreadable app info is reported as absent, so callers treat it like a missing key.
     */
    private String getAppInfo(String key) {
        try {
            return mProgramFormatType.getAppInfo(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The receiver app id for this phone's country, else the generic one.
     */
    @Override
    public String getApplicationId() {
        // For example, with a default locale country of US the key built from US is tried first;
        // the generic key is read only when that one yields null.
        String appId = getAppInfo(ProgramFormatType.AppInfoKeys.getDynamicChromeCastAppId(Locale.getDefault().getCountry()));
        return appId != null ? appId : getAppInfo(ProgramFormatType.AppInfoKeys.CHROMECAST_APP_ID);
    }

    @Override
    public String getApplicationName() {
        return mProgramFormatType.getName();
    }

    @Override
    public String getAppId() {
        // Delegates so that both id accessors always agree.
        return getApplicationId();
    }

    @Override
    public String getNamespace() {
        return getAppInfo(ProgramFormatType.AppInfoKeys.CHROMECAST_NAMESPACE);
    }

    /**
     * ChromecastNamespaces holds a JSON string array; without it, the single namespace if any.
     */
    @Override
    public String[] getNamespaces() {
        try {
            JSONArray array = mProgramFormatType.getAppInfoJsonArray(ProgramFormatType.AppInfoKeys.CHROMECAST_NAMESPACES);
            if (array != null) {
                String[] namespaces = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    namespaces[i] = array.getString(i);
                }
                return namespaces;
            }
        } catch (JSONException e) {
            // A malformed array yields no namespaces at all; it does not fall back to the single
            // namespace.
            return new String[0];
        }
        String namespace = getNamespace();
        // Reached only when the array key is absent. For example, a namespace "ns" gives {"ns"},
        // and a missing or empty one gives an empty array.
        return TextUtils.isEmpty(namespace) ? new String[0] : new String[]{namespace};
    }

    @Override
    public String getIconImageUrl(int width, int height) {
        // The arguments are passed to ImageHandle's getImageUrl as height first, then width, the
        // reverse of this method's order.
        return new ImageHandle(mProgramFormatType.getVibeHandle(), ViewContext.Wildcard).getImageUrl(height, width);
    }

    /**
     * Without an intent listener, the deep link itself opens the partner's app.
     */
    @Override
    public void getLaunchIntent(ResultCallback2<Intent> callback) {
        // An intent listener takes precedence, and the parent class then builds the intent. A deep
        // link alone opens as a view intent in a new task. With neither, the parent class handles
        // the request.
        if (mIntentListener == null && !TextUtils.isEmpty(mDeepLink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDeepLink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callback.callback(intent);
        } else {
            super.getLaunchIntent(callback);
        }
    }

    @Override
    public boolean isLaunchEnabled() {
        // Matches the first branch of getLaunchIntent: launching works through the listener or
        // through the deep link.
        return mIntentListener != null || !TextUtils.isEmpty(mDeepLink);
    }

    @Override
    public ProgramFormatType getConfig() {
        return mProgramFormatType;
    }
}
