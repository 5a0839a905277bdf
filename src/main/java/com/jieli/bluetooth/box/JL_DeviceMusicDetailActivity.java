/*
 * Screen for music playing on the device, giving play/pause, previous, next and hold-to-seek
 * controls. A second RCSP callback watches for the music mode's play-state report. A "playing"
 * report starts mPollRun, which asks for total and current time every second while the device is
 * playing and the screen is resumed. The time callbacks fill the read-only seek bar and the time
 * labels. onResume asks for the music mode's attributes and enables polling; onPause disables it.
 * The play button only sends play or pause; bIsPlaying changes only when the device reports its
 * state.
 */
package com.jieli.bluetooth.box;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jieli.bluetooth.box.framework.JL_FormatHelper;
import com.jieli.bluetooth.box.widgets.JL_CircleImageView;
import com.jieli.bluetooth.box.widgets.JL_CustomSeekBar;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

public class JL_DeviceMusicDetailActivity extends JL_BluetoothBoxActivity {
    private static final String TAG = "JL_DeviceMusicDetailActivity";
    private Button mMusicNext;
    private Button mMusicPlay;
    private Button mMusicPrev;
    ImageView mMusicBackView;
    TextView mMusicDetailsMusicerName;
    TextView mMusicDetailsMusicName;
    JL_CircleImageView mCircleImageView;
    RelativeLayout mRelativeLayout;
    TextView mPlayTimeTextView;
    TextView mTotalTimeTextView;
    JL_CustomSeekBar mMusicProgressSeekBar;// 播放进度
    /**
     * Starts as true, so the first press of the play button sends pause until the device reports
     * otherwise.
     */
    boolean bIsPlaying = true;// 播放状态
    /**
     * True between onResume and onPause; clearing it stops mPollRun at its next tick.
     */
    boolean mUpdate;
    boolean mBackward;// 快退
    boolean mForward;// 快进
    int mTotalTime;// 总时长
    int mPlayTime;// 播放时间
    /**
     * Reschedules itself only while both flags hold. Once it stops, only a new "playing" report
     * posts it again; onResume does not.
     */
    Runnable mPollRun = new Runnable() {
        @Override
        public void run() {

            if (bIsPlaying && mUpdate) {
                mJLBluetoothRcsp.getModeAttributeValue(new int[]{JL_BluetoothRcsp.ATTR_TOTAL_TIME, JL_BluetoothRcsp.ATTR_CURRENT_TIME},
                        mJLBluetoothRcsp.getDeviceMusicModeIndex(), null);
                mHandler.postDelayed(mPollRun, 1000);
            }
        }
    };
    /**
     * Repeats a backward step every 500 ms while the button is held. Releasing the button, or a
     * cancelled touch, clears mBackward, which ends the loop at its next tick. mForwardRun works
     * the same way for the next button.
     */
    Runnable mBackwardRun = new Runnable() {
        @Override
        public void run() {
            if (mBackward) {
                mJLBluetoothRcsp.deviceMusicPlayBackward(null); // 快退
                mHandler.postDelayed(mBackwardRun, 500);
            }
        }
    };
    Runnable mForwardRun = new Runnable() {
        @Override
        public void run() {
            if (mForward) {
                mJLBluetoothRcsp.deviceMusicPlayForward(null); // 快进
                mHandler.postDelayed(mForwardRun, 500);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        mUpdate = true;
        // Requests the music mode's attributes each time the screen returns, so the name and times
        // are refreshed after a pause.
        mJLBluetoothRcsp.getModeAttributeValue(null, mJLBluetoothRcsp.getDeviceMusicModeIndex(), null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUpdate = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_detail);

        mRelativeLayout = findViewById(R.id.music_details_layout);
        mMusicDetailsMusicName = findViewById(R.id.music_details_music_name);
        mMusicDetailsMusicerName = findViewById(R.id.music_details_musicer_name);

        mMusicBackView = findViewById(R.id.music_details_left_icon);
        mMusicBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMusicPrev = findViewById(R.id.music_details_previous);
        mMusicPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJLBluetoothRcsp.deviceMusicPlayPrev(null); // 上一首
            }
        });
        // The flag is set before posting, so the first run already sends a rewind step. Returning
        // true consumes the long press, so releasing the button does not also fire the
        // previous-track click.
        mMusicPrev.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mBackward = true;
                mHandler.post(mBackwardRun);
                return true;
            }
        });
        // Returns false so click and long-click detection still receive the events. Only ACTION_UP
        // and ACTION_CANCEL are used here, to end the rewind loop.
        mMusicPrev.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mBackward = false;
                }
                return false;
            }
        });


        mMusicPlay = findViewById(R.id.music_details_play_stop);
        mMusicPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the device-reported state. The reply handlers change the icon
                // and rotation whatever code comes back, but bIsPlaying is left for the play-state
                // report to update.
                if (!bIsPlaying) {
                    mJLBluetoothRcsp.deviceMusicPlay(new JL_BluetoothRcspRespond() {
                        @Override
                        public void onRespond(int code, int message) {
                            super.onRespond(code, message);
                            mMusicPlay.setBackgroundResource(R.drawable.device_music_detail_pause_drawable);
                            mCircleImageView.startRotation();
                        }
                    });
                } else {
                    mJLBluetoothRcsp.deviceMusicPause(new JL_BluetoothRcspRespond() {
                        @Override
                        public void onRespond(int code, int message) {
                            super.onRespond(code, message);
                            mMusicPlay.setBackgroundResource(R.drawable.device_music_detail_play_drawable);
                            mCircleImageView.stopRotation();
                        }
                    });
                }
            }
        });


        mMusicNext = findViewById(R.id.music_details_next);
        mMusicNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJLBluetoothRcsp.deviceMusicPlayNext(null); // 下一首
            }
        });
        // Same as the previous button: starts the fast-forward loop and suppresses the next-track
        // click on release.
        mMusicNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mForward = true;
                mHandler.post(mForwardRun);
                return true;
            }
        });
        mMusicNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mForward = false;
                }
                return false;
            }
        });

        mCircleImageView = findViewById(R.id.musice_details_img);
        mMusicProgressSeekBar = findViewById(R.id.music_playing_seekbar);
        // Display only: its progress and maximum come from the time callbacks, not from the user.
        mMusicProgressSeekBar.setEnabled(false);
        mPlayTimeTextView = findViewById(R.id.music_start_time);
        mTotalTimeTextView = findViewById(R.id.music_end_time);
        // Added on top of the callback registered by the base class; each one is removed in its
        // own onDestroy.
        mJLBluetoothRcsp.registerBluetoothCallback(jlBluetoothRcspCallback);
    }

    JL_BluetoothRcspCallback jlBluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public boolean onDeviceCommand(byte[] op, byte[] params) {
            // A play-state report has op[0] == 1, the music mode index in op[1], and 3 in op[2].
            // In op[3], 0 means playing and 1 means paused; other values change nothing. Each 0
            // posts mPollRun.
            if (op[0] == 1 && op[1] == mJLBluetoothRcsp.getDeviceMusicModeIndex()
                    && op[2] == 3) {// 播放状态
                switch (op[3]) {
                    case 0:
                        bIsPlaying = true;
                        mHandler.post(mPollRun);
                        mMusicPlay.setBackgroundResource(R.drawable.device_music_detail_pause_drawable);
                        mCircleImageView.startRotation();
                        break;
                    case 1:
                        bIsPlaying = false;
                        mMusicPlay.setBackgroundResource(R.drawable.device_music_detail_play_drawable);
                        mCircleImageView.stopRotation();
                        break;
                }
            }
            return super.onDeviceCommand(op, params);
        }

        @Override
        public void onDeviceMusicPlayFileNameCallback(String value) {// 歌名
            mMusicDetailsMusicName.setText(value);
        }


        @Override
        public void onDeviceMusicCurrentPlayTimeCallback(final int currentTime) {
            // Same time units as the total, because onDeviceMusicTotalTimeCallback sets the seek
            // bar maximum from the raw value.
            mPlayTime = currentTime;
            mMusicProgressSeekBar.setProgress(currentTime);
            mPlayTimeTextView.setText(JL_FormatHelper.formatDurationDeviceMusic(currentTime));
        }

        @Override
        public void onDeviceMusicTotalTimeCallback(int value) {
            mTotalTime = value;
            mMusicProgressSeekBar.setMax(value);
            mTotalTimeTextView.setText(JL_FormatHelper.formatDurationDeviceMusic(value));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this class's callback; super.onDestroy has already removed the base class's one.
        mJLBluetoothRcsp.unregisterBluetoothCallback(jlBluetoothRcspCallback);
    }
}
