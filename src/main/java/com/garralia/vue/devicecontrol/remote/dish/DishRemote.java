package com.garralia.vue.devicecontrol.remote.dish;

import android.text.TextUtils;

import com.garralia.vue.devicecontrol.device.DeviceCapability;
import com.garralia.vue.devicecontrol.device.DishUPNPDevice;
import com.garralia.vue.devicecontrol.models.UPNPService;
import com.garralia.vue.devicecontrol.remote.Ipv4DeviceRemote;

import java.io.IOException;

/**
 * Remote of a Dish receiver (hopper or joey) through the UPnP control of its Echostar service:
 * SOAP actions posted to the service's control URL (SendKey with a key name, Tune with a channel).
 * A receiver whose description lists no such service supports no capability.
 */
public class DishRemote extends Ipv4DeviceRemote {

    public static final String ECHOSTAR_SERVICE_TYPE = "urn:schemas-echostar-com:service:EchostarService:1";

    private final String controlURL;

    public DishRemote(DishUPNPDevice device) {
        super(device.getIpAddress());
        controlURL = findControlURL(device);
        if (!TextUtils.isEmpty(controlURL)) {
            capabilitiesMap.put(DeviceCapability.BUTTON_PLAY, "Play");
            capabilitiesMap.put(DeviceCapability.BUTTON_PAUSE, "Pause");
            capabilitiesMap.put(DeviceCapability.BUTTON_STOP, "Stop");
            capabilitiesMap.put(DeviceCapability.SUPPORT_SEEK, "");
            capabilitiesMap.put(DeviceCapability.ACTION_SEEK_FORWARD, "FastForward");
            capabilitiesMap.put(DeviceCapability.ACTION_SEEK_BACKWARD, "Rewind");
            capabilitiesMap.put(DeviceCapability.ACTION_SET_CHANNEL, "Tune");
        }
    }

    /**
     * The control URL is the description's location with "/device.xml" replaced by the Echostar
     * service's control path, as DishJoeyUPNPDevice.getControlURL builds it.
     */
    private static String findControlURL(DishUPNPDevice device) {
        String url = null;
        if (device.getLocation() != null) {
            for (UPNPService service : device.getUPNPServices()) {
                if (ECHOSTAR_SERVICE_TYPE.equalsIgnoreCase(service.getServiceType()) && service.getControlURL() != null) {
                    url = device.getLocation().toString().replace("/device.xml", service.getControlURL());
                }
            }
        }
        return url;
    }

    /**
     * Posts one SOAP action of the Echostar service.
     *
     * @param arguments the action's argument elements, e.g. "&lt;Key&gt;Play&lt;/Key&gt;"
     */
    public static Reply soapAction(String controlURL, String action, String arguments) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + ECHOSTAR_SERVICE_TYPE + "\">" + arguments + "</u:" + action + ">"
                + "</s:Body></s:Envelope>";
        return request("POST", controlURL, body,
                "Content-Type", "text/xml; charset=\"utf-8\"",
                "SOAPACTION", "\"" + ECHOSTAR_SERVICE_TYPE + "#" + action + "\"");
    }

    @Override
    protected Reply sendCommand(DeviceCapability deviceCapability, String command, String value) throws IOException {
        if (command.isEmpty()) {
            return null;
        }
        if (deviceCapability == DeviceCapability.ACTION_SET_CHANNEL) {
            return soapAction(controlURL, "Tune", "<Channel>" + TextUtils.htmlEncode(value.trim()) + "</Channel>");
        }
        return soapAction(controlURL, "SendKey", "<Key>" + command + "</Key>");
    }
}
