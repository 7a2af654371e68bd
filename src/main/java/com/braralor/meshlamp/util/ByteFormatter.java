package com.braralor.meshlamp.util;

/**
 * Formats bytes as hex for logs.
 */
public final class ByteFormatter {
    /**
     * Gives the bytes as upper-case hex pairs separated by spaces, e.g. "01 A0 08"; null gives "".
     */
    public static String format(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
        return sb.toString();
    }
}
