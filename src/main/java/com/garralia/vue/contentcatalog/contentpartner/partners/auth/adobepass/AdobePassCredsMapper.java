/*
 * Static lookup from integer requestor ids to Adobe Pass credentials, filled once when the class
 * loads; all seven ids share a single AdobePassCredentials instance with key size 2048.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

import com.garralia.vue.launcher.R;

import java.util.HashMap;
import java.util.Map;

public class AdobePassCredsMapper {
    public static Map<Integer, AdobePassCredentials> requestorToCreds = new HashMap<Integer, AdobePassCredentials>();
    static {
        AdobePassCredentials creds = new AdobePassCredentials(2048, R.raw.turner, R.raw.turnerpass);
        requestorToCreds.put(500000040, creds);
        requestorToCreds.put(500000038, creds);
        requestorToCreds.put(500000041, creds);
        requestorToCreds.put(500000039, creds);
        requestorToCreds.put(500000044, creds);
        requestorToCreds.put(500000043, creds);
        requestorToCreds.put(500000042, creds);
    }

    private AdobePassCredsMapper() {}

    /**
     * The int is boxed for the lookup; an id not in the map yields null, so callers must handle a
     * missing entry.
     */
    public static AdobePassCredentials getCreds(int requestorId) {
        return requestorToCreds.get(requestorId);
    }
}
