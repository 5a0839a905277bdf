/*
 * Drives the light-control screen against the in-memory speaker. It checks both what reaches the
 * speaker and what the screen shows back: the master, white and blink toggles, the colour picker
 * by taps and drags, the speed buttons, the pattern spinner and the brightness bar. click() and
 * pick() end with idle(), since the speaker's answers and reports arrive later on the main looper.
 */
package com.jieli.bluetooth.box.fragment;

import static com.jieli.bluetooth.box.Reports.idle;
import static com.jieli.bluetooth.box.Reports.speaker;
import static com.jieli.bluetooth.box.fragment.JL_RadioFragmentTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.jieli.bluetooth.box.JL_LightControlActivity;
import com.jieli.bluetooth.box.R;
import com.jieli.bluetooth.box.Reports;
import com.jieli.bluetooth.box.framework.JL_SmallWindowManager;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JL_LightControlFragmentTest {
    private JL_LightControlActivity mActivity;
    private JL_BluetoothRcsp.StateInfos mLight;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(JL_LightControlActivity.class);
        idle();
        // getStateInfos() returns the same object on every call, so this one reference sees every
        // later change to the speaker's light without being read again.
        mLight = speaker().getStateInfos();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private boolean checked(int id) {
        return ((ToggleButton) mActivity.findViewById(id)).isChecked();
    }

    /** Taps the colour picker at fractions of its width and height. */
    private void pick(float x, float y) {
        View picker = mActivity.findViewById(R.id.id_color_picker);
        // The up event lands on the same point as the down with no move between them, so the pick
        // is a plain tap; the fractions scale to the picker's laid-out size.
        touch(picker, MotionEvent.ACTION_DOWN, x * picker.getWidth(), y * picker.getHeight());
        touch(picker, MotionEvent.ACTION_UP, x * picker.getWidth(), y * picker.getHeight());
        idle();
    }

    private int colour() {
        // Rebuilds the speaker's colour as one int so it compares directly with Color constants;
        // the speaker starts at red 255, green 0, blue 0.
        return Color.rgb(mLight.red, mLight.green, mLight.blu);
    }

    @Test
    public void theMasterSwitchTurnsWhiteOnFromOffAndTheLightOffFromOn() {
        // The light starts off (mode 0), so the first press turns it on as white (mode 1) and the
        // second turns it back off (mode 0).
        click(R.id.master_switch);
        assertEquals(1, speaker().getCurrentLightMode());
        assertTrue(checked(R.id.master_switch));
        assertTrue(checked(R.id.white_light_switch));
        assertTrue(JL_SmallWindowManager.isLightEnabled());
        click(R.id.master_switch);
        assertEquals(0, speaker().getCurrentLightMode());
        assertFalse(checked(R.id.master_switch));
        assertFalse(checked(R.id.white_light_switch));
        assertFalse(JL_SmallWindowManager.isLightEnabled());
    }

    @Test
    public void thePickersRingAndSquaresGiveTheirColoursAndATouchOutsideGivesNone() {
        // Straight below the ring's centre, a quarter round: halfway from magenta to blue.
        pick(0.5f, 0.6f);
        // Mode 2 is plain colour: the tap alone turned the light on in that mode, from off,
        // without the master switch.
        assertEquals(2, mLight.lightMode);
        assertEquals(Color.rgb(128, 0, 255), colour());
        // The middle one of the seven squares.
        pick(0.5f, 0.85f);
        assertEquals(Color.GREEN, colour());
        // A touch in the picker's top-left corner, outside both ring and squares, leaves the
        // colour green and the light on.
        pick(0.02f, 0.02f);
        assertEquals(Color.GREEN, colour());
        assertTrue(checked(R.id.master_switch));
    }

    @Test
    public void aDragLiftedOffThePickerSendsItsLastColour() {
        View picker = mActivity.findViewById(R.id.id_color_picker);
        touch(picker, MotionEvent.ACTION_DOWN, 0.5f * picker.getWidth(), 0.6f * picker.getHeight());
        // Straight above the centre, within the 200 ms that hold back a move's colour.
        touch(picker, MotionEvent.ACTION_MOVE, 0.5f * picker.getWidth(), 0.2f * picker.getHeight());
        touch(picker, MotionEvent.ACTION_UP, 0.02f * picker.getWidth(), 0.02f * picker.getHeight());
        idle();
        // The expected value is the colour above the centre, not rgb(128, 0, 255) below it where
        // the drag began, and the lift in the corner adds none: the held-back move's colour still
        // goes out when the finger lifts.
        assertEquals(Color.rgb(128, 255, 0), colour());
    }

    @Test
    public void whiteOffAndBlinkOffFallBackToTheLastColour() {
        pick(0.5f, 0.85f);
        // Each toggle is turned on and then off again, starting from green in colour mode.
        for (int id : new int[]{R.id.white_light_switch, R.id.color_swicth}) {
            click(id);
            // White puts the speaker in mode 1 and blink in mode 3, the modes that setLightWhite
            // and setLightColorBlink set.
            assertEquals(id == R.id.white_light_switch ? 1 : 3, mLight.lightMode);
            assertTrue(checked(id));
            click(id);
            // Turning either one off goes back to mode 2 with the green picked before, not to off.
            assertEquals(2, mLight.lightMode);
            assertEquals(Color.GREEN, colour());
            assertFalse(checked(id));
        }
    }

    @Test
    public void theSpeedButtonsAndThePatternReachTheSpeakerAndTheSpinner() {
        int[] buttons = {R.id.quick, R.id.slow, R.id.slower, R.id.music};
        // Speeds sit in bits 6-7 of lightEffects: 0xC0 for quick, stepping down to 0x00 for music.
        int[] speeds = {0xC0, 0x80, 0x40, 0x00};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(3, mLight.lightMode);
            // The pattern bits keep the speaker's starting pattern 1, so quick gives 0xC0 | 1 =
            // 0xC1 and music 0x01.
            assertEquals(speeds[i] | 1, mLight.lightEffects);
            // The pressed button gets the selected background; the shadow's created-from resource
            // id shows which drawable was set.
            assertEquals(R.drawable.selected, shadowOf(mActivity.findViewById(buttons[i]).getBackground()).getCreatedFromResId());
        }
        // Every speed press leaves the light in blink mode, so the blink toggle is on.
        assertTrue(checked(R.id.color_swicth));

        Spinner patterns = mActivity.findViewById(R.id.color_blink_mode);
        patterns.setSelection(2);
        idle();
        // Position 2 is pattern 3, and the speed stays the last one pressed, music's 0x00: 0x00 |
        // 3 = 3.
        assertEquals(3, mLight.lightEffects);

        // Set on the speaker: the spinner and the speed buttons follow.
        speaker().setLightColorBlink(0x82, null);
        idle();
        // 0x82 is speed 0x80, slow, with pattern 2, which is spinner position 1.
        assertEquals(1, patterns.getSelectedItemPosition());
        assertEquals(R.drawable.selected, shadowOf(mActivity.findViewById(R.id.slow).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.default_ficker, shadowOf(mActivity.findViewById(R.id.music).getBackground()).getCreatedFromResId());
        // A pattern picked next keeps the speaker's new speed.
        patterns.setSelection(2);
        idle();
        // Pattern 3 joins the speaker's speed 0x80 rather than music's 0x00 pressed earlier on
        // screen: 0x80 | 3 = 0x83.
        assertEquals(0x83, mLight.lightEffects);
    }

    @Test
    public void aSpinnerSelectionEqualToTheCachedPatternSendsNothing() {
        Reports reports = Reports.register();
        // The speaker's report moves the spinner, which must not send the pattern back.
        speaker().setLightColorBlink(0xC3, null);
        idle();
        // 0xC3 is quick with pattern 3, so the spinner moves to position 2.
        assertEquals(2, ((Spinner) mActivity.findViewById(R.id.color_blink_mode)).getSelectedItemPosition());
        // The list holds one entry only, so the spinner's move added no send of its own.
        assertEquals(Collections.singletonList("light 3"), reports.list);
    }

    @Test
    public void theBrightnessReachesTheSpeakerAndItsReportsMirrorTheLight() {
        SeekBar brightness = mActivity.findViewById(R.id.sb_lightness);
        // While the light is off (mode 0) the bar is disabled.
        assertFalse(brightness.isEnabled());
        // A colour set from the speaker's side turns the screen's light on as colour: master on,
        // white off, and the bar enabled.
        speaker().setLightColor(0, 0, 255, null);
        idle();
        assertTrue(checked(R.id.master_switch));
        assertFalse(checked(R.id.white_light_switch));
        assertTrue(brightness.isEnabled());

        brightness.setProgress(30);
        // setProgress alone does not call onStopTrackingTouch, which is where the brightness is
        // sent, so the test calls the listener itself; 30 lies within the speaker's 0-100 range.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        idle();
        assertEquals(30, mLight.lightBright);
    }
}
