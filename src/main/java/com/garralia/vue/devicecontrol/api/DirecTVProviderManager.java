package com.garralia.vue.devicecontrol.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.device.DirecTVUPNPDevice;
import com.garralia.vue.devicecontrol.discovery.ProviderConstants;
import com.garralia.vue.devicecontrol.models.CableBoxUPNPDevice;
import com.garralia.vue.devicecontrol.models.ContentProviderService;
import com.garralia.vue.devicecontrol.provider.callback.ChannelCallback;
import com.garralia.vue.devicecontrol.remote.Ipv4DeviceRemote;
import com.garralia.vue.devicecontrol.remote.directv.DirecTVRemote;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;

/**
 * DirecTV receivers: how discovery finds them (UPnP media renderers), and the receiver's local
 * HTTP interface for its identity (/info/getVersion) and its tuned program (/tv/getTuned). These
 * calls block, so they run off the main thread.
 */
public class DirecTVProviderManager implements ContentProviderService {

    private static final String TAG = "DirecTVProviderManager";

    private final ProviderConstants mProviderConstants =
            new ProviderConstants("urn:schemas-upnp-org:device:MediaRenderer:1");

    private DirecTVProviderManager() {
    }

    public static DirecTVProviderManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public ProviderConstants getProviderConstants() {
        return mProviderConstants;
    }

    /**
     * Sets the receiver id as the box's serial number. The box keeps its serial when the
     * receiver cannot be reached.
     */
    public void retrieveDirecTVSerial(DirecTVUPNPDevice directTVUPNPDevice) {
        Inet4Address ipAddress = directTVUPNPDevice.getIpAddress();
        if (ipAddress == null) {
            return;
        }
        try {
            Ipv4DeviceRemote.Reply reply = Ipv4DeviceRemote.request("GET", DirecTVRemote.baseUrl(ipAddress) + "/info/getVersion", null);
            JsonObject version = parseObject(reply.body);
            if (reply.isSuccess() && version != null && version.has("receiverId")) {
                directTVUPNPDevice.setSerialNumber(version.get("receiverId").getAsString());
            } else {
                Logger.warn(TAG, "no receiver id from " + ipAddress.getHostAddress() + ": " + reply.code);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "receiver id request failed: " + e.getMessage());
        }
    }

    /**
     * Asks the box for its tuned program. The callback gets the receiver's JSON, or the error
     * code the receiver reports (its status code, else the HTTP code; 0 when it cannot be
     * reached). The callback is held for the whole request.
     */
    public void getCurrentChannel(CableBoxUPNPDevice cableBoxUPNPDevice, WeakReference<ChannelCallback> channelCallbackReference) {
        ChannelCallback channelCallback = channelCallbackReference.get();
        if (channelCallback == null) {
            return;
        }
        Inet4Address ipAddress = cableBoxUPNPDevice.getIpAddress();
        if (ipAddress == null) {
            channelCallback.error(0, "no address for " + cableBoxUPNPDevice.getDeviceId());
            return;
        }
        try {
            Ipv4DeviceRemote.Reply reply = Ipv4DeviceRemote.request("GET", DirecTVRemote.baseUrl(ipAddress) + "/tv/getTuned", null);
            JsonObject tuned = parseObject(reply.body);
            int code = reply.code;
            String message = reply.body;
            if (tuned != null && tuned.has("status") && tuned.get("status").isJsonObject()) {
                JsonObject status = tuned.getAsJsonObject("status");
                if (status.has("code")) {
                    code = status.get("code").getAsInt();
                }
                if (status.has("msg")) {
                    message = status.get("msg").getAsString();
                }
            }
            if (code == 200 && tuned != null) {
                channelCallback.currentChannel(ipAddress.getHostAddress(), tuned);
            } else {
                channelCallback.error(code, message);
            }
        } catch (IOException e) {
            channelCallback.error(0, e.getMessage());
        }
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static class InstanceHolder {
        private static final DirecTVProviderManager INSTANCE = new DirecTVProviderManager();
    }
}
