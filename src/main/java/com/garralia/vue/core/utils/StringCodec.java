package com.garralia.vue.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Turns any string into one line of plain characters and back (Base64 of its UTF-8 bytes).
 */
public final class StringCodec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private StringCodec() {
    }

    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
