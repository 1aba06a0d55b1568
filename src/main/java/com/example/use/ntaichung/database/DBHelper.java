/*
 * Hashes today's date, formatted in the device's default time zone, with MD5.
 */
package com.example.use.ntaichung.database;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBHelper {
    /**
     * The MD5 of today's date (yyyyMMdd), as 32 lower-case hex digits.
     */
    public static String getDateMD5() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(new SimpleDateFormat("yyyyMMdd").format(new Date()).getBytes());
            // Signum 1 keeps the number positive, and the padding keeps a digest with a leading
            // zero byte at the full 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
