/*
 * Stand-in for the speaker SDK's report listener, which no registry serves: the reports that the
 * app listens for, each doing nothing unless overridden.
 */
package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.util.SparseIntArray;

public abstract class JL_BluetoothRcspCallback {

    public void onConnection(BluetoothDevice device, int status) {
    }

    /** A raw report: op[0] is its group, op[1] usually a mode index, the rest its values. */
    public boolean onDeviceCommand(byte[] op, byte[] params) {
        return false;
    }

    public void onMaxVolumeCallback(int volume) {
    }

    public void onCurrentVolumeCallback(int volume) {
    }

    public void onCurrentChannelCallback(int channel) {
    }

    /** In tenths of MHz. */
    public void onCurrentFreqCallback(int value) {
    }

    /** Channel number (1-based) to frequency in tenths of MHz. */
    public void onChannelListCallback(SparseIntArray channels) {
    }

    public void onDeviceMusicPlayFileNameCallback(String value) {
    }

    /** In seconds. */
    public void onDeviceMusicCurrentPlayTimeCallback(int currentTime) {
    }

    /** In seconds. */
    public void onDeviceMusicTotalTimeCallback(int value) {
    }

    public void onDeviceLightModeCallback(int status) {
    }

    public void onDeviceLightModeBrightCallback(int status) {
    }

    public void onDeviceLightModeEffectsCallback(int status) {
    }

    public void onDeviceLightColorRedCallback(int status) {
    }

    public void onDeviceLightColorGreenCallback(int status) {
    }

    public void onDeviceLightColorBlueCallback(int status) {
    }
}
