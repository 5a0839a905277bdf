/*
 * Checks the USB disk screen against the in-memory speaker. Its play button and disc animation
 * follow the speaker's play-state reports, a report for another mode leaves them alone, and the
 * more icon opens a popup that its button closes.
 */
package com.jieli.bluetooth.box.fragment;

import static com.jieli.bluetooth.box.Reports.idle;
import static com.jieli.bluetooth.box.Reports.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.jieli.bluetooth.box.MainActivity;
import com.jieli.bluetooth.box.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JL_UsbDiskFragmentTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        ((ListView) mActivity.findViewById(R.id.mode_list)).performItemClick(null, 1, 1);
        idle();
    }

    private void assertPlaying(boolean playing) {
        int icon = shadowOf(mActivity.findViewById(R.id.udisk_btnStartStop).getBackground()).getCreatedFromResId();
        assertEquals(playing ? R.drawable.pause_drawable : R.drawable.play_drawable, icon);
        // Playing means the pause icon and an animation set on the disc image; stopped means the
        // play icon and no animation.
        assertEquals(playing, null != mActivity.findViewById(R.id.circleImageView).getAnimation());
    }

    @Test
    public void playPauseGoesByTheReportedStateAndTurnsTheDisc() {
        mActivity.findViewById(R.id.udisk_btnStartStop).performClick();
        // Still stopped right after the click: the state changes only on the speaker's report {1,
        // mode, 0x02, 0}.
        assertPlaying(false);
        idle();
        assertPlaying(true);
        mActivity.findViewById(R.id.udisk_btnStartStop).performClick();
        idle();
        assertPlaying(false);
    }

    @Test
    public void aPlayStateReportOfAnotherModeIsIgnored() {
        // Kind 0x02 with state 0 is what udiskPlay reports, but the mode byte is the radio's
        // index, so the screen stays stopped.
        speaker().deviceReport(new byte[]{0x01, speaker().getRadioModeIndex(), 0x02, 0x00});
        idle();
        assertPlaying(false);
    }

    @Test
    public void theMoreIconShowsThePopupThatItsButtonCloses() {
        mActivity.findViewById(R.id.udisk_more_icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.pop_close).performClick();
        assertFalse(popup.isShowing());
    }
}
