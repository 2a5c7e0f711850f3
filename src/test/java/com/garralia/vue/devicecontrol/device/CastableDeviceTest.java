/*
 * Each test builds a fresh in-process receiver through CastReceivers, whose counter keeps device
 * ids distinct. It then either connects a CastableDevice to the receiver or drives select or
 * connect directly. Callbacks are recorded into lists and waited for with await. What reached the
 * receiver, such as connected senders, loaded media and volume, is read back from the CastReceiver
 * itself. The last test runs ThisDevice through the same calls.
 */
package com.garralia.vue.devicecontrol.device;

import android.content.Context;

import com.google.android.gms.cast.CastReceiver;
import com.garralia.vue.core.events.ApplicationUpdatedEvent;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.ConnectCallback;
import com.garralia.vue.devicecontrol.MediaLoadCallback;
import com.garralia.vue.devicecontrol.application.cast.CastApplication;
import com.garralia.vue.devicecontrol.cast.CastReceivers;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.CachedItem;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.garralia.vue.model.DataTestSupport.await;
import static com.garralia.vue.devicecontrol.cast.CastReceivers.connected;
import static com.garralia.vue.devicecontrol.cast.CastReceivers.receiver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A cast device against the in-process receiver: connecting and selecting it, the receiver
 * application it joins or launches, media loaded on it, and its volume.
 */
@RunWith(RobolectricTestRunner.class)
public class CastableDeviceTest {

    private final Context context = AppContext.getInstance().getContext();

    /**
     * Records each connect outcome as a string, with the error code carried in error entries.
     */
    private static ConnectCallback recordTo(List<String> results) {
        return new ConnectCallback() {
            @Override
            public void onSuccess(String deviceId) {
                results.add("connected");
            }

            @Override
            public void onError(int errorCode, String deviceId) {
                results.add("error " + errorCode);
            }
        };
    }

    /**
     * Records each load outcome as a string, with the failure reason carried in failed entries.
     */
    private static MediaLoadCallback recordLoadTo(List<String> results) {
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

    @Test
    public void selectsConnectsReconnectsAndUnselects() {
        CastReceiver receiver = receiver("APP1", "Player");
        CastableDevice device = new CastableDevice(CastReceivers.route(receiver));
        List<String> results = new ArrayList<>();
        // select rather than connect, so that isSelected becomes true as well.
        device.select(context, recordTo(results));
        await(() -> results.contains("connected"));
        assertTrue(device.isSelected());

        // The device drops off the network and comes back: the client reconnects by itself.
        receiver.powerOff();
        // Powering off gives a second callback, the error with code 2.
        await(() -> results.size() == 2);
        assertEquals("error 2", results.get(1));
        receiver.powerOn();
        // The reconnect only happens while the main looper's clock moves on. A "connected" later
        // than index 1 shows that the client came back.
        CastReceivers.awaitPolling(() -> results.lastIndexOf("connected") > 1);
        assertTrue(device.getGoogleApiClient().isConnected());

        receiver.launch("APP1");
        CastApplication[] joined = new CastApplication[1];
        device.joinApplication(application -> joined[0] = application);
        await(() -> joined[0] != null);
        // unselect returns true, drops the API client and leaves the receiver with no senders.
        assertTrue(device.unselect());
        assertFalse(device.isSelected());
        assertFalse(device.hasGoogleApiClient());
        assertEquals(0, receiver.getConnectedSenders());
    }

    @Test
    public void aDisconnectAskedForWhileConnectingIsDoneOnceConnected() {
        CastReceiver receiver = receiver();
        CastableDevice device = new CastableDevice(CastReceivers.route(receiver));
        List<String> results = new ArrayList<>();
        device.connect(context, recordTo(results));
        // Directly after connect the client is still connecting, so the disconnect below arrives
        // mid-connect.
        assertTrue(device.getGoogleApiClient().isConnecting());
        // The disconnect is carried out once the connection comes up, and no connect callback is
        // reported for it.
        device.disconnect();
        await(() -> !device.hasGoogleApiClient());
        assertTrue(results.isEmpty());
        assertEquals(0, receiver.getConnectedSenders());
    }

    @Test
    public void joinsTheRunningApplicationAndAnnouncesItsUpdates() {
        CastReceiver receiver = receiver("APP1", "Player");
        String session = receiver.launch("APP1");
        CastableDevice device = connected(receiver);
        List<ApplicationUpdatedEvent> events = new ArrayList<>();
        // An Otto subscriber that collects ApplicationUpdatedEvents; it is unregistered in finally
        // so the shared bus drops it.
        Object subscriber = new Object() {
            @Subscribe
            public void on(ApplicationUpdatedEvent event) {
                events.add(event);
            }
        };
        AppContext.getInstance().getBus().register(subscriber);
        try {
            CastApplication[] joined = new CastApplication[1];
            // Finds the application already running on the receiver; its session id matches the
            // one launch returned.
            device.getCastApplication(application -> joined[0] = application);
            await(() -> joined[0] != null);
            assertEquals("APP1", joined[0].getApplicationId());
            assertEquals("Player", joined[0].getApplicationName());
            assertEquals(session, joined[0].getSessionId());
            assertTrue(device.isCurrentlyCastingKnownApplication());

            joined[0].join();
            // Moves the main looper clock on so the work posted by join runs before the event is
            // awaited.
            CastReceivers.idleFor(500);
            await(() -> !events.isEmpty());
            assertEquals(device.getDeviceId(), events.get(0).getDeviceId());
            assertEquals(joined[0], events.get(0).getCastApplication());

            // The application ends on the receiver: listeners get the stub in its place.
            receiver.stopApplication();
            // Waits until the latest event carries something other than the joined application.
            await(() -> events.get(events.size() - 1).getCastApplication() != joined[0]);
            assertEquals("EMPTY_APPLICATION", events.get(events.size() - 1).getCastApplication().getApplicationId());
        } finally {
            AppContext.getInstance().getBus().unregister(subscriber);
        }
    }

    @Test
    public void launchesAnApplicationFromTheAppConfigurationAndLoadsTheProgram() throws Exception {
        // AppInfo is a JSON string nested inside JSON, mapping ChromecastAppId to MOVIEAPP. It is
        // cached as app-config and valid for an hour from now.
        String format = "{\"Id\":999,\"Name\":\"Movies\",\"AppInfo\":\"[{\\\"Key\\\":\\\"ChromecastAppId\\\",\\\"Value\\\":\\\"MOVIEAPP\\\"}]\"}";
        ApiService.getInstance().getCacheStorage().saveCachedItem(new CachedItem("app-config",
                System.currentTimeMillis() + 3600000L, "{\"DataHandles\":[],\"ProgramFormats\":[" + format + "]}"));
        CastReceiver receiver = receiver("MOVIEAPP", "Movies");
        CastableDevice device = connected(receiver);
        ProgramFormatPlayInfo playInfo = AppContext.getInstance().getGson().fromJson("{\"_tid\":256,\"ProgramFormatId\":7,"
                + "\"EntitlementContentId\":\"movie-1\",\"ChromecastInfo\":{\"_tid\":193,\"ContentId\":\"movie-1\",\"ContentType\":\"video/mp4\","
                + "\"StreamTypeId\":1,\"MediaTypeId\":1,\"DurationMs\":600000,\"MediaMetaDataJson\":\"{\\\"title\\\":\\\"A Movie\\\"}\","
                + "\"ImageUrl\":\"http://127.0.0.1/movie.png\"}}", ProgramFormatPlayInfo.class);

        List<String> results = new ArrayList<>();
        device.launchApplication("MOVIEAPP", playInfo, recordLoadTo(results));
        await(() -> !results.isEmpty());
        assertEquals("loaded", results.get(0));
        JSONObject media = receiver.getMedia();
        assertEquals("movie-1", media.getString("contentId"));
        assertEquals("A Movie", media.getJSONObject("metadata").getString("title"));
        // DurationMs of 600000 arrives at the receiver as 600.0 seconds.
        assertEquals(600.0, media.getDouble("duration"), 0.001);
        // The title reaches the application only once the receiver's status comes back, hence the
        // await.
        await(() -> "A Movie".equals(currentTitle(device)));

        // An id the receiver does not know fails with a reason that begins "Error launching the
        // application".
        device.launchApplication("NOSUCHAPP", playInfo, recordLoadTo(results));
        await(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("failed: Error launching the application"));
    }

    /**
     * Returns null unless getCastApplication calls back at once, so callers poll it with await.
     */
    private static String currentTitle(CastableDevice device) {
        String[] title = new String[1];
        device.getCastApplication(application -> title[0] = application.getContentTitle());
        return title[0];
    }

    @Test
    public void volumeAndMuteButtonsReachTheReceiver() {
        CastReceiver receiver = receiver("APP1", "Player");
        receiver.launch("APP1");
        CastableDevice device = connected(receiver);
        CastApplication[] joined = new CastApplication[1];
        device.joinApplication(application -> joined[0] = application);
        await(() -> joined[0] != null);
        CastApplication.VolumeControlButtonHandlers volume = joined[0].getVolumeControlButtonHandlers();
        volume.volumeUpAction();
        volume.volumeUpAction();
        // The first two ups bring the volume to 0.6, and one down moves it from 0.6 to 0.55.
        assertEquals(0.6, receiver.getVolume(), 0.0001);
        volume.volumeDownAction();
        assertEquals(0.55, receiver.getVolume(), 0.0001);
        volume.muteAction();
        assertTrue(receiver.isMuted());
        assertTrue(volume.isMuted());
        // This application offers no power button handler.
        assertFalse(joined[0].getHardwareButtonActionHandlers().hasPower());
    }

    @Test
    public void thisPhoneIsADeviceThatDoesNotCast() {
        ThisDevice phone = new ThisDevice();
        List<String> results = new ArrayList<>();
        // Selecting the phone reports "connected" at once, without an await.
        phone.select(context, recordTo(results));
        assertEquals("[connected]", results.toString());
        assertTrue(phone.isSelected());
        // Preset to a stub so the await below can see getCastApplication replace it with null.
        CastApplication[] application = {new com.garralia.vue.contentcatalog.media.CastAppStub()};
        phone.getCastApplication(result -> application[0] = result);
        await(() -> application[0] == null);
    }
}
