/*
 * A plain stand-in for the Cast SDK's LaunchOptions, not the SDK itself.
 */
package com.google.android.gms.cast;

public class LaunchOptions {
    /**
     * Unlike the real LaunchOptions, this stub keeps no locale.
     */
    private final boolean relaunchIfRunning;

    private LaunchOptions(boolean relaunchIfRunning) {
        this.relaunchIfRunning = relaunchIfRunning;
    }

    public boolean getRelaunchIfRunning() {
        return relaunchIfRunning;
    }

    public static final class Builder {
        private boolean relaunchIfRunning;

        public Builder setRelaunchIfRunning(boolean relaunchIfRunning) {
            this.relaunchIfRunning = relaunchIfRunning;
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions(relaunchIfRunning);
        }
    }
}
