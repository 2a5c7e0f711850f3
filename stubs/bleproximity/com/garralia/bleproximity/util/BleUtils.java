// A plain stand-in for the BLE proximity library's BleUtils, not the library itself: it asks the
// platform (PackageManager features, the Bluetooth adapter) what this handset can do.
package com.garralia.bleproximity.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BleUtils {

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean hasBluetoothFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static boolean isBleFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Peripheral mode means the handset can advertise, which is how a TV finds it. */
    public static boolean isPeripheralMode(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isMultipleAdvertisementSupported();
    }
}
