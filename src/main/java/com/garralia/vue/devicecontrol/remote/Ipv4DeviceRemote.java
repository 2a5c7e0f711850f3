package com.garralia.vue.devicecontrol.remote;

import com.garralia.vue.core.util.Logger;
import com.garralia.vue.devicecontrol.device.DeviceCapability;
import com.garralia.vue.devicecontrol.models.DeviceRemote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote of a box reached over IPv4. It knows no command set of its own, so it supports no
 * capability; the box-specific remotes fill the capability map and send the commands.
 * Commands go out one after the other on a background thread, in the order they were given.
 */
public class Ipv4DeviceRemote implements DeviceRemote {

    private static final String TAG = "Ipv4DeviceRemote";
    private static final int TIMEOUT_MS = 5000;
    private static final ExecutorService COMMAND_EXECUTOR = Executors.newSingleThreadExecutor();

    protected final Inet4Address ipAddress;
    /**
     * Capability to the box's command for it (key name, action...).
     */
    protected final Map<DeviceCapability, String> capabilitiesMap = new EnumMap<>(DeviceCapability.class);

    public Ipv4DeviceRemote(Inet4Address ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The box's answer to a request: the HTTP status code and the body.
     */
    public static class Reply {
        public final int code;
        public final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }
    }

    /**
     * Sends one HTTP request to a box and waits for its answer.
     *
     * @param headers name/value pairs, may be empty
     * @param body    sent when not null
     */
    public static Reply request(String method, String url, String body, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            for (int i = 0; i + 1 < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
            }
            return new Reply(code, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void performCapabilityAction(DeviceCapability deviceCapability, String value) {
        if (isCapabilitySupported(deviceCapability)) {
            queueCommand(deviceCapability, value);
        } else {
            Logger.warn(TAG, "capability not supported: " + deviceCapability);
        }
    }

    @Override
    public void performCapabilityButton(DeviceCapability deviceCapability) {
        performCapabilityAction(deviceCapability, null);
    }

    /**
     * Bit n is set when the capability with ordinal n is supported.
     */
    @Override
    public BitSet getCapabilitiesBitset() {
        BitSet bitSet = new BitSet(DeviceCapability.values().length);
        for (DeviceCapability capability : capabilitiesMap.keySet()) {
            bitSet.set(capability.ordinal());
        }
        return bitSet;
    }

    @Override
    public boolean isCapabilitySupported(DeviceCapability deviceCapability) {
        return capabilitiesMap.containsKey(deviceCapability);
    }

    @Override
    public Map<DeviceCapability, String> getCapabilitiesMap() {
        return Collections.unmodifiableMap(capabilitiesMap);
    }

    private void queueCommand(final DeviceCapability deviceCapability, final String value) {
        COMMAND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Reply reply = sendCommand(deviceCapability, capabilitiesMap.get(deviceCapability), value);
                    if (reply != null && !reply.isSuccess()) {
                        Logger.warn(TAG, deviceCapability + " refused by the box: " + reply.code + " " + reply.body);
                    }
                } catch (IOException e) {
                    Logger.warn(TAG, deviceCapability + " failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the box's command for a supported capability. Runs on the command thread.
     *
     * @param command the capability's entry in the capability map
     * @param value   the action's value, null for a button
     * @return the box's answer, or null when nothing was sent
     */
    protected Reply sendCommand(DeviceCapability deviceCapability, String command, String value) throws IOException {
        return null;
    }
}
