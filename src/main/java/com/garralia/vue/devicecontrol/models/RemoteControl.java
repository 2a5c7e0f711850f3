/*
 * Turns each remote button into a key command sent over the current connectivity option. The
 * button methods only pick a key code and call sendKeyCommand(). That method builds the JSON body
 * and queues it either as a Wi-Fi PUT to the device's address or as a Bluetooth request to its
 * MAC, passing the handler along. The address, token, MAC and option are plain mutable fields, so
 * the route is chosen again on every command.
 */
package com.garralia.vue.devicecontrol.models;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.garralia.bleproximity.util.RestConstants;
import com.garralia.vue.devicecontrol.api.GarraliaDeviceApi;
import com.garralia.vue.devicecontrol.api.ble.request.BLERequest;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;
import com.garralia.vue.devicecontrol.callback.ResponseListener;
import com.garralia.vue.devicecontrol.device.ConnectivityOption;
import com.garralia.vue.devicecontrol.exception.RouteInfoNotSetException;
import com.garralia.vue.devicecontrol.models.settingmodels.BatteryState;

import java.net.Inet4Address;

/**
 * The remote of a paired TV or speaker: each button is one key command, PUT to the device's key
 * command path as {"REQUEST":"KEYPRESS","VALUE":&lt;key&gt;} over Wi-Fi (with the AUTH token) or over
 * the Bluetooth link.
 */
public class RemoteControl {
    public static final String KEYPRESS = "KEYPRESS";

    /**
     * Each code is sent as the VALUE of a KEYPRESS body; volumeUp(), for example, sends
     * {"REQUEST":"KEYPRESS","VALUE":4}.
     */
    public static final int KEY_VOLUME_DOWN = 3;
    public static final int KEY_VOLUME_UP = 4;
    public static final int KEY_MUTE_OFF = 5;
    public static final int KEY_MUTE_ON = 6;
    public static final int KEY_MUTE_TOGGLE = 7;
    public static final int KEY_CHANNEL_DOWN = 8;
    public static final int KEY_CHANNEL_UP = 9;
    public static final int KEY_CHANNEL_PREVIOUS = 10;
    public static final int KEY_INPUT_CYCLE = 11;
    public static final int KEY_POWER_OFF = 12;
    public static final int KEY_POWER_ON = 13;
    public static final int KEY_POWER_TOGGLE = 14;
    public static final int KEY_ASPECT_RATIO_CYCLE = 15;
    public static final int KEY_PICTURE_MODE_CYCLE = 16;

    private Inet4Address ipAddress;
    private String authToken;
    private String bluetoothMac;
    private ConnectivityOption connectivityOption;

    /**
     * The option is WIFI only when an address is given, NONE otherwise. Using Bluetooth needs
     * setBluetoothMac() and setConnectivityOption(BLUETOOTH) afterwards.
     */
    public RemoteControl(Inet4Address ipAddress, String authToken) {
        this.ipAddress = ipAddress;
        this.authToken = authToken;
        this.connectivityOption = ipAddress != null ? ConnectivityOption.WIFI : ConnectivityOption.NONE;
    }

    /**
     * Changing the address leaves the option as it is, so a remote built with a null address stays
     * NONE until the option is set to WIFI.
     */
    public void setIpAddress(Inet4Address ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public void setConnectivityOption(ConnectivityOption connectivityOption) {
        this.connectivityOption = connectivityOption;
    }

    public ConnectivityOption getConnectivityOption() {
        return connectivityOption;
    }

    /**
     * Every button method returns once the command is queued or has thrown. The handler is passed
     * along with the queued request.
     */
    public void volumeUp(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_VOLUME_UP);
    }

    public void volumeDown(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_VOLUME_DOWN);
    }

    public void mute(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_MUTE_ON);
    }

    public void unmute(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_MUTE_OFF);
    }

    public void channelUp(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_CHANNEL_UP);
    }

    public void channelDown(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_CHANNEL_DOWN);
    }

    public void previousChannel(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_CHANNEL_PREVIOUS);
    }

    public void cycleInput(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_INPUT_CYCLE);
    }

    public void powerOn(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_POWER_ON);
    }

    public void powerOff(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_POWER_OFF);
    }

    public void cycleAspectRatio(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_ASPECT_RATIO_CYCLE);
    }

    public void cyclePictureMode(ResponseListener<BatteryState> handler) {
        sendKeyCommand(handler, KEY_PICTURE_MODE_CYCLE);
    }

    /**
     * @throws RouteInfoNotSetException when the device can be reached neither over Wi-Fi nor over
     *                                  Bluetooth
     */
    public void sendKeyCommand(ResponseListener<BatteryState> handler, int keyCode) {
        JsonObject body = new JsonObject();
        body.addProperty("REQUEST", KEYPRESS);
        body.addProperty("VALUE", keyCode);
        // Both routes use the same key command path and body; only the transport differs.
        String path = VZRestEndpoint.KEY_COMMAND.getPath();

        // Wi-Fi needs both the WIFI option and an address. A WIFI option with a null address does
        // not fall back to Bluetooth; it reaches the throw below.
        if (connectivityOption == ConnectivityOption.WIFI && ipAddress != null) {
            String url = VZRestEndpoint.buildUri(ipAddress.getHostAddress(), path).toString();
            // The URL is built from the device's current host address and the key command path,
            // and the auth token goes with the PUT.
            GarraliaDeviceApi.queueRequest(GarraliaDeviceApi.putDynamicRequest(authToken, url, body.toString(), handler));
        } else if (connectivityOption == ConnectivityOption.BLUETOOTH && !TextUtils.isEmpty(bluetoothMac)) {
            // The Bluetooth route sends the same body to the MAC as a PUT_NO_HASH request in
            // dynamic mode.
            GarraliaDeviceApi.getInstance().queueBLERequest(new BLERequest<>(bluetoothMac, "remote_control", RestConstants.RestRequestType.PUT_NO_HASH, GarraliaDeviceApi.DYNAMIC_MODE, path, body, handler));
        } else {
            // Thrown on the caller's thread before anything is queued, for example for a remote
            // built with a null address and never given a route.
            throw new RouteInfoNotSetException("No route to the device for key " + keyCode);
        }
    }
}
