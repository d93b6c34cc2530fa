/*
 * Drives MainActivity under Robolectric through the left menu's settings pages and the
 * personal-info page, then checks what each row leaves behind: preferences, the local database,
 * the server's replies and the FakeBand's received state. Each test begins with openMain, which
 * starts a new process through AppRun, signs a Helo id in and waits until the home screen has
 * loaded. openMenu, openSettings and openSetting then click down to a page, which always appears
 * in the content frame. Band tests attach a FakeBand and call link to start BluetoothLeService and
 * scan. The main looper only moves when idled, so each asynchronous step is awaited with
 * AppRun.until or idle.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.AppRun;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.ble.BluetoothLeService;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.wgn.RegisterWGN_ListFragment;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.UserInformationUtils;
import com.calvotro.w22.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import replacement.device.FakeBand;

/**
 * The settings and personal-info rows of the left menu (MyMainLeftFragment, MySettingsFragment
 * and its pages, ChangeUserInfoFragment) against the replacement server and the band stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application from RuntimeEnvironment, set before each test. Preferences, toasts and
	 * started activities are all read through it.
	 */
	private Application app;

	/**
	 * Set by openMain. The rotation tests call recreate on it and then read the new activity
	 * through controller.get(), because the MainActivity returned earlier no longer holds the
	 * page. It stays null in a test that never opens main.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void closeMain() {
		// Null when the test did not reach openMain, so there is nothing to tear down.
		if (controller != null) {
			// As a finished MainActivity goes: the tab fragments it cached are free again.
			controller.pause().stop().destroy();
		}
	}

	@Before
	public void noBand() {
		app = RuntimeEnvironment.getApplication();
		// GlobalData's fields are static and outlive each test's Android state. Every link flag,
		// the battery level, the band name and both plugin switches are therefore reset to their
		// unlinked values here. A test that needs a band sets them through link.
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.status_Scanning = false;
		GlobalData.isReconnect = false;
		GlobalData.POWER_BATTERY = 0;
		GlobalData.GET_BLE_NAME = "";
		GlobalData.ENABLE_BP = false;
		GlobalData.ENABLE_ECG = false;
	}

	// ------------------------------------------------------------------ 1. app update

	@Test
	public void appUpdateOffersTheNewerVersionElseSaysLatest() throws Exception {
		// The server serves update descriptors and files from its updates folder. app.json names
		// app.apk with versionCode 99, which the check treats as newer, as the offer below shows.
		File updates = new File(AppRun.server(), "updates");
		updates.mkdirs();
		// 3000 bytes of one repeated value; the downloaded file's length is compared with this to
		// show that the whole body arrived.
		byte[] apk = new byte[3000];
		Arrays.fill(apk, (byte) 7);
		Files.write(new File(updates, "app.apk").toPath(), apk);
		File descriptor = new File(updates, "app.json");
		Files.write(descriptor.toPath(),
				"{\"versionCode\":99,\"versionName\":\"9.9\",\"file\":\"app.apk\"}".getBytes(StandardCharsets.UTF_8));
		// The finally deletes the descriptor even when an assertion fails, so later tests do not
		// see an app update offered.
		try {
			MainActivity main = openMain("300101");
			CheckForUpdates page = openSetting(main, R.id.layout_setting_checkupdata);

			page.getView().findViewById(R.id.btn_check_appversion).performClick();
			// The check runs off the main thread. offer() turns non-null only once the question
			// dialog is showing, and it skips the progress dialog.
			AppRun.until("update offer", () -> offer() != null);
			// The new-version label is the str_updata_last text followed directly by the server's
			// versionCode, 99.
			assertEquals(app.getString(R.string.str_updata_last) + 99, text(page.getView(), R.id.tv_check_version_new_app));
			offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// peekNextStartedActivity looks without consuming, so the loop can retry until an
			// ACTION_VIEW intent appears. getNextStartedActivity then takes it.
			AppRun.until("the download opens the installer", () -> {
				Intent next = shadowOf(app).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			});
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer intent's data path names the downloaded file; a length of 3000 shows
			// the full apk was saved.
			assertEquals(apk.length, new File(install.getData().getPath()).length());

			// No newer version on the server: the code's "latest" message.
			assertTrue(descriptor.delete());
			page.getView().findViewById(R.id.btn_check_appversion).performClick();
			AppRun.until("latest message", () -> app.getString(R.string.updateappmanager_text_updata_new).equals(toast()));
			// The label is compared with a literal string, not a resource.
			assertEquals("App version", text(page.getView(), R.id.tv_check_version_app));
		} finally {
			// Deleted again in case the test failed before the in-test delete. File.delete on a
			// missing file just returns false.
			descriptor.delete();
		}
	}

	// ------------------------------------------------------------------ 2. firmware

	@Test
	public void firmwareUpgradeIsWrittenToTheBand() throws Exception {
		// Each byte is i * 7 + 1 cast to byte, so neighbouring bytes differ and a reordered or
		// truncated write fails assertArrayEquals. Index 0 gives 1, index 1 gives 8, and index 37
		// gives 260, which is 4 after the cast.
		byte[] image = new byte[500];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7 + 1);
		}
		// The offer is version 5020, while the band reports 5017 once linked, so the check has a
		// newer firmware to propose.
		File descriptor = offerFirmware(5020, image);
		try {
			MainActivity main = openMain("300201");
			// Linked before the page opens, because the firmware check refuses to run without a
			// link (see firmwareCheckNeedsTheBandAndItsCharge).
			FakeBand band = connectBand();
			CheckForUpdates page = openSetting(main, R.id.layout_setting_checkupdata);

			page.getView().findViewById(R.id.btn_check_firmware).performClick();
			AppRun.until("firmware offer", () -> offer() != null);
			// The installed label shows 5017, the version read from the band during link.
			assertEquals(app.getString(R.string.str_updata_installed) + 5017,
					text(page.getView(), R.id.tv_check_version_old_firmware));
			offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits until the band holds as many bytes as the image. The main looper's clock then
			// runs three seconds for anything the app posted with a delay, before waiting for the
			// result toast.
			AppRun.until("image written", () -> band.firmwareBytes().length == image.length);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			AppRun.until("band's result", () -> app.getString(R.string.firmware_update_done).equals(toast()));

			// Byte-for-byte equality, not just an equal length.
			assertArrayEquals(image, band.firmwareBytes());
			// The next check asks the band for its new version.
			assertEquals("", PrefUtils.getString(app, "version_firmware", ""));
		} finally {
			descriptor.delete();
		}
	}

	@Test
	public void firmwareRefusedByTheBandKeepsItsVersion() throws Exception {
		File descriptor = offerFirmware(5021, new byte[] { 5, 6, 7, 8, 9 });
		try {
			MainActivity main = openMain("300203");
			FakeBand band = connectBand();
			// Setting firmware_ok to false makes the band report a failed update, which the
			// failure toast below confirms.
			band.readings.put("firmware_ok", "false");
			CheckForUpdates page = openSetting(main, R.id.layout_setting_checkupdata);
			page.getView().findViewById(R.id.btn_check_firmware).performClick();
			AppRun.until("firmware offer", () -> offer() != null);
			offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.until("image written", () -> band.firmwareBytes().length == 5);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			AppRun.until("band's result", () -> app.getString(R.string.firmware_update_failed).equals(toast()));
			// After a refusal the stored version stays 5017. The successful upgrade, by contrast,
			// clears it.
			assertEquals("5017", PrefUtils.getString(app, "version_firmware", ""));
		} finally {
			descriptor.delete();
		}
	}

	@Test
	public void firmwareCheckNeedsTheBandAndItsCharge() throws Exception {
		MainActivity main = openMain("300202");
		CheckForUpdates page = openSetting(main, R.id.layout_setting_checkupdata);
		page.getView().findViewById(R.id.btn_check_firmware).performClick();
		// With no band attached the click toasts the no-link message at once, without any idle.
		assertEquals(app.getString(R.string.ble_connect_status_ble_nolinkble), toast());

		// The battery reading is set before linking, so the band reports a charge of 20. At that
		// level the check refuses with the no-charge message, shows no offer and writes no bytes.
		FakeBand band = FakeBand.attach(app);
		band.readings.put("battery", "20");
		link();
		page.getView().findViewById(R.id.btn_check_firmware).performClick();
		assertEquals(app.getString(R.string.ble_connect_status_ble_nocharge), toast());
		assertNull(offer());
		assertEquals(0, band.firmwareBytes().length);
	}

	// ------------------------------------------------------------------ 3. about

	@Test
	public void aboutShowsAppVersionFirmwareAndAddress() throws Exception {
		MainActivity main = openMain("300301");
		connectBand();
		AboutMeFragment page = openSetting(main, R.id.layout_setting_aboutdevice);
		// Read from the PackageManager for this package. The about page shows it as plain digits,
		// so "" + versionCode builds the same string.
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		assertEquals("" + versionCode, text(page.getView(), R.id.tvsoftversion));
		// Both the firmware 5017 and DEFAULT_MAC come from the band's link.
		assertEquals("5017", text(page.getView(), R.id.tvfirmversion));
		assertEquals(FakeBand.DEFAULT_MAC, text(page.getView(), R.id.tvMAC));
	}

	// ------------------------------------------------------------------ 4. plugins

	@Test
	public void pluginRowsShowStateAndDeleteAfterConfirm() throws Exception {
		MainActivity main = openMain("300401");
		// Both the stored ECG flag and the static switch are set, as an installed plugin would
		// leave them. BP, cleared by noBand and never stored, should show its install row instead.
		PrefUtils2Plugin.setBoolean(app, "ecg_plugin", true);
		GlobalData.ENABLE_ECG = true;
		PluginManagerFragment page = openSetting(main, R.id.layout_setting_plugin);
		View v = page.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_ecg_delete).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_ecg_install).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_bp_install).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_bp_delete).getVisibility());

		v.findViewById(R.id.plugin_dele_ecg_plugin).performClick();
		// dialog() idles first, so the DialogFragment tagged ecg is committed before it is looked
		// up.
		Dialog confirm = dialog(main, "ecg");
		assertEquals(app.getString(R.string.plugin_delete_content_ecg), text(confirm, R.id.dialog_plugin_text));
		confirm.findViewById(R.id.bt_yes).performClick();
		// Runs the work posted by the yes handler before the rows are checked again.
		idle();

		// The default is true, so this passes only if the delete stored false, not if the key was
		// merely removed.
		assertFalse(PrefUtils2Plugin.getBoolean(app, "ecg_plugin", true));
		assertFalse(GlobalData.ENABLE_ECG);
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_ecg_install).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_ecg_delete).getVisibility());
	}

	@Test
	public void pluginDeleteConfirmOutlivesARotation() throws Exception {
		// This test reads the activity through controller.get(), because recreate replaces the
		// instance.
		openMain("300402");
		PrefUtils2Plugin.setBoolean(app, "bp_plugin", true);
		GlobalData.ENABLE_BP = true;
		View v = openSetting(controller.get(), R.id.layout_setting_plugin).getView();
		v.findViewById(R.id.plugin_dele_bp_plugin).performClick();
		// Commits the confirm DialogFragment so it is part of the state saved across the recreate.
		idle();

		// recreate rebuilds the activity as on a configuration change. The fragment manager
		// restores the tagged dialog, which is then found by the tag bp in the new activity.
		controller.recreate();
		idle();
		Dialog confirm = dialog(controller.get(), "bp");
		assertEquals(app.getString(R.string.plugin_delete_content_bp), text(confirm, R.id.dialog_plugin_text));
		confirm.findViewById(R.id.bt_yes).performClick();
		idle();
		assertFalse(PrefUtils2Plugin.getBoolean(app, "bp_plugin", true));
		assertFalse(GlobalData.ENABLE_BP);
	}

	// ------------------------------------------------------------------ 5. world account

	@Test
	public void worldAccountLinksAndUnlinks() throws Exception {
		// accountUser registers and confirms a new account on the server, so the id exists there
		// for getHelo.
		String helo = accountUser("world1@example.org");
		MainActivity main = openMain(helo);
		WorldAccountFragment page = openSetting(main, R.id.layout_setting_worldaccount);
		View v = page.getView();
		// The page checks the account behind a ProgressDialog when it opens. Waiting until
		// requestRunning is false means that check has ended and the link form is in place.
		AppRun.until("account checked", () -> !requestRunning());
		assertEquals(View.VISIBLE, v.findViewById(R.id.wgn_ll_link).getVisibility());

		((EditText) v.findViewById(R.id.wgn_et_username)).setText("wanderer");
		((EditText) v.findViewById(R.id.wgn_et_pwd)).setText("secret");
		v.findViewById(R.id.tv_wgn_link).performClick();
		// shownDialog scans the fragment manager for a showing DialogFragment of the given class.
		AppRun.until("link success dialog", () -> shownDialog(main, WorldAccountFragment.LinkSuccessDialog.class) != null);
		Dialog success = shownDialog(main, WorldAccountFragment.LinkSuccessDialog.class);
		assertEquals("wanderer", text(success, R.id.tv_wgn_account));
		// The link is recorded in three places: the LINKED_WGN_ACCOUNT preference, the unlink
		// row's label and the server's getHelo data.
		assertEquals("wanderer", PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", ""));
		assertEquals("wanderer", text(v, R.id.tv_wgn_unlink_username));
		assertEquals("wanderer", new JSONObject(getHelo(helo)).getJSONObject("data").getString("username"));
		success.findViewById(R.id.tv_wgn_ok).performClick();

		v.findViewById(R.id.tv_wgn_unlink).performClick();
		// Commits the UnlinkDialog so shownDialog can find it.
		idle();
		Dialog unlink = shownDialog(main, WorldAccountFragment.UnlinkDialog.class);
		((EditText) unlink.findViewById(R.id.et_unlink_pwd_confirm)).setText("secret");
		unlink.findViewById(R.id.tv_unlink_confirm).performClick();
		AppRun.until("unlink success dialog", () -> shownDialog(main, WorldAccountFragment.UnlinkSuccessDialog.class) != null);
		// The default is x, so this passes only if the unlink stored an empty string.
		assertEquals("", PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", "x"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.wgn_ll_link).getVisibility());
		// getHelo's result is 0, the same reply the failed link case expects for an unlinked user.
		assertEquals(0, new JSONObject(getHelo(helo)).getInt("result"));
	}

	@Test
	public void worldAccountLinkSuccessDialogOutlivesARotation() throws Exception {
		String helo = accountUser("world5@example.org");
		MainActivity main = openMain(helo);
		View v = openSetting(main, R.id.layout_setting_worldaccount).getView();
		AppRun.until("account checked", () -> !requestRunning());
		((EditText) v.findViewById(R.id.wgn_et_username)).setText("rover");
		((EditText) v.findViewById(R.id.wgn_et_pwd)).setText("secret");
		v.findViewById(R.id.tv_wgn_link).performClick();
		AppRun.until("link success dialog", () -> shownDialog(main, WorldAccountFragment.LinkSuccessDialog.class) != null);

		// After the recreate, the success dialog and its account text must come back in the new
		// activity.
		controller.recreate();
		idle();
		assertEquals("rover", text(shownDialog(controller.get(), WorldAccountFragment.LinkSuccessDialog.class), R.id.tv_wgn_account));
	}

	@Test
	public void worldAccountTakenByAnotherUserShowsTheFailDialog() throws Exception {
		String other = accountUser("world2@example.org");
		// Another user claims the name taken directly through the setHelo task, with a fixed sign
		// value, before this user tries to link it.
		AppRun.http("/registration.php", "action=joinhelo&task=setHelo&username=taken&UserIDHelo=" + other
				+ "&sign=0123456789abcdef0123456789abcdef");
		String helo = accountUser("world3@example.org");
		MainActivity main = openMain(helo);
		WorldAccountFragment page = openSetting(main, R.id.layout_setting_worldaccount);
		View v = page.getView();
		AppRun.until("account checked", () -> !requestRunning());
		((EditText) v.findViewById(R.id.wgn_et_username)).setText("taken");
		((EditText) v.findViewById(R.id.wgn_et_pwd)).setText("secret");
		v.findViewById(R.id.tv_wgn_link).performClick();
		AppRun.until("link fail dialog", () -> shownDialog(main, WorldAccountFragment.LinkFailDialog.class) != null);
		// A failed link stores nothing, leaves the link form showing and leaves the server's reply
		// for this user at 0.
		assertEquals("", PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", ""));
		assertEquals(View.VISIBLE, v.findViewById(R.id.wgn_ll_link).getVisibility());
		assertEquals(0, new JSONObject(getHelo(helo)).getInt("result"));
		Dialog fail = shownDialog(main, WorldAccountFragment.LinkFailDialog.class);
		// The fail message has no id of its own, so it is read as the first child of the OK
		// button's parent.
		View ok = fail.findViewById(R.id.tv_wgn_fail_ok);
		assertEquals(app.getString(R.string.signup_wgn_link_failed),
				((TextView) ((ViewGroup) ok.getParent()).getChildAt(0)).getText().toString());
		ok.performClick();
		// The OK click dismisses the dialog at once, without an idle.
		assertFalse(fail.isShowing());
	}

	// ------------------------------------------------------------------ 6. register WGN

	@Test
	public void registerWgnLinksAndListsTheAccounts() throws Exception {
		String helo = accountUser("world4@example.org");
		MainActivity main = openMain(helo);
		// With USER_LOGIN_ACCOUNT set, the login email is the first entry of the account list, as
		// the list assertions show.
		PrefUtils.setString(app, "USER_LOGIN_ACCOUNT", "world4@example.org");
		MySettingsFragment settings = openSettings(main);
		View row = settings.getView().findViewById(R.id.layout_register_your_wgn);
		// The row is hidden; its click case still runs when it is clicked.
		assertEquals(View.GONE, row.getVisibility());
		// performClick runs the click listener whatever the view's visibility.
		row.performClick();
		idle();
		View v = content(main).getView();
		AppRun.until("account checked", () -> !requestRunning());
		((EditText) v.findViewById(R.id.wgn_et_username)).setText("roamer");
		((EditText) v.findViewById(R.id.wgn_et_pwd)).setText("secret");
		v.findViewById(R.id.tv_wgn_link).performClick();
		// After a successful link, the content frame is replaced by RegisterWGN_ListFragment.
		AppRun.until("account list", () -> content(main) instanceof RegisterWGN_ListFragment);
		idle();
		// The list holds the login email first and the linked WGN username second.
		assertEquals(Arrays.asList("world4@example.org", "roamer"), accounts(main));

		// Linked already: the row opens the list at once, with the WGN id.
		main.onBackPressed();
		// Back returns to the settings page, so its register row is looked up again in the current
		// content.
		idle();
		content(main).getView().findViewById(R.id.layout_register_your_wgn).performClick();
		AppRun.until("account list again", () -> content(main) instanceof RegisterWGN_ListFragment);
		idle();
		// Once linked, the list shows the WGN username followed by the server's userId in
		// parentheses.
		String wgnId = new JSONObject(getHelo(helo)).getJSONObject("data").getString("userId");
		assertEquals(Arrays.asList("world4@example.org", "roamer (" + wgnId + ")"), accounts(main));
	}

	// ------------------------------------------------------------------ 7. LED

	@Test
	public void ledSettingIsWrittenToTheBand() throws Exception {
		MainActivity main = openMain("300701");
		FakeBand band = connectBand();
		LedSettingFragment page = openSetting(main, R.id.layout_led_control);
		// The page opens with the on button checked. LED_MODE is read below with a default of 1.
		assertTrue(((RadioButton) page.getView().findViewById(R.id.led_setting_on_rb)).isChecked());
		page.getView().findViewById(R.id.led_setting_off_rb).performClick();
		// The click writes mode 0 to the band and stores it before returning, so no idle is
		// needed.
		assertEquals(0, band.ledMode);
		assertEquals(app.getString(R.string.led_setting_saved), toast());
		assertEquals(0, PrefUtils.getInt(app, "LED_MODE", 1));
	}

	@Test
	public void ledSettingRefusedWithoutTheBand() throws Exception {
		MainActivity main = openMain("300702");
		LedSettingFragment page = openSetting(main, R.id.layout_led_control);
		page.getView().findViewById(R.id.led_setting_off_rb).performClick();
		assertEquals(app.getString(R.string.ble_connect_status_ble_nolinkble), toast());
		// Without a link the click is refused: on stays checked and LED_MODE stays at its default.
		assertTrue(((RadioButton) page.getView().findViewById(R.id.led_setting_on_rb)).isChecked());
		assertEquals(1, PrefUtils.getInt(app, "LED_MODE", 1));
	}

	// ------------------------------------------------------------------ 8. band off, unpair, calibration

	@Test
	public void switchesTheBandOff() throws Exception {
		MainActivity main = openMain("300801");
		FakeBand band = connectBand();
		MySettingsFragment settings = openSettings(main);
		// The bind-device row asks for confirmation in a DialogFragment tagged dialog; its bt_yes
		// switches the band off.
		settings.getView().findViewById(R.id.layout_setting_binddevice).performClick();
		dialog(main, "dialog").findViewById(R.id.bt_yes).performClick();
		idle();
		assertFalse(band.poweredOn);
		assertFalse(GlobalData.status_Connected);
		// The activity's battery status line shows the no-link message once the band is off.
		assertEquals(app.getString(R.string.ble_connect_status_ble_nolinkble), text(main.getWindow().getDecorView(), R.id.main_battery_status));
	}

	@Test
	public void unpairsAndLooksForABandAgain() throws Exception {
		MainActivity main = openMain("300802");
		FakeBand band = connectBand();
		MySettingsFragment settings = openSettings(main);
		settings.getView().findViewById(R.id.layout_setting_unpair_device).performClick();
		// The unpair dialog's confirm button is tv_yes, not bt_yes as in the other confirm
		// dialogs.
		dialog(main, "dialog").findViewById(R.id.tv_yes).performClick();

		// Checked before any idle: the link is dropped, Target and the firmware version are
		// cleared, and command 0x10 is sent, all within the click.
		assertFalse(GlobalData.status_Connected);
		assertEquals("", PrefUtils.getString(app, "Target", ""));
		assertEquals("", PrefUtils.getString(app, "version_firmware", ""));
		assertTrue(sent(band, 0x10));
		idle();
		// After the idle the content frame holds the home page again.
		assertTrue(content(main) instanceof NewMainContentFramgment);
		// The search runs again and finds the band, which is saved anew.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The rescan finds the same band and stores DEFAULT_MAC as Target again.
		AppRun.until("linked again", () -> GlobalData.status_Connected
				&& FakeBand.DEFAULT_MAC.equals(PrefUtils.getString(app, "Target", "")));
	}

	@Test
	public void resetsTheBloodPressureCalibration() throws Exception {
		MainActivity main = openMain("300803");
		FakeBand band = connectBand();
		// The calibration is held both on the band and in the UserData_Main preferences, under the
		// keys as the app spells them. The reset must clear all three.
		band.bpCalibration = "130/85";
		app.getSharedPreferences("UserData_Main", Context.MODE_PRIVATE).edit()
				.putString("bp_measument_to_local", "130/85").putString("bp_measument_to_status", "1").commit();
		MySettingsFragment settings = openSettings(main);
		settings.getView().findViewById(R.id.layout_reset_calibration).performClick();
		dialog(main, "dialog").findViewById(R.id.bt_yes).performClick();
		idle();
		assertNull(band.bpCalibration);
		assertFalse(app.getSharedPreferences("UserData_Main", Context.MODE_PRIVATE).contains("bp_measument_to_local"));
		assertFalse(app.getSharedPreferences("UserData_Main", Context.MODE_PRIVATE).contains("bp_measument_to_status"));
	}

	@Test
	public void bandRowsWithoutABand() throws Exception {
		MainActivity main = openMain("300804");
		// A saved Target with no link: the unpair row has a band to forget even though nothing is
		// connected.
		PrefUtils.setString(app, "Target", FakeBand.DEFAULT_MAC);
		MySettingsFragment settings = openSettings(main);
		View v = settings.getView();

		// Switch off: no dialog without a link.
		v.findViewById(R.id.layout_setting_binddevice).performClick();
		idle();
		// No DialogFragment tagged dialog was added, so switching off without a link asks nothing.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

		// Calibration: the code's message.
		v.findViewById(R.id.layout_reset_calibration).performClick();
		idle();
		assertEquals(app.getString(R.string.ble_connect_status_ble_nolinkble), toast());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

		// Unpair: forgets the saved band and returns home.
		v.findViewById(R.id.layout_setting_unpair_device).performClick();
		dialog(main, "dialog").findViewById(R.id.tv_yes).performClick();
		idle();
		assertEquals("", PrefUtils.getString(app, "Target", "x"));
		assertTrue(content(main) instanceof NewMainContentFramgment);
	}

	// ------------------------------------------------------------------ 9. log out

	@Test
	public void logOutRemovesTheUsersDataAndOpensLogin() throws Exception {
		MainActivity main = openMain("300901");
		// signIn stored this id. One Person row is added under it so the log-out's database
		// cleanup can be checked.
		String userId = PrefUtils.getString(app, "User_Info_UserId", "");
		DBManager db = new DBManager(app);
		db.add(Arrays.asList(new Person(Integer.parseInt(userId), "2026-01-01 10:00:00", "Heart Rate", "70", "")));
		db.closeDB();
		PrefUtils.setString(app, "LINKED_WGN_ACCOUNT", "someone");
		MySettingsFragment settings = openSettings(main);
		// Clears the application's record of started activities from setup, so later starts are
		// not mixed with earlier ones.
		shadowOf(app).clearNextStartedActivities();

		settings.getView().findViewById(R.id.layout_setting_exit).performClick();
		// Log-out asks with a platform AlertDialog rather than a DialogFragment, so
		// ShadowAlertDialog reaches it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("", PrefUtils.getString(app, "User_Info_UserId", ""));
		assertEquals("", PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", ""));
		db = new DBManager(app);
		// query by the user's id returns no rows after log-out.
		assertEquals(0, db.query(userId).size());
		db.closeDB();
		assertTrue(main.isFinishing());
		// The activity finishes and starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ------------------------------------------------------------------ 10. personal info

	@Test
	public void personalInfoShowsEditsAndSavesTheProfile() throws Exception {
		String helo = accountUser("person1@example.org");
		// Stores a full profile on the server before the page loads it. Values are URL-encoded:
		// %40 for the at sign and B%2B for B+.
		AppRun.http("/registrationhelo.php", "action=personal_info&UserIDHelo=" + helo
				+ "&name=Ada&surname=Byron&datebirth=1985-12-10&weight=60&um_weight=KG&height=170&um_height=CM"
				+ "&country=IT&race=White&gender=F&orientation=Heterosexual&hand=L&email=person1%40example.org"
				+ "&intPhonePrefix=39&phoneNumber=3331234567&bloodGroup=B%2B&bloodPressureMax=130&bloodPressureMin=86");
		MainActivity main = openMain(helo);
		openMenu(main).getView().findViewById(R.id.layout_leftmenu_personal_info).performClick();
		idle();
		ChangeUserInfoFragment page = (ChangeUserInfoFragment) content(main);
		View v = page.getView();
		// The profile loads asynchronously; a filled-in name marks it as shown.
		AppRun.until("profile shown", () -> "Ada".equals(text(v, R.id.regist_info_et_name)));
		assertEquals("Byron", text(v, R.id.regist_info_et_suname));
		assertEquals("1985-12-10", text(v, R.id.regist_personal_info_tv_birthday));
		assertEquals("60", text(v, R.id.regist_info_et_weight));
		assertEquals("3331234567", text(v, R.id.regist_personal_info_et_phone));
		// The stored country code IT is shown as its name.
		assertEquals("Italy", text(v, R.id.tv_country));
		assertEquals("B+", text(v, R.id.regist_personal_info_tv_bloodGroup));

		((EditText) v.findViewById(R.id.regist_info_et_weight)).setText("58");
		((EditText) v.findViewById(R.id.regist_info_et_suname)).setText("Lovelace");
		v.findViewById(R.id.regist_commit).performClick();
		AppRun.until("saved", () -> app.getString(R.string.personal_info_saved).equals(toast()));

		JSONObject profile = new JSONObject(AppRun.http("/registrationhelo.php", "action=get_profile&UserIDHelo=" + helo));
		assertEquals("Lovelace", profile.getString("surname"));
		assertEquals("58", profile.getString("weight"));
		assertEquals("IT", profile.getString("country"));
		// Fields left unedited keep the server's values: country, blood group and both pressures.
		assertEquals("B+ 130/86", profile.getString("bloodGroup") + " " + profile.getString("bloodPressureMax") + "/"
				+ profile.getString("bloodPressureMin"));
		UserInformationUtils.UserInfo stored = UserInformationUtils.getUserInfoFromSP(app);
		assertEquals("Lovelace", stored.getSurName());
		assertEquals("58", stored.getWeight());
		// Saving returns the content frame to the home page.
		assertTrue(content(main) instanceof NewMainContentFramgment);
	}

	@Test
	public void personalInfoSendsAPickedBirthdayInLatinDigits() throws Exception {
		String helo = accountUser("person3@example.org");
		AppRun.http("/registrationhelo.php", "action=personal_info&UserIDHelo=" + helo
				+ "&name=Cleo&surname=Dunn&datebirth=1990-01-02&weight=70&um_weight=KG&height=180&um_height=CM"
				+ "&country=IT&gender=F&hand=R&email=person3%40example.org&intPhonePrefix=39&phoneNumber=3330000001");
		MainActivity main = openMain(helo);
		openMenu(main).getView().findViewById(R.id.layout_leftmenu_personal_info).performClick();
		idle();
		View v = content(main).getView();
		AppRun.until("profile shown", () -> "Cleo".equals(text(v, R.id.regist_info_et_name)));
		// The default locale becomes Arabic (Egypt), whose digits can differ from Latin ones. The
		// birthday picked in the date dialog must still show, and be sent, as 1990-01-02. The
		// finally restores the original locale for later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			v.findViewById(R.id.regist_personal_info_tv_birthday).performClick();
			// The date dialog's positive button accepts the date it opened with.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("1990-01-02", text(v, R.id.regist_personal_info_tv_birthday));
			v.findViewById(R.id.regist_commit).performClick();
			AppRun.until("saved", () -> app.getString(R.string.personal_info_saved).equals(toast()));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("1990-01-02", new JSONObject(AppRun.http("/registrationhelo.php",
				"action=get_profile&UserIDHelo=" + helo)).getString("datebirth"));
	}

	@Test
	public void personalInfoRefusesAnEmptyName() throws Exception {
		String helo = accountUser("person2@example.org");
		AppRun.http("/registrationhelo.php", "action=personal_info&UserIDHelo=" + helo
				+ "&name=Bea&surname=Cole&datebirth=1990-01-02&weight=70&um_weight=KG&height=180&um_height=CM"
				+ "&country=IT&gender=F&hand=R&email=person2%40example.org&intPhonePrefix=39&phoneNumber=3330000000");
		MainActivity main = openMain(helo);
		openMenu(main).getView().findViewById(R.id.layout_leftmenu_personal_info).performClick();
		idle();
		View v = content(main).getView();
		AppRun.until("profile shown", () -> "Bea".equals(text(v, R.id.regist_info_et_name)));
		EditText name = (EditText) v.findViewById(R.id.regist_info_et_name);
		name.setText("");
		v.findViewById(R.id.regist_commit).performClick();
		idle();
		// An empty name sets an error on the field instead of saving. The server keeps Bea and the
		// page stays open.
		assertEquals(app.getString(R.string.reg_reget_name_cannt_null), String.valueOf(name.getError()));
		assertEquals("Bea", new JSONObject(AppRun.http("/registrationhelo.php",
				"action=get_profile&UserIDHelo=" + helo)).getString("name"));
		assertTrue(content(main) instanceof ChangeUserInfoFragment);
	}

	// ------------------------------------------------------------------ helpers

	/** Puts a firmware for the HeloLX band (type 100) on the server; returns its descriptor. */
	private static File offerFirmware(int version, byte[] image) throws Exception {
		// Writes fwN.bin and a one-entry JSON array named firmware.json. The descriptor name is
		// the same on every call, so each call replaces the previous offer.
		File updates = new File(AppRun.server(), "updates");
		updates.mkdirs();
		Files.write(new File(updates, "fw" + version + ".bin").toPath(), image);
		File descriptor = new File(updates, "firmware.json");
		Files.write(descriptor.toPath(), ("[{\"appType\":100,\"appCode\":123456789,\"versionCode\":" + version
				+ ",\"versionName\":\"v" + version + "\",\"file\":\"fw" + version + ".bin\"}]")
				.getBytes(StandardCharsets.UTF_8));
		return descriptor;
	}

	/** A signed-in user of the given Helo id on the home screen. */
	private MainActivity openMain(String heloId) throws Exception {
		// Each test gets a new process and a sign-in before setup(), which runs create, start and
		// resume on the activity.
		AppRun.newProcess();
		AppRun.signIn(app, heloId);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The home page in the content frame marks that startup has finished.
		AppRun.until("home", () -> content(main) instanceof NewMainContentFramgment);
		// The home's loads from the server (readings, then the add-friend button once the friends
		// came); the user opens the menu on the loaded home.
		AppRun.until("home data", () -> PrefUtils.getInt(app, "GET_MAIN_DATA_KEY", 0) == 1
				&& content(main).getView().findViewById(R.id.main_activity_title_add_friend).isEnabled());
		return main;
	}

	private static MyMainLeftFragment openMenu(MainActivity main) {
		// showMenu followed by idle attaches MyMainLeftFragment to main_menu_framelayout before it
		// is looked up.
		main.getSlidingMenu().showMenu();
		idle();
		return (MyMainLeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_menu_framelayout);
	}

	private static MySettingsFragment openSettings(MainActivity main) {
		// The settings row replaces the content frame with MySettingsFragment.
		openMenu(main).getView().findViewById(R.id.layout_leftmenu_setting).performClick();
		idle();
		return (MySettingsFragment) content(main);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T openSetting(MainActivity main, int row) {
		openSettings(main).getView().findViewById(row).performClick();
		idle();
		return (T) content(main);
	}

	private static Fragment content(MainActivity main) {
		// Every page opened from the menu lands in this one frame.
		return main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
	}

	private static void idle() {
		// Runs only tasks that are due now, without moving the clock. Delayed work needs the timed
		// idleMainLooper overload.
		ShadowLooper.idleMainLooper();
	}

	/** The band next to the phone, linked through the app's link service as the app starts it. */
	private FakeBand connectBand() throws Exception {
		// Attached before link so the scan can find it.
		FakeBand band = FakeBand.attach(app);
		link();
		return band;
	}

	private void link() throws Exception {
		// LinkBleDevice starts the service once per process; this test's Android state is new.
		app.startService(new Intent(app, BluetoothLeService.class));
		// setupService builds a service instance and runs its onCreate.
		Robolectric.setupService(BluetoothLeService.class);
		// Starts the scan through the app's own entry point.
		MyApplication.scanLeDevice(app, true);
		// The band advertises once a second; the main looper's clock moves only when told.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// A non-empty firmware version shows the band's version has been read after the link, so
		// tests can expect 5017.
		AppRun.until("band linked", () -> GlobalData.status_Connected
				&& !"".equals(PrefUtils.getString(app, "version_firmware", "")));
	}

	private static boolean sent(FakeBand band, int command) {
		// Checks every frame the band received, in order.
		for (byte[] c : band.commands()) {
			// The byte at index 3 is masked with 0xff so codes above 0x7f compare correctly; for
			// example, byte -16 becomes 240, which is 0xf0.
			if ((c[3] & 0xff) == command) {
				return true;
			}
		}
		return false;
	}

	/** A confirmed account of the account service (sign-up and PIN), as the login chain leaves it. */
	private static String accountUser(String email) throws Exception {
		// The email is encoded for the query string; the at sign becomes %40.
		String e = URLEncoder.encode(email, "UTF-8");
		AppRun.http("/registrationhelo.php", "action=regist_helo&deviceid=test-device&email=" + e);
		List<String> pins = Files.readAllLines(new File(AppRun.server(), "pins.txt").toPath());
		String pin = null;
		// pins.txt holds lines of the email, a space, then the PIN. The last matching line wins,
		// so a re-registered email uses its newest PIN. If no line matches, pin stays null and the
		// query carries the text null.
		for (String line : pins) {
			if (line.startsWith(email + " ")) {
				pin = line.substring(email.length() + 1).trim();
			}
		}
		JSONObject confirmed = new JSONObject(AppRun.http("/registrationhelo.php",
				"action=confirm_pin&deviceid=test-device&email=" + e + "&pin=" + pin));
		// The confirm reply carries the new user's Helo id.
		return confirmed.getString("UserIDHelo");
	}

	private static String getHelo(String helo) throws Exception {
		// Returns the raw reply; callers parse the data and result fields.
		return AppRun.http("/registration.php", "action=joinhelo&task=getHelo&UserIDHelo=" + helo);
	}

	/** The showing question of an update (not the wait dialog), or null. */
	private static AlertDialog offer() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the latest dialog may be the wait dialog. That
		// dialog, like a hidden one, counts as no offer.
		return d == null || d instanceof android.app.ProgressDialog || !d.isShowing() ? null : d;
	}

	private static boolean requestRunning() {
		// getLatestDialog covers every kind of dialog. The check is true only while a progress
		// dialog is showing.
		Dialog d = ShadowAlertDialog.getLatestDialog();
		return d != null && d.isShowing() && d instanceof android.app.ProgressDialog;
	}

	private static Dialog dialog(MainActivity main, String tag) {
		// Commits pending fragment transactions first. The assertion message names the missing
		// tag.
		idle();
		DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("dialog " + tag, f);
		return f.getDialog();
	}

	private static Dialog shownDialog(MainActivity main, Class<? extends DialogFragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Returns the first DialogFragment of that type whose dialog exists and is showing, or
			// null.
			if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				return ((DialogFragment) f).getDialog();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<String> accounts(MainActivity main) {
		ListView list = (ListView) content(main).getView().findViewById(R.id.wgn_list_lv);
		// Each adapter item is a map; its account entry is the text the row shows.
		String[] out = new String[list.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((Map<String, String>) list.getAdapter().getItem(i)).get("account");
		}
		return Arrays.asList(out);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The latest toast's text: the app's own toast view (PopToast) or a plain toast. */
	private static String toast() {
		// Null until any toast has been shown.
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		// The app's own toast view carries a text_view. A plain toast falls back to Robolectric's
		// recorded text.
		if (v != null && v.findViewById(R.id.text_view) != null) {
			return ((TextView) v.findViewById(R.id.text_view)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
