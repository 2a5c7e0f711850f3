/*
 * Receives a MaterialDialog to show, together with a capabilities map.
 */
package com.garralia.vue.devicecontrol.dialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

public interface DialogCallback {
    void show(MaterialDialog dialog, Map<String, String> capabilities);
}
