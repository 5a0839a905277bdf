/*
 * Checks the music screen against the speaker's answers. setUp opens the screen and runs the
 * looper once so the first track's details arrive. The helpers read a TextView's text, click a
 * view and let its answer arrive. They judge the play state by the button's background resource
 * and by whether the disc image has an animation. The timing tests move the looper clock on with
 * idleFor, to watch progress, fast forward and rewind.
 */
package com.jieli.bluetooth.box;

import static com.jieli.bluetooth.box.Reports.idle;
import static com.jieli.bluetooth.box.Reports.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JL_DeviceMusicDetailActivityTest {
    private JL_DeviceMusicDetailActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(JL_DeviceMusicDetailActivity.class);
        idle();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private void assertPlaying(boolean playing) {
        int icon = shadowOf(mActivity.findViewById(R.id.music_details_play_stop).getBackground()).getCreatedFromResId();
        assertEquals(playing ? R.drawable.device_music_detail_pause_drawable : R.drawable.device_music_detail_play_drawable, icon);
        // The disc image has an animation only while playing, and none once paused.
        assertEquals(playing, null != mActivity.findViewById(R.id.musice_details_img).getAnimation());
    }

    @Test
    public void theScreenShowsTheSpeakersTrackAndItsTimes() {
        assertEquals("Morning Tide", text(R.id.music_details_music_name));
        assertEquals("00:00", text(R.id.music_start_time));
        assertEquals("03:05", text(R.id.music_end_time));
    }

    @Test
    public void playPauseFollowsTheReportedStateAndPollsWhilePlaying() {
        SeekBar progress = mActivity.findViewById(R.id.music_playing_seekbar);
        // Before any play-state report the screen takes the music as playing, so it pauses.
        click(R.id.music_details_play_stop);
        assertPlaying(false);
        click(R.id.music_details_play_stop);
        assertPlaying(true);
        int playTime = progress.getProgress();
        // While playing, the seek bar gains 1 per second: 3000 ms adds 3.
        idleFor(3000);
        assertEquals(playTime + 3, progress.getProgress());
        click(R.id.music_details_play_stop);
        // After the pause, the same 3000 ms leaves the progress where it was.
        idleFor(3000);
        assertEquals(playTime + 3, progress.getProgress());
    }

    @Test
    public void nextAndPreviousChangeTheTrack() {
        click(R.id.music_details_next);
        assertEquals("Harbour Lights", text(R.id.music_details_music_name));
        assertEquals("04:02", text(R.id.music_end_time));
        click(R.id.music_details_previous);
        // Two steps back from the second track pass the first and reach a different title.
        click(R.id.music_details_previous);
        assertEquals("Long Road Home", text(R.id.music_details_music_name));
    }

    @Test
    public void holdingNextFastForwardsUntilReleaseAndHoldingPreviousRewinds() {
        View next = mActivity.findViewById(R.id.music_details_next);
        assertTrue(next.performLongClick());
        // One second of holding next moves the start time from 00:00 to 00:15.
        idleFor(1000);
        assertEquals("00:15", text(R.id.music_start_time));
        // The release goes straight to the button and ends the hold. Two more seconds change
        // neither the time nor the track.
        next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(2000);
        assertEquals("00:15", text(R.id.music_start_time));
        assertEquals("Morning Tide", text(R.id.music_details_music_name));

        View previous = mActivity.findViewById(R.id.music_details_previous);
        previous.performLongClick();
        // idle runs only what is due now, so the rewind takes one 5-second step, from 00:15 to
        // 00:10, before the release.
        idle();
        previous.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(2000);
        assertEquals("00:10", text(R.id.music_start_time));
    }

    @Test
    public void aCancelledHoldStopsTheFastForwardAndTheRewind() {
        for (int id : new int[]{R.id.music_details_next, R.id.music_details_previous}) {
            View button = mActivity.findViewById(id);
            button.performLongClick();
            idle();
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            idleFor(2000);
            // Each pass sees one 5-second step: next moves 00:00 to 00:05, then previous takes it
            // back to 00:00 on the same track.
            assertEquals(id == R.id.music_details_next ? "00:05" : "00:00", text(R.id.music_start_time));
        }
    }

    @Test
    public void backClosesTheScreen() {
        click(R.id.music_details_left_icon);
        assertTrue(mActivity.isFinishing());
    }
}
