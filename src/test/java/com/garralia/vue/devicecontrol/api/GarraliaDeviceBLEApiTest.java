package com.garralia.vue.devicecontrol.api;

import com.google.gson.JsonObject;
import com.garralia.bleproximity.RestOverBle.RestBleService;
import com.garralia.bleproximity.listener.WakeOnBleCallback;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;
import com.garralia.vue.devicecontrol.models.settingmodels.ListSetting;
import com.garralia.vue.stubs.tv.TvStandIn;

import com.garralia.vue.devicecontrol.TvTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.garralia.vue.devicecontrol.api.BleTestSupport.TV_MAC;
import static com.garralia.vue.devicecontrol.api.BleTestSupport.advance;
import static com.garralia.vue.devicecontrol.api.BleTestSupport.idle;
import static com.garralia.vue.model.DataTestSupport.await;
import static com.garralia.vue.devicecontrol.api.BleTestSupport.pairTv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GarraliaDeviceBLEApiTest {
    /**
     * Picture-mode setting under the tv_settings dynamic menu root, read and written by several
     * tests.
     */
    private static final String PICTURE_MODE = "/menu_native/dynamic/tv_settings/picture/picture_mode";

    /**
     * The same singleton serves every test, so any queue or link state it holds carries over
     * unless the reset in setUp clears it.
     */
    private final GarraliaDeviceApi api = GarraliaDeviceApi.getInstance();

    @Before
    public void setUp() throws Exception {
        BleTestSupport.startTv();
        BleTestSupport.reset();
    }

    @After
    public void tearDown() {
        BleTestSupport.stopTv();
    }

    /**
     * Queues a GET in dynamic mode and returns the answer without waiting. Callers await
     * answer.answered themselves, or read restError at once when the request fails before it is
     * sent, as the capability test does.
     */
    private TvTestSupport.Answer<BatteryState> get(String tag, String path) {
        TvTestSupport.Answer<BatteryState> answer = new TvTestSupport.Answer<BatteryState>() {
        };
        api.queueBLERequest(new BLERequest<>(TV_MAC, tag, RestConstants.RestRequestType.GET, GarraliaDeviceApi.DYNAMIC_MODE, path, null, answer));
        return answer;
    }

    /**
     * Blocks until a GET answers, then takes the value of the first item in the returned list, so
     * it needs a paired TV and a reachable link.
     */
    private String pictureMode() {
        TvTestSupport.Answer<BatteryState> read = get("read", PICTURE_MODE);
        await(read::answered);
        return ((ListSetting) read.value.getItems()[0]).getValue();
    }

    /**
     * Read, write, read again, then check that the link shuts itself down after two minutes
     * without requests.
     */
    @Test
    public void getThenHashChainedPutOverBleThenIdleStop() {
        pairTv();
        String before = pictureMode();
        // Picks a value unlike the current one so the write can be seen: a TV in Calibrated gets
        // Vivid, any other mode gets Calibrated.
        String wanted = before.equals("Calibrated") ? "Vivid" : "Calibrated";

        JsonObject body = new JsonObject();
        body.addProperty("REQUEST", "MODIFY");
        body.addProperty("VALUE", wanted);
        TvTestSupport.Answer<BatteryState> put = new TvTestSupport.Answer<BatteryState>() {
        };
        // The PutFetchHash variant adds a HASHVAL to the very JsonObject the test built, which the
        // assertion below checks on body itself.
        api.queueBLERequestPutFetchHash(new BLERequest<>(TV_MAC, "write", RestConstants.RestRequestType.PUT, GarraliaDeviceApi.DYNAMIC_MODE, PICTURE_MODE, body, put));
        await(put::answered);

        assertTrue(put.value.isSuccess());
        assertTrue(body.has("HASHVAL"));
        assertEquals(wanted, pictureMode());

        assertTrue(api.isBluetoothActive());
        // Two minutes of inactivity, moved on by advance, is enough for the link to be stopped.
        advance(120 * 1000);
        assertFalse(api.isBluetoothActive());
    }

    @Test
    public void higherPriorityGoesFirstAndRemovedRequestsAreDropped() {
        pairTv();
        // Kills the link that pairTv brought up, so the four requests below are all queued before
        // a new connection exists and the queue order decides which runs first.
        api.stopBLEServer(GarraliaDeviceBLEApi.BLE_FORCE_KILL);
        final List<String> order = new ArrayList<>();
        TvTestSupport.Answer<BatteryState> low = new TvTestSupport.Answer<BatteryState>() {
            @Override
            public void success(BatteryState responseObject) {
                order.add("low");
                super.success(responseObject);
            }
        };
        TvTestSupport.Answer<BatteryState> high = new TvTestSupport.Answer<BatteryState>() {
            @Override
            public void success(BatteryState responseObject) {
                order.add("high");
                super.success(responseObject);
            }
        };
        TvTestSupport.Answer<BatteryState> byId = new TvTestSupport.Answer<BatteryState>() {
        };
        TvTestSupport.Answer<BatteryState> byTag = new TvTestSupport.Answer<BatteryState>() {
        };

        // All are queued before the link is up, so they wait for it together.
        api.queueBLERequest(new BLERequest<>(TV_MAC, "low", RestConstants.RestRequestType.GET, GarraliaDeviceApi.DYNAMIC_MODE, PICTURE_MODE, null, low));
        // The tagged variant returns an id, which removeBLERequestById uses below to drop this
        // request before it can run.
        int id = api.queueTaggedBLERequest(new BLERequest<>(TV_MAC, "other", RestConstants.RestRequestType.GET, GarraliaDeviceApi.DYNAMIC_MODE, PICTURE_MODE, null, byId));
        api.queueBLERequest(new BLERequest<>(TV_MAC, "Gone", RestConstants.RestRequestType.GET, GarraliaDeviceApi.DYNAMIC_MODE, PICTURE_MODE, null, byTag));
        BLERequest<BatteryState> first = new BLERequest<>(TV_MAC, "high", RestConstants.RestRequestType.GET, GarraliaDeviceApi.DYNAMIC_MODE, PICTURE_MODE, null, high);
        // Priority 4 makes this request run before "low" even though it was queued after it.
        first.setPriority(4);
        api.queueBLERequest(first);
        api.removeBLERequestById(id);
        // Removing by lowercase "gone" also drops the request tagged "Gone", so the tag match
        // ignores case; byTag staying unanswered proves it.
        api.removeAllBLERequestsOfTags("gone");

        // Only low and high remain after the removals, so two successes mean the queue has
        // drained.
        await(() -> order.size() == 2);
        assertEquals("high", order.get(0));
        assertFalse(byId.answered());
        assertFalse(byTag.answered());
    }

    @Test
    public void silentTvTimesOutAfterThreeRetriesAndTheQueueGoesOn() throws Exception {
        pairTv();
        // Port 0 lets the system choose a free port. The socket accepts connections but never
        // replies, so any request sent to it can only time out.
        try (ServerSocket silentTv = new ServerSocket(0)) {
            // The acceptor thread adds to this list while the test thread later closes its
            // sockets, hence the synchronized list and the synchronized block below.
            List<Socket> held = Collections.synchronizedList(new ArrayList<Socket>());
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        // Keeps every accepted socket open; the loop ends when closing the server
                        // socket makes accept throw.
                        held.add(silentTv.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            acceptor.start();
            // Redirects the TV host to the silent socket until the property is cleared below.
            System.setProperty("bleproximity.tv.host", "127.0.0.1:" + silentTv.getLocalPort());

            TvTestSupport.Answer<BatteryState> lost = get("lost", PICTURE_MODE);
            // Each turn waits for the link to be up and moves the clock on 30 s. Eight turns bound
            // the loop above the three retries named in the test, so a missing timeout ends in a
            // failed assertion rather than a hang.
            for (int attempt = 0; attempt < 8 && !lost.answered(); attempt++) {
                await(api::isBluetoothActive);
                advance(30 * 1000);
            }
            assertEquals(RestConstants.RestError.TIMED_OUT, lost.restError);
            synchronized (held) {
                for (Socket socket : held) {
                    socket.close();
                }
            }
        }

        // With the host restored, a fresh request succeeding shows that the timed-out one did not
        // block the queue.
        System.clearProperty("bleproximity.tv.host");
        TvTestSupport.Answer<BatteryState> next = get("next", PICTURE_MODE);
        await(next::answered);
        assertTrue(next.value.isSuccess());
    }

    @Test
    public void startStopAndKillTheLink() {
        BleTestSupport.ServerEvents oobe = new BleTestSupport.ServerEvents();
        // Starting with BLE_MAC_OOBE instead of a known MAC still ends in a ready event that
        // carries the TV's real MAC.
        api.startBLEServer(GarraliaDeviceBLEApi.BLE_MAC_OOBE, oobe);
        await(() -> oobe.readyMac != null);
        assertTrue(oobe.started);
        assertEquals(TV_MAC, oobe.readyMac);

        BleTestSupport.ServerEvents again = new BleTestSupport.ServerEvents();
        api.startBLEServer(TV_MAC, again);
        // A second start for the MAC already connected reports ready straight away, without an
        // await.
        assertEquals(TV_MAC, again.readyMac);

        // Stopping a MAC other than the connected one leaves the link up.
        api.stopBLEServer("11:22:33:44:55:66");
        assertTrue(api.isBluetoothActive());
        api.stopBLEServer(TV_MAC);
        assertFalse(api.isBluetoothActive());

        BleTestSupport.ServerEvents known = new BleTestSupport.ServerEvents();
        api.startBLEServer(TV_MAC, known);
        await(() -> known.readyMac != null);
        assertTrue(api.isBluetoothActive());
        // BLE_FORCE_KILL stops the link whatever MAC it serves.
        api.stopBLEServer(GarraliaDeviceBLEApi.BLE_FORCE_KILL);
        assertFalse(api.isBluetoothActive());
    }

    @Test
    public void forgottenTvCannotBeStarted() {
        pairTv();
        api.removeBLEDeviceFromDB(TV_MAC);
        // The link pairTv opened is stopped so the start below has to look up the removed TV
        // afresh.
        api.stopBLEServer(TV_MAC);
        BleTestSupport.ServerEvents events = new BleTestSupport.ServerEvents();
        api.startBLEServer(TV_MAC, events);
        // Runs pending work so the start error has been delivered before it is checked.
        idle();
        assertEquals(RestConstants.RestError.INVALID_PREFERRED_BLE_MAC, events.startError);
        assertNull(events.readyMac);
    }

    /**
     * Records the wake callbacks in the order they arrive, so a test can compare the whole
     * sequence as one string.
     */
    private static class Wake implements WakeOnBleCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onWakeStarted() {
            events.add("started");
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onError() {
            events.add("error");
        }
    }

    @Test
    public void wakeTvOverBle() {
        pairTv();
        // The TV is switched off first so that a successful wake can be seen in its power state.
        BleTestSupport.tv.setPower(TvStandIn.Power.OFF);

        Wake wake = new Wake();
        api.wakeupDeviceViaBle(TV_MAC, RestBleService.WakeupType.BLE, "", "", wake);
        // Waits for either outcome, so a failed wake also ends the wait.
        await(() -> wake.events.contains("connected") || wake.events.contains("error"));
        assertEquals("[started, connected]", wake.events.toString());
        assertEquals(TvStandIn.Power.ON, BleTestSupport.tv.getPower());

        Wake stranger = new Wake();
        // An unknown MAC yields only an error, with no "started" before it.
        api.wakeupDeviceViaBle("11:22:33:44:55:66", RestBleService.WakeupType.BLE, "", "", stranger);
        idle();
        assertEquals("[error]", stranger.events.toString());
    }

    @Test
    public void bleCapabilityStateAndConnectedMac() {
        // With LE unsupported, the API confirms there is no BLE support and a GET fails at once
        // with BLUETOOTH_LE_NOT_SUPPORTED.
        BleTestSupport.bluetooth(false, false);
        assertTrue(api.isConfirmedNoBleSupport());
        TvTestSupport.Answer<BatteryState> noLe = get("x", PICTURE_MODE);
        assertEquals(RestConstants.RestError.BLUETOOTH_LE_NOT_SUPPORTED, noLe.restError);

        // LE is supported but Bluetooth is off: support is no longer ruled out, but starting the
        // server fails with BLUETOOTH_NOT_ENABLED.
        BleTestSupport.bluetooth(true, false);
        assertFalse(api.isConfirmedNoBleSupport());
        BleTestSupport.ServerEvents off = new BleTestSupport.ServerEvents();
        api.startBLEServer(TV_MAC, off);
        assertEquals(RestConstants.RestError.BLUETOOTH_NOT_ENABLED, off.startError);

        // With Bluetooth on, the link still stays down until pairTv connects, after which the
        // connected MAC is the TV's.
        BleTestSupport.bluetooth(true, true);
        assertFalse(api.isConfirmedNoBleSupport());
        assertFalse(api.isBluetoothActive());
        pairTv();
        assertTrue(api.isBluetoothActive());
        assertEquals(TV_MAC, api.getConnectedBLEMac());
    }
}
