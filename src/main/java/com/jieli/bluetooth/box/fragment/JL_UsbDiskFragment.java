/*
 * Drives the USB disk playback screen of a Bluetooth speaker. The play/pause button and the more
 * icon send requests through the inherited mJLBluetoothRcsp object. The UI then follows
 * device-pushed commands through jlBluetoothRcspCallback, which is registered in onCreate and
 * removed in onDestroy. setModeIndex stores the mode index that the callback uses to filter
 * commands.
 */
package com.jieli.bluetooth.box.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jieli.bluetooth.box.JL_LightControlActivity;
import com.jieli.bluetooth.box.R;
import com.jieli.bluetooth.box.framework.JL_MessageBox;
import com.jieli.bluetooth.box.popwindow.JL_UDiskPopWindow;
import com.jieli.bluetooth.box.widgets.JL_CircleImageView;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;

public class JL_UsbDiskFragment extends JL_BTBoxModeFragment {
    View mFragmentView;

    ImageView mImageButtonMore;
    ImageButton mImageButtonStartStop;

    JL_CircleImageView mJLCircleImageView;
    /**
     * Changed only by device-pushed commands in onDeviceCommand, never by the button itself, so it
     * reflects what the device reports.
     */
    boolean mUDiskStatusIsPlay;

    public JL_UsbDiskFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mFragmentView = inflater.inflate(R.layout.fragment_usb_disk, container, false);
        mImageButtonStartStop = mFragmentView.findViewById(R.id.udisk_btnStartStop);
        mImageButtonStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests are sent with a null responder; the icon, flag and rotation change only
                // when the device reports the new state.
                if (mUDiskStatusIsPlay) {
                    mJLBluetoothRcsp.udiskPause(null);
                } else {
                    mJLBluetoothRcsp.udiskPlay(null);
                }
            }
        });
        mJLCircleImageView = mFragmentView.findViewById(R.id.circleImageView);
        mImageButtonMore = mFragmentView.findViewById(R.id.udisk_more_icon);
        mImageButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created on the first tap, reused on later taps, and cleared in onDestroy.
                if (uDiskPopWindow == null)
                    uDiskPopWindow = new JL_UDiskPopWindow(getActivity());
                showPopFromBottom(view, uDiskPopWindow);
            }
        });
        return mFragmentView;
    }

    JL_BluetoothRcspCallback jlBluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public boolean onDeviceCommand(byte[] op, byte[] params) {
            // Unlike the other branches, commands for another op[0] or another mode index return
            // false directly without reaching the base callback.
            if (0x01 != op[0]) {
                return false;
            }
            if (mJLBluetoothRcsp.getUDiskModeIndex() != op[1]) {
                return false;
            }

            // When op[2] is 0x02, op[3] of 0x00 shows the pause icon and spins the cover image,
            // and 0x01 shows the play icon and stops it; other values change nothing.
            if (0x02 == op[2]) {
                switch (op[3]) {
                    case 0x00:
                        mUDiskStatusIsPlay = true;
                        mImageButtonStartStop.setBackgroundResource(R.drawable.pause_drawable);
                        mJLCircleImageView.startRotation();
                        break;
                    case 0x01:
                        mUDiskStatusIsPlay = false;
                        mImageButtonStartStop.setBackgroundResource(R.drawable.play_drawable);
                        mJLCircleImageView.stopRotation();
                        break;
                }
            } else if (0x00 == op[2]) {
                // Closes whatever message box is currently open when op[2] is 0x00.
                JL_MessageBox.dismiss();
            }
            return super.onDeviceCommand(op, params);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, so events can arrive for as long as the
        // fragment exists.
        mJLBluetoothRcsp.registerBluetoothCallback(jlBluetoothRcspCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uDiskPopWindow = null;
        mJLBluetoothRcsp.unregisterBluetoothCallback(jlBluetoothRcspCallback);
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        getActivity().findViewById(R.id.iv_top_right).setOnClickListener(rightClickListener);
    }

    @Override
    public int setModeIndex(int modeIndex) {
        // Stored as a byte to match the op[1] comparison in onDeviceCommand; always returns 0.
        mJLBluetoothRcsp.setUDiskModeIndex((byte) modeIndex);
        return 0;
    }

    JL_UDiskPopWindow uDiskPopWindow;

    @Override
    public String getInternalName() {
        return "udisk.app";
    }

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JL_LightControlActivity.startActivity(getContext());
        }
    };

    @Override
    public int getModeImageId() {
        return R.drawable.btn_mode_usb_disk;
    }

    @Override
    public int getModeImageSelectedId() {
        return R.drawable.btn_mode_usb_disk_selected;
    }

    @Override
    public int getModeNameId() {
        return R.string.usb_disk;
    }
}
