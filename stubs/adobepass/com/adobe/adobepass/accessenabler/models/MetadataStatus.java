/*
 * A plain stand-in for the sign-in SDK's metadata result (the SDK is not served), not the SDK
 * itself: a() a simple result, b() a user metadata value, c() whether that value is encrypted.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class MetadataStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String simpleResult;
    private final Serializable userMetadata;
    private final boolean encrypted;

    public MetadataStatus(String simpleResult, Serializable userMetadata, boolean encrypted) {
        this.simpleResult = simpleResult;
        this.userMetadata = userMetadata;
        this.encrypted = encrypted;
    }

    public String a() {
        return simpleResult;
    }

    public Object b() {
        return userMetadata;
    }

    public boolean c() {
        return encrypted;
    }
}
