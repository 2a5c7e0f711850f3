package com.garralia.vue.contentcatalog.contentpartner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.garralia.vue.contentcatalog.activities.AdobeWebviewActivity;
import com.garralia.vue.contentcatalog.activities.DetailedContentActivity;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass.AdobePassMvpdSelectActivity;
import com.garralia.vue.core.permissions.StorageUtils;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.launcher.R;
import com.garralia.vue.launcher.activities.ResultsHelperActivity;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.CachedItem;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URLDecoder;

import static com.garralia.vue.model.DataTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the partner tests share: the app configuration the backend would hand out, play infos, and
 * the user's part in the TV-provider sign-in (picker, login page).
 */
final class PartnerTestSupport {

    static final String PARTNER_PACKAGE = "org.standin.partnerapp";

    private PartnerTestSupport() {
    }

    /** The cached app configuration with these program formats (JSON objects). */
    static void seedConfig(String... programFormats) {
        String json = "{\"DataHandles\":[],\"ProgramFormats\":[" + String.join(",", programFormats) + "]}";
        // Opens the database first: its helper registers the cache entity with cupboard.
        AppContext.getInstance().getDbHelper();
        ApiService.getInstance().getCacheStorage().saveCachedItem(new CachedItem("app-config", System.currentTimeMillis() + 3600000L, json));
    }

    /** A program format: id, name and its AppInfo key/value pairs. */
    static String format(int id, String name, String... keyValues) {
        StringBuilder appInfo = new StringBuilder("[");
        for (int i = 0; i < keyValues.length; i += 2) {
            if (i > 0) {
                appInfo.append(',');
            }
            appInfo.append("{\"Key\":\"").append(keyValues[i]).append("\",\"Value\":\"").append(keyValues[i + 1].replace("\"", "\\\"")).append("\"}");
        }
        appInfo.append(']');
        return "{\"Id\":" + id + ",\"Name\":\"" + name + "\",\"AppInfo\":" + AppContext.getInstance().getGson().toJson(appInfo.toString()) + "}";
    }

    static ProgramFormatPlayInfo playInfo(int formatTypeId, String contentId, String deepLink) {
        return playInfo(formatTypeId, contentId, deepLink, false);
    }

    static ProgramFormatPlayInfo playInfo(int formatTypeId, String contentId, String deepLink, boolean bypassAuthentication) {
        String json = "{\"_tid\":256,\"ProgramFormatId\":7,\"BypassAuthentication\":" + bypassAuthentication + ",\"ProgramFormatTypeId\":" + formatTypeId + ",\"EntitlementContentId\":\"" + contentId
                + "\",\"DeepLinkUrl\":\"" + deepLink + "\",\"ChromecastInfo\":{\"_tid\":193,\"ContentId\":\"" + contentId
                + "\",\"ContentType\":\"video/mp4\",\"StreamTypeId\":1,\"DurationMs\":60000}}";
        return AppContext.getInstance().getGson().fromJson(json, ProgramFormatPlayInfo.class);
    }

    /** Installs the partner app with an activity that opens the deep link's scheme. */
    static void installPartnerApp(String scheme) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PARTNER_PACKAGE;
        packageManager.installPackage(packageInfo);
        ComponentName play = new ComponentName(PARTNER_PACKAGE, PARTNER_PACKAGE + ".PlayActivity");
        packageManager.addActivityIfNotPresent(play);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(play, filter);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StorageUtils.STORAGE_PERMISSIONS);
    }

    /** The screen a play or sign-in starts from (the detail page; its data does not matter here). */
    static DetailedContentActivity screen() {
        return Robolectric.buildActivity(DetailedContentActivity.class, DetailedContentActivity.createIntent(
                RuntimeEnvironment.getApplication(), "{\"_tid\":14,\"Vid\":90}", "Page")).setup().get();
    }

    /** The user's answer on Android's permission screen, the last one the screen started. */
    static void answerPermissions(Activity screen, int answer) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(screen).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] answers = new int[names.length];
        java.util.Arrays.fill(answers, answer);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
    }

    static Intent nextStarted(Activity caller) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(caller).getNextStartedActivity()) != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The user's part of a sign-in: the picker opens through ResultsHelperActivity, the full list
     * is filtered by the given text and its first row chosen, then the provider's login page is
     * completed. Returns the picker.
     */
    static AdobePassMvpdSelectActivity pickProviderAndLogIn(Activity caller, String filter) {
        Intent wrapper = nextStarted(caller);
        ResultsHelperActivity helper = Robolectric.buildActivity(ResultsHelperActivity.class, wrapper).setup().get();
        Intent pickerIntent = shadowOf(helper).getNextStartedActivityForResult().intent;
        AdobePassMvpdSelectActivity picker = Robolectric.buildActivity(AdobePassMvpdSelectActivity.class, pickerIntent).setup().get();
        View seeAll = picker.findViewById(R.id.see_all_tv_providers);
        await(seeAll::hasOnClickListeners);
        seeAll.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_mvpd_id)).setText(filter);
        ListView list = (ListView) dialog.findViewById(R.id.mvpd_list);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(helper).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        completeLoginPage(caller);
        return picker;
    }

    /** The provider's login page opens and reaches the sign-in service's completion page. */
    static void completeLoginPage(Activity caller) {
        AdobeWebviewActivity login = Robolectric.buildActivity(AdobeWebviewActivity.class, nextStarted(caller)).setup().get();
        WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        try {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, URLDecoder.decode(AccessEnabler.a, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
