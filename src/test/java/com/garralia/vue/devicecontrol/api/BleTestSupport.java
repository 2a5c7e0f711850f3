package com.garralia.vue.devicecontrol.api;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.stubs.tv.TvStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.garralia.vue.model.DataTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the BLE tests: a handset with Bluetooth LE switched on, and a TV paired
 * the way the app pairs one (an open OOBE start).
 */
final class BleTestSupport {
    static final String TV_MAC = "02:00:00:00:00:01";

    static TvStandIn tv;

    private BleTestSupport() {
    }

    static void startTv() throws Exception {
        tv = null;
        tv = TvStandIn.television("SERIAL-BLE", "token-wifi").start();
    }

    static void startSoundBar() throws Exception {
        tv = null;
        tv = TvStandIn.soundBar("SERIAL-BLE-AUDIO", "token-wifi").start();
    }

    static void stopTv() {
        if (tv != null) {
            tv.stop();
        }
    }

    static void bluetooth(boolean leFeature, boolean enabled) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, leFeature);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        // The API keeps the adapter it found when it was made; Robolectric gives each test a new
        // one, so the radio the app holds is switched the same way.
        shadowOf(heldAdapter()).setEnabled(enabled);
    }

    private static BluetoothAdapter heldAdapter() {
        try {
            Field bleApi = GarraliaDeviceApi.class.getDeclaredField("bleQueueApi");
            bleApi.setAccessible(true);
            Field adapter = GarraliaDeviceBLEApi.class.getDeclaredField("mBluetoothAdapter");
            adapter.setAccessible(true);
            return (BluetoothAdapter) adapter.get(bleApi.get(GarraliaDeviceApi.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts from no link at all, with the stand-in TV answering at its usual place. */
    static void reset() {
        System.setProperty("bleproximity.tv.mac", TV_MAC);
        System.clearProperty("bleproximity.tv.host");
        bluetooth(true, true);
        GarraliaDeviceApi.getInstance().stopBLEServer(GarraliaDeviceBLEApi.BLE_FORCE_KILL);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets virtual time pass on the main looper, so timeouts and idle stops fire. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pairs the TV in range through an OOBE start and returns its Bluetooth MAC. */
    static String pairTv() {
        ServerEvents events = new ServerEvents();
        GarraliaDeviceApi.getInstance().startBLEServer(GarraliaDeviceBLEApi.BLE_MAC_OOBE, events);
        await(() -> events.readyMac != null);
        return events.readyMac;
    }

    static class ServerEvents implements GarraliaDeviceApi.BLEServerEnableListener {
        String readyMac;
        RestConstants.RestError startError;
        boolean started;
        boolean stopped;

        @Override
        public void onBLEServerReady(String mac) {
            readyMac = mac;
        }

        @Override
        public void onBLEServerStartError(RestConstants.RestError error) {
            startError = error;
        }

        @Override
        public void onBLEServerStarted() {
            started = true;
        }

        @Override
        public void onBLEServerStopped() {
            stopped = true;
        }
    }
}
