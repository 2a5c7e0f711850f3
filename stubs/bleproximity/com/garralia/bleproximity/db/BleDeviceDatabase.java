// A plain stand-in for the BLE proximity library's paired-device database, not the library
// itself. It keeps the pairings for the life of the process (the library keeps them on disk):
// each TV that pairs gets the next positive target ID.
package com.garralia.bleproximity.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class BleDeviceDatabase {
    private static final Map<Integer, BleDevice> DEVICES = new LinkedHashMap<>();
    private static int lastTargetId = 0;
    private static int lastConnectedTargetId = 0;

    public synchronized BleDevice findByMac(String mac) {
        for (BleDevice device : DEVICES.values()) {
            if (device.getMac().equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    public synchronized BleDevice deviceByTargetId(int targetId) {
        return DEVICES.get(targetId);
    }

    public synchronized void deleteByTargetId(int targetId) {
        DEVICES.remove(targetId);
    }

    /** Stores a TV that just paired; a TV paired before keeps its target ID. */
    public synchronized BleDevice pair(String mac, String authToken) {
        BleDevice known = findByMac(mac);
        int targetId = known != null ? known.getTargetId() : ++lastTargetId;
        BleDevice device = new BleDevice(targetId, mac, authToken);
        DEVICES.put(targetId, device);
        return device;
    }

    public synchronized void setLastConnected(BleDevice device) {
        lastConnectedTargetId = device.getTargetId();
    }

    public synchronized BleDevice lastConnected() {
        return DEVICES.get(lastConnectedTargetId);
    }
}
