// A plain stand-in for the crash reporting framework's entry class, not the framework itself.
// Nothing in this app starts crash reporting, so it reports not initialized.
package io.fabric.sdk.android;

public class Fabric {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
