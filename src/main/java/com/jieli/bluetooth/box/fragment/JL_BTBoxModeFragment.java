package com.jieli.bluetooth.box.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;

/**
 * Base of the mode pages listed in the mode list. mJLBluetoothRcsp is set before any subclass
 * onCreate code runs after its super call; subclasses call super.onCreateView first, which sets
 * up the activity's top bar for the page.
 */
public abstract class JL_BTBoxModeFragment extends Fragment {
    protected JL_BluetoothRcsp mJLBluetoothRcsp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJLBluetoothRcsp = JL_BluetoothRcsp.instantiate(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initTopView();
        return null;
    }

    protected void initTopView() {
    }

    protected void showPopFromBottom(View parent, PopupWindow popupWindow) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Gives the page the speaker's index of its mode.
     */
    public abstract int setModeIndex(int modeIndex);

    public abstract String getInternalName();

    public abstract int getModeImageId();

    public abstract int getModeImageSelectedId();

    public abstract int getModeNameId();
}
