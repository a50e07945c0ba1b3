/*
 * Converts UTF-8 text to and from Base64; encode writes no line breaks.
 */
package com.dralato.release.networkRoute;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

class Base64Util {
    static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
