/*
 * Static byte helpers: a byte array as hex text, and one byte as an unsigned number.
 */
package com.zalrirel.android.util;

public class Utils {
    /**
     * Two upper-case hex digits a byte, no separator; "null" for a null array.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF keeps a negative byte from sign-extending, so (byte) -1 gives "FF"
            // and not "FFFFFFFF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The byte read as unsigned, 0 to 255.
     */
    public static int toInt(byte b) {
        return b & 0xFF;
    }
}
