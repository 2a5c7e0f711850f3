/*
 * Sends wake-on-LAN packets without blocking the caller. sendWakeUp starts a thread that calls
 * send for the Wi-Fi MAC and then the Ethernet MAC. send builds each packet with buildMagicPacket
 * and sends it over a new UDP socket. Failures are logged and never thrown to the caller.
 */
package com.garralia.vue.devicecontrol;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.bleproximity.RestOverBle.RestBleService;
import com.garralia.vue.core.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Wakes a device on the LAN: one magic packet (six 0xFF bytes, then the MAC sixteen times) for
 * each of its MAC addresses, sent by UDP. The target is the LAN broadcast address and port 9
 * unless the system properties {@value #PROP_HOST} and {@value #PROP_PORT} name others.
 */
public class WakeOnLanHandler {
    public static final String PROP_HOST = "garralia.wol.host";
    public static final String PROP_PORT = "garralia.wol.port";
    private static final String TAG = "WakeOnLan";

    /**
     * Returns at once, because socket I/O is not allowed on Android's main thread.
     */
    public void sendWakeUp(Context context, final String wifiMac, final String ethMac, RestBleService.UNIQUE_ID uniqueId, String bleMac) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(wifiMac);
                send(ethMac);
            }
        }, TAG).start();
    }

    private void send(String mac) {
        // A null or empty MAC is skipped, so a device with one known interface gets one packet.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        byte[] packet;
        try {
            // A bad hex digit throws NumberFormatException, which is a subclass of
            // IllegalArgumentException, so it is caught here too.
            packet = buildMagicPacket(mac);
        } catch (IllegalArgumentException iae) {
            Logger.warning(TAG, "Not a MAC address: %s", mac);
            return;
        }
        DatagramSocket socket = null;
        try {
            // An unresolvable host or a non-numeric port throws inside this try and is logged like
            // a failed send.
            InetAddress target = InetAddress.getByName(System.getProperty(PROP_HOST, "255.255.255.255"));
            int port = Integer.parseInt(System.getProperty(PROP_PORT, "9"));
            socket = new DatagramSocket();
            // Broadcast must be enabled, or sending to the broadcast address fails.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, target, port));
            Logger.log(TAG, "Sent wake-up for %s", mac);
        } catch (IOException | RuntimeException e) {
            Logger.warning(TAG, "Wake-up for %s failed: %s", mac, e.getMessage());
        } finally {
            // Closing in finally frees the socket whether the send succeeded or failed.
            if (socket != null) {
                socket.close();
            }
        }
    }

    static byte[] buildMagicPacket(String mac) {
        // Accepts colon or dash separators: "aa:bb:cc:dd:ee:ff" splits into six hex parts.
        String[] parts = mac.split("[:-]");
        if (parts.length != 6) {
            throw new IllegalArgumentException(mac);
        }
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        // 6 header bytes plus 16 copies of the 6 MAC bytes gives 102 bytes.
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        // Starting at offset 6 and stepping by 6, the 16 copies fill offsets 6 through 101
        // exactly.
        for (int i = 6; i < packet.length; i += 6) {
            System.arraycopy(macBytes, 0, packet, i, 6);
        }
        return packet;
    }
}
