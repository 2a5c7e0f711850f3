/*
 * A plain stand-in for the sign-in SDK's metadata key (the SDK is not served), not the SDK itself.
 * a() is the key (0 authentication TTL, 1 authorization TTL, 2 device id, 3 user metadata) and
 * a(name) one of its arguments.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MetadataKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int key;
    private final HashMap<String, String> arguments = new HashMap<>();

    public MetadataKey(int key) {
        this.key = key;
    }

    public MetadataKey(int key, Map<String, String> arguments) {
        this.key = key;
        this.arguments.putAll(arguments);
    }

    public int a() {
        return key;
    }

    public String a(String name) {
        return arguments.get(name);
    }
}
