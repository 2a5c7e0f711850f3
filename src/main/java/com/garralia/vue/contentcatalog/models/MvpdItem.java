package com.garralia.vue.contentcatalog.models;

import com.adobe.adobepass.accessenabler.models.Mvpd;

/**
 * A TV provider in the picker's list; it shows (and filters) as its display name.
 */
public class MvpdItem {

    private final Mvpd mvpd;

    public MvpdItem(Mvpd mvpd) {
        this.mvpd = mvpd;
    }

    public Mvpd getMvpd() {
        return mvpd;
    }

    @Override
    public String toString() {
        return mvpd.b();
    }
}
