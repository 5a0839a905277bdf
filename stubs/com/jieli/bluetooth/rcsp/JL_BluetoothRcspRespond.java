/*
 * Stand-in for the speaker SDK's answer to one command, which no registry serves. A command is
 * answered either with a code (0 for success) or, for a query, with the bytes it asked for.
 */
package com.jieli.bluetooth.rcsp;

public abstract class JL_BluetoothRcspRespond {

    public void onRespond(int code, int message) {
    }

    public void onRespond(byte[] value) {
    }
}
