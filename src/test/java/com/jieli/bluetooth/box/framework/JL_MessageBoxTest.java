/*
 * Shows the shared message box in each of its kinds over the main activity's mode list. It checks
 * the buttons, what back does, a finishing screen and the exit listener. mBox is fetched once in
 * setUp and the same window is checked after every show, so every kind reuses one popup.
 */
package com.jieli.bluetooth.box.framework;

import static com.jieli.bluetooth.box.Reports.idle;
import static com.jieli.bluetooth.box.Reports.messageBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jieli.bluetooth.box.MainActivity;
import com.jieli.bluetooth.box.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JL_MessageBoxTest {
    private MainActivity mActivity;
    private View mParent;
    private PopupWindow mBox;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mParent = mActivity.findViewById(R.id.mode_list);
        mBox = messageBox();
    }

    @After
    public void tearDown() {
        // The box is shared by the whole process: it must not stay on a screen that is gone.
        JL_MessageBox.dismiss();
    }

    /** The back key, once the box has been laid out and has the focus. */
    private void back() {
        idle();
        mBox.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aProgressBoxHasNoButtonsAndBackDoesNotCloseIt() {
        JL_MessageBox.showProcess(mParent, R.string.msg_save_channel);
        // isShown() is false for a button that is hidden itself or inside a hidden parent.
        assertFalse(mBox.getContentView().findViewById(R.id.msg_button_1).isShown());
        assertFalse(mBox.getContentView().findViewById(R.id.msg_button_2).isShown());
        back();
        // Back leaves the progress box up, and it has no button to close it either.
        assertTrue(mBox.isShowing());
    }

    @Test
    public void aConfirmationShowsItsButtonWhichClosesItAsBackDoes() {
        JL_MessageBox.showConfirmation(mParent, R.string.msg_failed_to_save_channel);
        View button = mBox.getContentView().findViewById(R.id.msg_button_1);
        assertTrue(button.isShown());
        button.performClick();
        assertFalse(mBox.isShowing());

        // Shown again in the same window after it was closed, and this time closed with back.
        JL_MessageBox.showConfirmation(mParent, R.string.msg_failed_to_save_channel);
        back();
        assertFalse(mBox.isShowing());
    }

    @Test
    public void aBoxForAFinishingScreenIsDropped() {
        // finish() marks the activity as finishing before the box is asked for.
        mActivity.finish();
        JL_MessageBox.showInformation(mParent, R.string.msg_failed_to_save_channel);
        assertFalse(mBox.isShowing());
    }

    @Test
    public void theExitButtonRunsItsListener() {
        // A one-element array lets the anonymous listener set a flag that the test can read.
        final boolean[] clicked = {false};
        JL_MessageBox.showExit(mParent, R.string.msg_failed_to_save_channel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        Button button = mBox.getContentView().findViewById(R.id.msg_button_1);
        assertEquals(mActivity.getString(R.string.button_text_quit), button.getText().toString());
        button.performClick();
        assertTrue(clicked[0]);
    }
}
