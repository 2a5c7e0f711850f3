package com.garralia.vue.devicecontrol.device;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garralia.vue.devicecontrol.R;
import com.garralia.vue.devicecontrol.TvTestSupport;
import com.garralia.vue.devicecontrol.TvTestSupport.Answer;
import com.garralia.vue.devicecontrol.TvTestSupport.Result;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;
import com.garralia.vue.devicecontrol.api.GarraliaDevicesManager;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.models.PowerStatusHandler;
import com.garralia.vue.devicecontrol.models.RemoteControl;
import com.garralia.vue.devicecontrol.models.settingmodels.InputPortStateModel;
import com.garralia.vue.devicecontrol.models.settingmodels.ListSetting;
import com.garralia.vue.devicecontrol.models.settingmodels.VZPowerStatusValue;
import com.garralia.vue.devicecontrol.models.settingmodels.VZPowerStatusValue.PowerStatus;
import com.garralia.vue.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.Serializable;

import static com.garralia.vue.model.DataTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GarraliaDeviceTest {

    /**
     * Set by pairedTv, or directly by the sound-bar test. tearDown dereferences it without a
     * check, so a test that fails before assigning it makes tearDown throw on null as well.
     */
    private TvStandIn tv;

    @After
    public void tearDown() {
        tv.stop();
    }

    private GarraliaDevice pairedTv() throws Exception {
        tv = TvTestSupport.startTv();
        return TvTestSupport.pairedDevice(tv);
    }

    /** The phone has joined its Wi-Fi network. */
    private static void phoneOnWifi() {
        // Fakes a joined network with Robolectric shadows: Wi-Fi is switched on, and a WifiInfo
        // whose supplicant state is COMPLETED becomes the manager's connection info.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Waits a fixed wall-clock span by letting await poll until the deadline has passed. It is
     * used where the test must show that a value has not changed yet, such as 700 ms after one
     * failed check.
     */
    private static void idleFor(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > deadline);
    }

    /**
     * Runs one uptime check with a callback, blocks until the callback answers, and returns the
     * power status it reported.
     */
    private static PowerStatus uptimeCheck(GarraliaDevice device) {
        Answer<VZPowerStatusValue> answer = new Answer<>();
        device.performUptimeCheck(false, answer);
        await(answer::answered);
        return answer.value.getPowerStatus();
    }

    @Test
    public void pollsThePowerStateAndCountsTheTvOffAfterTwoFailures() throws Exception {
        GarraliaDevice device = pairedTv();
        phoneOnWifi();
        assertEquals(PowerStatus.On, uptimeCheck(device));

        // A one-element array lets the lambda handler store the value it receives, because a
        // lambda may only capture effectively final locals.
        final VZPowerStatusValue[] mode = new VZPowerStatusValue[1];
        PowerStatusHandler handler = value -> mode[0] = value;
        device.requestPowerMode(handler);
        await(() -> mode[0] != null);
        assertEquals(PowerStatus.On, mode[0].getPowerStatus());

        tv.setPower(TvStandIn.Power.OFF);
        device.performUptimeCheck(false, null);
        // The pause gives the failing check time to complete, so the next assertion sees the
        // status still On after a finished failure and not while a check is still in flight.
        idleFor(700);
        assertEquals(PowerStatus.On, device.getPowerStatus());
        device.performUptimeCheck(false, null);
        await(() -> device.getPowerStatus() == PowerStatus.Off);

        // Clearing the slot makes the next await wait for a fresh answer instead of passing at
        // once on the stale On value.
        mode[0] = null;
        device.requestPowerMode(handler);
        await(() -> mode[0] != null);
        assertEquals(PowerStatus.Off, mode[0].getPowerStatus());
    }

    @Test
    public void powersOffToStandbyAndOnByKeyCommand() throws Exception {
        GarraliaDevice device = pairedTv();
        Result<ListSetting> powerMode = new Result<>();
        device.getPowerMode(powerMode);
        await(() -> powerMode.called);
        assertEquals("Quick Start", powerMode.value.getValue());
        assertEquals(PowerStatus.On, uptimeCheck(device));

        device.togglePower();
        await(() -> tv.getPower() == TvStandIn.Power.STANDBY);
        assertEquals(PowerStatus.ActiveStandbyHigh, uptimeCheck(device));
        assertTrue(device.checkIsActiveStandbyWhenOff());

        device.togglePower();
        await(() -> device.getPowerStatus() == PowerStatus.On);
        assertEquals(TvStandIn.Power.ON, tv.getPower());
    }

    /**
     * Asserts that the fetch callback reported true, so the getters called afterwards read values
     * filled in by this fetch.
     */
    private static void fetchProperties(GarraliaDevice device) {
        Result<Boolean> properties = new Result<>();
        device.fetchTVProperties(properties);
        await(() -> properties.called);
        assertTrue(properties.value);
    }

    @Test
    public void readsTheDeviceProperties() throws Exception {
        GarraliaDevice device = pairedTv();
        fetchProperties(device);
        assertEquals(tv.getWifiMac(), device.getWifiMacAddress());
        assertEquals(tv.getEthernetMac(), device.getEthernetMacAddress());
        assertEquals("SN-TV-1", device.getSerialNumber());
        assertEquals("D40", device.getGarraliaModelName());
        assertEquals("Living Room", device.getFriendlyName());
    }

    @Test
    public void wakesATvInEcoModeOnTheLan() throws Exception {
        GarraliaDevice device = pairedTv();
        fetchProperties(device);

        Result<Boolean> eco = new Result<>();
        device.setPowerMode("Eco Mode", eco);
        await(() -> eco.called);
        assertTrue(eco.value);
        device.powerOff();
        await(() -> tv.getPower() == TvStandIn.Power.OFF);

        device.powerOn();
        await(() -> tv.getPower() == TvStandIn.Power.ON);
    }

    @Test
    public void volumeMuteChannelsAndRemoteKeys() throws Exception {
        GarraliaDevice device = pairedTv();
        device.volumeUp();
        await(() -> tv.getVolume() == 21);
        // Waits until the device has no command awaiting its callback before sending the next key,
        // so two volume commands are never pending together.
        await(() -> !device.waitingCommandCallback);
        device.volumeDown();
        await(() -> tv.getVolume() == 20);
        device.setMute(true);
        await(tv::isMuted);
        assertTrue(device.isMuted());

        device.channelUp();
        await(() -> "6-1".equals(tv.getChannel()));
        device.prevChannel();
        await(() -> "5-1".equals(tv.getChannel()));
        Result<String> input = new Result<>();
        ((TelevisionDevice) device).changeTunerChannel("7.1", input);
        await(() -> "7-1".equals(tv.getChannel()));
        assertEquals("HDMI-1", input.value);

        device.handleKeyCommand(RemoteControl.KEY_MUTE_TOGGLE);
        await(() -> !tv.isMuted());
        await(() -> !device.waitingCommandCallback);
        ((TelevisionDevice) device).aspectRatioCycle();
        await(() -> "Wide".equals(tv.getAspect()));
        // Each cycle key waits for the previous command's callback. One aspect step gives Wide,
        // and one picture-mode step gives Vivid.
        await(() -> !device.waitingCommandCallback);
        ((TelevisionDevice) device).pictureModeCycle();
        await(() -> "Vivid".equals(tv.valueOf("picture/picture_mode")));
    }

    @Test
    public void readsSelectsCyclesAndNamesInputs() throws Exception {
        GarraliaDevice device = pairedTv();
        final String[] current = new String[1];
        // The error path stores "error" so the await still ends, and the equality assertion then
        // fails with that value instead of hanging.
        device.requestCurrentInput(new GarraliaDevice.RequestCurrentInputCallback() {
            @Override
            public void currentInput(String input) {
                current[0] = input;
            }

            @Override
            public void onError(com.android.volley.VolleyError volleyError, com.garralia.bleproximity.util.RestConstants.RestError restError) {
                current[0] = "error";
            }
        });
        await(() -> current[0] != null);
        assertEquals("HDMI-1", current[0]);

        device.selectInput("HDMI-2");
        await(() -> "HDMI-2".equals(tv.getCurrentInput()));
        await(() -> "HDMI-2".equals(device.getSelectedInput()));
        device.cycleInputs();
        await(() -> "CAST".equals(tv.getCurrentInput()));

        Answer<InputPortStateModel> state = new Answer<>();
        // Calls the API directly with the test token and host. The port is named in lower case
        // here, and an active input reports the state "active".
        GarraliaDeviceApi.getInstance().requestInputPortState(TvTestSupport.TOKEN, TvTestSupport.HOST, "cast", state);
        await(state::answered);
        assertEquals("active", state.value.getState());

        // The box is matched by its port name, hdmi2. Writing it to input HDMI-2 stores a value
        // under devices/name_input/hdmi2 that contains both the friendly name and the serial
        // number.
        BaseCableBoxUPNPDevice box = new BaseCableBoxUPNPDevice();
        box.setPortCName("hdmi2");
        box.setFriendlyName("Cable Box");
        box.setDeviceType("VUE-DISH");
        box.setSerialNumber("BOX-1");
        Answer<com.garralia.vue.devicecontrol.models.settingmodels.BatteryState> named = new Answer<>();
        ((TelevisionDevice) device).writeCableBoxNameToInput("HDMI-2", box, named);
        await(named::answered);
        assertTrue(named.value.isSuccess());
        assertTrue(tv.valueOf("devices/name_input/hdmi2").contains("Cable Box"));
        assertTrue(tv.valueOf("devices/name_input/hdmi2").contains("BOX-1"));
    }

    @Test
    public void changesAndReadsSettingsOfTheTv() throws Exception {
        GarraliaDevice device = pairedTv();
        Result<Boolean> picture = new Result<>();
        device.setPictureMode("Game", picture);
        await(() -> picture.called);
        assertTrue(picture.value);
        assertEquals("Game", tv.valueOf("picture/picture_mode"));

        device.setSleepTimer("30 Minutes");
        await(() -> "30 Minutes".equals(tv.valueOf("timers/sleep_timer")));

        Result<ListSetting> language = new Result<>();
        device.getDeviceLang(language);
        await(() -> language.called);
        assertEquals("English", language.value.getValue());

        // An older firmware keeps the country one level up: the legacy path is asked next.
        tv.moveSetting("system/local_time_settings/country", "system/country");
        Result<ListSetting> country = new Result<>();
        device.requestCountry(country, false);
        await(() -> country.called);
        assertEquals("United States", country.value.getValue());

        Result<Boolean> viewingData = new Result<>();
        device.setViewingDataAcceptanceState(true, viewingData);
        await(() -> viewingData.called);
        assertTrue(viewingData.value);
        // Accepting viewing data is stored as "On" under smart_interactivity.
        assertEquals("On", tv.valueOf("system/reset_and_admin/smart_interactivity"));

        Result<Boolean> tos = new Result<>();
        device.setToSAcceptanceState(true, tos);
        await(() -> tos.called);
        assertTrue(tos.value);
        assertEquals("TRUE", tv.valueOf("cast/tos_accepted"));
        assertTrue(GarraliaDevicesManager.getInstance().findDevice(tv.getSerial()).hasAcceptedToS());
        // The local flag is cleared first, so hasAcceptedToS can turn true again only from the
        // value read back from the TV.
        device.setHasAcceptedToS(false);
        device.requestToSAcceptanceState();
        await(device::hasAcceptedToS);

        Result<Boolean> badValue = new Result<>();
        device.setPictureMode("Sepia", badValue);
        await(() -> badValue.called);
        assertFalse(badValue.value);
    }

    @Test
    public void confirmsThenChangesTheSystemPin() throws Exception {
        GarraliaDevice device = pairedTv();
        assertEquals("failure", TvTestSupport.changePin(device, "9999", "1234"));
        assertEquals("success", TvTestSupport.changePin(device, "0000", "1234"));
        assertEquals("1234", tv.getPin());
    }

    @Test
    public void readsTheSpeakerBatteryAndChargingState() throws Exception {
        // Assigns tv directly instead of using pairedTv, so tearDown still stops the sound bar.
        tv = TvTestSupport.startSoundBar();
        tv.setBatteryLevel(64);
        AudioDevice speaker = (AudioDevice) TvTestSupport.pairedDevice(tv);
        // Both requests are sent before any waiting, and each callback writes its own slot. The
        // error paths store "error" so the combined await ends either way.
        final Serializable[] level = new Serializable[2];
        speaker.getBatteryState(new RequestBatteryStateCallback() {
            @Override
            public void success(Serializable value) {
                level[0] = value;
            }

            @Override
            public void onError(Serializable value) {
                level[0] = "error";
            }
        }, VZRestEndpoint.STATE_DEVICE_BATTERY_LEVEL);
        speaker.getBatteryState(new RequestBatteryStateCallback() {
            @Override
            public void success(Serializable value) {
                level[1] = value;
            }

            @Override
            public void onError(Serializable value) {
                level[1] = "error";
            }
        }, VZRestEndpoint.STATE_DEVICE_CHARGING_STATUS);
        await(() -> level[0] != null && level[1] != null);
        // The battery level arrives as a Serializable number and is compared as an int. The
        // charging state arrives as a string.
        assertEquals(64, ((Number) level[0]).intValue());
        assertEquals("DISCHARGING", level[1]);
    }

    @Test
    public void asksToEnableBluetoothAndPresentsDevicesInThePicker() throws Exception {
        GarraliaDevice device = pairedTv();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        Result<Boolean> enable = new Result<>();
        MaterialDialog dialog = GarraliaDeviceApi.getInstance().confirmAndEnableBluetooth(activity, enable);
        assertTrue(dialog.isShowing());
        // Pressing the negative button must reach the callback with false before the dialog's own
        // result is read.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(enable.value);

        assertNotNull(device.getIconDrawable(activity));
    }
}
