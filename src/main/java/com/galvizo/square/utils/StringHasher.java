/*
 * Turns text into a lower-case hex MD5 digest. Null is hashed as empty text, and any digest or
 * encoding failure gives "".
 */
package com.galvizo.square.utils;

import java.security.MessageDigest;

public class StringHasher {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a byte, %02x prints negative values as unsigned, e.g. -1 as ff, and pads
                // small ones, e.g. 10 as 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
