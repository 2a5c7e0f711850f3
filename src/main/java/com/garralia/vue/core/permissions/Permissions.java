package com.garralia.vue.core.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions for partner accounts kept on the phone.
 */
public final class Permissions {

    public static final String[] ACCOUNT_PERMISSION = {Manifest.permission.GET_ACCOUNTS};

    private Permissions() {
    }

    public static boolean hasAccountPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An entitlement check reads the partner app's data for the linked account, so it needs the
     * account permission.
     */
    public static boolean checkEntitlementPermission(Context context) {
        return hasAccountPermission(context);
    }
}
