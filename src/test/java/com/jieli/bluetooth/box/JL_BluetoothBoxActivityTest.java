/*
 * Drives the volume keys and speaker reports through the shared screen base, then checks what
 * reaches the speaker and the screen. setUp opens MainActivity and registers a Reports recorder.
 * Each test presses a key through onKeyDown or injects a device report. It then runs the main
 * looper with idle so the answers arrive, and compares the recorded volume lines, the latest
 * toast, the screens that finish or the light state. NamedMode sets the internal name that the key
 * handling reads from the mode list.
 */
package com.jieli.bluetooth.box;

import static com.jieli.bluetooth.box.Reports.idle;
import static com.jieli.bluetooth.box.Reports.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.jieli.bluetooth.box.adapter.JL_ModeListAdapter;
import com.jieli.bluetooth.box.application.JL_Application;
import com.jieli.bluetooth.box.fragment.JL_BTBoxModeFragment;
import com.jieli.bluetooth.box.framework.JL_SmallWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JL_BluetoothBoxActivityTest {
    private MainActivity mActivity;
    private Reports mReports;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mReports = Reports.register();
    }

    private boolean press(int keyCode) {
        return press(mActivity, keyCode);
    }

    /**
     * Goes straight to onKeyDown. Its return tells whether the screen took the key; false leaves
     * the key to the system.
     */
    private static boolean press(JL_BluetoothBoxActivity activity, int keyCode) {
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void volumeUpStepsFromTheReportedLevelAndToastsIt() {
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        // 9 here and 7 in the next test sit one step either side of the level the speaker reports.
        // The toast repeats the new level.
        assertEquals(Collections.singletonList("volume 9"), mReports.list);
        assertEquals("current volume 9", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRepeatedPressBeforeTheSpeakerReportsIsDropped() {
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        // The second press comes before idle lets the speaker answer the first, so only one change
        // is sent.
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        idle();
        assertEquals(Collections.singletonList("volume 7"), mReports.list);
    }

    @Test
    public void nothingIsSentWhileTheMaximumIsUnknown() {
        // A screen opened after the connect exchange learns the maximum at the next inquiry.
        JL_LightControlActivity light = Robolectric.setupActivity(JL_LightControlActivity.class);
        // The key is still consumed (true), yet no volume command goes out.
        assertTrue(press(light, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertTrue(mReports.list.isEmpty());
    }

    @Test
    public void inUdiskModeTheKeysSendTheStepCommands() {
        ((ListView) mActivity.findViewById(R.id.mode_list)).performItemClick(null, 1, 1);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        idle();
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        idle();
        assertEquals(Arrays.asList("volume 9", "volume 8"), mReports.list);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAModeListOrInDeviceListAndCaseModesTheSystemHandlesTheKeys() {
        JL_Application application = (JL_Application) mActivity.getApplication();
        // null removes the mode list altogether. The two names are modes in which onKeyDown must
        // return false for both keys.
        for (String name : new String[]{null, "devlist.app", "bt_case.app"}) {
            application.setModeListAdapter(null == name ? null : new JL_ModeListAdapter(mActivity,
                    Collections.<JL_BTBoxModeFragment>singletonList(new NamedMode(name))));
            assertFalse(press(KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        idle();
        assertTrue(mReports.list.isEmpty());
    }

    @Test
    public void everyOtherScreenClosesOnAModeReport() {
        JL_LightControlActivity light = Robolectric.setupActivity(JL_LightControlActivity.class);
        JL_DeviceMusicDetailActivity music = Robolectric.setupActivity(JL_DeviceMusicDetailActivity.class);
        // With this report the other screens are expected to finish while the launcher stays open.
        speaker().deviceReport(new byte[]{(byte) 0x84, 0});
        idle();
        assertTrue(light.isFinishing());
        assertTrue(music.isFinishing());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void aLightStatusReportSetsTheLightStateOnlyForOne() {
        // A value of 1 turns the light state on and 2 turns it off, so only 1 counts as on.
        speaker().deviceReport(new byte[]{(byte) 0x89, 1});
        idle();
        assertTrue(JL_SmallWindowManager.isLightEnabled());
        speaker().deviceReport(new byte[]{(byte) 0x89, 2});
        idle();
        assertFalse(JL_SmallWindowManager.isLightEnabled());
    }

    /**
     * Returns zero for every resource and index; only getInternalName matters to the key handling
     * under test.
     */
    public static class NamedMode extends JL_BTBoxModeFragment {
        private final String mName;

        public NamedMode(String name) {
            mName = name;
        }

        @Override
        public int setModeIndex(int modeIndex) {
            return 0;
        }

        @Override
        public String getInternalName() {
            return mName;
        }

        @Override
        public int getModeImageId() {
            return 0;
        }

        @Override
        public int getModeImageSelectedId() {
            return 0;
        }

        @Override
        public int getModeNameId() {
            return 0;
        }
    }
}
