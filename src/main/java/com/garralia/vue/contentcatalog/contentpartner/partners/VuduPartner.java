/*
 * Builds a content partner that signs in through VuduAuthenticator, casts with
 * VuduCastApplication, and overrides three base behaviours. getDevicePlaybackIntent runs the base
 * flow but hands its callback a freshly built content-details intent keyed by the entitlement
 * content id. performPurchase opens a purchase-options screen for that same id. playContent
 * short-circuits when the partner app is missing: it launches the store intent and posts a
 * ContentEvent instead of playing.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garralia.vue.contentcatalog.contentpartner.AbstractContentPartner;
import com.garralia.vue.contentcatalog.contentpartner.ContentEvent;
import com.garralia.vue.contentcatalog.contentpartner.partners.auth.VuduAuthenticator;
import com.garralia.vue.contentcatalog.media.VuduCastApplication;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.launcher.LauncherApplicationBase;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

public class VuduPartner extends AbstractContentPartner {

    public VuduPartner(final Context context,
             ProgramFormatType programFormatType,
             final ProgramFormatPlayInfo mPlayInfo,
             GoogleCastableDevice device,
             ContentProviderModel contentProviderModel) {
        super(context,
                programFormatType,
                new VuduAuthenticator(context),
                new VuduCastApplication(device, contentProviderModel),
                mPlayInfo,
                device);
    }

    @Override
    public void getDevicePlaybackIntent(final boolean shouldVerifyEntitlement, final ResultCallback2 callback) {
        super.getDevicePlaybackIntent(shouldVerifyEntitlement, new ResultCallback2<Intent>() {
            @Override
            public void callback(Intent deeplinkIntent) {
                // Overwrites the incoming intent, so nothing the base built for it is kept.
                deeplinkIntent = new Intent("com.vudu.android.ContentDetailsActivity");
                deeplinkIntent.putExtra("contentId", mPlayInfo.getEntitlementContentId());
                // NEW_TASK with CLEAR_TASK starts the target in a fresh task, clearing any
                // activities already in that task.
                deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A null callback is tolerated: the intent is built but delivered to no one.
                if (callback != null) {
                    callback.callback(deeplinkIntent);
                }
            }
        });
    }

    @Override
    protected void performPurchase() {
        // Purchase is attempted only with a play info and a non-empty entitlement id. Otherwise
        // the method silently does nothing.
        if (mPlayInfo != null && !TextUtils.isEmpty(mPlayInfo.getEntitlementContentId())) {
            Intent intent = new Intent("com.vudu.android.PurchaseOptionsActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("contentId", mPlayInfo.getEntitlementContentId());
            // mActivityContext, inherited from the base class, launches the purchase screen.
            mActivityContext.startActivity(intent);
        }
    }

    @Override
    public void playContent(ResultCallback2 resultCallback) {
        // If the partner app isn't installed just launch the play store.
        if (!isPartnerAppInstalled()) {

            // The store launch result becomes the event's launched flag, so a failed launch is
            // still reported, with false.
            boolean findDeeplink = launchPartnerStoreIntent();
            ContentEvent.Builder contentEventBuilder = ContentEvent.builder();
            contentEventBuilder.setLaunched(findDeeplink);
            // The event records the partner name, the action label and the inherited deepLink
            // value, so the missing-app path is still logged.
            contentEventBuilder.setPartnerName(mProgramFormatType.getName());
            contentEventBuilder.setAction("PLAYBACK_CAST_DIRECT");
            contentEventBuilder.setDeepLink(deepLink);
            // resultCallback is not invoked on this branch; only the content event is posted.
            LauncherApplicationBase.getInstance().postContentEvent(contentEventBuilder.build());
        } else {
            // With the app installed, the base playback flow runs and owns the callback.
            super.playContent(resultCallback);
        }
    }
}
