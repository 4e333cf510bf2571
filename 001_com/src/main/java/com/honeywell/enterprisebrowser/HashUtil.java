/*
 * Computes a named MessageDigest of a string and renders it as uppercase hexadecimal, and offers
 * small checks on the Android build's SDK level and model string.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashUtil {
    /**
     * Maps the low four bits of x to one uppercase hex character, e.g. 0x0C gives 'A' + 2 = 'C'.
     */
    private static char hexDigit(byte x) {
        x &= 0x0F;
        return (x > 9) ? (char) ((x - 10) + 'A') : (char) (x + '0');
    }

    /**
     * Gives two characters with the high nibble first, so byte 0x3F becomes "3F"; masking with
     * 0xF0 before the shift keeps negative bytes in 0..15.
     */
    private static String toHex(byte x) {
        return String.valueOf(hexDigit((byte) ((x & 0xF0) >> 4))) +
                hexDigit((byte) (x & 0x0F));
    }

    /**
     * Returns null when the algorithm name is unknown, otherwise two hex characters per digest
     * byte, e.g. 64 characters for a 32-byte digest; the string is encoded with the platform
     * default charset.
     */
    public static String hashString(String str, String hashName) {
        String rv = null;

        try {
            MessageDigest d = MessageDigest.getInstance(hashName);
            byte[] buffer = str.getBytes();

            ByteArrayInputStream bin = new ByteArrayInputStream(buffer);
            // The string's bytes are streamed back into the same array; the loop ends when read
            // returns -1 at end of stream, or 0 at once for an empty string.
            while (true) {
                int n = bin.read(buffer);
                if (n <= 0) break;
                d.update(buffer, 0, n);
            }
            buffer = d.digest();
            StringBuilder s = new StringBuilder();
            for (byte b : buffer) s.append(HashUtil.toHex(b));
            rv = s.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rv;
    }

    @SuppressWarnings("ConstantConditions")
    public static boolean isOreoOrLater() {
        // True on Android 8.0 (API 26) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** CN51 and CX75 are the Phoenix devices, which get their own portal home pages. */
    public static boolean isPhoenixDevice() {
        return Build.MODEL.contains("CN51") || Build.MODEL.contains("CX75");
    }

    /** The value comes from Resources.getDimension, which is already in pixels. */
    public static int dimensionToPixels(Context context, float dimension) {
        return Math.round(dimension);
    }
}
