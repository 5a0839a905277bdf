/*
 * Stand-in for the speaker's control SDK and for the speaker itself. Neither can be had here: no
 * registry serves the SDK, and the speaker is a device. It keeps the speaker's state in memory,
 * answers each command later on the main thread as the real link does, and then reports what
 * changed to every registered callback. It holds only the members that the app calls, plus
 * deviceReport(), through which the speaker sends the reports that it makes by itself.
 */
package com.jieli.bluetooth.rcsp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JL_BluetoothRcsp {
    public static final int ATTR_TOTAL_TIME = 1;
    public static final int ATTR_CURRENT_TIME = 2;

    private static final int ERROR = 1;
    private static final int MIN_FREQ = 875;
    private static final int MAX_FREQ = 1080;
    private static final int SEEK_SECONDS = 5;
    // What a report carries, for report(int, Object).
    private static final int COMMAND = 0, MAX_VOLUME = 1, VOLUME = 2, CHANNEL = 3, FREQ = 4,
            CHANNEL_LIST = 5, NAME = 6, TOTAL_TIME = 7, PLAY_TIME = 8, LIGHT_MODE = 9,
            LIGHT_BRIGHT = 10, LIGHT_EFFECTS = 11, RED = 12, GREEN = 13, BLUE = 14;
    // Marks the queued commands, so that cleanCommandCache() drops them and nothing else.
    private static final Object COMMAND_TOKEN = new Object();

    private static JL_BluetoothRcsp sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<JL_BluetoothRcspCallback> mCallbacks = new ArrayList<>();
    private int mStartCount;
    private int mInquireInterval;

    private int mMaxVolume = 16;
    private int mVolume = 8;
    private byte mModeIndex;
    private byte mMusicModeIndex = 2;
    private byte mRadioModeIndex;
    private byte mUDiskModeIndex;

    private int mFrequency = 885;// tenths of MHz
    private final List<Integer> mChannels = new ArrayList<>(Arrays.asList(885, 971, 1015));
    private int mCurrentChannel = 1;// 1-based, 0 for none

    private final String[] mTrackNames = {"Morning Tide", "Harbour Lights", "Long Road Home"};
    private final int[] mTrackSeconds = {185, 242, 307};
    private int mTrack;
    private boolean mMusicPlaying;
    private int mPlayTime;// seconds into the track at mPlayStart
    private long mPlayStart;

    private final StateInfos mStateInfos = new StateInfos();

    /** The speaker's light. lightMode: 0 off, 1 white, 2 colour, 3 colour blink. */
    public static class StateInfos {
        public int lightMode;
        public int red = 255;
        public int green;
        public int blu;
        public int lightBright = 50;
        // Bits 6-7 the blink speed, bits 0-5 the pattern (1-based).
        public int lightEffects = 0xC1;
    }

    private JL_BluetoothRcsp(Context context) {
        mContext = context;
    }

    /** One speaker link per application, that is, per process. */
    public static synchronized JL_BluetoothRcsp instantiate(Context context) {
        Context application = context.getApplicationContext();
        if (null == sInstance || sInstance.mContext != application) {
            sInstance = new JL_BluetoothRcsp(application);
        }
        return sInstance;
    }

    public void registerBluetoothCallback(JL_BluetoothRcspCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterBluetoothCallback(JL_BluetoothRcspCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Counts the screens that are started: the link inquires the speaker only while one is. */
    public void onStart() {
        mStartCount++;
    }

    public void onStop() {
        mStartCount--;
    }

    /**
     * From the first call on, the link inquires the speaker every interval ms and reports its
     * volume, which the speaker's own knob may change; the first inquiry also brings the radio's
     * channels and tuning.
     */
    public void setDeviceInquireTimeInterval(int interval) {
        if (0 == mInquireInterval) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportChannels();
                    reportTuning();
                }
            }, interval);
            mHandler.postDelayed(mInquiry, interval);
        }
        mInquireInterval = interval;
    }

    private final Runnable mInquiry = new Runnable() {
        @Override
        public void run() {
            if (mStartCount > 0) {
                report(MAX_VOLUME, mMaxVolume);
                report(VOLUME, mVolume);
            }
            mHandler.postDelayed(this, mInquireInterval);
        }
    };

    /** Drops the commands that have not been answered yet. */
    public void cleanCommandCache() {
        mHandler.removeCallbacksAndMessages(COMMAND_TOKEN);
    }

    /** The speaker's own side: sends a report that the speaker makes by itself. */
    public void deviceReport(final byte[] op) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (op[0] == (byte) 0x84) {
                    mModeIndex = op[1];
                }
                report(COMMAND, op);
            }
        });
    }

    /**
     * 0x80 connects: the answer is code 0, then the maximum and current volume are reported.
     * 0x85 asks for the current mode: the answer is a byte array holding its index. 0x81 and 0x82
     * step the volume up and down by one.
     */
    public void sendCommandToDevice(final byte[] command, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                switch (command[0]) {
                    case (byte) 0x80:
                    case (byte) 0x85:
                        return 0;
                    case (byte) 0x81:
                        return changeVolume(mVolume + 1);
                    case (byte) 0x82:
                        return changeVolume(mVolume - 1);
                    default:
                        return ERROR;
                }
            }

            @Override
            byte[] answer() {
                return command[0] == (byte) 0x85 ? new byte[]{mModeIndex} : null;
            }

            @Override
            void reportChange() {
                if (command[0] == (byte) 0x80) {
                    report(MAX_VOLUME, mMaxVolume);
                }
                if (command[0] != (byte) 0x85) {
                    report(VOLUME, mVolume);
                }
            }
        });
    }

    public void setVolume(final int volume, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                return changeVolume(volume);
            }

            @Override
            void reportChange() {
                report(VOLUME, mVolume);
            }
        });
    }

    private int changeVolume(int volume) {
        if (outOfRange(volume, mMaxVolume)) {
            return ERROR;
        }
        mVolume = volume;
        return 0;
    }

    public byte getRadioModeIndex() {
        return mRadioModeIndex;
    }

    public void setRadioModeIndex(byte modeIndex) {
        mRadioModeIndex = modeIndex;
    }

    public byte getUDiskModeIndex() {
        return mUDiskModeIndex;
    }

    public void setUDiskModeIndex(byte modeIndex) {
        mUDiskModeIndex = modeIndex;
    }

    public byte getDeviceMusicModeIndex() {
        return mMusicModeIndex;
    }

    public void radioSelectFreq(final int freq, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                if (freq < MIN_FREQ || freq > MAX_FREQ) {
                    return ERROR;
                }
                mFrequency = freq;
                mCurrentChannel = mChannels.indexOf(freq) + 1;
                return 0;
            }

            @Override
            void reportChange() {
                reportTuning();
            }
        });
    }

    public void radioSelectChannel(final int channel, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                if (channel < 1 || channel > mChannels.size()) {
                    return ERROR;
                }
                mCurrentChannel = channel;
                mFrequency = mChannels.get(channel - 1);
                return 0;
            }

            @Override
            void reportChange() {
                reportTuning();
            }
        });
    }

    public void radioSaveFreqToChannel(final int freq, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                if (freq < MIN_FREQ || freq > MAX_FREQ) {
                    return ERROR;
                }
                mChannels.add(freq);
                return 0;
            }

            @Override
            void reportChange() {
                reportChannelChange();
            }
        });
    }

    public void radioRemoveChannel(final int channel, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                if (channel < 1 || channel > mChannels.size()) {
                    return ERROR;
                }
                mChannels.remove(channel - 1);
                if (mCurrentChannel == channel) {
                    mCurrentChannel = 0;
                } else if (mCurrentChannel > channel) {
                    mCurrentChannel--;
                }
                return 0;
            }

            @Override
            void reportChange() {
                report(CHANNEL, mCurrentChannel);
                reportChannelChange();
            }
        });
    }

    public void radioPlay(JL_BluetoothRcspRespond respond) {
        queuePlayState(mRadioModeIndex, 0x03, 8, respond);
    }

    public void radioPause(JL_BluetoothRcspRespond respond) {
        queuePlayState(mRadioModeIndex, 0x03, 9, respond);
    }

    public void udiskPlay(JL_BluetoothRcspRespond respond) {
        queuePlayState(mUDiskModeIndex, 0x02, 0, respond);
    }

    public void udiskPause(JL_BluetoothRcspRespond respond) {
        queuePlayState(mUDiskModeIndex, 0x02, 1, respond);
    }

    /** The radio and USB disk play states live only in their reports: nothing reads them back. */
    private void queuePlayState(final byte mode, final int kind, final int state, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                return 0;
            }

            @Override
            void reportChange() {
                report(COMMAND, new byte[]{0x01, mode, (byte) kind, (byte) state});
            }
        });
    }

    public void deviceMusicPlay(JL_BluetoothRcspRespond respond) {
        queueMusicPlayState(true, respond);
    }

    public void deviceMusicPause(JL_BluetoothRcspRespond respond) {
        queueMusicPlayState(false, respond);
    }

    private void queueMusicPlayState(final boolean play, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                setPlayTime(getPlayTime());
                mMusicPlaying = play;
                return 0;
            }

            @Override
            void reportChange() {
                report(COMMAND, new byte[]{1, mMusicModeIndex, 3, (byte) (play ? 0 : 1)});
            }
        });
    }

    public void deviceMusicPlayPrev(JL_BluetoothRcspRespond respond) {
        queueTrackChange(-1, respond);
    }

    public void deviceMusicPlayNext(JL_BluetoothRcspRespond respond) {
        queueTrackChange(1, respond);
    }

    private void queueTrackChange(final int step, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                mTrack = (mTrack + step + mTrackNames.length) % mTrackNames.length;
                setPlayTime(0);
                return 0;
            }

            @Override
            void reportChange() {
                reportTrack(null);
            }
        });
    }

    public void deviceMusicPlayBackward(JL_BluetoothRcspRespond respond) {
        queueSeek(-SEEK_SECONDS, respond);
    }

    public void deviceMusicPlayForward(JL_BluetoothRcspRespond respond) {
        queueSeek(SEEK_SECONDS, respond);
    }

    private void queueSeek(final int seconds, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                setPlayTime(getPlayTime() + seconds);
                return 0;
            }

            @Override
            void reportChange() {
                report(PLAY_TIME, getPlayTime());
            }
        });
    }

    /** Reports the asked attributes of the mode's current track; null asks for all of them. */
    public void getModeAttributeValue(final int[] attrs, final int mode, JL_BluetoothRcspRespond respond) {
        queue(new Command(respond) {
            @Override
            int execute() {
                return mode == mMusicModeIndex ? 0 : ERROR;
            }

            @Override
            void reportChange() {
                reportTrack(attrs);
            }
        });
    }

    /** Seconds into the current track: it runs on while the music plays, up to the track's end. */
    private int getPlayTime() {
        int time = mPlayTime;
        if (mMusicPlaying) {
            time += (int) ((SystemClock.uptimeMillis() - mPlayStart) / 1000);
        }
        return Math.min(time, mTrackSeconds[mTrack]);
    }

    private void setPlayTime(int seconds) {
        mPlayTime = Math.max(0, Math.min(seconds, mTrackSeconds[mTrack]));
        mPlayStart = SystemClock.uptimeMillis();
    }

    public StateInfos getStateInfos() {
        return mStateInfos;
    }

    public int getCurrentLightMode() {
        return mStateInfos.lightMode;
    }

    public int setLightWhite(final int value, JL_BluetoothRcspRespond respond) {
        return queue(new LightCommand(respond) {
            @Override
            int execute() {
                if (outOfRange(value, 255)) {
                    return ERROR;
                }
                mStateInfos.lightMode = 1;
                return 0;
            }
        });
    }

    public int setLightColor(final int red, final int green, final int blue, JL_BluetoothRcspRespond respond) {
        return queue(new LightCommand(respond) {
            @Override
            int execute() {
                if (outOfRange(red, 255) || outOfRange(green, 255) || outOfRange(blue, 255)) {
                    return ERROR;
                }
                mStateInfos.red = red;
                mStateInfos.green = green;
                mStateInfos.blu = blue;
                mStateInfos.lightMode = 2;
                return 0;
            }
        });
    }

    public int setLightColorBlink(final int effects, JL_BluetoothRcspRespond respond) {
        return queue(new LightCommand(respond) {
            @Override
            int execute() {
                if (outOfRange(effects, 255)) {
                    return ERROR;
                }
                mStateInfos.lightEffects = effects;
                mStateInfos.lightMode = 3;
                return 0;
            }
        });
    }

    public int lightOff(JL_BluetoothRcspRespond respond) {
        return queue(new LightCommand(respond) {
            @Override
            int execute() {
                mStateInfos.lightMode = 0;
                return 0;
            }
        });
    }

    public int setLightBrightness(final int brightness, JL_BluetoothRcspRespond respond) {
        return queue(new LightCommand(respond) {
            @Override
            int execute() {
                if (outOfRange(brightness, 100)) {
                    return ERROR;
                }
                mStateInfos.lightBright = brightness;
                return 0;
            }
        });
    }

    private static boolean outOfRange(int value, int max) {
        return value < 0 || value > max;
    }

    private int queue(Command command) {
        mHandler.postAtTime(command, COMMAND_TOKEN, SystemClock.uptimeMillis());
        return 0;
    }

    private void reportTuning() {
        report(CHANNEL, mCurrentChannel);
        report(FREQ, mFrequency);
    }

    private void reportChannels() {
        SparseIntArray channels = new SparseIntArray();
        for (int i = 0; i < mChannels.size(); i++) {
            channels.put(i + 1, mChannels.get(i));
        }
        report(CHANNEL_LIST, channels);
    }

    /** The new channel list, then the 0x00 report that ends a channel change. */
    private void reportChannelChange() {
        reportChannels();
        report(COMMAND, new byte[]{0x01, mRadioModeIndex, 0x00});
    }

    private void reportTrack(int[] attrs) {
        if (null == attrs) {
            report(NAME, mTrackNames[mTrack]);
            attrs = new int[]{ATTR_TOTAL_TIME, ATTR_CURRENT_TIME};
        }
        for (int attr : attrs) {
            if (attr == ATTR_TOTAL_TIME) {
                report(TOTAL_TIME, mTrackSeconds[mTrack]);
            } else if (attr == ATTR_CURRENT_TIME) {
                report(PLAY_TIME, getPlayTime());
            }
        }
    }

    private void reportLight() {
        report(LIGHT_MODE, mStateInfos.lightMode);
        report(LIGHT_BRIGHT, mStateInfos.lightBright);
        report(LIGHT_EFFECTS, mStateInfos.lightEffects);
        report(RED, mStateInfos.red);
        report(GREEN, mStateInfos.green);
        report(BLUE, mStateInfos.blu);
    }

    private void report(int what, Object value) {
        for (JL_BluetoothRcspCallback callback : new ArrayList<>(mCallbacks)) {
            switch (what) {
                case COMMAND:
                    callback.onDeviceCommand((byte[]) value, new byte[0]);
                    break;
                case MAX_VOLUME:
                    callback.onMaxVolumeCallback((Integer) value);
                    break;
                case VOLUME:
                    callback.onCurrentVolumeCallback((Integer) value);
                    break;
                case CHANNEL:
                    callback.onCurrentChannelCallback((Integer) value);
                    break;
                case FREQ:
                    callback.onCurrentFreqCallback((Integer) value);
                    break;
                case CHANNEL_LIST:
                    callback.onChannelListCallback((SparseIntArray) value);
                    break;
                case NAME:
                    callback.onDeviceMusicPlayFileNameCallback((String) value);
                    break;
                case TOTAL_TIME:
                    callback.onDeviceMusicTotalTimeCallback((Integer) value);
                    break;
                case PLAY_TIME:
                    callback.onDeviceMusicCurrentPlayTimeCallback((Integer) value);
                    break;
                case LIGHT_MODE:
                    callback.onDeviceLightModeCallback((Integer) value);
                    break;
                case LIGHT_BRIGHT:
                    callback.onDeviceLightModeBrightCallback((Integer) value);
                    break;
                case LIGHT_EFFECTS:
                    callback.onDeviceLightModeEffectsCallback((Integer) value);
                    break;
                case RED:
                    callback.onDeviceLightColorRedCallback((Integer) value);
                    break;
                case GREEN:
                    callback.onDeviceLightColorGreenCallback((Integer) value);
                    break;
                case BLUE:
                    callback.onDeviceLightColorBlueCallback((Integer) value);
                    break;
            }
        }
    }

    /** One command: changed on the speaker, answered, then reported, all on the main thread. */
    private abstract class Command implements Runnable {
        private final JL_BluetoothRcspRespond mRespond;

        Command(JL_BluetoothRcspRespond respond) {
            mRespond = respond;
        }

        /** Changes the speaker's state; 0 on success, else the error code. */
        abstract int execute();

        /** What a query answers with, or null for an answer by code. */
        byte[] answer() {
            return null;
        }

        /** Reports what a successful command changed. */
        void reportChange() {
        }

        @Override
        public void run() {
            int code = execute();
            byte[] answer = 0 == code ? answer() : null;
            if (null != mRespond) {
                if (null != answer) {
                    mRespond.onRespond(answer);
                } else {
                    mRespond.onRespond(code, 0);
                }
            }
            if (0 == code) {
                reportChange();
            }
        }
    }

    private abstract class LightCommand extends Command {
        LightCommand(JL_BluetoothRcspRespond respond) {
            super(respond);
        }

        @Override
        void reportChange() {
            reportLight();
        }
    }
}
