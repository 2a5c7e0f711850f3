package com.garralia.vue.devicecontrol.cast;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastReceiver;
import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.devicecontrol.device.CastableDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.garralia.vue.model.DataTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the cast tests share: an in-process receiver, a CastableDevice found on its route and
 * connected to it, and the main looper's clock moved on for pollers.
 */
public final class CastReceivers {

    private static int devices;

    private CastReceivers() {
    }

    /** A powered-on receiver with a video output that knows the given applications (id, name). */
    public static CastReceiver receiver(String... applications) {
        String id = "cast-device-" + (++devices);
        CastReceiver receiver = new CastReceiver(id, "Living Room", "Cast Model", "127.0.0.1",
                CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT).powerOn();
        for (int i = 0; i < applications.length; i += 2) {
            receiver.addApplication(applications[i], applications[i + 1]);
        }
        return receiver;
    }

    /** The route that discovery hands over for the receiver. */
    public static MediaRouter.RouteInfo route(CastReceiver receiver) {
        Bundle extras = new Bundle();
        receiver.getCastDevice().putInBundle(extras);
        return new MediaRouter.RouteInfo(receiver.getCastDevice().getDeviceId(), "Living Room", "Cast device", extras);
    }

    /** A CastableDevice on the receiver's route, connected. */
    public static CastableDevice connected(CastReceiver receiver) {
        CastableDevice device = new CastableDevice(route(receiver));
        device.connect(AppContext.getInstance().getContext(), null);
        await(() -> device.getGoogleApiClient() != null && device.getGoogleApiClient().isConnected());
        return device;
    }

    /** Waits while the main looper's clock moves on, a tenth of a second a turn, for pollers. */
    public static void awaitPolling(BooleanSupplier condition) {
        await(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    /** Runs what the main looper has due now and after the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
