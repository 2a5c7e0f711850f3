package com.garralia.vue.devicecontrol.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.devicecontrol.device.TelevisionDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.VZAccessPointItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static com.garralia.vue.devicecontrol.api.BleTestSupport.TV_MAC;
import static com.garralia.vue.devicecontrol.api.BleTestSupport.advance;
import static com.garralia.vue.devicecontrol.api.BleTestSupport.idle;
import static com.garralia.vue.model.DataTestSupport.await;
import static com.garralia.vue.devicecontrol.api.BleTestSupport.pairTv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VZAccessPointsModifierTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An array, so the callback lambda can write the result into it.
     */
    private final String[] result = new String[1];
    private boolean answered;
    /**
     * Sets answered even for a null value, which the failing cases rely on so they can tell
     * "failed" from "not yet answered".
     */
    private final ResultCallback2<String> callback = value -> {
        result[0] = value;
        answered = true;
    };

    @Before
    public void setUp() throws Exception {
        BleTestSupport.startTv();
        BleTestSupport.reset();
        // The tablet is on the access point's network.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The SSID is in quotes, the way WifiInfo reports it, and matches the quoted access point
        // name used in runSetup.
        shadowOf(wifiInfo).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // A connected Wi-Fi network is active, as the setup expects of the tablet.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        BleTestSupport.stopTv();
    }

    /**
     * Pairs the TV, runs the modifier's setup and waits for its callback. retriesOverWifi chooses
     * between a plain await and a loop that drives the clock through the Wi-Fi probes.
     */
    private void runSetup(String tvHost, String bluetoothMac, boolean retriesOverWifi) {
        pairTv();
        TelevisionDevice tv = new TelevisionDevice();
        tv.setBluetoothMac(bluetoothMac);
        VZAccessPointItem accessPoint = new VZAccessPointItem();
        accessPoint.name = "\"HomeNet\"";
        accessPoint.password = "\"secret\"";

        VZAccessPointsModifier modifier = VZAccessPointsModifier.getInstance();
        // No second argument is given; the host is what the probes try before the address the TV
        // reports.
        modifier.setupDevice(tv, null, tvHost, context, callback);
        modifier.startBLEServer(accessPoint, bluetoothMac);
        if (retriesOverWifi) {
            // The BLE steps run first; only the Wi-Fi probes wait 500 ms between attempts.
            await(() -> BleTestSupport.tv.getRequests().contains("GET /menu_native/dynamic/tv_settings/network/ip_address"));
            // A 20 s real-time deadline ends the loop if the callback never comes, and assertTrue
            // then fails.
            long deadline = System.currentTimeMillis() + 20000;
            while (!answered && System.currentTimeMillis() < deadline) {
                // Each turn runs due work, gives other threads 20 ms of real time, then moves the
                // clock on by the 500 ms probe gap.
                idle();
                sleep();
                advance(500);
            }
        } else {
            await(() -> answered);
        }
        assertTrue(answered);
        // Ends the setup on the singleton modifier once its callback has come.
        modifier.finishNetworkSetup();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure instead of letting it pass silently.
            throw new AssertionError(e);
        }
    }

    @Test
    public void checksTheTvAtTheAddressItReports() {
        // Nothing listens on port 1: only the address the TV reports over BLE answers.
        runSetup("127.0.0.1:1", TV_MAC, false);
        // The probe found the TV at the address reported over BLE, not at the unreachable host
        // passed in.
        assertEquals("connected_to_tablet_success", result[0]);
    }

    @Test
    public void reportedAddressThatDoesNotAnswerFails() {
        BleTestSupport.tv.setIpAddress("127.0.0.1:1");
        runSetup("127.0.0.1", TV_MAC, true);
        assertNull(result[0]);
    }

    @Test
    public void deviceWithoutAValidBluetoothMacFailsAtOnce() {
        // A malformed MAC answers with null without any retry loop being needed.
        runSetup("127.0.0.1", "not-a-mac", false);
        assertNull(result[0]);
    }
}
