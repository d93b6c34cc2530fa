package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;

/**
 * 设置-LED: turns the band's light on or off. The choice is written to the band over Bluetooth
 * and, once written, kept in LED_MODE so the page shows it next time. Like the other device rows
 * of the settings it needs a connected band.
 */
public class LedSettingFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = LedSettingFragment.class.getSimpleName();
	private static final int LED_OFF = 0;
	private static final int LED_ON = 1;

	private RadioButton rbOn;
	private RadioButton rbOff;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_led_setting, container, false);
		rbOn = (RadioButton) view.findViewById(R.id.led_setting_on_rb);
		rbOff = (RadioButton) view.findViewById(R.id.led_setting_off_rb);
		showMode(PrefUtils.getInt(getActivity(), "LED_MODE", LED_ON));
		rbOn.setOnClickListener(this);
		rbOff.setOnClickListener(this);

		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void showMode(int mode) {
		rbOn.setChecked(mode == LED_ON);
		rbOff.setChecked(mode != LED_ON);
	}

	@Override
	public void onClick(View v) {
		int mode = v.getId() == R.id.led_setting_on_rb ? LED_ON : LED_OFF;
		if (!GlobalData.status_Connected) {
			// Nothing is written, so the page goes back to the mode the band has.
			showMode(PrefUtils.getInt(getActivity(), "LED_MODE", LED_ON));
			UIToastUtil.setToast(getActivity(),
					getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			return;
		}
		int result = WriteToDevice.setLed(getActivity(), mode);
		Log.d(TAG, "setLed(" + mode + ") = " + result);
		if (result == 1) {
			PrefUtils.setInt(getActivity(), "LED_MODE", mode);
			UIToastUtil.setToast(getActivity(), getResources().getString(R.string.led_setting_saved));
		} else {
			showMode(PrefUtils.getInt(getActivity(), "LED_MODE", LED_ON));
			UIToastUtil.setToast(getActivity(), getResources().getString(R.string.led_setting_failed));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);
	}
}
