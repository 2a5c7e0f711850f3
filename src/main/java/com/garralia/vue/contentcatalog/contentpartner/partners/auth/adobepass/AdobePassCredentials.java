/*
 * Immutable holder of an Adobe Pass key size and two raw resource ids, set once in the constructor
 * and only read afterwards.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

public class AdobePassCredentials {
    /**
     * 2048 for every entry in AdobePassCredsMapper.
     */
    private final int keySize;
    private final int certResourceId;
    private final int partnerCredPasswordRes;

    public AdobePassCredentials(int keySize, int certResourceId, int partnerCredPasswordRes) {
        this.keySize = keySize;
        this.certResourceId = certResourceId;
        this.partnerCredPasswordRes = partnerCredPasswordRes;
    }

    public int getCertResourceId() {
        return certResourceId;
    }

    public int getKeySize() {
        return keySize;
    }

    public int getPartnerCredPasswordRes() {
        return partnerCredPasswordRes;
    }
}
