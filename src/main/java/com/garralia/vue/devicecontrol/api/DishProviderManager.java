package com.garralia.vue.devicecontrol.api;

import android.text.TextUtils;

import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.device.DishJoeyUPNPDevice;
import com.garralia.vue.devicecontrol.device.DishUPNPDevice;
import com.garralia.vue.devicecontrol.discovery.ProviderConstants;
import com.garralia.vue.devicecontrol.models.ContentProviderService;
import com.garralia.vue.devicecontrol.remote.Ipv4DeviceRemote;
import com.garralia.vue.devicecontrol.remote.dish.DishRemote;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dish receivers: how discovery finds them (Echostar UPnP devices), the box the user selected,
 * and a joey's link to its hopper, asked from the joey's Echostar service. The request blocks,
 * so it runs off the main thread.
 */
public class DishProviderManager implements ContentProviderService {

    private static final String TAG = "DishProviderManager";

    private final ProviderConstants mProviderConstants =
            new ProviderConstants("urn:schemas-echostar-com:device:EchoStarDevice:1");
    private DishUPNPDevice mCurrentDishDevice;

    private DishProviderManager() {
    }

    public static DishProviderManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public ProviderConstants getProviderConstants() {
        return mProviderConstants;
    }

    public void setCurrentDishDevice(DishUPNPDevice dishUPNPDevice) {
        mCurrentDishDevice = dishUPNPDevice;
    }

    /**
     * Fills the joey's hopper serial (receiver id) and hopper address from the joey's answer.
     * Both stay as they were when the joey cannot be reached.
     */
    public void retrieveJoeyLinkedHopperReceiverID(DishJoeyUPNPDevice dishJoeyUPNPDevice) {
        try {
            Ipv4DeviceRemote.Reply reply = DishRemote.soapAction(dishJoeyUPNPDevice.getControlURL(), "GetLinkedHopper", "");
            if (!reply.isSuccess()) {
                Logger.warn(TAG, "linked hopper request refused: " + reply.code);
                return;
            }
            String receiverId = element(reply.body, "HopperReceiverID");
            String hopperIp = element(reply.body, "HopperIPAddress");
            if (!TextUtils.isEmpty(receiverId)) {
                dishJoeyUPNPDevice.setHopperSerial(receiverId);
            }
            if (!TextUtils.isEmpty(hopperIp)) {
                dishJoeyUPNPDevice.setHopperIpAddress((Inet4Address) InetAddress.getByName(hopperIp));
            }
        } catch (IOException | ClassCastException e) {
            Logger.warn(TAG, "linked hopper request failed: " + e.getMessage());
        }
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static class InstanceHolder {
        private static final DishProviderManager INSTANCE = new DishProviderManager();
    }
}
