/*
 * A plain stand-in for the Cast SDK's ApplicationMetadata, not the SDK itself: the id and name of
 * a receiver application running on the in-process receiver.
 */
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String applicationId;
    private final String name;

    ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
