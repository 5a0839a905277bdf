package com.jieli.bluetooth.box.popwindow;

import android.app.Activity;

/**
 * The USB disk page's "more" popup: the same close-only form as the radio page's.
 */
public class JL_UDiskPopWindow extends JL_RadioPopWindow {

    public JL_UDiskPopWindow(Activity activity) {
        super(activity);
    }
}
