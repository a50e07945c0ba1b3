/*
 * Static helpers where decode(encode(s)) gives back any well-formed text s, since both sides use
 * UTF-8.
 */
package com.game.sdk.networkRoute;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 文本的 Base64 编解码；编码结果不换行
 */
public class Base64Util {

    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Base64.DEFAULT also accepts input containing line breaks; malformed input throws
     * IllegalArgumentException.
     */
    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
