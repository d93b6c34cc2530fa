package com.braveto.helolx.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.ble.BluetoothLeService;
import com.braveto.w22.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import replacement.device.FakeBand;

/** The app finds the band (the stand-in), links it, and a heart rate measurement comes back. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

	@Test
	public void findsTheBandAndMeasuresHeartRate() {
		Application app = RuntimeEnvironment.getApplication();
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.status_Scanning = false;
		FakeBand band = FakeBand.attach(app);
		band.readings.put("hr", "68");
		band.readings.put("firmware", "5020");
		Robolectric.setupService(BluetoothLeService.class);

		MyApplication.scanLeDevice(app, true);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		assertTrue(GlobalData.status_Connected);
		assertEquals(FakeBand.DEFAULT_MAC, PrefUtils.getString(app, "Target", ""));
		assertEquals(FakeBand.DEFAULT_NAME, GlobalData.GET_BLE_NAME);
		assertEquals(5020, GlobalData.VERSION_FIRM);
		assertEquals("5020", PrefUtils.getString(app, "version_firmware", ""));

		final List<String> hr = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				hr.add(intent.getStringExtra(BluetoothLeService.ACTION_MAIN_DATA_HR));
			}
		}, new IntentFilter(BluetoothLeService.ACTION_MAIN_DATA_HR), Context.RECEIVER_NOT_EXPORTED);

		assertEquals(1, WriteToDevice.measureHr(app));
		ShadowLooper.idleMainLooper(band.resultDelayMs + 1000, TimeUnit.MILLISECONDS);

		assertEquals(1, hr.size());
		assertEquals("68", hr.get(0));
	}
}
