/*
 * A plain stand-in for the sign-in SDK's TV provider model (the SDK is not served), not the SDK
 * itself. Member names are the ones the app calls: a() id, b() display name, c() logo URL,
 * h() the provider as one string, static a(String) back from that string.
 */
package com.adobe.adobepass.accessenabler.models;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

public class Mvpd implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String displayName;
    private final String logoUrl;
    /** The resource ids this provider authorizes; "*" for all of them. */
    private final String resources;

    public Mvpd(String id, String displayName, String logoUrl, String resources) {
        this.id = id;
        this.displayName = displayName;
        this.logoUrl = logoUrl;
        this.resources = resources;
    }

    public String a() {
        return id;
    }

    public String b() {
        return displayName;
    }

    public String c() {
        return logoUrl;
    }

    /** True when this provider authorizes the resource. */
    public boolean carries(String resourceId) {
        if ("*".equals(resources)) {
            return true;
        }
        for (String resource : resources.split(",")) {
            if (resource.trim().equals(resourceId)) {
                return true;
            }
        }
        return false;
    }

    public String h() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(this);
        out.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Mvpd a(String serialized) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(serialized)));
        try {
            return (Mvpd) in.readObject();
        } finally {
            in.close();
        }
    }
}
