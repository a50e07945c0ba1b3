/*
 * Encodes a random UUID's 128 bits as 22 characters from a 64-symbol alphabet of digits, upper and
 * lower case letters, - and _.
 */
package com.game.sdk.util;

import java.util.UUID;

public class UUIDUtils {

    private static final char[] BASE64_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();

    public static String randomBase64UUID() {
        return toBase64(UUID.randomUUID());
    }

    /**
     * Takes 6 bits per character from the high bits down. Ten characters come from offsets 58 to 4
     * of the most significant long. One joins its last 4 bits with the top 2 of the least
     * significant long, ten more come from offsets 56 to 2, and the last holds the final 2 bits,
     * so it is 0 to 3.
     */
    private static String toBase64(UUID uu) {
        char[] cs = new char[22];
        long L = uu.getMostSignificantBits(), R = uu.getLeastSignificantBits(), hex;
        int index = 0, off = 58, l;
        for (; off >= 4; off -= 6) {
            hex = (0x3FL << off & L) >>> off;
            cs[index++] = BASE64_DIGITS[(int) hex];
        }
        // ~0x3FFFFFFFL keeps the upper 34 bits of R, and the shift by 62 leaves only its top 2
        // bits as the low 2 of the index.
        l = (int) ((0xFL & L) << 2 | (~0x3FFFFFFFL & R) >>> 62);
        cs[index++] = BASE64_DIGITS[l];
        for (off = 56; off >= 2; off -= 6) {
            hex = (0x3FL << off & R) >>> off;
            cs[index++] = BASE64_DIGITS[(int) hex];
        }
        l = (int) (0x3L & R);
        cs[index++] = BASE64_DIGITS[l];
        return new String(cs);
    }
}
