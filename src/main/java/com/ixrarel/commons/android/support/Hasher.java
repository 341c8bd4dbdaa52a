/*
 * Computes the hex SHA-1 digest of a string.
 */
package com.ixrarel.commons.android.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hasher {

    /**
     * Lower-case hexadecimal SHA-1 of the UTF-8 bytes of the text.
     */
    public static String sha1(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // With %02x, a byte prints as its unsigned value in two digits, e.g. -1 gives "ff"
                // and 10 gives "0a", so the 20-byte digest becomes 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
