/*
 * Subclasses the speaker callback and logs each volume and light-mode report as a string in list,
 * so tests can compare exact sequences. speaker() fetches the instance for the test application,
 * and register() hooks a new recorder onto it.
 */
package com.jieli.bluetooth.box;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.jieli.bluetooth.box.framework.JL_MessageBox;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: records the speaker's volume and light-mode reports, and runs its answers. */
public class Reports extends JL_BluetoothRcspCallback {
    public final List<String> list = new ArrayList<>();

    public static Reports register() {
        Reports reports = new Reports();
        speaker().registerBluetoothCallback(reports);
        return reports;
    }

    public static JL_BluetoothRcsp speaker() {
        return JL_BluetoothRcsp.instantiate(RuntimeEnvironment.getApplication());
    }

    /**
     * idle runs only the tasks due now. idleFor also moves the looper clock on, so delayed and
     * repeating tasks fire.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads JL_MessageBox's private static mMessageBox by reflection, so a test can check the
     * message popup.
     */
    public static PopupWindow messageBox() throws Exception {
        Field field = JL_MessageBox.class.getDeclaredField("mMessageBox");
        field.setAccessible(true);
        return (PopupWindow) field.get(null);
    }

    @Override
    public void onCurrentVolumeCallback(int volume) {
        list.add("volume " + volume);
    }

    @Override
    public void onDeviceLightModeCallback(int mode) {
        list.add("light " + mode);
    }
}
