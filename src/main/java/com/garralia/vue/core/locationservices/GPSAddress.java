package com.garralia.vue.core.locationservices;

/**
 * A place: its coordinates, postal code and country code. Stored as plain JSON in the
 * preferences.
 */
public class GPSAddress {

    private double latitude;
    private double longitude;
    private String postalCode;
    private String countryCode;

    public GPSAddress(double latitude, double longitude, String postalCode, String countryCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
