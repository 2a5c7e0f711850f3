/*
 * Turns a program format play info into a playback attempt, either on this phone through a
 * deep-link intent or on a cast device. launchContent loads the app config asynchronously, picks a
 * partner subclass by format type id and, after a ToS gate for Garralia devices, calls
 * playContent. Cast playback runs a chain driven by the format type's app info flags: bypass or
 * user authentication, an entitlement check, a links lookup, then a direct receiver-app launch or
 * an indirect intent. Local playback goes straight to an intent. Every step reports through the
 * shared finishPlayCallback, guarded by playbackFinished so the first result wins.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.contentcatalog.events.ToSRequiredEvent;
import com.garralia.vue.contentcatalog.contentpartner.partners.FoxPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.FxPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.GenericPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.MGoPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.PlutoTVPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.SlingTVPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.TubiTVPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.TurnerPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.ValidationException;
import com.garralia.vue.contentcatalog.contentpartner.partners.ViacomPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.VuduPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.XumoPartner;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.PartnerAuthenticator;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.IEntitlementResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.ILinksResponse;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.response.Link;
import com.garralia.vue.contentcatalog.contentpartner.partners.iHeartRadioPartner;
import com.garralia.vue.contentcatalog.media.CWCastApplication;
import com.garralia.vue.contentcatalog.media.DefaultCastApplication;
import com.garralia.vue.contentcatalog.media.FoxCastApplication;
import com.garralia.vue.contentcatalog.media.FxCastApplication;
import com.garralia.vue.contentcatalog.media.MGoCastApplication;
import com.garralia.vue.contentcatalog.media.PlutoCastApplication;
import com.garralia.vue.contentcatalog.media.RemoteMediaPlayerCastApplication;
import com.garralia.vue.contentcatalog.media.SlingTVCastApplication;
import com.garralia.vue.contentcatalog.media.TubiTVCastApplication;
import com.garralia.vue.contentcatalog.media.TurnerCastApplication;
import com.garralia.vue.contentcatalog.media.ViacomCastApplication;
import com.garralia.vue.contentcatalog.media.VuduCastApplication;
import com.garralia.vue.contentcatalog.media.XumoCastApplication;
import com.garralia.vue.contentcatalog.media.iHeartCastApplication;
import com.garralia.vue.core.R;
import com.garralia.vue.core.events.CastApplicationNameEvent;
import com.garralia.vue.core.events.EndCastLoadingAnimationEvent;
import com.garralia.vue.core.util.AnalyticsTracker;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.ContextUtils;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.device.AudioDevice;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderListener;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.ChromecastInfoDM;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;
import com.garralia.vue.model.model.User;
import com.garralia.vue.model.model.util.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * TAuthentication supplies the authentication, entitlement and links lookups. TCastApplication is
 * the receiver application wrapper, and only a RemoteMediaPlayerCastApplication gets wired up in
 * the constructor. Subclasses provide performPurchase, which runs when entitlement is missing.
 */
public abstract class AbstractContentPartner<TAuthentication extends PartnerAuthenticator, TCastApplication extends CastApplication>
        implements ContentPartner {

    private static final String AUTH_INVALID_ERROR = "AUTH_INVALID_ERROR";
    private static final String AUTH_CANCELED_ERROR = "AUTH_CANCELED_ERROR";

    private static final String TAG = AbstractContentPartner.class.getSimpleName();

    /**
     * Program format type ids. getContentPartner compares them with the play info's format type
     * id, and getCastApplication compares them with the config's format type id. Ids not listed in
     * a switch fall through to the generic partner or the default cast application.
     */
    public static final int CONTENT_PARTNER_NONE = 0;
    public static final int CONTENT_PARTNER_CRACKLE = 500000020;
    public static final int CONTENT_PARTNER_HULU = 500000015;
    public static final int CONTENT_PARTNER_NETFLIX = 500000018;
    public static final int CONTENT_PARTNER_TMS_LIVE_TV = 52;
    public static final int CONTENT_PARTNER_YOUTUBE = 500000006;
    public static final int CONTENT_PARTNER_VUDU = 500000030;
    public static final int CONTENT_PARTNER_IHEARTRADIO = 500000032;
    public static final int CONTENT_PARTNER_PLUTO_TV = 500000033;
    public static final int CONTENT_PARTNER_REDBULL = 500000036;
    public static final int CONTENT_PARTNER_COMEDYCENTRAL = 500000037;
    public static final int CONTENT_PARTNER_CARTOON_NETWORK = 500000038;
    public static final int CONTENT_PARTNER_TBS = 500000039;
    public static final int CONTENT_PARTNER_ADULT_SWIM = 500000040;
    public static final int CONTENT_PARTNER_CNN = 500000041;
    public static final int CONTENT_PARTNER_TCM = 500000042;
    public static final int CONTENT_PARTNER_TRU_TV = 500000043;
    public static final int CONTENT_PARTNER_TNT = 500000044;
    public static final int CONTENT_PARTNER_FOX = 500000053;
    public static final int CONTENT_PARTNER_FX = 500000054;
    public static final int CONTENT_PARTNER_TUBI_TV = 500000055;
    public static final int CONTENT_PARTNER_XUMO = 500000056;
    public static final int CONTENT_PARTNER_MGO = 500000057;
    public static final int CONTENT_PARTNER_GOOGLE_PLAY_VIDEO = 500000051;
    public static final int CONTENT_PARTNER_SLING_TV = 500000060;
    public static final int CONTENT_PARTNER_CW = 500000062;

    /**
     * Values of the "LocalPlaybackMode" app info key, read in localPlaybackIntentCallback with
     * DEEPLINK passed as the default.
     */
    public static final int LOCAL_PLAYBACK_MODE_DEEPLINK = 1;
    public static final int LOCAL_PLAYBACK_MODE_IN_APP = 2;

    /**
     * Values of the "CastMode" app info key, read in performCasting with DIRECT passed as the
     * default.
     */
    public static final int CAST_MODE_DIRECT = 1;
    public static final int CAST_MODE_INDIRECT = 2;

    /**
     * Static, so every instance shares it. It holds the deep link of the most recently constructed
     * partner. The String overload of getCastApplication and the result builders read this field,
     * not the instance's own mPlayInfo.
     */
    protected static String deepLink;

    /**
     * Used both to start activities and to build dialogs. playContent shows the audio dialog only
     * when ContextUtils reports the activity as still valid.
     */
    protected Context mActivityContext;
    protected GoogleCastableDevice mDevice;
    protected ProgramFormatType mProgramFormatType;
    protected TAuthentication mAuthenticator;
    /**
     * performLinksAPI replaces this with a copy carrying a link's values. AuthCallback and
     * BypassAuthCallback write the auth token and custom data into it.
     */
    protected ProgramFormatPlayInfo mPlayInfo;
    protected TCastApplication mCastApplication;
    /**
     * Package-private so AuthCallback and BypassAuthCallback can reach them. playContent resets
     * playbackFinished. Each path that checks it with getAndSet delivers to finishPlayCallback
     * only if no result came first.
     */
    AtomicBoolean playbackFinished;
    ResultCallback2<PlaybackResult> finishPlayCallback;

    protected AbstractContentPartner(Context context,
                                     ProgramFormatType programFormatType,
                                     TAuthentication authenticator,
                                     TCastApplication castApplication,
                                     ProgramFormatPlayInfo playInfo,
                                     GoogleCastableDevice device) {
        playbackFinished = new AtomicBoolean(false);
        mActivityContext = context;
        mProgramFormatType = programFormatType;
        mAuthenticator = authenticator;
        mCastApplication = castApplication;
        mPlayInfo = playInfo;
        mDevice = device;
        deepLink = playInfo.getDeepLinkUrl();

        // Lets the receiver application ask this partner for a non-cast playback intent on demand.
        // Other cast application types get no listener.
        if (mCastApplication != null && mCastApplication instanceof RemoteMediaPlayerCastApplication) {
            RemoteMediaPlayerCastApplication remoteMediaPlayerCastApplication = (RemoteMediaPlayerCastApplication)mCastApplication;
            ContentProviderModel castInfo = remoteMediaPlayerCastApplication.getCastReceiverAppInfo();
            if (castInfo != null) {
                castInfo.setIntentListener(new ContentProviderListener() {
                    @Override
                    public void onIntentRequested(ResultCallback2<Intent> callback) {
                        getDevicePlaybackIntent(false, callback);
                    }
                });
            }
        }
    }

    /**
     * Maps a format type id to its receiver application wrapper. CONTENT_PARTNER_NONE yields null
     * and the seven Turner ids share TurnerCastApplication. Any unlisted id, such as
     * CONTENT_PARTNER_NETFLIX, gets DefaultCastApplication.
     */
    private static CastApplication getCastApplication(int contentProviderId, GoogleCastableDevice device, ContentProviderModel contentProviderInfo) {
        switch (contentProviderId) {
            case CONTENT_PARTNER_NONE:
                return null;
            case CONTENT_PARTNER_VUDU:
                return new VuduCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_IHEARTRADIO:
                return new iHeartCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_PLUTO_TV:
                return new PlutoCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_COMEDYCENTRAL:
                return new ViacomCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_CARTOON_NETWORK:
            case CONTENT_PARTNER_TBS:
            case CONTENT_PARTNER_ADULT_SWIM:
            case CONTENT_PARTNER_TCM:
            case CONTENT_PARTNER_TRU_TV:
            case CONTENT_PARTNER_TNT:
            case CONTENT_PARTNER_CNN:
                return new TurnerCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_FOX:
                return new FoxCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_FX:
                return new FxCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_TUBI_TV:
                return new TubiTVCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_XUMO:
                return new XumoCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_MGO:
                return new MGoCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_SLING_TV:
                return new SlingTVCastApplication(device, contentProviderInfo);
            case CONTENT_PARTNER_CW:
                return new CWCastApplication(device, contentProviderInfo);
            default:
                return new DefaultCastApplication(device, contentProviderInfo);
        }
    }

    /**
     * Asynchronously looks up a cast application by format name. The callback receives null when
     * the config fails to load or has no format of that name. The model is built from the static
     * deepLink, so it carries whatever link the last constructed partner set, or null before any
     * partner was constructed.
     */
    public static void getCastApplication(final String programFormatName, final GoogleCastableDevice device, final ResultCallback2<CastApplication> callback)  {
        AppConfig.getConfig(new Callback() {
            public void onConfigLoaded(AppConfig config) {
                CastApplication castApplication = null;
                ProgramFormatType programFormatType = config.getProgramFormatType(programFormatName);
                if (programFormatType != null) {
                    PartnerContentProviderModel contentProviderInfo = new PartnerContentProviderModel(AbstractContentPartner.deepLink, programFormatType);
                    castApplication = AbstractContentPartner.getCastApplication(programFormatType.getId().intValue(), device, contentProviderInfo);

                }
                if (callback != null) {
                    callback.callback(castApplication);
                }
            }

            @Override
            public void success(Object object) {
                onConfigLoaded((AppConfig)object);
            }

            @Override
            public void failure() {
                Log.e(TAG, "Error fetching appConfig");
                if (callback != null) {
                    callback.callback(null);
                }
            }
        });
    }

    /**
     * Chooses the partner class by the play info's format id, not by programFormatType. CW has its
     * own cast application but no partner class here, so it falls through to GenericPartner. A
     * format type missing from the app config builds no partner.
     */
    private static ContentPartner getContentPartner(Context context, ProgramFormatType programFormatType, ProgramFormatPlayInfo playInfo, GoogleCastableDevice device)
            throws ValidationException {
        if (programFormatType == null) {
            throw new ValidationException("No program format type " + playInfo.getProgramFormatTypeId() + " in the app config", null);
        }
        PartnerContentProviderModel contentProviderInfo = new PartnerContentProviderModel(playInfo.getDeepLinkUrl(), programFormatType);
        switch (playInfo.getProgramFormatTypeId()) {
            case CONTENT_PARTNER_IHEARTRADIO:
                return new iHeartRadioPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_VUDU:
                return new VuduPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_FOX:
                return new FoxPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_FX:
                return new FxPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_PLUTO_TV:
                return new PlutoTVPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_CARTOON_NETWORK:
            case CONTENT_PARTNER_TBS:
            case CONTENT_PARTNER_ADULT_SWIM:
            case CONTENT_PARTNER_TCM:
            case CONTENT_PARTNER_TRU_TV:
            case CONTENT_PARTNER_TNT:
            case CONTENT_PARTNER_CNN:
                return new TurnerPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_TUBI_TV:
                return new TubiTVPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_COMEDYCENTRAL:
                return new ViacomPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_XUMO:
                return new XumoPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_MGO:
                return new MGoPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            case CONTENT_PARTNER_SLING_TV:
                return new SlingTVPartner(context, programFormatType, playInfo, device, contentProviderInfo);
            default:
                return new GenericPartner(context, programFormatType, playInfo, device, contentProviderInfo);
        }
    }

    /**
     * Loads the config, builds the partner and reports it, or null if ValidationException was
     * thrown. If the config load fails, the failure is logged and null is reported.
     */
    private static void getContentPartner(
            final Context context, final ProgramFormatPlayInfo playInfo, final GoogleCastableDevice device, final ResultCallback2<ContentPartner> callback) {
            // Load the appConfig
            AppConfig.getConfig(new Callback() {
                public void onConfigLoaded(AppConfig config) {
                    ProgramFormatType programFormatType = config.getProgramFormatType(playInfo.getProgramFormatTypeId());
                    ContentPartner contentPartner = null;
                    try {
                        contentPartner = getContentPartner(context, programFormatType, playInfo, device);
                    } catch (ValidationException e) {
                        Logger.getInstance().tag(TAG).message("Unable to get content partner").logError();
                    } finally {
                        // Always report back, with null when no partner could be created
                        if (callback != null) {
                            callback.callback(contentPartner);
                        }
                    }
                }

                @Override
                public void success(Object object) {
                    onConfigLoaded((AppConfig) object);
                }

                @Override
                public void failure() {
                    Log.e(TAG, "Error fetching appConfig");
                    if (callback != null) {
                        callback.callback(null);
                    }
                }
            });
    }

    /**
     * Reads the "AndroidPackageNames" app info value into a list through the app's shared Gson.
     * The value is a JSON array of strings, such as ["first","second"]. Returns null when the
     * value is empty or when getAppInfo throws JSONException.
     */
    private List<String> getPartnerPackageNames() {
        try {
            String packageNames = mProgramFormatType.getAppInfo("AndroidPackageNames");
            if (TextUtils.isEmpty(packageNames)) {
                return null;
            }

            Gson gson = AppContext.getInstance().getGson();
            Type type = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(packageNames, type);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    private boolean hasBypassAuthentication() {
        return mPlayInfo.hasBypassAuthentication();
    }

    /**
     * A device that cannot cast means playback runs on this phone. Every local-versus-cast choice
     * in this class goes through here.
     */
    private boolean isDevicePlayback() {
        return !mDevice.canCast();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the return means it is installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when some activity that resolves the intent belongs to one of the partner's listed
     * packages. Example: with packages [A, B] and resolvers from a browser and B, the loop reaches
     * B and returns true. With no package list the result is false, even if another app could open
     * the link.
     */
    private boolean canOpenIntent(Intent intent) {
        boolean canOpen = false;

        List<String> packageNames = getPartnerPackageNames();
        if (packageNames != null) {
            PackageManager manager = mActivityContext.getPackageManager();
            List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0);
            if (resolveInfos != null) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (packageNames.contains(resolveInfo.activityInfo.packageName)) {
                        canOpen = true;
                        break;
                    }
                }
            }
        }

        return canOpen;
    }

    /**
     * Reads a boolean app info flag with false as the default. A missing format type or a
     * JSONException also counts as not required, so the matching step is skipped.
     */
    private boolean checkIfRequired(String key) {
        boolean required = false;
        if (mProgramFormatType != null) {
            try {
                required = mProgramFormatType.getAppInfoAsBool(key, false);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                return false;
            }
        }
        return required;
    }

    private boolean requiresAuthenticationForCast() {
        return checkIfRequired(ProgramFormatType.AppInfoKeys.CAST_USER_AUTH_REQUIRED);
    }

    private boolean requiresEntitlementForCast() {
        return checkIfRequired(ProgramFormatType.AppInfoKeys.CAST_CONTENT_ENTITLEMENT_REQUIRED);
    }

    private boolean requiresLinksForCast() {
        return checkIfRequired(ProgramFormatType.AppInfoKeys.CAST_LINKS_REQUIRED);
    }

    private boolean requiresLinksForLocalPlayback() {
        return checkIfRequired(ProgramFormatType.AppInfoKeys.LOCAL_PLAYBACK_LINKS_REQRUIRED);
    }

    /**
     * Builds a view intent for the play info's deep link and hands it to the callback. The
     * callback may arrive later, because the user is loaded first. Returns without calling back
     * when the callback is null, and reports null when the deep link is empty. With cast true the
     * intent also names the target device and a zero start offset; without a device id it reports
     * null instead.
     */
    public void getDevicePlaybackIntent(final boolean cast, final ResultCallback2<Intent> callback) {
        if (callback == null) return;

        if (TextUtils.isEmpty(mPlayInfo.getDeepLinkUrl())) {
            callback.callback(null);
            return;
        }

        User.getUser(new Callback() {
            // The user's anonymous token becomes a trackingId query parameter. A failed user load
            // or an empty token leaves the link unchanged.
            private void onTrackingId(String trackingId) {
                Uri uri = Uri.parse(mPlayInfo.getDeepLinkUrl());
                if (!TextUtils.isEmpty(trackingId)) {
                    uri = uri.buildUpon().appendQueryParameter("trackingId", trackingId).build();
                }
                Intent intent;
                if (cast) {
                    // Casting needs the target device id in the deep link
                    if (mDevice != null && !TextUtils.isEmpty(mDevice.getDeviceId())) {
                        // Example: for device id D this appends CastDeviceId=D and
                        // CastContentOffsetMs=0 after any trackingId.
                        intent = new Intent(Intent.ACTION_VIEW, uri.buildUpon()
                                .appendQueryParameter("CastDeviceId", mDevice.getDeviceId())
                                .appendQueryParameter("CastContentOffsetMs", "0")
                                .build());
                    } else {
                        intent = null;
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                if (intent != null) {
                    // NEW_TASK lets the intent start from a context that is not an activity.
                    // CLEAR_TASK makes the target app start in a cleared task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                callback.callback(intent);
            }

            public void onUserLoaded(User user) {
                String trackToken = null;
                if (user != null) {
                    trackToken = user.getAnonymousToken();
                }
                onTrackingId(trackToken);
            }

            @Override
            public void failure() {
                onTrackingId(null);
            }

            @Override
            public void success(Object object) {
                onUserLoaded((User) object);
            }
        });
    }

    public boolean hasPlaybackFinished() {
        return playbackFinished.get();
    }

    /**
     * Checks only the first listed package, whereas canOpenIntent accepts any listed package.
     */
    protected boolean isPartnerAppInstalled() {
        List<String> packageNames = getPartnerPackageNames();
        return packageNames != null && !packageNames.isEmpty() && isPackageInstalled(packageNames.get(0), mActivityContext);
    }

    /**
     * Opens the "AndroidAppStoreUrl" value with a view intent. Returns true only when that URL is
     * non-empty and startActivity returns; a JSONException is logged and gives false.
     */
    protected boolean launchPartnerStoreIntent() {
        boolean success = false;

        try {
            String androidStoreUrl = mProgramFormatType.getAppInfo("AndroidAppStoreUrl");
            if (!TextUtils.isEmpty(androidStoreUrl)) {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidStoreUrl));
                mActivityContext.startActivity(storeIntent);
                success = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return success;
    }

    /**
     * Called by performEntitlement when the entitlement response is null or grants no playback for
     * this device.
     */
    protected abstract void performPurchase();

    @Override
    public void playContent(ResultCallback2<PlaybackResult> callback) {
        // A null callback is replaced by one that only logs, so later steps can call
        // finishPlayCallback without null checks.
        if (callback == null) {
            finishPlayCallback = new ResultCallback2<PlaybackResult>() {
                @Override
                public void callback(PlaybackResult data) {
                    Logger.debug(TAG, "No callback configured when calling play content.  Got response: %b", data);
                }
            };
        } else {
            finishPlayCallback = callback;
        }
        // Reset so the same partner can run another attempt.
        playbackFinished.set(false);

        boolean audioCastSupported = false;
        // Any exception while reading the flag leaves audio casting unsupported.
        try {
            audioCastSupported = mProgramFormatType.getAppInfoAsBool(ProgramFormatType.AppInfoKeys.SUPPORTS_AUDIO_CAST, false);
        } catch (Exception e) {}

        // The order of these checks matters. Audio devices without support stop at the dialog.
        // Devices that cannot cast play locally without the ToS check here. Only cast devices
        // reach the ToS gate.
        if (mDevice instanceof AudioDevice && !audioCastSupported) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivityContext);
            builder.title(mActivityContext.getResources().getString(com.garralia.vue.launcher.R.string.audio_cant_play_title) + " " + mDevice.getFriendlyName())
                    .content(mActivityContext.getResources().getString(com.garralia.vue.launcher.R.string.audio_cant_play_message))
                    .cancelable(true)
                    .positiveText(mActivityContext.getResources().getString(R.string.ok))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                        }
                    });

            if (ContextUtils.isActivityValid(mActivityContext)) {
                builder.show();
            }
        } else if (isDevicePlayback()) {
            playContentForLocalDevice();
        } else {

            // A paired Garralia device must have accepted the ToS before casting. Otherwise the
            // caller gets a failure directly and a ToSRequiredEvent is posted. This path does not
            // set playbackFinished.
            if (mDevice instanceof GarraliaDevice
                    && !mDevice.isPairingRequired()
                    && !((GarraliaDevice) mDevice).hasAcceptedToS()) {

                if (callback != null) {
                    callback.callback(PlaybackResult.builder().setSuccess(false).build());
                }
                AppContext.getInstance().getEventBus().post(new ToSRequiredEvent(mPlayInfo, mDevice.getDeviceId()));
            } else {
                playContentForCast();
            }
        }
    }

    /**
     * Local playback skips authentication, entitlement and links, and goes straight to the
     * non-cast intent. The wrapper forwards only the first result.
     */
    private void playContentForLocalDevice() {
        performLocalPlayback(new ResultCallback2<PlaybackResult>() {
            @Override
            public void callback(PlaybackResult data) {
                if (!playbackFinished.getAndSet(true)) {
                    finishPlayCallback.callback(data);
                }
            }
        });
    }

    /**
     * The bypass check comes first, so a play info with bypass set never enters the regular
     * authenticate flow. Both auth callbacks continue to performEntitlement; with neither flag,
     * entitlement runs at once.
     */
    private void playContentForCast() {
        if (hasBypassAuthentication()) {
            mAuthenticator.onBypassAuthentication(new BypassAuthCallback(this));
        } else if (requiresAuthenticationForCast()) {
            mAuthenticator.authenticate(new AuthCallback(this));
        } else {
            performEntitlement();
        }
    }

    /**
     * localPlaybackIntentCallback is static and takes the partner explicitly, so the lambda passes
     * this.
     */
    private void performLocalPlayback(final ResultCallback2<PlaybackResult> callback) {
        getDevicePlaybackIntent(false, intent -> localPlaybackIntentCallback(this, callback, intent));
    }

    /**
     * Reports through the callback, which performPlayback wraps in the once-only guard. CastMode
     * picks either a direct launch of a receiver app or an indirect intent to the partner's app.
     * Mode values other than these two start nothing.
     */
    private void performCasting(final ResultCallback2<PlaybackResult> callback) {
        try {
            int castMode = mProgramFormatType.getAppInfoAsInt("CastMode", CAST_MODE_DIRECT);
            final PlaybackResult.Builder builder = PlaybackResult.builder();
            switch (castMode) {
                case CAST_MODE_DIRECT:
                    // Direct mode needs Chromecast info on the play info; without it the case ends
                    // with no launch.
                    ChromecastInfoDM castInfo = mPlayInfo.getChromecastInfo();
                    if (castInfo != null) {
                        // The app id is looked up first under a key built from the default
                        // locale's country, then under "ChromecastAppId". Example: with locale
                        // country FR, a value stored under the FR-specific key wins over
                        // ChromecastAppId.
                        String callingCountry = Locale.getDefault().getCountry();
                        String appId = null;
                        try {
                            appId = mProgramFormatType.getAppInfo(ProgramFormatType.AppInfoKeys.getDynamicChromeCastAppId(callingCountry));
                            builder.setAction("PLAYBACK_CAST_DIRECT");
                            if (appId == null) {
                                appId = mProgramFormatType.getAppInfo("ChromecastAppId");
                            }

                            if (!TextUtils.isEmpty(appId)) {
                                if (mProgramFormatType != null) {
                                    final String name = mProgramFormatType.getName();
                                    if (StringUtils.isNotEmpty(name)) {
                                        // The name event is posted before launchApplication, so
                                        // listeners get the app name before any load result
                                        // arrives.
                                        Logger.getInstance().tag("RemoteAnimation").message("getContentPartner.castApplicationName is %s", name).log();
                                        AppContext.getInstance().getEventBus().post(new CastApplicationNameEvent(name));
                                    }
                                }

                                mDevice.launchApplication(appId, mPlayInfo, new MediaLoadCallback() {
                                    @Override
                                    public void onRemoteMediaLoadSuccess() {
                                        // Both outcomes post EndCastLoadingAnimationEvent and an
                                        // analytics event before reporting. The two outcomes pass
                                        // different numeric codes to the tracker.
                                        AppContext.getInstance().getEventBus().post(new EndCastLoadingAnimationEvent());

                                        Map<String, Object> attributes = new HashMap<>();
                                        attributes.put("ProgramFormatId", mPlayInfo.getProgramFormatId());
                                        attributes.put("ProgramFormatType", mProgramFormatType.getName());
                                        attributes.put("ReceiverDeviceModel", mDevice.getModelName());
                                        AnalyticsTracker.track(6, 5, attributes);

                                        finishWith(true);
                                    }

                                    @Override
                                    public void onRemoteMediaLoadError(String errorMessage) {
                                        AppContext.getInstance().getEventBus().post(new EndCastLoadingAnimationEvent());
                                        Map<String, Object> attributes = new HashMap<>();
                                        attributes.put("ProgramFormatId", mPlayInfo.getProgramFormatId());
                                        attributes.put("ProgramFormatType", mProgramFormatType.getName());
                                        attributes.put("ReceiverDeviceModel", mDevice.getModelName());

                                        if (errorMessage != null) {
                                            attributes.put("Error", errorMessage);
                                        }

                                        AnalyticsTracker.track(6, 6, attributes);

                                        builder.setErrorMessage(errorMessage);
                                        finishWith(false);
                                    }

                                    // Used by both outcomes. It fills in success and the format
                                    // name on the builder; on the error path the builder already
                                    // holds the message.
                                    private void finishWith(boolean success) {
                                        builder.setSuccess(success);
                                        builder.setProgramFormatName(mProgramFormatType.getName());
                                        if (callback != null) callback.callback(builder.build());
                                    }
                                });
                            } else {
                                // The throw is caught just below, so a missing app id is logged
                                // and reported as a failed result.
                                throw new Exception("Missing AppId");
                            }
                        } catch (Exception ex) {
                            // Catches the missing app id and any exception thrown by getAppInfo or
                            // launchApplication. Reports success false with the exception's
                            // message.
                            Log.e(TAG, "Exception launching content to cast receiver: ", ex);
                            builder.setErrorMessage(ex.getMessage());
                            builder.setSuccess(false);
                            builder.setProgramFormatName(mProgramFormatType.getName());
                            if (callback != null) callback.callback(builder.build());
                        }
                    }
                    break;
                case CAST_MODE_INDIRECT:
                    // The cast intent carries the device id. castIntentCallback launches it or
                    // falls back to the store.
                    getDevicePlaybackIntent(true, intent -> castIntentCallback(this, builder, callback, intent));
                    break;
            }
        } catch (JSONException e) {
            // Only a failure reading CastMode reaches here, since the direct case catches its own
            // exceptions.
            Log.e(TAG, "Exception launching content for cast playback.: ", e);
        }
    }

    /**
     * Package-private and final so the auth callbacks can continue the chain here. When the format
     * requires entitlement, the entitlement content id is checked asynchronously. A null response,
     * or one with no matching grant, leads to performPurchase.
     */
    final void performEntitlement() {
        if (requiresEntitlementForCast()) {
            mAuthenticator.isEntitled(mPlayInfo.getEntitlementContentId(), new ResultCallback2<IEntitlementResponse>() {
                @Override
                public void callback(IEntitlementResponse data) {

                    boolean hasEntitlement = false;
                    if (data != null) {
                        // Java precedence groups this as (local playback and mobile grant) or cast
                        // grant. Example: local playback with only a cast grant gives true, while
                        // cast playback with only a mobile grant gives false.
                        hasEntitlement = isDevicePlayback() && data.hasMoiblePlayback() || data.hasCastPlayback();
                    }

                    if (hasEntitlement) {
                        performLinksAPI();
                    } else {
                        performPurchase();
                    }
                }
            });
        } else {
            performLinksAPI();
        }
    }

    /**
     * Runs when either links flag is set, whatever the device type. It looks up the single
     * entitlement content id. Each link whose content id matches replaces mPlayInfo with a copy
     * built from the link's mobile deep link, cast content id and cast custom object, then starts
     * playback. If several links match, playback starts once per match and the guard lets only the
     * first result through.
     */
    private void performLinksAPI() {
        if (requiresLinksForCast() || requiresLinksForLocalPlayback()) {
            List<String> contentIds = new ArrayList<>();
            contentIds.add(mPlayInfo.getEntitlementContentId());
            mAuthenticator.getLinks(contentIds, new ResultCallback2<ILinksResponse>() {
                @Override
                public void callback(ILinksResponse data) {
                    if (data != null && data.isSuccess()) {
                        List<Link> links = data.getLinks();
                        for (Link link : links) {
                            if (link.getContentId().equals(mPlayInfo.getEntitlementContentId())) {
                                mPlayInfo = mPlayInfo.copy(link.getMobileDeepLink(), link.getCastContentId(), link.getCastCustomObject());
                                performPlayback();
                            }
                        }
                    }
                }
            });
        } else {
            performPlayback();
        }
    }

    /**
     * Wraps the result in the once-only guard on playbackFinished, then chooses a local intent or
     * casting by device type.
     */
    private void performPlayback() {
        ResultCallback2<PlaybackResult> callback = new ResultCallback2<PlaybackResult>() {
            @Override
            public void callback(PlaybackResult data) {
                if (!playbackFinished.getAndSet(true)) {
                    finishPlayCallback.callback(data);
                }
            }
        };

        if (isDevicePlayback()) {
            performLocalPlayback(callback);
        } else {
            performCasting(callback);
        }
    }

    /**
     * Plays only when the device is not a Garralia device, needs pairing, or has accepted the ToS.
     * Otherwise it posts ToSRequiredEvent and reports failure. A null partner means the play info
     * could not be turned into a partner.
     */
    static void contentPartnerCallback(GoogleCastableDevice device, ProgramFormatPlayInfo programFormatPlayInfo, ResultCallback2<PlaybackResult> callback, ContentPartner contentPartner) {
        if (contentPartner != null) {
            // playContent repeats this check only for cast devices. This check also stops Garralia
            // devices that play locally.
            if (!(device instanceof GarraliaDevice)
                    || device.isPairingRequired()
                    || ((GarraliaDevice) device).hasAcceptedToS()) {
                contentPartner.playContent(callback);
            } else {
                AppContext.getInstance().getEventBus().post(new ToSRequiredEvent(programFormatPlayInfo, device.getDeviceId()));
                if (callback != null) {
                    callback.callback(PlaybackResult.builder().setSuccess(false).build());
                }
            }
        } else if (callback != null) {
            callback.callback(PlaybackResult.builder().setErrorMessage("Invalid playinfo data.").setSuccess(false).build());
        }
    }

    /**
     * Turns the local intent into a result. A null intent, an unlisted mode or any exception
     * yields success false.
     */
    static void localPlaybackIntentCallback(AbstractContentPartner partner, ResultCallback2<PlaybackResult> callback, Intent intent) {
        PlaybackResult.Builder builder = PlaybackResult.builder();
        boolean success = false;

        if (intent != null) {
            try {
                int mode = partner.mProgramFormatType.getAppInfoAsInt("LocalPlaybackMode", LOCAL_PLAYBACK_MODE_DEEPLINK);
                switch(mode) {
                    // In-app mode starts the intent without checking which app handles it.
                    case LOCAL_PLAYBACK_MODE_IN_APP:
                        // in app playback
                        builder.setAction("PLAYBACK_LOCAL_DIRECT");
                        Map<String, Object> attributes = new HashMap<>();
                        attributes.put("ProgramFormatId", partner.mPlayInfo.getProgramFormatId());
                        attributes.put("ProgramFormatType", partner.mProgramFormatType.getName());
                        AnalyticsTracker.track(5, 7, attributes);

                        partner.mActivityContext.startActivity(intent);
                        success = true;
                        break;
                    case LOCAL_PLAYBACK_MODE_DEEPLINK:
                        builder.setAction("PLAYBACK_LOCAL_INDIRECT");
                        // Deep-link mode opens the partner app only when a listed package can
                        // handle the intent. Otherwise it opens the store page, and success then
                        // means the store opened, not that playback began.
                        if (partner.canOpenIntent(intent)) {
                            Map<String, Object> eventAttributes = new HashMap<>();
                            eventAttributes.put("ProgramFormatId", partner.mPlayInfo.getProgramFormatId());
                            eventAttributes.put("ProgramFormatType", partner.mProgramFormatType.getName());
                            AnalyticsTracker.track(5, 7, eventAttributes);


                            partner.mActivityContext.startActivity(intent);
                            success = true;
                        } else {
                            Map<String, Object> eventAttributes = new HashMap<>();
                            eventAttributes.put("ProgramFormatId", partner.mPlayInfo.getProgramFormatId());
                            eventAttributes.put("ProgramFormatType", partner.mProgramFormatType.getName());
                            AnalyticsTracker.track(5, 8, eventAttributes);

                            success = partner.launchPartnerStoreIntent();
                        }
                        break;
                }
            } catch (Exception e) {
                builder.setErrorMessage(e.getMessage());
                Log.e(TAG, "Exception launching content for local playback.: ", e);
            }
        }

        // The result carries the shared static deepLink rather than mPlayInfo's link.
        if (callback != null) {
            builder.setSuccess(success);
            builder.setProgramFormatName(partner.mProgramFormatType.getName());
            builder.setDeepLink(deepLink);
            callback.callback(builder.build());
        }
    }

    /**
     * Reports the outcome of an indirect cast. The action code passed to AnalyticsTracker tells
     * apart four cases: an intent a listed package opened, an intent whose start threw, a store
     * page that opened, and a store page that could not be opened.
     */
    static void castIntentCallback(final AbstractContentPartner partner, final PlaybackResult.Builder builder, final ResultCallback2<PlaybackResult> callback, Intent intent) {
        if (intent != null) {
            int action;
            builder.setAction("PLAYBACK_CAST_INDIRECT");

            boolean success;
            String errorMsg = null;
            if (partner.canOpenIntent(intent)) {
                try {
                    partner.mActivityContext.startActivity(intent);
                    success = true;
                    action = 10;
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    builder.setErrorMessage(errorMsg);
                    success = false;
                    action = 11;
                }
            } else {
                // Without a partner app that handles the intent, success means only that the store
                // page was opened.
                success = partner.launchPartnerStoreIntent();
                if (success) {
                    action = 12;
                } else {
                    action = 13;
                }
            }

            Map<String, Object> attributes = new HashMap<>();
            attributes.put("ProgramFormatId", partner.mPlayInfo.getProgramFormatId());
            attributes.put("ProgramFormatType", partner.mProgramFormatType.getName());
            attributes.put("ReceiverDeviceModel", partner.mDevice.getModelName());
            if (errorMsg != null) {
                attributes.put("Error", errorMsg);
            }

            AnalyticsTracker.track(6, action, attributes);

            if (callback != null) {
                builder.setSuccess(success);
                builder.setProgramFormatName(partner.mProgramFormatType.getName());
                builder.setDeepLink(deepLink);
                callback.callback(builder.build());
            }
        }
    }

    /**
     * Entry point. Both playInfo and device must be non-null; otherwise the call returns without
     * calling back. The partner is created only after the app config loads, so the callback
     * arrives asynchronously.
     */
    public static void launchContent(Context context, ProgramFormatPlayInfo playInfo, GoogleCastableDevice device, ResultCallback2<PlaybackResult> callback) {
        if (playInfo != null && device != null) {
            ResultCallback2<ContentPartner> result = contentPartner -> contentPartnerCallback(device, playInfo, callback, contentPartner);
            getContentPartner(context, playInfo, device, result);
        }
    }
}
