/*
 * Runs cast receiver applications against an in-process receiver from CastReceivers. A receiver is
 * created with app ids, one app is launched and connected to give a CastableDevice, and an
 * application is joined on it. The playing helper then loads a 10-minute movie and waits until the
 * receiver reports PLAYER_STATE_PLAYING. Tests drive button handlers, the mini controller and
 * side-channel messages, then await the receiver's state or inspect views, dialogs and started
 * activities. Two tests also start a backend or a TV server and stop it in finally. The
 * home-screen test seeds cached app configuration before asking CastManager for the application.
 * Model supplies partner configuration with a chosen app id and namespaces.
 */
package com.garralia.vue.contentcatalog.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.cast.CastReceiver;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;
import com.garralia.vue.contentcatalog.activities.DetailedContentActivity;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.TvTestSupport;
import com.garralia.vue.devicecontrol.cast.CastManager;
import com.garralia.vue.devicecontrol.cast.CastReceivers;
import com.garralia.vue.devicecontrol.device.CastableDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.device.GoogleCastableDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderModel;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.DataTestSupport;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.CachedItem;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.ProgramFormatType;

import com.garralia.vue.stubs.tv.TvStandIn;

import stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.garralia.vue.model.DataTestSupport.await;
import static com.garralia.vue.devicecontrol.cast.CastReceivers.connected;
import static com.garralia.vue.devicecontrol.cast.CastReceivers.receiver;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Receiver applications on a device connected to the in-process receiver: what they show, their
 * buttons, and their partner messages.
 */
@RunWith(RobolectricTestRunner.class)
public class CastApplicationTest {

    /**
     * Namespace the partner receiver uses for ad-break messages; registered on the Model in the
     * side-channel test.
     */
    private static final String ADS = "urn:x-cast:com.dsm.player.Ads";

    /** A partner's receiver app as the app configuration describes it. */
    private static final class Model extends ContentProviderModel {
        /**
         * Returned by both getApplicationId and getAppId, so either lookup finds the same receiver
         * app.
         */
        private final String appId;
        private final String[] namespaces;

        Model(String appId, String... namespaces) {
            this.appId = appId;
            this.namespaces = namespaces;
        }

        @Override
        public String getApplicationId() {
            return appId;
        }

        @Override
        public String getApplicationName() {
            return "Partner";
        }

        @Override
        public String getAppId() {
            return appId;
        }

        @Override
        public String getNamespace() {
            // With no namespaces given, the single-namespace getter returns null instead of
            // indexing an empty array.
            return namespaces.length > 0 ? namespaces[0] : null;
        }

        @Override
        public String[] getNamespaces() {
            return namespaces;
        }

        @Override
        public String getIconImageUrl(int width, int height) {
            // The size is part of the URL, so the icon test can check that the application asks
            // for 200x200.
            return "http://127.0.0.1/icon_" + width + "x" + height + ".png";
        }

        @Override
        public boolean isLaunchEnabled() {
            return true;
        }

        @Override
        public ProgramFormatType getConfig() {
            return null;
        }
    }

    /**
     * Records load outcomes as strings: "loaded" on success, "failed: " plus the reason on error.
     * Tests await on the list because the callbacks arrive asynchronously.
     */
    private static MediaLoadCallback recordTo(List<String> results) {
        return new MediaLoadCallback() {
            @Override
            public void onRemoteMediaLoadSuccess() {
                results.add("loaded");
            }

            @Override
            public void onRemoteMediaLoadError(String reason) {
                results.add("failed: " + reason);
            }
        };
    }

    /** The application joined on a running receiver app, playing a 10-minute movie. */
    private static <T extends RemoteMediaPlayerCastApplication> T playing(CastReceiver receiver, T application) {
        return playing(receiver, application, "movie-1");
    }

    /**
     * Joins, then loads a buffered mp4 lasting 600000 ms (10 minutes) under contentId. It returns
     * only once the load has succeeded and the player reports playing, and T keeps the concrete
     * type for the caller.
     */
    private static <T extends RemoteMediaPlayerCastApplication> T playing(CastReceiver receiver, T application, String contentId) {
        application.join();
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "A Movie");
        metadata.addImage(new WebImage(Uri.parse("http://127.0.0.1/movie.png")));
        List<String> results = new ArrayList<>();
        application.loadMedia(new MediaInfo.Builder(contentId).setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setStreamDuration(600000).setMetadata(metadata).build(), recordTo(results));
        await(() -> results.contains("loaded") && application.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        return application;
    }

    /**
     * Launches appId before connecting, so the device finds that app already running on the
     * receiver.
     */
    private static CastableDevice deviceRunning(CastReceiver receiver, String appId) {
        receiver.launch(appId);
        return connected(receiver);
    }

    @Test
    public void showsWhatIsPlayingAndPivotsToItsDetailPage() throws Exception {
        // The backend runs for this test only and is stopped in finally even when an assertion
        // fails.
        BackendServer backend = DataTestSupport.startBackend();
        try {
            CastReceiver receiver = receiver("APP0001", "Player");
            CastableDevice device = deviceRunning(receiver, "APP0001");
            DefaultCastApplication application = playing(receiver, new DefaultCastApplication("APP0001", device), "content-5001");
            // The click listener is set only after the metadata is processed, so the test waits
            // for it before reading the content fields.
            await(() -> application.getContentMetadataOnClickListener() != null);
            assertEquals("A Movie", application.getContentTitle());
            assertEquals("content-5001", application.getContentId());
            assertEquals(Uri.parse("http://127.0.0.1/movie.png"), application.getContentImageUri());
            // The mini remote subtitle repeats the metadata title.
            assertEquals("A Movie", application.getMiniRemoteSubtitle());

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            application.getContentMetadataOnClickListener().onClick(new View(activity));
            // Clicking the metadata opens DetailedContentActivity for the played content.
            assertEquals(DetailedContentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            DataTestSupport.stopBackend(backend);
        }
    }

    @Test
    public void transportButtonsAndTheMiniControllerDriveThePlayer() {
        CastReceiver receiver = receiver("APP1", "Player");
        CastableDevice device = deviceRunning(receiver, "APP1");
        DefaultCastApplication application = playing(receiver, new DefaultCastApplication("APP1", device));
        CastApplication.PlayerControlButtonHandlers buttons = application.getPlayerControlButtonHandlers();
        assertTrue(buttons.isPauseSupported());
        // While playing, the mini controller's action button shows the pause drawable.
        assertEquals(com.garralia.vue.core.R.drawable.ic_media_pause_dark,
                application.getMiniControllerActionButtons().getActionButton().getDrawableResource());

        // The action button toggles: while playing it pauses, after which play becomes supported.
        application.getMiniControllerActionButtons().getActionButton().getClickListener().onClick(null);
        await(() -> receiver.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED && buttons.isPlaySupported());
        buttons.playAction();
        await(() -> receiver.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
        buttons.pauseAction();
        await(() -> buttons.isPlaySupported());

        // The stream tick learns the duration, which bounds the seeks.
        CastReceivers.idleFor(3000);
        // The forward seek lands at 30000 ms and the backward seek back at 0, so each step here is
        // 30 seconds.
        buttons.seekForwardAction();
        await(() -> receiver.getPosition() == 30000 && !buttons.isSeeking());
        buttons.seekBackwardAction();
        await(() -> receiver.getPosition() == 0);
        Boolean[] failed = new Boolean[1];
        // The receiver ends at 300000 ms, which is 300 seconds, the second argument; the callback
        // receives false.
        buttons.seekMedia(150, 300, result -> failed[0] = result);
        await(() -> failed[0] != null);
        assertFalse(failed[0]);
        assertEquals(300000, receiver.getPosition());

        // Stop ends the receiver app, so its application id becomes null.
        buttons.stopAction();
        await(() -> receiver.getApplicationId() == null);
    }

    @Test
    public void theCaptionPickerSwitchesTracks() {
        CastReceiver receiver = receiver("APP1", "Player");
        // Two text tracks: captions with id 1 and subtitles with id 2.
        receiver.setMediaTracks(new MediaTrack(1, MediaTrack.TYPE_TEXT, MediaTrack.SUBTYPE_CAPTIONS, "English", "en"),
                new MediaTrack(2, MediaTrack.TYPE_TEXT, MediaTrack.SUBTYPE_SUBTITLES, "Spanish", "es"));
        CastableDevice device = deviceRunning(receiver, "APP1");
        DefaultCastApplication application = playing(receiver, new DefaultCastApplication("APP1", device));
        CastApplication.PlayerControlButtonHandlers buttons = application.getPlayerControlButtonHandlers();
        assertTrue(buttons.isClosedCaptionsSupported());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        buttons.selectClosedCaptions(activity);
        // Idles the main looper so the picker dialog is showing before its view tree is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = findRecycler(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Measures and lays out the list by hand at 480x800 so that getChildAt returns rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Three rows for two tracks, with row 2 selecting the track with id 2; after the click,
        // that is the only active track.
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(2).findViewById(R.id.item_layout).performClick();
        await(() -> receiver.getActiveTrackIds().length == 1);
        assertArrayEquals(new long[]{2}, receiver.getActiveTrackIds());
    }

    /**
     * Depth-first search of the view tree that returns the first RecyclerView found, or null when
     * there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void partnerSideChannelMessagesGateTheButtons() {
        // One receiver knows both apps; the ad test runs on CWAPP, and VIAAPP is launched only
        // after the first application leaves.
        CastReceiver receiver = receiver("CWAPP", "Partner", "VIAAPP", "Partner");
        CastableDevice device = deviceRunning(receiver, "CWAPP");
        CWCastApplication cw = playing(receiver, new CWCastApplication(device, new Model("CWAPP", ADS)));
        // An ad-break start on the ads namespace withdraws pause, and the matching complete
        // message restores it.
        receiver.sendMessage(ADS, "{\"type\":\"adbreakstart\"}");
        await(() -> !cw.getPlayerControlButtonHandlers().isPauseSupported());
        receiver.sendMessage(ADS, "{\"type\":\"adbreakcomplete\"}");
        await(() -> cw.getPlayerControlButtonHandlers().isPauseSupported());
        cw.leave();

        // An application that used to miss its messages now hears them on its namespaces.
        receiver.launch("VIAAPP");
        ViacomCastApplication viacom = playing(receiver, new ViacomCastApplication(device, new Model("VIAAPP", "urn:x-cast:partner.player")));
        // A Playing message with isAd true also withdraws pause; it arrives on the namespace the
        // Model passes.
        receiver.sendMessage("urn:x-cast:partner.player", "{\"type\":\"Playing\",\"message\":{\"position\":\"12\",\"segment\":1,"
                + "\"relativeTime\":12,\"isAd\":true,\"adDurationLeft\":15}}");
        await(() -> !viacom.getPlayerControlButtonHandlers().isPauseSupported());
    }

    @Test
    public void aPartnerThatStartsPlaybackByMessageTalksBothWays() throws Exception {
        CastReceiver receiver = receiver("PLUTOAPP", "Partner");
        CastableDevice device = deviceRunning(receiver, "PLUTOAPP");
        // Model with no namespaces; getMessages, keyed by the app id, collects what this
        // application sends.
        PlutoCastApplication pluto = new PlutoCastApplication(device, new Model("PLUTOAPP"));
        pluto.join();
        // The play info names channel-9 both as its entitlement id and in its cast info.
        ProgramFormatPlayInfo playInfo = AppContext.getInstance().getGson().fromJson("{\"_tid\":256,\"ProgramFormatId\":7,"
                + "\"EntitlementContentId\":\"channel-9\",\"ChromecastInfo\":{\"_tid\":193,\"ContentId\":\"channel-9\"}}", ProgramFormatPlayInfo.class);
        List<String> results = new ArrayList<>();
        pluto.playContent(playInfo, recordTo(results));
        await(() -> !results.isEmpty());
        assertEquals("loaded", results.get(0));
        // Playback starts by message: first a metadata request, then initializePlayback naming the
        // channel.
        List<String> sent = receiver.getMessages("PLUTOAPP");
        assertEquals("{\"command\": \"metadata\"}", sent.get(0));
        org.json.JSONObject start = new org.json.JSONObject(sent.get(1));
        assertEquals("initializePlayback", start.getString("command"));
        assertEquals("channel-9", start.getString("channel"));

        // onClip carries its data as a JSON string inside JSON, and the name in it becomes the
        // content title.
        receiver.sendMessage("PLUTOAPP", "{\"command\":\"onClip\",\"data\":\"{\\\"name\\\":\\\"Morning Show\\\"}\"}");
        await(() -> "Morning Show".equals(pluto.getContentTitle()));
        // The mini controller offers stop for this app, and clicking it sends the stop command.
        assertEquals(R.drawable.ic_media_stop, pluto.getMiniControllerActionButtons().getActionButton().getDrawableResource());
        pluto.getMiniControllerActionButtons().getActionButton().getClickListener().onClick(null);
        await(() -> receiver.getMessages("PLUTOAPP").contains("{\"command\": \"stop\"}"));
    }

    @Test
    public void aPartnerAppShowsItsIconAndOpensThePartnerApp() {
        CastReceiver receiver = receiver("APP1", "Player");
        CastableDevice device = deviceRunning(receiver, "APP1");
        Model model = new Model("APP1");
        Intent partnerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("partner://play/1"));
        // The intent listener hands back partnerIntent, which the icon click must start unchanged.
        model.setIntentListener(callback -> callback.callback(partnerIntent));
        DefaultCastApplication application = new DefaultCastApplication(device, model);
        // With null metadata the icon URL comes from the Model, at 200x200.
        application.setApplicationMetadata(null);
        assertEquals("http://127.0.0.1/icon_200x200.png", application.getApplicationIconImageUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        application.getApplicationIconOnClickListener().onClick(new View(activity));
        assertEquals(partnerIntent, shadowOf(activity).getNextStartedActivity());

        // A new EmptyCastApplication on the same device reads HDMI-2, so the bound input set here
        // is shared beyond this one application.
        application.setBoundInput("HDMI-2");
        assertEquals("HDMI-2", new EmptyCastApplication(device).getBoundInput());
        application.setBoundInput("CAST");
    }

    @Test
    public void theTvHomeScreenIsFollowedByPollingAndItsButtonsReachTheTv() throws Exception {
        // Metadata giving the cast app the title Casting and the PLAY and PAUSE controls, escaped
        // twice because it sits as a string value inside the cached JSON.
        String metadata = "{\\\"N2:Acast.app\\\":{\\\"Title\\\":{\\\"en\\\":\\\"Casting\\\"},\\\"TransportControls\\\":[\\\"PLAY\\\",\\\"PAUSE\\\"]}}";
        // The cached configuration stays valid for 3600000 ms (one hour), so it is read from cache
        // during the test.
        ApiService.getInstance().getCacheStorage().saveCachedItem(new CachedItem("app-config", System.currentTimeMillis() + 3600000L,
                "{\"DataHandles\":[],\"ProgramFormats\":[],\"Settings\":[{\"Key\":\"SCTVApplicationMetadata\",\"Value\":\"" + metadata + "\"}]}"));
        TvStandIn tv = TvTestSupport.startTv();
        try {
            GarraliaDevice device = TvTestSupport.pairedDevice(tv);
            CastApplication[] home = new CastApplication[1];
            // The callback runs before getApplication returns here, so home[0] is already set on
            // the next line.
            CastManager.getInstance().getApplicationProvider().getApplication("0BBB4852", device, result -> home[0] = result);
            home[0].join();
            CastApplication.PlayerControlButtonHandlers buttons = home[0].getPlayerControlButtonHandlers();

            // On an HDMI input the TV shows no controls; on the cast input the metadata names them.
            CastReceivers.awaitPolling(() -> ((SmartcastHomeCastApplication) home[0]).getSmartCastHTML5ApplicationType() == 1);
            assertFalse(buttons.isPlaySupported());
            assertTrue(home[0].getHardwareButtonActionHandlers().hasPower());
            // The input change is sent to the TV. The next poll reads the metadata, giving play
            // and pause support but not stop, which the metadata does not list.
            home[0].getHardwareButtonActionHandlers().inputAction("CAST");
            CastReceivers.awaitPolling(() -> buttons.isPlaySupported());
            assertEquals("CAST", tv.getCurrentInput());
            assertTrue(buttons.isPauseSupported());
            assertFalse(buttons.isStopSupported());
            assertEquals("Casting", home[0].getMiniRemoteSubtitle());

            // Volume up must raise the TV's volume by exactly one step.
            int volume = tv.getVolume();
            home[0].getVolumeControlButtonHandlers().volumeUpAction();
            await(() -> tv.getVolume() == volume + 1);
            // Counts earlier key commands so the play action can be shown to send exactly one
            // more.
            long keys = tv.getRequests().stream().filter(request -> request.contains("/key_command")).count();
            buttons.playAction();
            await(() -> tv.getRequests().stream().filter(request -> request.contains("/key_command")).count() == keys + 1);
            home[0].leave();
        } finally {
            tv.stop();
        }
    }

    @Test
    public void theFactoryTurnsReceiverIdsIntoApplications() {
        // A plain device without a connection; the factory calls back before getApplication
        // returns, and each call overwrites built[0].
        GoogleCastableDevice device = new CastableDevice();
        CastApplication[] built = new CastApplication[1];
        // VUE-POWEROFF gives a powered-off application with no volume handlers.
        CastApplicationFactory.INSTANCE.getApplication("VUE-POWEROFF", device, result -> built[0] = result);
        assertEquals("Powered off", built[0].getContentTitle());
        assertNull(built[0].getVolumeControlButtonHandlers());
        CastApplicationFactory.INSTANCE.getApplication("0BBB4852", device, result -> built[0] = result);
        assertTrue(built[0] instanceof SmartcastHomeCastApplication);
        // With no network, even the known id APP1 yields the No network application.
        device.setNetworkStatus(com.garralia.vue.core.events.NetworkStatusEvent.NetworkStatus.None);
        CastApplicationFactory.INSTANCE.getApplication("APP1", device, result -> built[0] = result);
        assertEquals("No network", built[0].getApplicationName());
        assertEquals("Unknown application", CastApplicationFactory.INSTANCE.getUnknownApplication(device).getApplicationName());
    }

    @Test
    public void aStatusParsedByHandReadsCommandBitsAndSeconds() {
        CastReceiver receiver = receiver("NFAPP", "Partner");
        // Only the pause and seek bits are set, and the application reads them from the raw
        // status.
        receiver.setSupportedMediaCommands(MediaStatus.COMMAND_PAUSE | MediaStatus.COMMAND_SEEK);
        CastableDevice device = deviceRunning(receiver, "NFAPP");
        NetflixCastApplication netflix = new NetflixCastApplication(device, new Model("NFAPP"));
        netflix.join();
        // Another sender starts the movie; the status reaches this one too.
        playing(receiver, new DefaultCastApplication("NFAPP", connected(receiver)));
        // Seek support shows the status was parsed; the 600000 ms duration comes from the other
        // sender's 10-minute load.
        await(() -> netflix.getPlayerControlButtonHandlers().isSeekSupported());
        assertTrue(netflix.getPlayerControlButtonHandlers().isPauseSupported());
        assertEquals(600000, netflix.streamDurationTime());
    }
}
