/*
 * Describes a program format type loaded from JSON, whose AppInfo field is a string holding a JSON
 * array of objects with Key and Value members. Every typed getter goes through getAppInfoAsString.
 * On first use it parses that string into a cached JSONArray, then scans it in order for the first
 * entry whose Key matches. hasKey repeats the same parse and scan but reports only whether a match
 * exists. AppInfoKeys collects the key names, plus a helper that builds a target-specific
 * Chromecast app id key.
 */
package com.garralia.vue.model.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.model.model.btvresid.VibeScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFormatType {
    @Expose
    @SerializedName("Id")
    protected Integer mId;
    @Expose
    @SerializedName("Name")
    protected String mName;
    @Expose
    @SerializedName("ShortName")
    protected String mShortName;
    @Expose
    @SerializedName("Description")
    protected String mDescription;
    @Expose
    @SerializedName("ImageId")
    protected Integer mImageId;
    @Expose
    @SerializedName("IncludeInSettings")
    protected Boolean mIncludeInSettings;
    @Expose
    @SerializedName("AppInfo")
    protected String mAppInfo;

    /**
     * Parsed form of mAppInfo, built on the first lookup and not rebuilt later. It stays null
     * while mAppInfo is null or empty, and then every lookup gives the default or false.
     */
    private JSONArray mAppInfoJSON;

    public Boolean doIncludeInSettings() {
        return mIncludeInSettings;
    }

    /**
     * Uses a null default, so a missing key returns null.
     */
    public String getAppInfo(final String key) throws JSONException {
        return this.getAppInfoAsString(key, null);
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case. For example, "yes" or "1" gives
     * false, so defaultValue applies only when the key is absent.
     */
    public boolean getAppInfoAsBool(final String key, final boolean defaultValue) throws JSONException {
        final String value = getAppInfoAsString(key, null);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.valueOf(value);
    }

    /**
     * A missing key gives defaultValue. A present but non-numeric value such as "1.5" makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getAppInfoAsInt(final String key, final int defaultValue) throws JSONException {
        final String value = getAppInfoAsString(key, null);
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    /**
     * Parses mAppInfo once and then walks the cached array. An entry without a Key makes elem.get
     * throw JSONException. A Key or Value that is not a JSON string fails the String cast. A null
     * key throws NullPointerException as soon as the array has an entry.
     */
    public String getAppInfoAsString(final String key, final String defaultValue) throws JSONException {

        if ( mAppInfoJSON == null && !TextUtils.isEmpty(mAppInfo)){
            mAppInfoJSON = new JSONArray(mAppInfo);
        }
        String appInfoValue = null;

        if (mAppInfoJSON != null) {
            // The loop stops at the first entry whose Key matches, so later duplicates of the same
            // key are never read.
            for (int idx = 0; idx < mAppInfoJSON.length(); ++idx) {
                JSONObject elem = mAppInfoJSON.getJSONObject(idx);
                String elemKey = (String)elem.get("Key");
                if ( key.equals( elemKey ) ){
                    appInfoValue = (String)elem.get( "Value" );
                    break;
                }
            }
        }

        // This path is also reached when AppInfo is absent, so the default covers both "no
        // AppInfo" and "key not listed".
        if(appInfoValue != null){
            return appInfoValue;
        }

        return defaultValue;
    }

    /**
     * The stored Value must itself be JSON array text. For example, a Value of ["a","b"] gives a
     * two-element array. A missing or empty value gives null instead of an empty array.
     */
    public JSONArray getAppInfoJsonArray(final String key) throws JSONException {
        JSONArray result = null;
        String jsonString = getAppInfoAsString(key, null);
        if (StringUtils.isNotEmpty(jsonString)) {
            result = new JSONArray(jsonString);
        }
        return result;
    }


    public String getDescription() {
        return mDescription;
    }

    public Integer getId() {
        return mId;
    }

    @Deprecated
    public Integer getImageId() {
        return mImageId;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public VibeHandle getVibeHandle() {
        // mId is unboxed and widened to long, so a null Id throws NullPointerException here. The
        // handle pairs the ProgramFormatType scope with this type's id.
        return new SimpleVibeHandle(Long.valueOf(VibeScope.ProgramFormatType.getValue()), Long.valueOf(mId));
    }

    /**
     * Uses the same lazy parse as getAppInfoAsString. The result is true when any entry's Key
     * equals key, even if that entry's Value is empty.
     */
    public boolean hasKey(final String key) throws JSONException {
        if ( mAppInfoJSON == null && !TextUtils.isEmpty(mAppInfo)){
            mAppInfoJSON = new JSONArray(mAppInfo);
        }
        boolean result = false;

        if (mAppInfoJSON != null) {
            for (int idx = 0; idx < mAppInfoJSON.length(); ++idx) {
                JSONObject elem = mAppInfoJSON.getJSONObject(idx);
                String k = (String)elem.get( "Key" );
                if ( key.equals( k ) ){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Key names for the AppInfo lookups above.
     */
    public static class AppInfoKeys {
        public static final String ADOBE_SDK_LOGIN_URL = "AdobeSdkPartnerLoginUrl";
        public static final String ADOBE_SDK_LOGOUT_URL = "AdobeSdkPartnerLogoutUrl";
        public static final String ADOBE_SDK_REQUESTOR_ID = "AdobeSdkRequestorId";
        public static final String ADOBE_SDK_VALIDATION_URL = "AdobeSdkValidationUrl";
        public static final String ANDROID_APP_STORE_URL = "AndroidAppStoreUrl";
        public static final String ANDROID_PACKAGE_NAMES = "AndroidPackageNames";
        public static final String BACKSPLASH_IMAGE_ID = "BacksplashImageId";
        public static final String CAST_CONTENT_ENTITLEMENT_REQUIRED = "CastContentEntitlementRequired";
        public static final String CAST_LINKS_REQUIRED = "CastLinksRequired";
        public static final String CAST_USER_AUTH_REQUIRED = "CastUserAuthRequired";
        public static final String CHROMECAST_APP_ID = "ChromecastAppId";
        public static final String CHROMECAST_NAMESPACE = "ChromecastNamespace";
        public static final String CHROMECAST_NAMESPACES = "ChromecastNamespaces";
        public static final String CAST_MODE = "CastMode";
        public static final String LOCAL_PLAYBACK_LINKS_REQRUIRED = "LocalPlaybackLinksRequired";
        public static final String LOCAL_PLAYBACK_MODE = "LocalPlaybackMode";
        public static final String PARTNER_AUTH_SIGN_IN_URL = "PartnerAuthSignInUrl";
        public static final String PARTNER_AUTH_SIGN_OUT_URL = "PartnerAuthSignOutUrl";
        public static final String PARTNER_ENTITLEMENT_URL = "PartnerEntitlementUrl";
        public static final String PARTNER_LINK_URL = "PartnerLinkUrl";
        public static final String REMOTE_PARTNER_SUBTITLE = "RemotePartnerSubtitle";
        public static final String SUPPORTS_AUDIO_CAST = "SupportsAudioCast";
        public static final String iOS_APP_STORE_URL = "iOSAppStoreUrl";

        @Deprecated
        public static final String ICON_IMAGE_ID = "IconImageId";

        /**
         * If this is for chromecast, returns the proper local chromecast app id for the program format type
         */
        public static String getDynamicChromeCastAppId(String localCastingTarget) {
            String appInfoKey = ProgramFormatType.AppInfoKeys.CHROMECAST_APP_ID;
            // Only a target of one or two characters adds a suffix. For example, "us" gives
            // "ChromecastAppId_US", while null, "" or "abc" leave the plain CHROMECAST_APP_ID key.
            if (localCastingTarget != null && localCastingTarget.length() > 0 && localCastingTarget.length() < 3) {
                appInfoKey += "_" + localCastingTarget.toUpperCase();
            }
            return appInfoKey;
        }
    }
}
