/*
 * Drives the BLE link under Robolectric against a FakeBand attached to the application. A scan
 * started through MyApplication links the band, and WriteToDevice commands are answered with
 * broadcasts whose string extra is keyed by the action itself. Switching the band off and on
 * exercises the drop and the relink. Link state lives in static GlobalData flags and in
 * preferences, so each test clears the flags, attaches the band and sets up BluetoothLeService
 * before scanning, and the @After method destroys the service. Time passes only when the main
 * looper is idled for a given span, which is what lets the scan and the band's delayed results
 * run.
 */
package com.braveto.helolx.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.ToIntFunction;

import replacement.device.FakeBand;

/** The app finds the band (the stand-in), links it, and a heart rate measurement comes back. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

	/** Ends the link the test made, so later tests in this JVM start without a band. */
	@After
	public void unlink() {
		// The service is reached through its static instance; a test that set none up leaves
		// nothing to destroy.
		if (BluetoothLeService.getInstance() != null) {
			BluetoothLeService.getInstance().onDestroy();
		}
	}

	@Test
	public void findsTheBandAndMeasuresHeartRate() {
		Application app = RuntimeEnvironment.getApplication();
		// These flags are static, so they are cleared before the scan and no value left by an
		// earlier test carries into it.
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.status_Scanning = false;
		// Readings are keyed by measure name and given as strings; the firmware string comes back
		// as the int 5020 in GlobalData and unchanged in preferences.
		FakeBand band = FakeBand.attach(app);
		band.readings.put("hr", "68");
		band.readings.put("firmware", "5020");
		Robolectric.setupService(BluetoothLeService.class);

		MyApplication.scanLeDevice(app, true);
		// Three seconds of looper time let the scan find the band and the link complete.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		assertTrue(GlobalData.status_Connected);
		assertEquals(FakeBand.DEFAULT_MAC, PrefUtils.getString(app, "Target", ""));
		assertEquals(FakeBand.DEFAULT_NAME, GlobalData.GET_BLE_NAME);
		assertEquals(5020, GlobalData.VERSION_FIRM);
		assertEquals("5020", PrefUtils.getString(app, "version_firmware", ""));

		final List<String> hr = new ArrayList<String>();
		// Registered after linking, so only broadcasts caused by the measurement are collected;
		// the size check below shows that exactly one arrived.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				hr.add(intent.getStringExtra(BluetoothLeService.ACTION_MAIN_DATA_HR));
			}
		}, new IntentFilter(BluetoothLeService.ACTION_MAIN_DATA_HR), Context.RECEIVER_NOT_EXPORTED);

		// 1 means the command was written; the link-loss test shows -1 once the band is gone.
		assertEquals(1, WriteToDevice.measureHr(app));
		// The wait runs a second past the band's result delay so the answer is delivered.
		ShadowLooper.idleMainLooper(band.resultDelayMs + 1000, TimeUnit.MILLISECONDS);

		assertEquals(1, hr.size());
		assertEquals("68", hr.get(0));
	}

	/**
	 * Each measurement command the screens write comes back as the broadcast their parsers read,
	 * carrying the band's reading (hex fields as the screens cut them: BP "sys dia", samples as
	 * four little-endian bytes each, a steps record with type 01 at byte 5 and the count at 10-13).
	 */
	@Test
	public void eachCommandComesBackAsTheBroadcastTheScreensRead() {
		Application app = RuntimeEnvironment.getApplication();
		FakeBand band = linkBand(app);
		band.resultDelayMs = 1000;
		band.readings.put("hr", "61");
		band.readings.put("bp", "131/87");
		band.readings.put("br", "19");
		band.readings.put("ecg", "01");
		band.readings.put("ecg_samples", "100,-2,300,4,5");
		band.readings.put("pw_samples", "1000,1001,1002,1003,1004");
		band.readings.put("mood", "2");
		band.readings.put("fatigue", "1");
		band.readings.put("steps", "4321");
		// Each row is a command followed by action and regular-expression pairs, and every listed
		// action must arrive with an extra matching its pattern. The hex follows the readings:
		// 131/87 is 83 57; sample 100 is 64 00 00 00 and -2 is FE FF FF FF; 1000 is E8 03 00 00;
		// 4321 steps is 0x10E1, written E1 10 00 00. Each .. accepts any byte.
		Object[][] table = {
				{ (ToIntFunction<Context>) WriteToDevice::measureHr, BluetoothLeService.ACTION_MAIN_DATA_HR, "61" },
				{ (ToIntFunction<Context>) WriteToDevice::measureBp, BluetoothLeService.ACTION_MAIN_DATA_BP, "83 57" },
				{ (ToIntFunction<Context>) WriteToDevice::measureBr, BluetoothLeService.ACTION_MAIN_DATA_BREATH, "19" },
				{ (ToIntFunction<Context>) WriteToDevice::measureECG, BluetoothLeService.ACTION_MAIN_DATA_ECG, "01",
						BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA,
						"64 00 00 00 FE FF FF FF 2C 01 00 00 04 00 00 00 05 00 00 00" },
				{ (ToIntFunction<Context>) WriteToDevice::measureMF, BluetoothLeService.ACTION_MAIN_DATA_MOOD, "02",
						BluetoothLeService.ACTION_MAIN_DATA_FATIGUE, "01" },
				{ (ToIntFunction<Context>) WriteToDevice::measurePW, BluetoothLeService.ACTION_MAIN_DATA_PW,
						"E8 03 00 00 E9 03 00 00 EA 03 00 00 EB 03 00 00 EC 03 00 00",
						BluetoothLeService.ACTION_MAIN_DATA_HR, "61", BluetoothLeService.ACTION_MAIN_DATA_BP, "83 57" },
				{ (ToIntFunction<Context>) WriteToDevice::getSteps, BluetoothLeService.ACTION_GATT_LOAD_DATA,
						"12 34 3E .. .. 01 .. .. .. .. E1 10 00 00 .. 43 21" } };
		String[] actions = { BluetoothLeService.ACTION_MAIN_DATA_HR, BluetoothLeService.ACTION_MAIN_DATA_BP,
				BluetoothLeService.ACTION_MAIN_DATA_BREATH, BluetoothLeService.ACTION_MAIN_DATA_ECG,
				BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA, BluetoothLeService.ACTION_MAIN_DATA_MOOD,
				BluetoothLeService.ACTION_MAIN_DATA_FATIGUE, BluetoothLeService.ACTION_MAIN_DATA_PW,
				BluetoothLeService.ACTION_GATT_LOAD_DATA };
		Map<String, String> last = listen(app, actions);

		for (Object[] row : table) {
			// Cleared for each command so a broadcast from an earlier row cannot satisfy this
			// row's checks; the pressure-wave row, for example, also expects heart-rate and
			// pressure broadcasts.
			last.clear();
			@SuppressWarnings("unchecked")
			ToIntFunction<Context> command = (ToIntFunction<Context>) row[0];
			assertEquals(1, command.applyAsInt(app));
			ShadowLooper.idleMainLooper(band.resultDelayMs + 500, TimeUnit.MILLISECONDS);
			// Odd indexes hold actions and the next index holds the pattern; String.matches
			// requires the whole extra to match.
			for (int i = 1; i < row.length; i += 2) {
				String extra = last.get(row[i]);
				assertTrue(row[i] + " carried " + extra, extra != null && extra.matches((String) row[i + 1]));
			}
		}
	}

	/** The band switched off: the link-status broadcasts go out, the app searches and links again. */
	@Test
	public void linkLossIsBroadcastAndTheBandIsLinkedAgain() {
		Application app = RuntimeEnvironment.getApplication();
		FakeBand band = linkBand(app);
		// Registered after linking, so the success broadcast of the first link is not recorded.
		Map<String, String> last = listen(app, BluetoothLeService.ACTION_GATT_CLOSED,
				BluetoothLeService.ACTION_GATT_SEARCH, BluetoothLeService.ACTION_GATT_CONNING,
				BluetoothLeService.ACTION_GATTS_CONN_SUCCES);

		band.powerOff();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(GlobalData.status_Connected);
		assertTrue(last.containsKey(BluetoothLeService.ACTION_GATT_CLOSED));
		assertTrue(last.containsKey(BluetoothLeService.ACTION_GATT_SEARCH));
		// Since last is never cleared, this check proves that the success seen later comes from
		// the relink.
		assertFalse(last.containsKey(BluetoothLeService.ACTION_GATTS_CONN_SUCCES));
		// With the link down, the command is refused with -1.
		assertEquals(-1, WriteToDevice.measureHr(app));

		band.powerOn();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(GlobalData.status_Connected);
		assertTrue(last.containsKey(BluetoothLeService.ACTION_GATT_CONNING));
		assertTrue(last.containsKey(BluetoothLeService.ACTION_GATTS_CONN_SUCCES));
		assertEquals(1, WriteToDevice.measureHr(app));
	}

	/** The band attached and linked as in the first test. */
	private static FakeBand linkBand(Application app) {
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.status_Scanning = false;
		FakeBand band = FakeBand.attach(app);
		Robolectric.setupService(BluetoothLeService.class);
		MyApplication.scanLeDevice(app, true);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(GlobalData.status_Connected);
		return band;
	}

	/** The last extra (keyed by the action) of each action received, null-valued when it had none. */
	private static Map<String, String> listen(Application app, String... actions) {
		// Each action maps to its last extra, and a repeat overwrites it. An action never received
		// stays absent, which the containsKey checks rely on.
		final Map<String, String> last = new HashMap<String, String>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The extra is read under the action's own name, the key the service's broadcasts
				// use.
				last.put(intent.getAction(), intent.getStringExtra(intent.getAction()));
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		return last;
	}
}
