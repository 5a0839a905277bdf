package com.jieli.bluetooth.box.application;

import android.app.Application;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

/**
 * Holds what every screen shares: the mode list, which the volume keys read the current mode from,
 * and the volume popup, if one is showing.
 */
public class JL_Application extends Application {
    private BaseAdapter mModeListAdapter;
    private PopupWindow mPopWindow;

    public BaseAdapter getModeListAdapter() {
        return mModeListAdapter;
    }

    public void setModeListAdapter(BaseAdapter modeListAdapter) {
        mModeListAdapter = modeListAdapter;
    }

    public PopupWindow getPopWindow() {
        return mPopWindow;
    }
}
