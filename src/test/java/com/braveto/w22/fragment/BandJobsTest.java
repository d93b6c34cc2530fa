/*
 * Drives the app's band measurements end to end under Robolectric, with a FakeBand attached as the
 * linked device and uploads read back from a server directory. Each test runs open() first, which
 * signs a user in, links the band and waits for the home screen. It then clicks through a
 * left-menu row or a measure-list entry, advances the main looper by the measurement's length, and
 * checks three things: the screen, the rating dialog's upload found in measurements.jsonl, and the
 * rows DBManager keeps for that user. The static GlobalData connection flags and the PrefUtils
 * keys are shared state, so open() resets the flags before every link.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.AppRun;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.MainButtomHr;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.ble.BluetoothLeService;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.calvotro.w22.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import replacement.device.FakeBand;

/**
 * The band's jobs from the left menu and the measure tab, with the band stand-in measuring and the
 * replacement server storing the uploads: each measurement shows the band's result, stores it in
 * the app's database and uploads it; the step test, a run, the measuring plan, and the home
 * screen's 40-second heart-rate check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BandJobsTest {

	/**
	 * The Robolectric application, used for string resources, preferences, the package manager and
	 * the database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open(); tests change its readings map and timing fields before clicking so the next
	 * measurement reports those values.
	 */
	private FakeBand band;
	/**
	 * Kept so close() can take the main screen through pause, stop and destroy after each test.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * The signed-in user's id from AppRun.signIn; onServer() and stored() filter by it.
	 */
	private String uid;

	@Test
	public void heartRateIsShownStoredAndUploaded() throws Exception {
		open("312001");
		// The "hr" reading is what the band reports, so the circle, the upload and the database
		// row must all show 68.
		band.readings.put("hr", "68");
		click(R.id.layout_leftmenu_hr);
		assertTrue(content() instanceof FragmentHrMeasure);
		// 41 seconds of looper time covers the measurement and its result; the same span is used
		// by the heart-rate, breath-rate, mood and blood-pressure tests.
		seconds(41);
		assertEquals("68", text(R.id.hr_measure_circle_data));
		assertEquals(app.getString(R.string.str_measurementok), text(R.id.hr_measure_time));

		// Done opens the rating dialog; the upload happens only after rate() confirms it, and the
		// app then returns to the measure list.
		click(R.id.hr_measure_done);
		rate(4);
		JSONObject row = uploaded("Heart Rate");
		assertEquals("68", row.getString("data"));
		assertEquals("4", row.getString("rating"));
		assertEquals("68", stored("Heart Rate").get(0).measureData);
		assertTrue(content() instanceof MyMesureFragment);
	}

	@Test
	public void bloodPressureWithCalibrationAndItsReset() throws Exception {
		// Turns on the "bp_plugin" preference, without which the blood-pressure row would not
		// measure.
		open("312002", "bp_plugin");
		band.readings.put("bp", "128/84");
		click(R.id.layout_leftmenu_blood);
		seconds(41);
		assertEquals("128/84", text(R.id.bp_measure_data));

		// Calibration with reference values: written to the band, then the measurement runs again.
		click(R.id.bp_measure_calibrate);
		// The calibration dialog is looked up by the fragment tag "dialog".
		Dialog calibrate = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		((Spinner) calibrate.findViewById(R.id.spinner_measurebp_high)).setSelection(22); // 124
		((Spinner) calibrate.findViewById(R.id.spinner_measurebp_low)).setSelection(16); // 82
		// Confirming writes the reference pair to the band as "high/low" and restarts the
		// measurement, which is why a second 41 seconds follows.
		calibrate.findViewById(R.id.bt_yes).performClick();
		assertEquals("124/82", band.bpCalibration);
		seconds(41);
		assertEquals("128/84", text(R.id.bp_measure_data));

		click(R.id.bp_measure_done);
		// The stored reference keeps the two values and then the two spinner positions, joined by
		// '#': 124, 82, then positions 22 and 16.
		assertEquals("124#82#22#16", PrefUtils.getString(app, FragmentBpMeasure.BP_MEASUMENT_TO_LOCAL, ""));
		rate(3);
		JSONObject row = uploaded("Blood Pressure");
		assertEquals("128/84", row.getString("data"));
		// The upload links a pulse-wave sample file through its ppgFile key; only its opening
		// samples are compared.
		assertFileStarts("800,900,1050,1200,1300,1250,", row, "ppgFile");
		assertEquals("128/84", stored("Blood Pressure").get(0).measureData);

		// The reset in the settings clears the band's calibration and the stored reference.
		click(R.id.layout_leftmenu_setting);
		// Resetting asks for confirmation in another "dialog"-tagged fragment; idling afterwards
		// lets the band write and the preference clears finish.
		click(R.id.layout_reset_calibration);
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
				.findViewById(R.id.bt_yes).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(band.bpCalibration);
		assertEquals("", PrefUtils.getString(app, FragmentBpMeasure.BP_MEASUMENT_TO_LOCAL, ""));
		assertEquals("", PrefUtils.getString(app, FragmentBpMeasure.BP_MEASUMENT_TO_STATUS, ""));
	}

	@Test
	public void bloodPressureWithANegativeNoiseDifference() throws Exception {
		open("312015", "bp_plugin");
		// With a negative noise difference the app still shows a reading, and it is the same
		// 120/80 that a band with no "bp" reading gives in the other tests.
		band.readings.put("bp_noise", "1,-5");
		click(R.id.layout_leftmenu_blood);
		seconds(41);
		assertEquals("120/80", text(R.id.bp_measure_data));
	}

	@Test
	public void bloodPressureWithoutPulseWaveIsUploadedWithoutItsFile() throws Exception {
		open("312016", "bp_plugin");
		// Samples 100 seconds apart are far longer than the 41-second run, so no pulse-wave file
		// is made and the row must have no ppgFile key at all.
		band.sampleIntervalMs = 100000;
		click(R.id.layout_leftmenu_blood);
		seconds(41);
		click(R.id.bp_measure_done);
		rate(3);
		JSONObject row = uploaded("Blood Pressure");
		assertEquals("120/80", row.getString("data"));
		assertFalse(row.has("ppgFile"));
	}

	@Test
	public void bloodPressureFromTheMeasureListUploadsItsPulseWave() throws Exception {
		open("312014", "bp_plugin");
		click(R.id.main_content_measure);
		// The measure tab fills its list asynchronously, so the test polls until the
		// blood-pressure entry exists before clicking it.
		AppRun.until("measure list", () -> main.findViewById(R.id.new_mesure_bp) != null);
		click(R.id.new_mesure_bp);
		seconds(41);
		click(R.id.bp_measure_done);
		rate(3);
		assertFileStarts("800,900,1050,1200,1300,1250,", uploaded("Blood Pressure"), "ppgFile");
	}

	@Test
	public void breathRateIsShownStoredAndUploaded() throws Exception {
		open("312003");
		band.readings.put("br", "18");
		click(R.id.layout_leftmenu_breath);
		seconds(41);
		assertEquals("18", text(R.id.br_measure_circle_data));
		click(R.id.br_measure_done);
		rate(5);
		assertEquals("18", uploaded("Breath Rate").getString("data"));
		assertEquals("18", stored("Breath Rate").get(0).measureData);
		// After the breath-rate flow ends, the static MainActivity.isBr flag must be false again.
		assertFalse(MainActivity.isBr);
	}

	@Test
	public void repeatedBreathRateWithoutANewValueFails() throws Exception {
		open("312017");
		click(R.id.layout_leftmenu_breath);
		seconds(41);
		// "16" is the band's default breath rate, since this test sets no "br" reading.
		assertEquals("16", text(R.id.br_measure_circle_data));
		// A 200-second result delay outlasts the next 41 seconds, so the repeated measurement gets
		// no value.
		band.resultDelayMs = 200000;
		click(R.id.br_measure_repeat);
		seconds(41);
		assertEquals(app.getString(R.string.str_failed), text(R.id.br_measure_time));
		// The repeat clears the earlier 16 to "--" rather than keeping the old value on failure.
		assertEquals("--", text(R.id.br_measure_circle_data));
	}

	@Test
	public void repeatedHeartRateWithoutANewValueFails() throws Exception {
		open("312018");
		click(R.id.layout_leftmenu_hr);
		seconds(41);
		assertEquals("72", text(R.id.hr_measure_circle_data));
		band.resultDelayMs = 200000;
		click(R.id.hr_measure_repeat);
		seconds(41);
		assertEquals(app.getString(R.string.str_failed), text(R.id.hr_measure_time));
		assertEquals("--", text(R.id.hr_measure_circle_data));
	}

	@Test
	public void ecgFromTheMeasureTabDrawsJudgesStoresAndUploads() throws Exception {
		// Installs a package under the ECG plugin's name so the measure list shows the ECG entry
		// as VISIBLE.
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = GlobalData.PACKNAMEECG;
		shadowOf(app.getPackageManager()).installPackage(plugin);
		open("312004");
		band.readings.put("ecg", "01");
		click(R.id.main_content_measure);
		AppRun.until("measure list", () -> main.findViewById(R.id.new_mesure_ecg) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_mesure_ecg).getVisibility());
		click(R.id.new_mesure_ecg);
		assertTrue(content() instanceof FragmentEcgMeasure);

		// The live trace: the band's samples, filtered, drawn while the measurement runs.
		seconds(10);
		View trace = main.findViewById(R.id.ecg_measure_view1);
		// A 600 by 300 bitmap is given to the trace so it has a size to draw into under legacy
		// graphics.
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
		trace.layout(0, 0, 600, 300);
		trace.draw(canvas);
		// More than 100 recorded line draws shows the trace drew the streamed samples rather than
		// an empty grid.
		assertTrue(shadowOf(canvas).getLinePaintHistoryCount() > 100);

		seconds(31);
		// The result text comes from the str_Abnormal resource, while the upload and database row
		// use the English word.
		assertEquals(app.getString(R.string.str_Abnormal), text(R.id.ecg_measure_data));
		click(R.id.ecg_measure_done);
		rate(2);
		JSONObject row = uploaded("ECG");
		assertEquals("Abnormal", row.getString("data"));
		// The raw samples from the second packet on (the first seeds the filter).
		assertFileStarts("-20,-40,600,-120,-30,0,0,20,45,70,", row, "ecgFile");
		assertEquals("Abnormal", stored("ECG").get(0).measureData);
	}

	@Test
	public void moodAndFatigueAreShownStoredAndUploaded() throws Exception {
		open("312005");
		// Mood and fatigue are separate readings but come from one measurement, and each yields
		// its own upload and database type.
		band.readings.put("mood", "2");
		band.readings.put("fatigue", "1");
		click(R.id.layout_leftmenu_hrv);
		seconds(41);
		assertEquals(app.getString(R.string.main_Excitement), text(R.id.mf_measure_mood_title_data));
		assertEquals(app.getString(R.string.main_Tired), text(R.id.mf_measure_fatigue_title_data));
		click(R.id.mf_measure_dong);
		rate(1);
		assertEquals("Excitement", uploaded("Mood").getString("data"));
		assertEquals("Tired", uploaded("Fatigue").getString("data"));
		assertEquals("Excitement", stored("Mood").get(0).measureData);
		assertEquals("Tired", stored("Fatigue").get(0).measureData);
		assertFalse(MainActivity.isMF);
	}

	@Test
	public void allInOneMeasuresPulseWaveHeartRatePressureAndEcg() throws Exception {
		// The "hc_plugin" preference enables the all-in-one row.
		open("312006", "hc_plugin");
		band.readings.put("hr", "77");
		band.readings.put("bp", "118/76");
		click(R.id.layout_leftmenu_allin);
		assertTrue(content() instanceof FragmentAllMeasure);
		// The all-in-one takes 110 seconds of looper time: pulse wave, heart rate, blood pressure
		// and ECG in one run.
		seconds(110);
		assertEquals("77", text(R.id.tv_mainall_hr_show));
		assertEquals("118/76", text(R.id.tv_mainall_bp_show));
		// The ECG shows "Normal" here without any "ecg" reading, unlike the "01" reading that
		// gives Abnormal in the ECG test.
		assertEquals("Normal", text(R.id.tv_mainall_ecg_show));
		assertEquals(app.getString(R.string.str_measurementok), text(R.id.tv_ok));

		// One done and one rating upload three rows: heart rate, blood pressure with its ppgFile,
		// and ECG with its ecgFile.
		click(R.id.iv_measureall_done);
		rate(5);
		assertEquals("77", uploaded("Heart Rate").getString("data"));
		JSONObject bp = uploaded("Blood Pressure");
		assertEquals("118/76", bp.getString("data"));
		assertFileStarts("800,900,1050,1200,1300,1250,", bp, "ppgFile");
		JSONObject ecg = uploaded("ECG");
		assertEquals("Normal", ecg.getString("data"));
		assertFileStarts("-20,-40,600,-120,-30,", ecg, "ecgFile");
		assertEquals("77", stored("Heart Rate").get(0).measureData);
		assertEquals("118/76", stored("Blood Pressure").get(0).measureData);
		assertEquals("Normal", stored("ECG").get(0).measureData);
	}

	@Test
	public void aBandThatSendsNoResultEndsInTheFailureMessage() throws Exception {
		open("312007", "hc_plugin");
		// The delay keeps every result from arriving, both for the heart-rate run and for the
		// all-in-one that follows.
		band.resultDelayMs = 200000;
		click(R.id.layout_leftmenu_hr);
		seconds(41);
		assertEquals(app.getString(R.string.str_failed), text(R.id.hr_measure_time));
		assertEquals("--", text(R.id.hr_measure_circle_data));
		// The shared failure panel rl_measure_fail_all_use is shown on a failed measurement.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_measure_fail_all_use).getVisibility());
		// Done without a result goes back to the measure list and uploads nothing.
		click(R.id.hr_measure_done);
		assertTrue(content() instanceof MyMesureFragment);

		// The all-in-one needs all three results.
		click(R.id.layout_leftmenu_allin);
		seconds(110);
		assertEquals(app.getString(R.string.str_failed), text(R.id.tv_ok));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_measure_fail_all_use).getVisibility());
		// Neither failed run stores a heart-rate row for the user.
		assertTrue(stored("Heart Rate").isEmpty());
	}

	@Test
	public void withoutABandEveryMeasurementRefuses() throws Exception {
		PrefUtils2Plugin.setBoolean(app, "bp_plugin", true);
		PrefUtils2Plugin.setBoolean(app, "ecg_plugin", true);
		PrefUtils2Plugin.setBoolean(app, "hc_plugin", true);
		GlobalData.status_Connected = false;
		uid = AppRun.signIn(app, "312008");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		homeLoaded();
		String connectFirst = app.getString(R.string.str_notify_bleconnect);
		// Every left-menu measurement row refuses with the "connect the band" toast and leaves the
		// home content in place.
		for (int row : new int[] { R.id.layout_leftmenu_hr, R.id.layout_leftmenu_breath, R.id.layout_leftmenu_hrv,
				R.id.layout_leftmenu_blood, R.id.layout_leftmenu_ecg, R.id.layout_leftmenu_allin,
				R.id.layout_leftmenu_step_test, R.id.layout_leftmenu_play }) {
			ShadowToast.reset();
			click(row);
			assertEquals(connectFirst, toast());
			assertTrue(content() instanceof NewMainContentFramgment);
		}
		click(R.id.main_content_measure);
		AppRun.until("measure list", () -> main.findViewById(R.id.new_mesure_hr) != null);
		// Measure-list entries refuse with a different message, ble_connect_status_ble_nolinkble,
		// and leave the measure list shown.
		for (int entry : new int[] { R.id.new_mesure_hr, R.id.new_mesure_br, R.id.new_mesure_mood,
				R.id.new_mesure_bp, R.id.new_mesure_ecg, R.id.new_mesure_hc }) {
			ShadowToast.reset();
			click(entry);
			assertEquals(app.getString(R.string.ble_connect_status_ble_nolinkble), toast());
			assertTrue(content() instanceof MyMesureFragment);
		}
	}

	@Test
	public void stepTestShowsTheBandsStepsInTheStepDetail() throws Exception {
		open("312009");
		band.readings.put("steps", "8421");
		click(R.id.layout_leftmenu_step_test);
		assertTrue(content() instanceof DetailStepFragment);
		// The step detail fills asynchronously, so the test polls for the band's total.
		AppRun.until("steps shown", () -> "8421".equals(text(R.id.tv_detail_stepstotal)));
		assertEquals("8421", stored("Steps").get(0).measureData);
	}

	@Test
	public void runShowsLiveHeartRateAndSessionStepsAndSavesTheSession() throws Exception {
		open("312010");
		band.readings.put("hr", "95");
		band.readings.put("steps", "10000");
		click(R.id.layout_leftmenu_play);
		assertTrue(content() instanceof RunFragment);
		click(R.id.start);
		// Start puts the band into run mode and stop takes it out; the test checks runMode on both
		// sides.
		assertTrue(band.runMode);
		seconds(2);
		// The live heart rate is shown in the tv_detail_steps_kll_day1 view during a run.
		assertEquals("95", text(R.id.tv_detail_steps_kll_day1));
		band.readings.put("steps", "10150");
		seconds(2);
		// Session steps are the band's count minus its count at start: 10150 − 10000 = 150.
		assertEquals("150", text(R.id.tv_detail_stepstotal));

		click(R.id.stop);
		assertFalse(band.runMode);
		// Stop opens a dialog, and saving it uploads the session's 150 steps.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_save).performClick();
		assertEquals("150", uploaded("Steps").getString("data"));
		// The app's database keeps the running total: the band's 10000 of the day plus the session.
		AppRun.until("session stored", () -> {
			for (Person p : stored("Steps")) {
				if ("10150".equals(p.measureData)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void runNeedsTheBandFirmwareTheCodeChecks() throws Exception {
		// Firmware "5016" instead of the default "5017" makes the run row refuse with the connect
		// toast and stay on the home screen.
		open("312011", null, "5016");
		click(R.id.layout_leftmenu_play);
		assertEquals(app.getString(R.string.str_notify_bleconnect), toast());
		assertTrue(content() instanceof NewMainContentFramgment);
	}

	@Test
	public void planIntervalIsWrittenToTheBandAndSaved() throws Exception {
		open("312012");
		click(R.id.layout_leftmenu_plan);
		assertTrue(content() instanceof MyPlanFragment);
		// The plan interval starts at 120 for a new user.
		assertEquals("120", text(R.id.tv_itemMyPlan_Times));
		click(R.id.tv_itemMyPlan_Timess);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View picker = popup.getContentView().findViewById(R.id.weight_pv);
		// Lays the picker out at 300 by 500 so drag() touches at x 150, y 100 land inside it.
		picker.layout(0, 0, 300, 500);
		drag(picker, 4 * 100); // four items of 100 px down: 120 -> 60
		popup.getContentView().findViewById(R.id.btn_selectweight_success).performClick();
		ShadowLooper.idleMainLooper();

		// The chosen interval goes both to the band (planMinutes) and to the "plantimedata"
		// preferences under "timeplan".
		assertEquals(60, band.planMinutes);
		assertEquals(60, app.getSharedPreferences("plantimedata", Context.MODE_PRIVATE).getInt("timeplan", 0));
		assertEquals("60", text(R.id.tv_itemMyPlan_Times));
		assertEquals(app.getString(R.string.str_MyPlanFragment_ok), toast());
	}

	@Test
	public void homeHeartRateButtonRunsTheFortySecondCheck() throws Exception {
		open("312013");
		band.readings.put("hr", "66");
		// A one-second result delay makes the result arrive while the check's countdown is still
		// running.
		band.resultDelayMs = 1000;
		click(R.id.iv_mainactbottom_hrv);
		// The home button starts MainButtomHr through an intent; the test then builds that
		// activity itself from the recorded intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainButtomHr.class.getName(), next.getComponent().getClassName());
		// Its heart pulses without end: frames come only as the looper's clock moves on.
		ShadowChoreographer.setPaused(true);
		// Built only after the Choreographer is paused, so its animation can't spin the looper
		// forever.
		final MainButtomHr check = Robolectric.buildActivity(MainButtomHr.class, next).setup().get();
		seconds(2);
		// Its countdown runs on a wall-clock timer.
		final TextView time = (TextView) check.findViewById(R.id.tv_hrtime);
		// Each poll advances one 16 ms frame before checking the text; the pattern accepts 00'
		// through 27', so it passes once the countdown reaches 27 or lower.
		AppRun.until("countdown at 27", () -> frame() && time.getText().toString().matches("(2[0-7]|1\\d|0\\d)'"));
		AppRun.until("countdown at 14", () -> frame() && time.getText().toString().matches("(1[0-4]|0\\d)'"));
		// The check finishes itself when done, and it uploads and stores the band's 66.
		AppRun.until("check done", () -> frame() && check.isFinishing());
		assertEquals("66", uploaded("Heart Rate").getString("data"));
		assertEquals("66", stored("Heart Rate").get(0).measureData);
	}

	// ------------------------------------------------------------------ shared steps

	private void open(String userIdHelo, String... plugins) throws Exception {
		// Uses only the first plugin name, or none, and links a band with firmware "5017".
		open(userIdHelo, plugins.length > 0 ? plugins[0] : null, "5017");
	}

	/** Signs the user in, links a band of the firmware and opens the home screen once it has loaded. */
	private void open(String userIdHelo, String plugin, String firmware) throws Exception {
		// A null plugin leaves the plugin preferences as they are.
		if (plugin != null) {
			PrefUtils2Plugin.setBoolean(app, plugin, true);
		}
		// Marks external storage as mounted, which these tests need before anything is written
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The connection flags are static and survive from earlier tests, so they are cleared
		// before a new scan.
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.status_Scanning = false;
		uid = AppRun.signIn(app, userIdHelo);
		band = FakeBand.attach(app);
		band.readings.put("firmware", firmware);
		Robolectric.setupService(BluetoothLeService.class);
		MyApplication.scanLeDevice(app, true);
		// The link takes the band's own time; the band's clock runs with the looper, the phone's
		// with the wall clock, so the looper is moved on no further than the link needs.
		for (int i = 0; i < 50 && !(GlobalData.status_Connected
				&& firmware.equals(PrefUtils.getString(app, "version_firmware", ""))); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Fails here if the link did not finish, before any screen is opened.
		assertEquals(firmware, PrefUtils.getString(app, "version_firmware", ""));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		homeLoaded();
	}

	/** Waits for the home screen, its menu, and its two loads (readings, followed friends). */
	private void homeLoaded() throws Exception {
		// Besides the home fragment and its menu, waits until GET_MAIN_DATA_KEY is 1 and the
		// add-friend button is enabled, which signals that the two loads have returned.
		AppRun.until("home loaded", () -> content() instanceof NewMainContentFramgment
				&& main.findViewById(R.id.layout_leftmenu_hr) != null && PrefUtils.getInt(app, "GET_MAIN_DATA_KEY", 0) == 1
				&& main.findViewById(R.id.main_activity_title_add_friend).isEnabled());
	}

	/** The main screen goes as the app leaves it: the tab fragments it keeps are free again. */
	@After
	public void close() {
		// Null when a test failed before building the main screen.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private Fragment content() {
		// The fragment shown in the main content frame, used to check which screen a click led to.
		return main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Runs what the click posted to the main looper so the next assertion sees its effect.
		ShadowLooper.idleMainLooper();
	}

	private void seconds(int n) {
		// Moves the main looper's clock forward by n seconds and runs everything due in that time.
		ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
	}

	/** One frame's time on the main looper. */
	private static boolean frame() {
		// Returns true so it can be chained with && in a polling condition, making each poll
		// advance one frame.
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		return true;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The app's toasts carry their text in a custom view under text_view, so the plain toast
		// text is not used.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_view)).getText().toString();
	}

	/** Gives the stars and confirms the rating dialog that ends a measurement. */
	private void rate(int stars) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] starIds = { R.id.iv_rate_star1, R.id.iv_rate_star2, R.id.iv_rate_star3, R.id.iv_rate_star4, R.id.iv_rate_star5 };
		// Stars count from 1, so stars − 1 is the index into starIds; stars outside 1 to 5 throws
		// ArrayIndexOutOfBoundsException.
		dialog.findViewById(starIds[stars - 1]).performClick();
		dialog.findViewById(R.id.tv_rate_star_confirm).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger dragging the view down by dy pixels, then holding still and lifting. */
	private static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each a tenth of dy; with dy 400 the finger goes from y 100 to
			// y 500 in 40 px steps.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 150, 100 + dy * i / 10, 0));
		}
		// The final move comes almost a second after the last one, so the release carries no speed
		// and the picker does not fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 150, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 150, 100 + dy, 0));
		// Two seconds let the picker settle on an item before the selection is confirmed.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** The user's measurements of the type that the app uploaded (add.do), oldest first. */
	private List<JSONObject> onServer(String type) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		File file = new File(AppRun.server(), "measurements.jsonl");
		// No file yet means no uploads, and the result is an empty list.
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath())) {
				// Blank lines are skipped so a trailing newline does not break the JSON parsing.
				if (!line.trim().isEmpty()) {
					JSONObject row = new JSONObject(line);
					// Keeps only rows written by the add.do upload for this user and type, in file
					// order.
					if (uid.equals(row.optString("userId")) && type.equals(row.optString("type"))
							&& "add.do".equals(row.optString("source"))) {
						rows.add(row);
					}
				}
			}
		}
		return rows;
	}

	/** Waits for the upload of the type (and the file it links, if any) and returns it. */
	private JSONObject uploaded(final String type) throws Exception {
		// Polls until at least one matching row exists, then reads the file again and returns the
		// first, oldest row.
		AppRun.until(type + " upload", () -> !onServer(type).isEmpty());
		return onServer(type).get(0);
	}

	/** Asserts that the sample file the server keeps for the row starts with the samples. */
	private static void assertFileStarts(String samples, JSONObject row, String key) throws Exception {
		// The row's key names a file relative to the server directory, read as UTF-8 text.
		String file = new String(Files.readAllBytes(new File(AppRun.server(), row.getString(key)).toPath()), "UTF-8");
		// The failure message includes the whole file so a mismatch shows what was stored.
		assertTrue(key + ": " + file, file.startsWith(samples));
	}

	/** The app's own database rows of the type for the user. */
	private List<Person> stored(String type) {
		// Reads through a new DBManager on each call, so it sees what the app has written so far.
		return new DBManager(app).queryFromType(uid, type);
	}
}
