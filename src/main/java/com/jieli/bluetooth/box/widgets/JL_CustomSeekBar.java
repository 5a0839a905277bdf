package com.jieli.bluetooth.box.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * The seek bar of the music screen.
 */
public class JL_CustomSeekBar extends AppCompatSeekBar {

    public JL_CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
