/*
 * Small device helpers: converting density-independent pixels to pixels and naming the device
 * model.
 */
package com.garralia.vue.core.util;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

public final class DeviceModelProvider {

    private DeviceModelProvider() {
    }

    public static int dpToPixels(Context context, float dp) {
        // Multiplies dp by the display density and rounds; for example, 10 dp at density 2.0 gives
        // 20.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The device's model, as the system reports it. */
    public static String getModel() {
        return Build.MODEL;
    }

    /** Maker and model, e.g. "Acme Phone 2". */
    public static String getModelName() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Avoids repeating the maker, ignoring case: maker "Acme" with model "ACME X" gives "ACME
        // X". An empty maker always takes this branch.
        if (model.toLowerCase().startsWith(maker.toLowerCase())) {
            return model;
        }
        // Trimming covers an empty model, turning "Acme " into "Acme".
        return (maker + " " + model).trim();
    }
}
