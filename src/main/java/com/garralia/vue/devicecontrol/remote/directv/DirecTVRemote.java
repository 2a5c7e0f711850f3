package com.garralia.vue.devicecontrol.remote.directv;

import com.garralia.vue.devicecontrol.device.DeviceCapability;
import com.garralia.vue.devicecontrol.device.DirecTVUPNPDevice;
import com.garralia.vue.devicecontrol.remote.Ipv4DeviceRemote;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.URLEncoder;

/**
 * Remote of a DirecTV receiver through its local HTTP interface: key presses on
 * /remote/processKey, tuning on /tv/tune. The receiver answers on port 8080; the system property
 * {@link #PORT_PROPERTY} points the app at another port.
 */
public class DirecTVRemote extends Ipv4DeviceRemote {

    public static final String PORT_PROPERTY = "vue.cablebox.directv.port";
    private static final int DEFAULT_PORT = 8080;

    public DirecTVRemote(DirecTVUPNPDevice device) {
        super(device.getIpAddress());
        capabilitiesMap.put(DeviceCapability.BUTTON_PLAY, "play");
        capabilitiesMap.put(DeviceCapability.BUTTON_PAUSE, "pause");
        capabilitiesMap.put(DeviceCapability.BUTTON_STOP, "stop");
        capabilitiesMap.put(DeviceCapability.SUPPORT_SEEK, "");
        capabilitiesMap.put(DeviceCapability.ACTION_SEEK_FORWARD, "ffwd");
        capabilitiesMap.put(DeviceCapability.ACTION_SEEK_BACKWARD, "rew");
        capabilitiesMap.put(DeviceCapability.ACTION_SET_CHANNEL, "tune");
    }

    /**
     * @return e.g. "http://192.168.1.20:8080"
     */
    public static String baseUrl(Inet4Address ipAddress) {
        return "http://" + ipAddress.getHostAddress() + ":" + Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    /**
     * A channel is "major" or "major-minor", e.g. "702" or "4-1".
     */
    @Override
    protected Reply sendCommand(DeviceCapability deviceCapability, String command, String value) throws IOException {
        if (ipAddress == null || command.isEmpty()) {
            return null;
        }
        String path;
        if (deviceCapability == DeviceCapability.ACTION_SET_CHANNEL) {
            String[] channel = value.trim().split("-");
            path = "/tv/tune?major=" + URLEncoder.encode(channel[0], "UTF-8");
            if (channel.length > 1) {
                path += "&minor=" + URLEncoder.encode(channel[1], "UTF-8");
            }
        } else {
            path = "/remote/processKey?key=" + command + "&hold=keyPress";
        }
        return request("GET", baseUrl(ipAddress) + path, null);
    }
}
