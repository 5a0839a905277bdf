/*
 * Exercises the radio screen of the main activity against the in-memory speaker. It covers tuning
 * by dragging the dial, ignoring frequency reports outside the band, saving and deleting channels
 * through the message box, selecting channels, swiping rows open, play and pause, and the more
 * popup. Most tests first call inquire() so the radio's starting state is on screen. Several
 * assert the old state before idle() and the new one after it, which shows that the screen waits
 * for the speaker's answer rather than changing on the touch.
 */
package com.jieli.bluetooth.box.fragment;

import static com.jieli.bluetooth.box.Reports.idle;
import static com.jieli.bluetooth.box.Reports.idleFor;
import static com.jieli.bluetooth.box.Reports.messageBox;
import static com.jieli.bluetooth.box.Reports.speaker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jieli.bluetooth.box.MainActivity;
import com.jieli.bluetooth.box.R;
import com.jieli.bluetooth.box.framework.JL_MessageBox;
import com.jieli.bluetooth.box.widgets.JL_SwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JL_RadioFragmentTest {
    private MainActivity mActivity;
    private JL_SwipeListView mChannels;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mChannels = mActivity.findViewById(R.id.channelList);
    }

    @After
    public void tearDown() {
        // The box is shared by the whole process: it must not stay on a screen that is gone.
        JL_MessageBox.dismiss();
    }

    /** Lets the first inquiry bring the radio's state: 88.5 MHz, channels 88.5, 97.1 and 101.5. */
    private void inquire() {
        idleFor(500);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        return mChannels.getChildAt(position);
    }

    /**
     * Package-private so the light-control test can reuse it. Down time and event time are both
     * now, and the event is recycled after dispatch, which has finished handling it by then.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One move between down and up, all at height y, makes the horizontal swipe that opens or
     * closes a row.
     */
    private void swipe(float fromX, float toX, float y) {
        touch(mChannels, MotionEvent.ACTION_DOWN, fromX, y);
        touch(mChannels, MotionEvent.ACTION_MOVE, toX, y);
        touch(mChannels, MotionEvent.ACTION_UP, toX, y);
    }

    /**
     * withButton says whether the first button's row shows; the second button's row is expected
     * hidden in every case.
     */
    private void assertBox(boolean withButton, int message) throws Exception {
        View box = messageBox().getContentView();
        assertTrue(messageBox().isShowing());
        assertEquals(withButton, View.VISIBLE == box.findViewById(R.id.button_1_layout).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.button_2_layout).getVisibility());
        assertEquals(mActivity.getString(message), ((TextView) box.findViewById(R.id.message)).getText().toString());
    }

    private int background(int id) {
        // The drawable's resource id tells play_drawable from pause_drawable.
        return shadowOf(mActivity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theDialTunesTheSpeaker() {
        inquire();
        View dial = mActivity.findViewById(R.id.radio_current_frequency_scroll);
        // 8 px a step at this density: 80 px to the left is 1 MHz up.
        touch(dial, MotionEvent.ACTION_DOWN, 200, 10);
        touch(dial, MotionEvent.ACTION_MOVE, 120, 10);
        touch(dial, MotionEvent.ACTION_UP, 120, 10);
        // Still 88.5 right after the drag: the dial waits for the speaker's frequency report.
        assertEquals("88.5", text(R.id.radio_current_frequency));
        idle();
        // The speaker took 885 + 10 steps = 895, inside its 875-1080 band, and its report updates
        // both the dial and the title.
        assertEquals("89.5", text(R.id.radio_current_frequency));
        assertEquals("89.5 MHz", text(R.id.current_radio));
    }

    @Test
    public void aFrequencyReportOutsideTheBandChangesNothing() {
        inquire();
        // The radio fragment is taken as the first one in the fragment manager.
        JL_RadioFragment radio = (JL_RadioFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        // 874 is one step under the speaker's lowest frequency, 875, and 1081 one step over its
        // highest, 1080. Both are fed straight to the callback, as a speaker report would be.
        radio.jlBluetoothRcspCallback.onCurrentFreqCallback(874);
        radio.jlBluetoothRcspCallback.onCurrentFreqCallback(1081);
        assertEquals("88.5", text(R.id.radio_current_frequency));
        assertEquals("88.5 MHz", text(R.id.current_radio));
        assertEquals(885, radio.mCurrentFreqPoint);
    }

    @Test
    public void longPressingTheFrequencySavesItAsAChannel() throws Exception {
        inquire();
        // The progress box, without a button, shows at once and closes when the speaker answers.
        mActivity.findViewById(R.id.radio_current_frequency).performLongClick();
        assertBox(false, R.string.msg_save_channel);
        idle();
        assertFalse(messageBox().isShowing());
        assertEquals(4, mChannels.getCount());
        // The speaker appends the frequency at the end without looking for a match, so 88.5 is now
        // both channel 1 and channel 4.
        assertEquals("88.5", mChannels.getItemAtPosition(3));
    }

    @Test
    public void aSaveThatTheSpeakerRefusesShowsTheFailureBox() throws Exception {
        // No frequency has been reported yet.
        mActivity.findViewById(R.id.radio_current_frequency).performLongClick();
        idle();
        // The refusal box has a button to close it, unlike the progress box.
        assertBox(true, R.string.msg_failed_to_save_channel);
    }

    @Test
    public void aChannelTapHighlightsTheRowOnlyAfterTheSpeakerAccepts() {
        inquire();
        row(1).performClick();
        // Not highlighted yet: the tap only sends the choice.
        assertFalse(row(1).findViewById(R.id.selected).isSelected());
        idle();
        assertTrue(row(1).findViewById(R.id.selected).isSelected());
        assertFalse(row(0).findViewById(R.id.selected).isSelected());
        // Channel 2 is 97.1 in the speaker's list.
        assertEquals("97.1", text(R.id.radio_current_frequency));

        // Channel 3 is gone by the time the speaker reads the tap on its row.
        row(2).findViewById(R.id.item_right).performClick();
        row(2).performClick();
        // Both commands wait on the main looper in the order sent. The removal leaves two
        // channels, so selecting channel 3 fails and sends no report, and row 1 stays highlighted.
        idle();
        assertEquals(2, mChannels.getCount());
        assertTrue(row(1).findViewById(R.id.selected).isSelected());
    }

    @Test
    public void swipingARowLeftShowsItsRightPartWhichDeletesTheChannel() throws Exception {
        inquire();
        View row = row(0);
        // The swipes run across the middle of row 0.
        float y = row.getTop() + row.getHeight() / 2f;
        swipe(200, 100, y);
        // A left swipe scrolls the row by exactly the width of its right part.
        assertEquals(mChannels.getRightViewWidth(), row.getScrollX());
        swipe(100, 200, y);
        assertEquals(0, row.getScrollX());
        // Opened again so that its right part can be clicked.
        swipe(200, 100, y);

        row.findViewById(R.id.item_right).performClick();
        assertBox(false, R.string.msg_delete_channel);
        idle();
        assertFalse(messageBox().isShowing());
        assertEquals(2, mChannels.getCount());
        assertEquals("97.1", mChannels.getItemAtPosition(0));
        // The list now starts with the former second row, and the row at position 0 is shown
        // closed.
        assertEquals(0, row(0).getScrollX());
    }

    @Test
    public void aDeleteThatTheSpeakerRefusesShowsTheFailureBox() throws Exception {
        inquire();
        View right = row(2).findViewById(R.id.item_right);
        // Two clicks queue two removals of channel 3. The first leaves two channels; the second
        // finds channel 3 past the end and is refused.
        right.performClick();
        right.performClick();
        idle();
        assertEquals(2, mChannels.getCount());
        assertBox(true, R.string.msg_failed_to_delete_channel);
    }

    @Test
    public void playPauseFollowsTheSpeaker() {
        mActivity.findViewById(R.id.btnStartStop).performClick();
        // The play icon stays after the click until the speaker reports state 8 for the radio's
        // mode.
        assertEquals(R.drawable.play_drawable, background(R.id.btnStartStop));
        idle();
        // State 8, which radioPlay reports, shows the pause icon; radioPause reports 9, which
        // brings back the play icon.
        assertEquals(R.drawable.pause_drawable, background(R.id.btnStartStop));
        mActivity.findViewById(R.id.btnStartStop).performClick();
        idle();
        assertEquals(R.drawable.play_drawable, background(R.id.btnStartStop));
        // The speaker's own button.
        speaker().deviceReport(new byte[]{0x01, speaker().getRadioModeIndex(), 0x03, 8});
        idle();
        assertEquals(R.drawable.pause_drawable, background(R.id.btnStartStop));
    }

    @Test
    public void theMoreIconShowsThePopupThatItsButtonCloses() {
        mActivity.findViewById(R.id.more_icon).performClick();
        // Robolectric records the last popup window shown in the application, so the test reaches
        // the popup without a reference from the screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.pop_close).performClick();
        assertFalse(popup.isShowing());
    }
}
