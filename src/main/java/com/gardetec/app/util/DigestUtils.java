/*
 * Hashes strings to lower-case MD5 hex text.
 */
package com.gardetec.app.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255 and %02x pads it to two
                // digits, so 0x0a gives "0a" and -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wrapping only keeps the checked
            // exception out of the signature.
            throw new RuntimeException(e);
        }
    }
}
