/*
 * Drives a Bluetooth light through a JL_BluetoothRcsp instance with a color picker, a brightness
 * bar, master, white and blink toggles, a blink-pattern spinner and four blink-speed buttons. Each
 * user action sends a command, and only a response with status 0 refreshes the views through
 * updateViews or updateBlinkMode, which also write the new mode and effects back into the shared
 * object from getStateInfos. A callback registered in onCreateView applies device-pushed mode,
 * brightness, effects and RGB values to the same views. onCreate must obtain the instance before
 * onCreateView reads its state, and onDestroy unregisters the callback.
 */
package com.jieli.bluetooth.box.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.jieli.bluetooth.box.MainActivity;
import com.jieli.bluetooth.box.R;
import com.jieli.bluetooth.box.framework.JL_ColorPickerView;
import com.jieli.bluetooth.box.framework.JL_SmallWindowManager;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

public class JL_LightControlFragment extends Fragment {

	private static final String TAG =JL_LightControlFragment.class.getSimpleName();

	private View mFragmentView;
	private JL_BluetoothRcsp mJLBluetoothRcsp;
	/**
	 * Last color sent or reported, starting as red; switching white or blink off restores color
	 * mode with this value.
	 */
	private int mColor= Color.RED;
	/**
	 * Device callbacks report these components one at a time, and mColor is rebuilt from all three
	 * after each one.
	 */
	private int mRed, mBlue, mGreen;

	ToggleButton mMasterSwitch, mWhiteLightSwitch, mColorBlinkSwitch;
	/**
	 * Holds only the speed bits of the effects byte (0x00, 0x40, 0x80 or 0xC0), which are ORed
	 * with the 1-based pattern number when a blink command is sent.
	 */
	int mBlinkMode = 0x00;
	ArrayAdapter<CharSequence> mColorBlinkModeAdapter;
	Spinner mColorBlinkMode;
	Button mButtonQuick, mButtonSlow, mButtonSlower, mButtonMusic;
	SeekBar mBrightness;

	private JL_ColorPickerView mJLColorPickerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJLBluetoothRcsp = JL_BluetoothRcsp.instantiate(getActivity().getApplicationContext());
		if (null == mJLBluetoothRcsp) {
			Log.e(TAG, "onCreate: null == mJLBluetoothRcsp");
		}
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
		// Stops device callbacks from reaching this fragment's views after it is destroyed.
		mJLBluetoothRcsp.unregisterBluetoothCallback(jlBluetoothRcspCallback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_light_control, container, false);

		mJLColorPickerView = mFragmentView.findViewById(R.id.id_color_picker);
		mJLColorPickerView.setBackgroundColor(Color.TRANSPARENT);

		mJLColorPickerView.setColorPickerListener(new JL_ColorPickerView.OnColorPickerListener() {
			@Override
			public void onColorChanged(int color) {
				mColor = color;
				sendColorLightCommand(color);
			}
		});
        // Mode 2 is color mode, so only then are the stored components used to preset the picker.
        if (mJLBluetoothRcsp.getStateInfos().lightMode == 2){
            mRed = mJLBluetoothRcsp.getStateInfos().red;
            mBlue = mJLBluetoothRcsp.getStateInfos().blu;
            mGreen = mJLBluetoothRcsp.getStateInfos().green;
            mColor = Color.rgb(mRed, mGreen, mBlue);
            mJLColorPickerView.setSelectedColor(mColor);


        }
		mBrightness = mFragmentView.findViewById(R.id.sb_lightness);
		// The device brightness value is used directly as progress on this 0-100 scale.
		mBrightness.setMax(100);
		mBrightness.setProgress(mJLBluetoothRcsp.getStateInfos().lightBright);
		mBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends only when the user releases the bar, so one drag produces one command; the
				// null responder means the response does not refresh the views.
				mJLBluetoothRcsp.setLightBrightness(seekBar.getProgress(), null);
			}
		});
		mMasterSwitch = mFragmentView.findViewById(R.id.master_switch);
		mMasterSwitch.setOnClickListener(mMasterSwitchListener);
		mWhiteLightSwitch = mFragmentView.findViewById(R.id.white_light_switch);
		mWhiteLightSwitch.setOnClickListener(mWhiteLightSwitchListener);
		mColorBlinkSwitch = mFragmentView.findViewById(R.id.color_swicth);
		mColorBlinkSwitch.setOnClickListener(mColorBlinkSwitchListener);
		mColorBlinkMode = mFragmentView.findViewById(R.id.color_blink_mode);

		// Spinner positions are 0-based while the device pattern numbers are 1-based, so position
		// p stands for pattern p + 1.
		mColorBlinkModeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.lights, R.layout.layout_spinner);
		mColorBlinkModeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		mColorBlinkMode.setAdapter(mColorBlinkModeAdapter);

		mButtonQuick = mFragmentView.findViewById(R.id.quick);
		mButtonSlow = mFragmentView.findViewById(R.id.slow);
		mButtonSlower = mFragmentView.findViewById(R.id.slower);
		mButtonMusic = mFragmentView.findViewById(R.id.music);
		mButtonQuick.setOnClickListener(mBlinkModeClickListener);
		mButtonSlow.setOnClickListener(mBlinkModeClickListener);
		mButtonSlower.setOnClickListener(mBlinkModeClickListener);
		mButtonMusic.setOnClickListener(mBlinkModeClickListener);

		mColorBlinkMode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "onItemSelected: " + position);
				// The first selection event comes from the initial layout and is ignored
				if (null == mColorBlinkMode.getTag()) {
					mColorBlinkMode.setTag("init");
				} else {
					// The low six bits hold the current pattern, and a command is sent only when
					// the new selection differs from it. For example, effects 0x83 means pattern
					// 3, so selecting position 2 sends nothing.
					if ((mJLBluetoothRcsp.getStateInfos().lightEffects & 0x3f) != position + 1) {
						sendColorBlinkCommand(true);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		int lightEffects = mJLBluetoothRcsp.getStateInfos().lightEffects;
		// Keeps the device's speed bits for later blink commands; for example, 0x83 & 0xC0 gives
		// 0x80, the slow speed.
		mBlinkMode = lightEffects & 0xc0;
		updateBlinkMode(lightEffects);
		// Registered only after every view field is bound, because the callbacks update those
		// views.
		mJLBluetoothRcsp.registerBluetoothCallback(jlBluetoothRcspCallback);
		mFragmentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e(TAG, "onTouch: ");
				return false;
			}
		});
		// Brings the toggles, speed buttons and picker in line with the device's current mode.
		updateViews(mJLBluetoothRcsp.getStateInfos().lightMode);
		return mFragmentView;
	}

	/**
	 * Sets the checked state and the on/off background together. For the master switch it also
	 * passes the state to JL_SmallWindowManager and updates the activity's top-right icon.
	 */
	void setSwitchStatus(ToggleButton switchView, boolean isOn) {
		switchView.setChecked(isOn);
		if (mMasterSwitch == switchView) {
			enableLightState(isOn);
		}
		if (isOn) {
			switchView.setBackgroundResource(R.drawable.small_bt_on);
		} else {
			switchView.setBackgroundResource(R.drawable.small_bt_off);
		}
	}

	private void enableLightState(boolean enable) {
		JL_SmallWindowManager.setLightEnabled(enable);
		if (getActivity() instanceof MainActivity) {
			ImageView ivTopRight = getActivity().findViewById(R.id.iv_top_right);
			if (ivTopRight != null) {
				ivTopRight.setSelected(enable);
			}
		}
	}

	// Light modes: 0 off, 1 white, 2 color, 3 color blink
	void updateViews(int lightMode) {
		// Does nothing until the spinner has been bound in onCreateView.
		if (null != mJLBluetoothRcsp && null != mColorBlinkMode) {

			// Stores the mode in the shared state, where the master switch listener reads it to
			// decide between on and off.
			mJLBluetoothRcsp.getStateInfos().lightMode = lightMode;
			setBrightEnable(lightMode);
			// The speed highlights are cleared in every mode other than blink (3).
			if (3 != lightMode) {
				mButtonQuick.setBackgroundResource(R.drawable.default_ficker);
				mButtonSlow.setBackgroundResource(R.drawable.default_ficker);
				mButtonSlower.setBackgroundResource(R.drawable.default_ficker);
				mButtonMusic.setBackgroundResource(R.drawable.default_ficker);
			}
			if (lightMode == 0) {
				setSwitchStatus(mMasterSwitch, false);
				setSwitchStatus(mWhiteLightSwitch, false);
				setSwitchStatus(mColorBlinkSwitch, false);
				mJLColorPickerView.setSelectedColor(Color.TRANSPARENT);
			} else {
				setSwitchStatus(mMasterSwitch, true);
				switch (lightMode) {
					case 1:
						setSwitchStatus(mWhiteLightSwitch, true);
						setSwitchStatus(mColorBlinkSwitch, false);
						mJLColorPickerView.setSelectedColor(Color.TRANSPARENT);
						break;
					case 2:
						setSwitchStatus(mWhiteLightSwitch, false);
						setSwitchStatus(mColorBlinkSwitch, false);
						mJLColorPickerView.setSelectedColor(mColor);
						break;
					case 3:
						setSwitchStatus(mWhiteLightSwitch, false);
						setSwitchStatus(mColorBlinkSwitch, true);
						mJLColorPickerView.setSelectedColor(Color.TRANSPARENT);
						break;
					// Any other non-zero mode shows the master switch on and the white and blink
					// switches off.
					default:
						setSwitchStatus(mWhiteLightSwitch, false);
						setSwitchStatus(mColorBlinkSwitch, false);
						setSwitchStatus(mMasterSwitch, true);
						mJLColorPickerView.setSelectedColor(Color.TRANSPARENT);
						break;
				}
			}
		}
	}

	// Bits 6-7 of lightEffects select the blink speed, bits 0-5 the pattern (1-based)
	void updateBlinkMode(int lightEffects) {
		mButtonQuick.setBackgroundResource(R.drawable.default_ficker);
		mButtonSlow.setBackgroundResource(R.drawable.default_ficker);
		mButtonSlower.setBackgroundResource(R.drawable.default_ficker);
		mButtonMusic.setBackgroundResource(R.drawable.default_ficker);
		// Bits 6-7 become a value from 0 to 3. For example, 0xC3 >> 6 is 3, which selects quick,
		// and 0x43 >> 6 is 1, which selects slower.
		switch (lightEffects >> 6 & 0xFF) {
			case 0x03:
				mButtonQuick.setBackgroundResource(R.drawable.selected);
				break;
			case 0x02:
				mButtonSlow.setBackgroundResource(R.drawable.selected);
				break;
			case 0x01:
				mButtonSlower.setBackgroundResource(R.drawable.selected);
				break;
			case 0x00:
				mButtonMusic.setBackgroundResource(R.drawable.selected);
				break;
		}
		// Pattern 0 gives -1, and values at or above the spinner count fail the bounds check, so
		// in both cases the selection stays as it is.
		int value = (lightEffects & 0x3f) - 1;
		if (value >= 0 && value < mColorBlinkMode.getCount()) {
			mColorBlinkMode.setSelection(value);
		}
	}

	private void setBrightEnable(int lightMode) {
		// The bar is enabled only when the mode is non-zero and its high byte is not 0xFF. For
		// example, mode 1 enables it, while 0 and 0xFF01 disable it.
		if ((lightMode & 0xFF00) != 0xFF00 && lightMode != 0) {
			mBrightness.setEnabled(true);
		} else {
			mBrightness.setEnabled(false);
		}
	}

	/**
	 * Turning white off does not turn the light off; it switches to color mode with mColor. The
	 * method returns the result of the send call.
	 */
	private int sendWhiteLightCommand(boolean isSwitchChecked) {
		if (isSwitchChecked) {
			return mJLBluetoothRcsp.setLightWhite(255, new JL_BluetoothRcspRespond() {
				@Override
				public void onRespond(int status, int message) {
					if (0 == status) {
						updateViews(1);
					}
				}
			});
		} else {
			return sendColorLightCommand(mColor);
		}
	}

	private int sendColorBlinkCommand(boolean isSwitchChecked) {
		if (isSwitchChecked)
			return mJLBluetoothRcsp.setLightColorBlink(mColorBlinkMode.getSelectedItemPosition() + 1 | mBlinkMode, new JL_BluetoothRcspRespond() {
				@Override
				public void onRespond(int status, int message) {
					if (0 == status) {
						updateViews(3);
						// This call receives only the speed bits, so its pattern part is 0 and the
						// spinner selection is left alone. The full byte is then stored so the
						// check in onItemSelected compares against the new pattern.
						updateBlinkMode(mBlinkMode);
						mJLBluetoothRcsp.getStateInfos().lightEffects = (mColorBlinkMode.getSelectedItemPosition() + 1 | mBlinkMode);
					}
				}
			});
		else
			return sendColorLightCommand(mColor);
	}

	private int sendColorLightCommand(int color) {
		// Only the red, green and blue channels are sent; the alpha of the picked color is
		// dropped.
		return sendColorLightCommand(Color.red(color), Color.green(color), Color.blue(color));
	}

	private int sendColorLightCommand(int red, int green, int blue) {
		mJLBluetoothRcsp.cleanCommandCache();
		return mJLBluetoothRcsp.setLightColor(red, green, blue, new JL_BluetoothRcspRespond() {
					@Override
					public void onRespond(int status, int message) {
						if (0 == status) {
							updateViews(2);
						}
					}
				}
		);
	}

	/**
	 * Shared by the four speed buttons. It chooses the speed bits by view id, highlights the
	 * pressed button and sends a blink command, which also puts the light into blink mode.
	 */
	private View.OnClickListener mBlinkModeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mButtonQuick.setBackgroundResource(R.drawable.default_ficker);
			mButtonSlow.setBackgroundResource(R.drawable.default_ficker);
			mButtonSlower.setBackgroundResource(R.drawable.default_ficker);
			mButtonMusic.setBackgroundResource(R.drawable.default_ficker);
			switch (v.getId()) {
				case R.id.quick:
					mBlinkMode = 0xC0;
					mButtonQuick.setBackgroundResource(R.drawable.selected);
					break;
				case R.id.slow:
					mBlinkMode = 0x80;
					mButtonSlow.setBackgroundResource(R.drawable.selected);
					break;
				case R.id.slower:
					mBlinkMode = 0x40;
					mButtonSlower.setBackgroundResource(R.drawable.selected);
					break;
				case R.id.music:
					mBlinkMode = 0x00;
					mButtonMusic.setBackgroundResource(R.drawable.selected);
					break;
			}
			sendColorBlinkCommand(true);
		}
	};
	private View.OnClickListener mMasterSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When the stored mode is 0, the light turns on in white mode; in any other mode it
			// turns off, and the views show mode 0 only after a successful response.
			if (mJLBluetoothRcsp.getStateInfos().lightMode == 0) {
				sendWhiteLightCommand(true);
			} else {
				mJLBluetoothRcsp.lightOff(new JL_BluetoothRcspRespond() {

					@Override
					public void onRespond(int status, int message) {
						if (0 == status) {
							updateViews(0);
						}

					}
				});
			}
		}
	};
	private View.OnClickListener mWhiteLightSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// If the light is already white, this sends false, which falls back to color mode;
			// otherwise it requests white.
			sendWhiteLightCommand(1 != mJLBluetoothRcsp.getCurrentLightMode());
		}
	};
	private View.OnClickListener mColorBlinkSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Like the white switch: when the light is already in blink mode this falls back to
			// color mode, and otherwise it requests blinking.
			sendColorBlinkCommand(3 != mJLBluetoothRcsp.getCurrentLightMode());
		}
	};


	JL_BluetoothRcspCallback jlBluetoothRcspCallback = new JL_BluetoothRcspCallback() {
		@Override
		public void onDeviceLightModeCallback(int status) {
			Log.e(TAG, "onDeviceLightModeCallback-------->" + status);
			// The reported status is used as the light mode number (0 to 3) shown by the views.
			updateViews(status);
		}


		@Override
		public void onDeviceLightModeBrightCallback(int status) {
			// The reported value is applied as progress. Because setProgress does not trigger
			// onStopTrackingTouch, nothing is sent back to the device.
			mBrightness.setProgress(status);
		}

		@Override
		public void onDeviceLightModeEffectsCallback(int status) {
			// Keeps the reported speed bits, as onCreateView does, for the next pattern change.
			mBlinkMode = status & 0xc0;
			updateBlinkMode(status);
		}


		@Override
		public void onDeviceLightColorRedCallback(int status) {
			// The two components not in this report keep their last values, so the picker can
			// briefly show a mix of old and new channels until all three have arrived.
			mRed = status;
			mColor = Color.rgb(mRed, mGreen, mBlue);
			mJLColorPickerView.setSelectedColor(mColor);
		}

		@Override
		public void onDeviceLightColorGreenCallback(int status) {
			mGreen = status;
			mColor = Color.rgb(mRed, mGreen, mBlue);
			mJLColorPickerView.setSelectedColor(mColor);
		}

		@Override
		public void onDeviceLightColorBlueCallback(int status) {
			mBlue = status;
			mColor = Color.rgb(mRed, mGreen, mBlue);
			mJLColorPickerView.setSelectedColor(mColor);
		}

	};
}
