/*
 * Reads an InputStream to its end in 8 KB chunks, feeds the bytes to an MD5 digest and returns the
 * digest as 32 lowercase hex characters. The stream is closed in every case. The result is null if
 * MD5 is unavailable, and a read failure becomes a RuntimeException.
 */
package com.fenvolia.common;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {

    public static String computeMd5(InputStream image) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", "Exception while getting digest", e);
            return null;
        }

        final byte[] buffer = new byte[8192];
        try {
            for (; ; ) {
                int bytesRead = image.read(buffer);
                // read returns -1 at end of stream. A return of 0 also ends the loop.
                if (bytesRead > 0) {
                    digest.update(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                image.close();
            } catch (IOException e) {
                Log.e("MD5", "Exception on closing MD5 input stream", e);
            }
        }

        byte[] md5 = digest.digest();
        BigInteger bi = new BigInteger(1, md5);
        // BigInteger drops leading zero bytes, so the hex can be shorter than 32 characters. For
        // example, "abc" is left-padded with spaces to width 32, and the spaces are then turned
        // into 29 zeros.
        return String.format("%32s", bi.toString(16)).replace(' ', '0');
    }
}
