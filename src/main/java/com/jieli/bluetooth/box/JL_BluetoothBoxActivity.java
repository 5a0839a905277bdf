/*
 * Base activity for the device-mode screens, which finishes itself when the device changes mode
 * and takes over the volume keys. onCreate gets the RCSP instance and registers a callback. That
 * callback records the maximum and current volume the device reports. It also posts mode-change
 * and light-status commands to the main thread. Volume presses step the device volume through
 * updateVolume, which shows the confirmed level in the popup seek bar or in a toast.
 * startJLBluetoothRcsp chains two commands and marks the small window connected once the second
 * returns data.
 */
package com.jieli.bluetooth.box;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.jieli.bluetooth.CHexConver;
import com.jieli.bluetooth.box.adapter.JL_ModeListAdapter;
import com.jieli.bluetooth.box.application.JL_Application;
import com.jieli.bluetooth.box.framework.JL_MessageBox;
import com.jieli.bluetooth.box.framework.JL_SmallWindowManager;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

/*
* 父类基类, 适用于任何模式的 Activity(窗口).
* 设备模式改变时 finish() 自己
* 监听声音按钮, 并处理对应逻辑
 */

public class JL_BluetoothBoxActivity extends AppCompatActivity {
    private static final String TAG = JL_BluetoothBoxActivity.class.getSimpleName();
    /**
     * Created while the activity is constructed, so posted work runs on the main thread's looper;
     * onDeviceCommand uses it to leave the callback thread before touching UI.
     */
    Handler mHandler = new Handler();
    JL_BluetoothRcsp mJLBluetoothRcsp;
    JL_Application mApplication;
    private JL_ModeListAdapter mModeListAdapter;

    /**
     * Written only by onMaxVolumeCallback; stays 0 until the device reports a maximum.
     */
    private int mMaxVolume;//最大音量值
    /**
     * Written only by onCurrentVolumeCallback; the base for each up or down step in updateVolume.
     */
    private int mCurrentVolume;//设备的当前音量
    int mProgress;// 当前进度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest's application class to be JL_Application, otherwise this
        // throws ClassCastException.
        mApplication = (JL_Application) getApplicationContext();
        mJLBluetoothRcsp = JL_BluetoothRcsp.instantiate(getApplicationContext());

        // If no instance is returned, onCreate stops here and the base callback is never
        // registered.
        if (null == mJLBluetoothRcsp) {
            Log.e(TAG, "onCreate: null == mJLBTBox");
            return;
        }
        // Paired with the unregister in onDestroy; subclasses register their own callbacks on top
        // of this one.
        mJLBluetoothRcsp.registerBluetoothCallback(jlBluetoothRcspCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mJLBluetoothRcsp.unregisterBluetoothCallback(jlBluetoothRcspCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mJLBluetoothRcsp.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mJLBluetoothRcsp.onStop();
        Log.e(TAG, "onStop: ");
    }

    /**
     * @desc 获取当前焦点视图, 无焦点时返回 DecorView
     */
    @Override
    public View getCurrentFocus() {
        // Overridden so callers never receive null: with no focused view, the window's decor view
        // is returned instead.
        View superView = super.getCurrentFocus();
        if (superView == null) {
            return getWindow().getDecorView();
        }

        return superView;
    }

    public void onDeviceOffline() {
        finish();
    }

    /**
     * The mode number passed in is op[1] + 1 from the device command and is not used; closing the
     * screen is enough when the mode changes.
     */
    public void onDeviceModeChanged(int mode) {
        finish();
    }


    public void onDeviceLightStatus(boolean status) {
        JL_SmallWindowManager.setLightEnabled(status);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Read from the application on every key press; a null adapter means there is no mode list
        // yet, so the keys keep their default behaviour.
        mModeListAdapter = (JL_ModeListAdapter) mApplication.getModeListAdapter();
        if (mModeListAdapter == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量加大 按钮
            if (mModeListAdapter.getCurrentMode().equals("devlist.app")
                    || mModeListAdapter.getCurrentMode().equals("bt_case.app")) {
                //在 窗口模式 或者 在 蓝牙设备列表模式 中时直接调用父类方法,即调用系统音量进度条
                return super.onKeyDown(keyCode, event);
            }
            // In udisk.app the step command goes straight to the device without updateVolume, so
            // no popup or toast follows.
            if (mModeListAdapter.getCurrentMode().equals("udisk.app")) {
                mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x81, 0x01}, null);
            } else {
                if (!updateVolume(true)) { // 默认调音量
                    mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x81, 0x01}, null); // 音量加
                }
            }
            // Returning true consumes the key, so the system volume panel is not shown for
            // device-handled presses.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量减小 按钮
            if (mModeListAdapter.getCurrentMode().equals("devlist.app")
                    || mModeListAdapter.getCurrentMode().equals("bt_case.app")) {
                //在 窗口模式 或者 在 蓝牙设备列表模式 中时直接调用父类方法,即调用系统音量进度条
                return super.onKeyDown(keyCode, event);
            }
            if (mModeListAdapter.getCurrentMode().equals("udisk.app")) {
                mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x82, 0x01}, null);
            } else {
                if (!updateVolume(false)) { // 默认调音量
                    mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x82, 0x01}, null);// 音量减小
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps one unit from the last volume the device reported. For example, current 7 gives a
     * target of 8 for up and 6 for down. mProgress keeps the last target, so a repeated press
     * before the device reports a new level gives the same target and is dropped. Targets below 0
     * or above mMaxVolume are dropped too, but mProgress still keeps them. Until the device reports
     * its maximum, mMaxVolume is 0 and any target above 0 is dropped.
     */
    synchronized boolean updateVolume(boolean up) {

        // 要设置的音量
        int volume = mCurrentVolume + (up ? 1 : -1);
        // A target equal to the previous one means the device has not yet reported the last
        // change, so the press is dropped.
        if (mProgress != volume) {
            mProgress = volume;
        } else {
            return true;
        }
        if (mProgress < 0 || mProgress > mMaxVolume) {
            return true;
        }
        // The response reads mProgress when it arrives, not the target computed in this call.
        mJLBluetoothRcsp.setVolume(volume, new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int code, int message) {
                super.onRespond(code, message);
                if (code == 0) {
                    // 若当前 弹窗组件 已显示, 则更新 弹窗组件 的值
                    if (!updateSeekBar(mProgress, mMaxVolume)) {
                        // Used when the popup is not showing, so the user still sees the confirmed
                        // level.
                        JL_MessageBox.showToastShort(getString(R.string.msg_current_volume, mProgress));
                    }
                }
            }
        });
        return true;
    }

    /**
     * Returns true only when the application's popup exists, is showing, and has a content view
     * holding the volume seek bar. The bar's maximum is set on every call, so the device's maximum
     * always scales it.
     */
    private boolean updateSeekBar(int progress, int totalProgress) {
        if (mApplication.getPopWindow() == null) {
            return false;
        }
        if (!mApplication.getPopWindow().isShowing()) {
            return false;
        }
        // 若当前 弹窗组件 已显示, 则更新 弹窗组件 的值
        View view = mApplication.getPopWindow().getContentView();
        if (null == view) {
            return false;
        }
        SeekBar seekBar = view.findViewById(R.id.seekBar_volume);
        if (null == seekBar) {
            return false;
        }
        seekBar.setMax(totalProgress);
        seekBar.setProgress(progress);
        return true;
    }

    /**
     * Runs alongside any callback a subclass registers. The volume fields it sets feed
     * updateVolume.
     */
    private JL_BluetoothRcspCallback jlBluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
        }

        @Override
        public boolean onDeviceCommand(final byte[] op, final byte[] params) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // op is read inside the posted runnable, so the array captured from the
                    // callback must not be reused. 0x84 reports a mode change, and 0x89 reports
                    // the light state, where op[1] equal to 1 means on.
                    if (op[0] == (byte) 0x84) {
                        onDeviceModeChanged(op[1] + 1);
                    } else if (op[0] == (byte) 0x89) {
                        onDeviceLightStatus(1 == op[1]);
                    }
                }
            });
            // The handling above is only posted, so the value returned here comes from the
            // superclass, not from the mode or light handling.
            return super.onDeviceCommand(op, params);
        }

        @Override
        public void onMaxVolumeCallback(int volume) {
            super.onMaxVolumeCallback(volume);
            mMaxVolume = volume;
        }

        @Override
        public void onCurrentVolumeCallback(int volume) {
            super.onCurrentVolumeCallback(volume);
            mCurrentVolume = volume;
        }
    };

    /**
     * The 0x85 command is sent only from inside the 0x80 reply, so it cannot reach the device
     * first. Only a byte-array reply to 0x85 sets the 500 inquiry interval and marks the small
     * window connected; a code reply is only logged.
     */
    void startJLBluetoothRcsp() {
        mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x80}, new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int code, int message) {
                super.onRespond(code, message);
                mJLBluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x85}, new JL_BluetoothRcspRespond() {
                    @Override
                    public void onRespond(byte[] value) {
                        super.onRespond(value);
                        Log.e("JL_COMMAND_MODE_GET--", "----------------------" + CHexConver.byte2HexStr(value, value.length));
                        mJLBluetoothRcsp.setDeviceInquireTimeInterval(500);
                        JL_SmallWindowManager.setDeviceConnected(true);
                    }

                    @Override
                    public void onRespond(int code, int message) {
                        super.onRespond(code, message);
                        Log.e("JL_COMMAND_MODE_GET", "----------------------" + code);
                    }
                });
            }
        });
    }
}
