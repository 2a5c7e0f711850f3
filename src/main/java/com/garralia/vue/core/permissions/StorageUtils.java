/*
 * Lists the read and write external storage permissions and checks that the app holds both.
 */
package com.garralia.vue.core.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * The external storage permissions that shared sign-in storage needs.
 */
public final class StorageUtils {

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private StorageUtils() {
    }

    public static boolean hasStoragePermission(Context context) {
        // Every permission must be granted, and the first missing one returns false; for example,
        // read granted but write denied gives false.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
