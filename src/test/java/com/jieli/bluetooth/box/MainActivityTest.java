/*
 * Checks the launcher's start, its mode pages, its mode reports and its light control entry. setUp
 * clears the connected flag first, because JL_SmallWindowManager keeps it in static fields across
 * tests; this way the start test sees MainActivity set it. modes() reads the adapter that
 * MainActivity stored in the application. assertCurrentPage checks the current name and that only
 * that page is visible.
 */
package com.jieli.bluetooth.box;

import static com.jieli.bluetooth.box.Reports.idle;
import static com.jieli.bluetooth.box.Reports.idleFor;
import static com.jieli.bluetooth.box.Reports.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.jieli.bluetooth.box.adapter.JL_ModeListAdapter;
import com.jieli.bluetooth.box.application.JL_Application;
import com.jieli.bluetooth.box.framework.JL_SmallWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        JL_SmallWindowManager.setDeviceConnected(false);
        mActivity = Robolectric.setupActivity(MainActivity.class);
    }

    private JL_ModeListAdapter modes() {
        return (JL_ModeListAdapter) ((JL_Application) mActivity.getApplication()).getModeListAdapter();
    }

    private void assertCurrentPage(int index) {
        assertEquals(index == 0 ? "radio.app" : "udisk.app", modes().getCurrentMode());
        assertEquals(index != 0, modes().getItem(0).isHidden());
        assertEquals(index != 1, modes().getItem(1).isHidden());
    }

    private String startedActivity() {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after it.
        return shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startConnectsAndShowsTheModeListWithTheRadioPage() {
        assertTrue(JL_SmallWindowManager.isDeviceConnected());
        assertEquals(2, ((ListView) mActivity.findViewById(R.id.mode_list)).getCount());
        assertCurrentPage(0);
        // The inquiry that the 500 ms interval starts brings the radio's state.
        idleFor(500);
        assertEquals("88.5", ((TextView) mActivity.findViewById(R.id.radio_current_frequency)).getText().toString());
        // The same inquiry fills the channel list with three rows.
        assertEquals(3, ((ListView) mActivity.findViewById(R.id.channelList)).getCount());
    }

    @Test
    public void tappingAModeShowsItsPageAndMakesItCurrent() {
        ListView modeList = mActivity.findViewById(R.id.mode_list);
        modeList.performItemClick(null, 1, 1);
        idle();
        assertCurrentPage(1);
    }

    @Test
    public void aModeReportSelectsThatPageOrOpensTheMusicScreen() {
        // The looper runs the startup work before the report is injected.
        idle();
        speaker().deviceReport(new byte[]{(byte) 0x84, 1});
        idle();
        assertCurrentPage(1);

        // Sending the speaker's own music mode index opens the music screen, and the launcher
        // stays open.
        speaker().deviceReport(new byte[]{(byte) 0x84, speaker().getDeviceMusicModeIndex()});
        idle();
        assertEquals(JL_DeviceMusicDetailActivity.class.getName(), startedActivity());
        assertFalse(mActivity.isFinishing());

        // An index with no page changes nothing.
        speaker().deviceReport(new byte[]{(byte) 0x84, 7});
        idle();
        assertCurrentPage(1);
        // null means nothing was started after the music screen's intent had been taken.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void theTopRightIconOpensTheLightControl() {
        idle();
        mActivity.findViewById(R.id.iv_top_right).performClick();
        assertEquals(JL_LightControlActivity.class.getName(), startedActivity());
    }
}
