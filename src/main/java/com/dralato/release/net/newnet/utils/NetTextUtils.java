package com.dralato.release.net.newnet.utils;

import java.nio.charset.StandardCharsets;

public class NetTextUtils {
    /**
     * null gives null, so the request then carries no body.
     */
    public static byte[] getBytesUTF8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
