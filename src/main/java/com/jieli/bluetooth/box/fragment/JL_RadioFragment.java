/*
 * Drives the radio mode screen of a Bluetooth speaker. User actions on the scroll dial, the
 * play/pause button, the frequency label and the channel rows become requests on the inherited
 * mJLBluetoothRcsp object. The device's state comes back through jlBluetoothRcspCallback, which
 * updates the shared fields and views. Frequencies travel as integers in tenths of a MHz and are
 * shown divided by ten. The callback is registered in onCreate and removed in onDestroy, so it
 * spans a longer lifetime than the view built in onCreateView.
 */
package com.jieli.bluetooth.box.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.bluetooth.box.JL_LightControlActivity;
import com.jieli.bluetooth.box.R;
import com.jieli.bluetooth.box.framework.JL_MessageBox;
import com.jieli.bluetooth.box.popwindow.JL_RadioPopWindow;
import com.jieli.bluetooth.box.widgets.JL_ScrollRadioView;
import com.jieli.bluetooth.box.widgets.JL_SwipeListView;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

public class JL_RadioFragment extends JL_BTBoxModeFragment {

    private static final String TAG = "JL_RadioFragment";
    View mFragmentView;
    LayoutInflater mLayoutInflater;
    ImageView mImageButtonMore;

    /**
     * Last in-range frequency reported by the device, in tenths of a MHz; the long-press save on
     * the frequency label sends this value.
     */
    int mCurrentFreqPoint;
    TextView mTextViewCurrentFreq;

    ImageButton mImageButtonStartStop;

    JL_ScrollRadioView mJLScrollRadioViewCurrentFreq;

    JL_SwipeListView mJLSwipeListViewChannelList;

    ChannelListAdapter mChannelListAdapter;

    TextView mBottomFreq;

    int mMaxVolume = 0;
    int mCurrentVolume = 0;

    /**
     * Flipped only after a play or pause request succeeds, or when onDeviceCommand reports a play
     * or pause from the device; it picks which request the start/stop button sends next.
     */
    boolean mRadioStatusIsPlay;

    public JL_RadioFragment() {
        mChannelListAdapter = new ChannelListAdapter();
    }

    /**
     * Holds the dial value from the latest actionUp, so the response to radioSelectFreq can show
     * the value the user chose.
     */
    float mValue;

    /**
     * Created on the first tap of the more icon, reused afterwards, and cleared in onDestroy.
     */
    private JL_RadioPopWindow radioPopWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        // Views are looked up from this inflated root; none of the listeners below run before this
        // method returns it.
        mFragmentView = inflater.inflate(R.layout.fragment_radio, container, false);
        mTextViewCurrentFreq = mFragmentView.findViewById(R.id.radio_current_frequency);
        mTextViewCurrentFreq.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The progress box opened here stays up until onDeviceCommand sees a command whose
                // op[2] is 0x00 and dismisses it; a failed save also shows a confirmation.
                JL_MessageBox.showProcess(v, R.string.msg_save_channel);
                mJLBluetoothRcsp.radioSaveFreqToChannel(mCurrentFreqPoint, new JL_BluetoothRcspRespond() {
                    @Override
                    public void onRespond(int errno, int parameter) {
                        if (errno != 0) {
                            JL_MessageBox.showConfirmation(getActivity().getCurrentFocus(), R.string.msg_failed_to_save_channel);
                        }
                    }
                });
                return true;
            }
        });
        mJLScrollRadioViewCurrentFreq = mFragmentView.findViewById(R.id.radio_current_frequency_scroll);
        mJLScrollRadioViewCurrentFreq.setOnValueChangeListener(new JL_ScrollRadioView.OnValueChangeListener() {
            @Override
            public void onActionUp(float value) {
                mValue = value;
                // The dial works in MHz, but the device takes tenths of a MHz, so the value is
                // scaled by ten and truncated, for example 100.0 becomes 1000. The label changes
                // only on errno 0.
                mJLBluetoothRcsp.radioSelectFreq((int) (value * 10), new JL_BluetoothRcspRespond() {
                    @Override
                    public void onRespond(int errno, int parameter) {
                        if (errno == 0) {
                            mTextViewCurrentFreq.setText(String.valueOf(mValue));
                        }
                    }
                });
            }

            @Override
            public void onChange(JL_ScrollRadioView radioView, int position, float value) {

            }

            @Override
            public void onFling(float value) {

            }
        });

        mJLSwipeListViewChannelList = mFragmentView.findViewById(R.id.channelList);
        mJLSwipeListViewChannelList.setAdapter(mChannelListAdapter);

        mImageButtonStartStop = mFragmentView.findViewById(R.id.btnStartStop);
        mImageButtonStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button only asks for the opposite state; the icon and flag change in the
                // response, so a failed request leaves both as they were.
                if (mRadioStatusIsPlay) {
                    mJLBluetoothRcsp.radioPause(new JL_BluetoothRcspRespond() {
                        @Override
                        public void onRespond(int errno, int parameter) {
                            if (errno == 0) {
                                mRadioStatusIsPlay = false;
                                mImageButtonStartStop.setBackgroundResource(R.drawable.play_drawable);
                            }
                        }
                    });
                } else {
                    mJLBluetoothRcsp.radioPlay(new JL_BluetoothRcspRespond() {
                        @Override
                        public void onRespond(int errno, int parameter) {
                            if (errno == 0) {
                                mRadioStatusIsPlay = true;
                                mImageButtonStartStop.setBackgroundResource(R.drawable.pause_drawable);
                            }
                        }
                    }
                    );
                }
            }
        });

        mBottomFreq = mFragmentView.findViewById(R.id.current_radio);
        mImageButtonMore = mFragmentView.findViewById(R.id.more_icon);
        mImageButtonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lazily built so the pop window exists only after the first tap and is not
                // rebuilt on later taps.
                if (radioPopWindow == null)
                    radioPopWindow = new JL_RadioPopWindow(getActivity());
                showPopFromBottom(v, radioPopWindow);
            }
        });
        return mFragmentView;
    }

    /**
     * Device-pushed events for this mode; every handler writes fields or views of this fragment,
     * so it needs onCreateView to have run before view-updating events arrive.
     */
    JL_BluetoothRcspCallback jlBluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onMaxVolumeCallback(final int volume) {
            mMaxVolume = volume;
        }

        @Override
        public void onCurrentVolumeCallback(final int volume) {
            mCurrentVolume = volume;
        }

        @Override
        public void onCurrentChannelCallback(final int channel) {
            // Channels are numbered from 1 on the device; the adapter turns that into a zero-based
            // row.
            mChannelListAdapter.setSelect(channel);
        }

        @Override
        public void onCurrentFreqCallback(final int value) {
            // Reports outside 875 to 1080, which is 87.5 to 108.0 MHz once divided by ten, are
            // ignored and keep the previous frequency and views.
            if (value < 875 || value > 1080) {
                return;
            }
            mCurrentFreqPoint = value;
            // The same value drives the large label, the dial position and the bottom bar text,
            // for example 1015 shows as 101.5 and 101.5 MHz.
            mTextViewCurrentFreq.setText(String.valueOf(value / 10.0f));
            mJLScrollRadioViewCurrentFreq.setSelectedValue(value / 10.0f);
            mBottomFreq.setText(value / 10.0f + " MHz");
        }

        @Override
        public void onChannelListCallback(SparseIntArray channels) {
            // The list is rebuilt from scratch: keys 1 through size() are read in order and stored
            // at rows 0 through size() minus 1.
            mChannelListAdapter.clear();
            for (int i = 0; i < channels.size(); i++) {
                mChannelListAdapter.add(i + 1, channels.get(i + 1));
            }
        }

        @Override
        public boolean onDeviceCommand(byte[] op, byte[] params) {
            // Only handled when op[0] is 0x01 and op[1] equals the radio mode index set through
            // setModeIndex; everything else goes straight to the base callback.
            if (0x01 != op[0]) {
                return super.onDeviceCommand(op, params);
            }
            if (mJLBluetoothRcsp.getRadioModeIndex() != op[1]) {
                return super.onDeviceCommand(op, params);
            }

            // When op[2] is 0x03, op[3] of 8 marks playing and 9 marks paused; other op[3] values
            // change nothing. In every handled case the base callback still runs at the end.
            if (0x03 == op[2]) {
                switch (op[3]) {
                    case 8:
                        mRadioStatusIsPlay = true;
                        mImageButtonStartStop.setBackgroundResource(R.drawable.pause_drawable);
                        break;
                    case 9:
                        mRadioStatusIsPlay = false;
                        mImageButtonStartStop.setBackgroundResource(R.drawable.play_drawable);
                        break;
                }
            } else if (0x00 == op[2]) {
                JL_MessageBox.dismiss();
            }
            return super.onDeviceCommand(op, params);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here instead of in onCreateView, so device events reach this fragment for as
        // long as it exists, not just while it has a view.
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
        radioPopWindow = null;
        mJLBluetoothRcsp.unregisterBluetoothCallback(jlBluetoothRcspCallback);
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        // The top bar belongs to the host activity, so its right icon is looked up there and set
        // to open the light control screen.
        getActivity().findViewById(R.id.iv_top_right).setOnClickListener(rightClickListener);
    }

    @Override
    public int setModeIndex(int modeIndex) {
        // The index is stored as a byte because onDeviceCommand compares it with op[1]; the return
        // value is always 0.
        mJLBluetoothRcsp.setRadioModeIndex((byte) modeIndex);
        return 0;
    }

    @Override
    public String getInternalName() {
        return "radio.app";
    }

    @Override
    public int getModeImageId() {
        return R.drawable.btn_mode_radio;
    }

    @Override
    public int getModeImageSelectedId() {
        return R.drawable.btn_mode_radio_selected;
    }

    @Override
    public int getModeNameId() {
        return R.string.radio;
    }

    /**
     * Backs the swipe list of saved channels. Device channel N is kept at key N minus 1, so with
     * channels numbered 1 to n without gaps, the key equals the list position.
     */
    class ChannelListAdapter extends BaseAdapter {
        SparseArray<String> mChannels;
        /**
         * Zero-based row to highlight; -1, which is also what setSelect(0) gives, highlights no
         * row.
         */
        int mCurrentSelected = -1;

        public ChannelListAdapter() {
            mChannels = new SparseArray<String>();
        }

        public void add(int channel, int freqPoint) {
            // Stores the frequency already formatted in MHz, for example channel 3 at 1060 becomes
            // key 2 with text 106.0.
            mChannels.put(channel - 1, String.valueOf(freqPoint / 10.0f));
            notifyDataSetChanged();
        }

        public void remove(int channel) {
            mChannels.remove(channel - 1);
            notifyDataSetChanged();
        }

        public void clear() {
            mChannels.clear();
            notifyDataSetChanged();
        }

        public void setSelect(final int channel) {
            mCurrentSelected = channel - 1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mChannels.size();
        }

        public Object getItem(int position) {
            if (mChannels == null) {
                return null;
            }
            // A key lookup rather than an index, so it returns null for a position with no stored
            // key.
            return mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated once and its children cached in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_radio_channel_item, null);
                holder = new ViewHolder();
                holder.mChannel = convertView.findViewById(R.id.tv_radio_station_index);
                holder.mFreqPoint = convertView.findViewById(R.id.tv_radio_station_frequency);
                holder.mViewLeft = convertView.findViewById(R.id.item_left);
                holder.mViewRight = convertView.findViewById(R.id.item_right);
                holder.mViewRightImg = convertView.findViewById(R.id.item_right_img);
                holder.mSelected = convertView.findViewById(R.id.selected);

                // The left part fills the row, while the right, swipe-revealed part takes the
                // width the swipe list reports, so the delete area matches the swipe distance.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                holder.mViewLeft.setLayoutParams(p);

                p = new LinearLayout.LayoutParams(mJLSwipeListViewChannelList.getRightViewWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                holder.mViewRight.setLayoutParams(p);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both branches set the background and selected state because a recycled row may still
            // show the highlight of another position.
            if (mCurrentSelected == position) {
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_gray));
                holder.mSelected.setSelected(true);
            } else {
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                holder.mSelected.setSelected(false);
            }

            String channel = (position + 1) + ".";
            holder.mChannel.setText(channel);
            holder.mFreqPoint.setText(mChannels.get(position));

            // Listeners are rebound on every call because position changes when a row is
            // recycled. The device channel is position + 1.
            holder.mViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JL_MessageBox.showProcess(v, R.string.msg_delete_channel);
                    mJLBluetoothRcsp.radioRemoveChannel(position + 1, new JL_BluetoothRcspRespond() {
                        @Override
                        public void onRespond(int errno, int parameter) {
                            if (errno != 0) {
                                JL_MessageBox.showConfirmation(getActivity().getCurrentFocus(), R.string.msg_failed_to_delete_channel);
                            }
                        }
                    });

                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mJLBluetoothRcsp.radioSelectChannel(position + 1, new JL_BluetoothRcspRespond() {
                        @Override
                        public void onRespond(int errno, int parameter) {
                            if (errno == 0) {
                                // The highlight moves only after the device confirms the channel
                                // change.
                                mChannelListAdapter.setSelect(position + 1);
                            }
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        private final class ViewHolder {
            TextView mChannel = null;
            TextView mFreqPoint = null;
            ImageView mSelected = null;
            View mViewLeft;
            View mViewRight;
            ImageView mViewRightImg;
        }
    }

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JL_LightControlActivity.startActivity(getContext());
        }
    };
}
