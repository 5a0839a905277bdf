/*
 * Stand-in for the speaker SDK's hex helper, which no registry serves: only what the app calls.
 */
package com.jieli.bluetooth;

public class CHexConver {

    /** The first length bytes as upper-case hex pairs separated by spaces, e.g. "85 01". */
    public static String byte2HexStr(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
