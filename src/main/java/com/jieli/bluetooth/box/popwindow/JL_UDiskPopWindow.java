package com.jieli.bluetooth.box.popwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jieli.bluetooth.box.R;

/**
 * The USB disk page's "more" popup: a close button that dismisses it.
 */
public class JL_UDiskPopWindow extends PopupWindow {

    public JL_UDiskPopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.layout_more_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
