package com.garralia.vue.devicecontrol;

import android.app.Activity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.core.events.NetworkStatusEvent;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;
import com.garralia.vue.devicecontrol.api.GarraliaDevicesManager;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.device.AudioDevice;
import com.garralia.vue.devicecontrol.device.GarraliaDevice;
import com.garralia.vue.devicecontrol.device.TelevisionDevice;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;
import com.garralia.vue.stubs.tv.TvStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.garralia.vue.model.DataTestSupport.await;
import static org.junit.Assert.assertTrue;

/**
 * The host's part for the TV tests: the stand-in TV on 127.0.0.1:9000, and a device paired the
 * way the app keeps one (probed, then registered).
 */
public final class TvTestSupport {
    public static final String HOST = "127.0.0.1";
    public static final String TOKEN = "token-tv";

    private TvTestSupport() {
    }

    public static TvStandIn startTv() throws Exception {
        return started(TvStandIn.television("SN-TV-1", TOKEN));
    }

    public static TvStandIn startSoundBar() throws Exception {
        return started(TvStandIn.soundBar("SN-SB-1", TOKEN));
    }

    private static TvStandIn started(TvStandIn standIn) throws Exception {
        standIn.start();
        System.setProperty("garralia.wol.host", HOST);
        System.setProperty("garralia.wol.port", String.valueOf(standIn.getWakeOnLanPort()));
        GarraliaDevicesManager.getInstance().clearAllCachedGarraliaDevices();
        return standIn;
    }

    /** Probes the TV at 127.0.0.1 for its identity. */
    public static GarraliaDeviceInfo probe() {
        // success or error fills the Answer; await polls answered() until one of them has run. The
        // assertion makes an error reply fail the test here instead of returning a null value.
        Answer<GarraliaDeviceInfo> info = new Answer<>();
        GarraliaDeviceApi.getInstance().requestGarraliaDeviceInfo(HOST, info);
        await(info::answered);
        assertTrue(info.succeeded);
        return info.value;
    }

    /** Probes, registers the device as paired (serial and token) and returns it as the app finds it. */
    public static GarraliaDevice pairedDevice(TvStandIn standIn) {
        GarraliaDeviceInfo info = probe();
        // The probed identity picks the device class: a reply that reports a television gives a
        // TelevisionDevice, any other reply gives an AudioDevice.
        GarraliaDevice device = info.isTelevision() ? new TelevisionDevice() : new AudioDevice();
        device.setGarraliaDeviceInfo(info);
        device.setSerialNumber(standIn.getSerial());
        device.setAuthToken(TOKEN);
        device.setIpAddress(HOST);
        // The device is registered and then looked up again by serial, so the caller gets whatever
        // instance the manager holds for that serial rather than the local object.
        GarraliaDevicesManager.getInstance().addToCachedDevice(device);
        GarraliaDevice found = GarraliaDevicesManager.getInstance().findDevice(standIn.getSerial());
        // The status is set on the found instance, the one later calls on the device will see.
        found.setNetworkStatus(NetworkStatusEvent.NetworkStatus.Internet);
        return found;
    }

    /**
     * The system PIN change as the user goes through it: the PIN typed in the confirm dialog, then,
     * when it is asked for, the new PIN typed twice. The outcome: success, failure or cancel.
     */
    public static String changePin(GarraliaDevice device, String pin, String newPin) {
        // A fresh activity set up under Robolectric hosts the dialogs; the AppCompat light theme
        // is applied to it before any dialog is shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // One-element array so the anonymous callback can write the outcome; it stays null until
        // one of the three callbacks runs.
        final String[] outcome = new String[1];
        device.confirmPin(activity, false, new GarraliaDevice.ConfirmPINCallback() {
            @Override
            public void onCancel() {
                outcome[0] = "cancel";
            }

            @Override
            public void onFailure(String message) {
                outcome[0] = "failure";
            }

            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }
        });
        // Takes the dialog confirmPin just showed as the confirm dialog; the cast fails if the
        // latest dialog is not a MaterialDialog.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        typeAndSubmit(confirm, pin);
        // Waits until either a new dialog has replaced the confirm one (the new PIN is being asked
        // for) or a callback has already reported an outcome.
        await(() -> ShadowDialog.getLatestDialog() != confirm || outcome[0] != null);
        // Null here means a second dialog is up: the new PIN goes into its confirm field first,
        // then typeAndSubmit fills the main field and presses the positive button, so both fields
        // hold the same value.
        if (outcome[0] == null) {
            MaterialDialog next = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) next.getCustomView().findViewById(R.id.popup_pin_confirm_edittext)).setText(newPin);
            typeAndSubmit(next, newPin);
            await(() -> outcome[0] != null);
        }
        // One of "success", "failure" or "cancel", as set by the callback that ran.
        return outcome[0];
    }

    /**
     * The dialog must have a custom view holding the main PIN field; the text is set before the
     * positive button is clicked so the dialog reads it on submit.
     */
    private static void typeAndSubmit(MaterialDialog dialog, String text) {
        ((EditText) dialog.getCustomView().findViewById(R.id.popup_pin_edittext)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Records one answer. */
    public static class Answer<T> implements ResponseListener<T> {
        public T value;
        public boolean succeeded;
        public VolleyError error;
        public RestConstants.RestError restError;
        public boolean failed;

        @Override
        public void success(T responseObject) {
            value = responseObject;
            succeeded = true;
        }

        @Override
        public void error(VolleyError volleyError, RestConstants.RestError errorCode) {
            error = volleyError;
            restError = errorCode;
            failed = true;
        }

        public boolean answered() {
            return succeeded || failed;
        }
    }

    /** Records one result of a ResultCallback2. */
    public static class Result<T> implements com.garralia.vue.core.util.ResultCallback2<T> {
        public T value;
        public boolean called;

        @Override
        public void callback(T result) {
            value = result;
            called = true;
        }
    }
}
