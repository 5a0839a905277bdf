package com.jieli.bluetooth.box.framework;

/**
 * Keeps the two states that the small windows show: whether the speaker's light is on and whether
 * the speaker is connected.
 */
public class JL_SmallWindowManager {
    private static boolean mLightEnabled;
    private static boolean mDeviceConnected;

    public static void setLightEnabled(boolean enabled) {
        mLightEnabled = enabled;
    }

    public static boolean isLightEnabled() {
        return mLightEnabled;
    }

    public static void setDeviceConnected(boolean connected) {
        mDeviceConnected = connected;
    }

    public static boolean isDeviceConnected() {
        return mDeviceConnected;
    }
}
