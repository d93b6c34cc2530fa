/*
 * Drives MainActivity under Robolectric to check where each left-menu row leads and that back
 * returns to the home content fragment, and checks that the run screen counts steps per run. Both
 * tests sign in, attach FakeBand, start BluetoothLeService and scan until GlobalData reports a
 * connection, then build the activity and wait for NewMainContentFramgment. The GlobalData fields
 * are static, so whatever a test sets stays for the next test in the same JVM; the @After method
 * undoes the plug-in flags and tears down the activity and the service. The content, menu and
 * inside helpers find fragments by their fixed frame ids and walk view parents.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.AppRun;
import com.braveto.w22.ble.BluetoothLeService;
import com.braveto.w22.fragment.ChangeUserInfoFragment;
import com.braveto.w22.fragment.FragmentAllMeasure;
import com.braveto.w22.fragment.FragmentBpMeasure;
import com.braveto.w22.fragment.FragmentBrMeasure;
import com.braveto.w22.fragment.FragmentEcgMeasure;
import com.braveto.w22.fragment.FragmentHrMeasure;
import com.braveto.w22.fragment.FragmentMFMeasure;
import com.braveto.w22.fragment.MyMainLeftFragment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.MyPlanFragment;
import com.braveto.w22.fragment.MySettingsFragment;
import com.braveto.w22.fragment.NotificationFragment;
import com.braveto.w22.fragment.RunFragment;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.sos.Fragment_SOS_list;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.calvotro.w22.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import replacement.device.FakeBand;

/** The left menu behind the main screen: every row opens its screen, and back returns home. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndScreensTest {

	private ActivityController<MainActivity> opened;

	/**
	 * Runs after every test, passed or failed, so the next test starts without a live activity, a
	 * running service, or the BP and ECG flags left on.
	 */
	@After
	public void closeAndPlugInsOff() {
		if (opened != null) {
			opened.pause().stop().destroy();
		}
		if (BluetoothLeService.getInstance() != null) {
			BluetoothLeService.getInstance().onDestroy();
		}
		GlobalData.ENABLE_BP = false;
		GlobalData.ENABLE_ECG = false;
	}

	@Test
	public void everyLeftMenuRowOpensItsScreenAndBackReturnsHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each test signs in under its own account id.
		AppRun.signIn(app, "209001");
		// The band linked, and the three plug-ins installed as PluGinsDiaLogFragment leaves them.
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		FakeBand.attach(app);
		Robolectric.setupService(BluetoothLeService.class);
		MyApplication.scanLeDevice(app, true);
		// Three seconds of simulated main-looper time let the callbacks the scan posts run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(GlobalData.status_Connected);
		GlobalData.ENABLE_BP = true;
		GlobalData.ENABLE_ECG = true;
		PrefUtils2Plugin.setBoolean(app, "bp_plugin", true);
		PrefUtils2Plugin.setBoolean(app, "ecg_plugin", true);
		PrefUtils2Plugin.setBoolean(app, "hc_plugin", true);

		opened = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = opened.get();
		// The home fragment is attached after setup returns, so the test polls for it instead of
		// reading it at once.
		AppRun.until("home content", () -> content(main) instanceof NewMainContentFramgment);
		View menuView = menu(main).getView();
		// The menu fragment's view must sit inside the sliding menu and stay hidden until the menu
		// is opened.
		assertTrue(inside(menuView, main.getSlidingMenu()));
		assertFalse(menuView.isShown());

		// row, the screen it opens (a fragment in the content frame or a started activity), and
		// for the measurements the measure list that back passes on the way home.
		Object[][] rows = {
				{ R.id.layout_leftmenu_hr, FragmentHrMeasure.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_breath, FragmentBrMeasure.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_hrv, FragmentMFMeasure.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_blood, FragmentBpMeasure.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_ecg, FragmentEcgMeasure.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_allin, FragmentAllMeasure.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_step_test, DetailStepFragment.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_play, RunFragment.class, MyMesureFragment.class },
				{ R.id.layout_leftmenu_plan, MyPlanFragment.class, null },
				{ R.id.layout_leftmenu_SoS, Fragment_SOS_list.class, null },
				{ R.id.layout_leftmenu_guardian2, FragmentGuardians.class, null },
				{ R.id.layout_leftmenu_wecare, WeCareMainFragment.class, null },
				{ R.id.layout_leftmenu_notifications, NotificationFragment.class, null },
				{ R.id.layout_leftmenu_personal_info, ChangeUserInfoFragment.class, null },
				{ R.id.layout_leftmenu_setting, MySettingsFragment.class, null },
				{ R.id.layout_leftmenu_wizard, QuickStart.class, null },
				{ R.id.layout_leftmenu_report, LeftMenuChildActivity.class, null },
				{ R.id.layout_leftmenu_help, Intent.class, null },
				{ R.id.layout_leftmenu_quit, AlertDialog.class, null } };

		// Each row starts and ends on the home screen, so a failure names the row through its
		// resource entry name.
		for (Object[] row : rows) {
			String name = app.getResources().getResourceEntryName((Integer) row[0]);
			Class<?> screen = (Class<?>) row[1];
			// The menu is opened again on every pass because a tapped row closes it, as the later
			// assertion checks; the idle lets it open before isShown is read.
			main.getSlidingMenu().showMenu();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			View item = menu(main).getView().findViewById((Integer) row[0]);
			assertTrue(name + " shown", item.isShown());
			item.performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

			// The second column picks the check: a Fragment subclass is looked for in the content
			// frame, Intent.class marks a browser view intent, AlertDialog.class marks the quit
			// confirmation, and any other class is taken as an activity to start.
			if (Fragment.class.isAssignableFrom(screen)) {
				assertTrue(name + " opened " + content(main), screen.isInstance(content(main)));
				assertFalse(name, main.getSlidingMenu().isMenuShowing());
				// Measurement rows go home in two steps: this back shows MyMesureFragment, and the
				// back after the branch reaches home.
				if (row[2] != null) {
					main.onBackPressed();
					ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
					assertTrue(name + " back to " + content(main), ((Class<?>) row[2]).isInstance(content(main)));
				}
			} else if (screen == Intent.class) {
				// getNextStartedActivity takes the intent off the queue, so a later row does not
				// see it again.
				Intent view = shadowOf(main).getNextStartedActivity();
				assertEquals(name, Intent.ACTION_VIEW, view.getAction());
				assertEquals(name, "https://tutorial.example/guide.html", view.getDataString());
			} else if (screen == AlertDialog.class) {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(name, dialog.isShowing());
				assertEquals(app.getString(R.string.quittext), shadowOf(dialog).getTitle().toString());
				// The negative button dismisses the quit prompt, so MainActivity stays open for
				// the rows after it.
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				ShadowLooper.idleMainLooper();
				assertFalse(name, dialog.isShowing());
			} else {
				Intent started = shadowOf(main).getNextStartedActivity();
				assertEquals(name, screen.getName(), started.getComponent().getClassName());
				// The started activity is built from the recorded intent so that its own setup
				// runs as part of the row.
				Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), started).setup();
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
			// Back is pressed on MainActivity whatever the row opened; home must show with the
			// menu closed and the bottom bar visible before the next row.
			main.onBackPressed();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(name + " back home, on " + content(main), content(main) instanceof NewMainContentFramgment);
			assertFalse(name, main.getSlidingMenu().isMenuShowing());
			assertEquals(name, View.VISIBLE, main.findViewById(R.id.main_bottom_layout).getVisibility());
		}
	}

	/**
	 * The shown count is the band's count minus its count when the run started: 10150 shows 150,
	 * so the first run started at 10000; the second run starts at 10150, so 10200 shows 50, not
	 * 200.
	 */
	@Test
	public void aSecondRunCountsOnlyItsOwnSteps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn(app, "209002");
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		FakeBand band = FakeBand.attach(app);
		Robolectric.setupService(BluetoothLeService.class);
		MyApplication.scanLeDevice(app, true);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		opened = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = opened.get();
		AppRun.until("home content", () -> content(main) instanceof NewMainContentFramgment);
		main.getSlidingMenu().showMenu();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		menu(main).getView().findViewById(R.id.layout_leftmenu_play).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The same TextView is read in both runs, so it has to stay attached and keep updating
		// after the save.
		TextView steps = (TextView) main.findViewById(R.id.tv_detail_stepstotal);

		main.findViewById(R.id.start).performClick();
		// The idle lets the run start before the band's count changes.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		band.readings.put("steps", "10150");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("150", steps.getText().toString());
		// Stopping opens a dialog, and its save ends the first run before the second start.
		main.findViewById(R.id.stop).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_save).performClick();

		// The next run starts from the band's count at its start.
		main.findViewById(R.id.start).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		band.readings.put("steps", "10200");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("50", steps.getText().toString());
	}

	/**
	 * Returns null while no fragment is attached to the content frame.
	 */
	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
	}

	/**
	 * The cast holds only while the menu frame holds a MyMainLeftFragment.
	 */
	private static MyMainLeftFragment menu(MainActivity main) {
		return (MyMainLeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_menu_framelayout);
	}

	/**
	 * The walk starts at the parent, so a view is never its own ancestor; it returns false once it
	 * passes the root.
	 */
	private static boolean inside(View view, View ancestor) {
		for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}
}
