/*
 * A plain stand-in for the Cast SDK's CastStatusCodes, not the SDK itself: the status codes the
 * in-process receiver answers with.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class CastStatusCodes extends CommonStatusCodes {
    public static final int AUTHENTICATION_FAILED = 2000;
    public static final int CANCELED = 2001;
    public static final int NOT_ALLOWED = 2003;
    public static final int APPLICATION_NOT_FOUND = 2004;
    public static final int APPLICATION_NOT_RUNNING = 2005;

    private CastStatusCodes() {
    }
}
