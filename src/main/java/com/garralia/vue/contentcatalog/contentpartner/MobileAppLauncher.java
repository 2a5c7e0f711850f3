/*
 * Opens a configured mobile app by its id. launch fetches the app configuration asynchronously,
 * looks up the app and hands it to getLaunchIntent. That method tries each Android package name
 * from the app info in order and falls back to a view intent for the store URL. When no intent can
 * be built, nothing opens; a missing app or an unavailable config is logged as a warning.
 */
package com.garralia.vue.contentcatalog.contentpartner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.MobileApp;
import com.garralia.vue.model.model.ProgramFormatType;
import com.garralia.vue.model.model.util.Callback;

import java.util.List;

/**
 * Opens a mobile app of the app configuration: the first of its AndroidPackageNames installed on
 * this phone, else its AndroidAppStoreUrl.
 */
public final class MobileAppLauncher {

    private static final String TAG = MobileAppLauncher.class.getSimpleName();

    private MobileAppLauncher() {
    }

    public static void launch(final long mobileAppId, final View view) {
        AppConfig.getConfig(new Callback<AppConfig>() {
            @Override
            public void success(AppConfig config) {
                MobileApp mobileApp = config.getMobileAppById(mobileAppId);
                if (mobileApp == null) {
                    Logger.warn(TAG, "No mobile app %d in the app config", mobileAppId);
                    return;
                }
                // The view's context serves both to query the package manager and to start the
                // activity.
                Intent intent = getLaunchIntent(view.getContext(), mobileApp);
                if (intent != null) {
                    // The view's context need not be an activity, and starting an activity from a
                    // context that is not one needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            }

            @Override
            public void failure() {
                Logger.warn(TAG, "App config unavailable, mobile app %d not launched", mobileAppId);
            }
        });
    }

    private static Intent getLaunchIntent(Context context, MobileApp mobileApp) {
        PackageManager packageManager = context.getPackageManager();
        // This app-info value is parsed as a JSON array of package names in order of preference;
        // for example ["a","b"] opens a if it is installed, else b.
        String packageNames = mobileApp.getAppInfoByKey(ProgramFormatType.AppInfoKeys.ANDROID_PACKAGE_NAMES);
        if (!TextUtils.isEmpty(packageNames)) {
            List<String> names = AppContext.getInstance().getGson().fromJson(packageNames, new TypeToken<List<String>>() {}.getType());
            for (String name : names) {
                // Null when the package is not installed or has no launch activity, so the loop
                // moves on to the next name.
                Intent intent = packageManager.getLaunchIntentForPackage(name);
                if (intent != null) {
                    return intent;
                }
            }
        }
        String storeUrl = mobileApp.getAppInfoByKey(ProgramFormatType.AppInfoKeys.ANDROID_APP_STORE_URL);
        // Null when neither an installed package nor a store URL is found; launch then starts
        // nothing.
        return TextUtils.isEmpty(storeUrl) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
    }
}
