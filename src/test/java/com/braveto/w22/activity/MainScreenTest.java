/*
 * Runs MainActivity against the backend server that AppRun starts. Each test signs in a fresh
 * account id, uploads readings with the same form posts the app uses, opens the screen and polls
 * until the rows show them. Screens that Robolectric only records as started are built from their
 * recorded intents. Every screen opened through open goes into a static list and is torn down
 * after the test, along with the static GlobalData link and plugin flags. Rows are read by asking
 * the adapter for a fresh view at a position, so the checks do not depend on the list having laid
 * them out.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.AppRun;
import com.braveto.w22.ble.BluetoothLeService;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.detail.DetailSleepFragment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import replacement.device.FakeBand;

/**
 * The main screen as a signed-in user meets it: the home readings, their detail screens with
 * share and help, a followed friend's readings, the bottom tabs, the plugin notice and the left
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The application Robolectric creates; preferences, receivers and package changes all go
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Screens opened by a test, closed after it (the tab fragments outlive their activity). */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		// Closed newest first, so a screen started from another goes before it; each is paused and
		// stopped before destroy, as the lifecycle requires.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
		// Some tests set these static flags and the home screen reads them, so they return to
		// their off values before the next test.
		GlobalData.status_Connected = false;
		GlobalData.GET_BLE_NAME = "";
		GlobalData.ENABLE_BP = false;
		GlobalData.ENABLE_ECG = false;
	}

	@Test
	public void homeShowsLatestReadingsAndBandLink() throws Exception {
		// Set before the screen opens, so its title starts as linked even though no band is
		// attached.
		GlobalData.status_Connected = true;
		GlobalData.GET_BLE_NAME = "HeloLX";
		String uid = AppRun.signIn(app, "211001");
		MainActivity main = home(uid);
		ListView rows = (ListView) main.findViewById(R.id.main_lv);

		// Home rows by position: 0 heart rate, 1 breath rate, 2 mood, 3 fatigue, 4 sleep, 5 steps,
		// 7 blood pressure. Sleep is 90 deep plus 120 light minutes, 210 in all, shown as 03:30.
		assertEquals("16", rowValue(rows, 1));
		assertEquals("Calm", rowValue(rows, 2));
		assertEquals("Tired", rowValue(rows, 3));
		assertEquals("03:30", rowValue(rows, 4));
		assertEquals("1500", rowValue(rows, 5));
		assertEquals("1.1/0.7", rowValue(rows, 6));
		assertEquals("124/81", rowValue(rows, 7));
		// Of the two heart rates uploaded, the one at 08:15 is later, so its time and its value of
		// 72 are shown.
		assertEquals("08:15", rowTime(rows, 0));
		assertEquals("Connected", text(main, R.id.main_activity_second_title_helo_conn));
		assertEquals("HELO LX", text(main, R.id.tv_title_devices_name));
		// What the server sent is kept in the app's own database.
		List<String> stored = new ArrayList<String>();
		// Rows are read back from the database by user id and turned into type=value pairs.
		for (Person p : new DBManager(app).query(uid)) {
			stored.add(p.measuretype + "=" + p.measureData);
		}
		assertTrue(stored.toString(), stored.contains("Heart Rate=72"));
		assertTrue(stored.toString(), stored.contains("SLEEP DEEP=90"));

		// The BLE service's broadcasts change the link state shown.
		app.sendBroadcast(new Intent("com.braveto.w22.ACTION_GATT_CLOSED"));
		// The receiver runs only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bluetooth is off", text(main, R.id.main_activity_second_title_helo_conn));
	}

	@Test
	public void bottomLineFollowsTheBandsLinkAndBattery() throws Exception {
		MainActivity main = home(AppRun.signIn(app, "211016"));
		// The expected text is taken from the resources rather than written out.
		String notLinked = app.getString(R.string.ble_connect_status_ble_nolinkble);
		assertEquals(notLinked, text(main, R.id.main_battery_status));
		// The band is attached after the screen is open, so the bottom line must change on the
		// link broadcasts rather than at start.
		FakeBand band = FakeBand.attach(app);
		band.readings.put("battery", "64");
		Robolectric.setupService(BluetoothLeService.class);
		MyApplication.scanLeDevice(app, true);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("Battery 64%", text(main, R.id.main_battery_status));
		// Switching the band off must bring the not-linked text back within a second.
		band.powerOff();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(notLinked, text(main, R.id.main_battery_status));
	}

	@Test
	public void readingRowOpensItsDetailDrawnFromTheReadings() throws Exception {
		MainActivity main = home(AppRun.signIn(app, "211002"));
		// Row 4 is sleep.
		ChildMainClickDataActivity detail = openRow(main, 4);

		assertEquals("Sleep", text(detail, R.id.tv_childenmainhead_title));
		assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.mainclickdata_framelayout)
				instanceof DetailSleepFragment);
		// The night's records: 90 min deep, 120 min light.
		assertEquals("03:30", text(detail, R.id.tv_detail_special_sleepdata_hourdata1) + ":"
				+ text(detail, R.id.tv_detail_cloud_sleepdata_data));
		// Each value is the hour view and the minute view joined by a colon, so 90 minutes reads
		// 01:30 and 120 reads 02:00.
		assertEquals("01:30", text(detail, R.id.tv_detail_special_Deepdata_hourdata) + ":"
				+ text(detail, R.id.tv_detail_special_Deepdata_data));
		assertEquals("02:00", text(detail, R.id.tv_detail_special_Lightdata_hourdata) + ":"
				+ text(detail, R.id.tv_detail_special_Lightdata_data));
	}

	@Test
	public void shareSendsTheReadingCardImageToTheChooser() throws Exception {
		MainActivity main = home(AppRun.signIn(app, "211003"));
		// Row 0 is heart rate, whose latest value, 72, is what the share card must show.
		ChildMainClickDataActivity detail = openRow(main, 0);
		detail.findViewById(R.id.tv_hr_day_detail_share).performClick();

		// The detail asks for a result, so its intent is taken together with the request, and the
		// share screen is built from that intent.
		ShadowActivity.IntentForResult forShare = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ShareActivity.class.getName(), forShare.intent.getComponent().getClassName());
		ActivityController<ShareActivity> share = open(Robolectric.buildActivity(ShareActivity.class, forShare.intent));
		assertEquals("72", text(share.get(), R.id.tv_share_data));
		// Idling lets the share screen finish by itself with RESULT_OK.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(share.get().isFinishing());
		ShadowActivity shareShadow = shadowOf(share.get());
		assertEquals(Activity.RESULT_OK, shareShadow.getResultCode());

		// The result is handed back explicitly with the filePath extra the share screen set; the
		// detail then starts a chooser that wraps an ACTION_SEND.
		shadowOf(detail).receiveResult(forShare.intent, shareShadow.getResultCode(), shareShadow.getResultIntent());
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream URI's path must equal the returned filePath, and the file must not be empty.
		File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(shareShadow.getResultIntent().getStringExtra("filePath"), image.getPath());
		assertTrue(image.length() > 0);
	}

	@Test
	public void helpOfEachDetailOpensItsMetricPage() throws Exception {
		MainActivity main = home(AppRun.signIn(app, "211004"));
		// Home rows: heart rate, breath rate, mood, fatigue, sleep, steps.
		String[] titles = { "Heart rate", "Breath rate", "Mood and fatigue", "Mood and fatigue", "Sleep", "Steps" };
		for (int row = 0; row < titles.length; row++) {
			ChildMainClickDataActivity detail = openRow(main, row);
			// Detail layouts use one of two ids for the help view, so the second is tried when the
			// first is absent.
			View help = detail.findViewById(R.id.detail_info_tv);
			if (help == null) {
				help = detail.findViewById(R.id.detail_info_tv2);
			}
			help.performClick();
			Intent intent = shadowOf(detail).getNextStartedActivity();
			assertEquals(Hlep_MyReport_Activity.class.getName(), intent.getComponent().getClassName());
			Hlep_MyReport_Activity page = open(Robolectric.buildActivity(Hlep_MyReport_Activity.class, intent)).get();
			assertEquals("row " + row, titles[row], text(page, R.id.tv_help_myreport_title));
		}
	}

	@Test
	public void friendSwitcherShowsWhatAFriendSharesAndGoesBack() throws Exception {
		String me = AppRun.signIn(app, "211005");
		// The friend is a second backend user created directly, with two readings of its own.
		String friend = new JSONObject(AppRun.http("/helo/addUser.do?userID=211006", null)).getString("id");
		upload(friend, "Heart Rate", "88", yesterday("09:00:00"));
		upload(friend, "Steps", "4000", yesterday("09:05:00"));
		// I ask to care for the friend (WeCareAddUserFragment.adduser); the friend accepts and
		// shares everything but the steps (AddFragmentDialog).
		JSONObject asked = new JSONObject(AppRun.http("/helo/friends/saveuserrequestinfo.action", "friendId=" + friend
				+ "&appstatus=0&userId=" + me + "&name=Anna&userName=Ben&msgContent=" + friend));
		// The accept is posted as the friend, with careSteps=0 so steps stay private; id ties it
		// to the request made by the previous post.
		AppRun.http("/helo/friends/updatefriendsrequestappstatus.action", "id=" + asked.getLong("friendsTableId")
				+ "&appstatus=1&userId=" + friend + "&careSleepQuality=1&careBloodPressure=1&careBreathRate=1"
				+ "&careEcg=1&careFatigue=1&careHeartRate=1&careMood=1&careSteps=0");

		MainActivity main = home(me);
		final ListView rows = (ListView) main.findViewById(R.id.main_lv);
		final ListView friends = openFriendSwitcher(main);
		assertEquals("Anna", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.lv_item_name_tv)).getText().toString());
		// Position 0 is the accepted friend; picking it must put the friend's heart rate of 88 and
		// the name into the screen.
		friends.performItemClick(null, 0, 0);
		AppRun.until("the friend's readings and name", () -> "88".equals(rowValue(rows, 0))
				&& "Anna".equals(text(main, R.id.main_activity_title_pop_name)));
		// Steps were not shared, so the steps row shows -- instead of the friend's 4000.
		assertEquals("--", rowValue(rows, 5));

		ListView again = openFriendSwitcher(main);
		// The last entry is the user's own timeline, which brings back 72, 1500 and the name Me.
		again.performItemClick(null, again.getCount() - 1, again.getCount() - 1);
		AppRun.until("my own readings and name again", () -> "72".equals(rowValue(rows, 0))
				&& "Me".equals(text(main, R.id.main_activity_title_pop_name)));
		assertEquals("1500", rowValue(rows, 5));
	}

	@Test
	public void bottomTabsOpenHomeMeasuresWeCareAndGuardians() throws Exception {
		AppRun.signIn(app, "211007");
		MainActivity main = open(Robolectric.buildActivity(MainActivity.class)).get();
		// Tabs pair with screens by index; the home tab is last, so the loop ends where the screen
		// started.
		int[] tabs = { R.id.main_content_measure, R.id.main_content_wrcare, R.id.main_content_guardian, R.id.main_content_db };
		Class<?>[] screens = { MyMesureFragment.class, WeCareMainFragment.class, FragmentGuardians.class,
				NewMainContentFramgment.class };
		for (int i = 0; i < tabs.length; i++) {
			tab(main, tabs[i]);
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
			assertEquals(screens[i], shown.getClass());
			// The fragment's view must sit directly in the content frame, and only the tapped tab
			// may be selected.
			assertTrue(shown.getView().getParent() == main.findViewById(R.id.contentmain_framelayout));
			for (int tab : tabs) {
				assertEquals(tab == tabs[i], main.findViewById(tab).isSelected());
			}
		}
	}

	@Test
	public void pluginNoticeFollowsInstallAndRemoval() throws Exception {
		AppRun.signIn(app, "211008");
		ActivityController<MainActivity> controller = open(Robolectric.buildActivity(MainActivity.class));
		MainActivity main = controller.get();
		// Without the plugin, the menu entry is hidden and tapping row 7 starts no screen.
		assertEquals(View.GONE, main.findViewById(R.id.layout_leftmenu_blood).getVisibility());
		assertEquals(null, tapBloodPressureRow(main));

		// The user gets the blood-pressure plugin from the store and comes back.
		PackageInfo plugin = new PackageInfo();
		// A PackageInfo carrying only the plugin's package name is installed into the shadow
		// package manager.
		plugin.packageName = GlobalData.PACKNAMEBP;
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = GlobalData.PACKNAMEBP;
		shadowOf(app.getPackageManager()).installPackage(plugin);
		// Pausing and resuming act as the user coming back, which runs the screen's plugin check.
		controller.pause().resume();
		// The notice is found by its fragment tag once its dialog is showing.
		DialogFragment notice = awaitNotice(main, "InstalledpluGinsDiaLog");
		assertEquals("New plugin", ((TextView) notice.getDialog().findViewById(R.id.plugin_title)).getText().toString());
		assertEquals(View.VISIBLE, notice.getDialog().findViewById(R.id.PressureIndicator).getVisibility());
		assertEquals(View.GONE, notice.getDialog().findViewById(R.id.HeartRateGraph).getVisibility());
		notice.getDialog().findViewById(R.id.uninstalled).performClick();

		// Next launch: the menu lists blood pressure (not ECG) and the home row opens its detail.
		controller.pause().stop().destroy();
		// The controller is already destroyed, so it leaves the list and closeScreens does not
		// destroy it a second time.
		opened.remove(controller);
		controller = open(Robolectric.buildActivity(MainActivity.class));
		main = controller.get();
		// Idled so the newly opened screen applies the plugin state before its menu is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_leftmenu_blood).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_leftmenu_ecg).getVisibility());
		assertEquals("Blood Pressure", tapBloodPressureRow(main).getStringExtra("title"));

		// Removing the package and resuming again must bring up the uninstall notice.
		shadowOf(app.getPackageManager()).deletePackage(GlobalData.PACKNAMEBP);
		controller.pause().resume();
		notice = awaitNotice(main, "UnInstalledpluGinsDiaLog");
		assertEquals("Plugin uninstalled", ((TextView) notice.getDialog().findViewById(R.id.plugin_title)).getText().toString());
		assertEquals(View.VISIBLE, notice.getDialog().findViewById(R.id.PressureIndicator).getVisibility());
		notice.getDialog().findViewById(R.id.uninstalled).performClick();
		// Back on the home screen (a tab away and back) the row is gone again.
		tab(main, R.id.main_content_measure);
		tab(main, R.id.main_content_db);
		assertEquals(View.GONE, main.findViewById(R.id.layout_leftmenu_blood).getVisibility());
		assertEquals(null, tapBloodPressureRow(main));
	}

	@Test
	public void leftMenuReplaysWizardOpensGuideAndStoreAndQuits() throws Exception {
		AppRun.signIn(app, "211009");
		// With the blood-pressure plugin (as its notice leaves it) the menu offers the online guide.
		PrefUtils2Plugin.setBoolean(app, "bp_plugin", true);
		GlobalData.ENABLE_BP = true;
		MainActivity main = open(Robolectric.buildActivity(MainActivity.class)).get();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.layout_leftmenu_wizard).performClick();
		Intent wizard = shadowOf(main).getNextStartedActivity();
		assertEquals(QuickStart.class.getName(), wizard.getComponent().getClassName());
		// The wizard is built from the recorded intent; its start button must return to
		// MainActivity and finish the wizard.
		QuickStart tour = open(Robolectric.buildActivity(QuickStart.class, wizard)).get();
		tour.findViewById(R.id.tv_startnow).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tour.isFinishing());

		// The guide entry must be visible with the plugin flags set above; both it and the tips
		// icon open web pages with ACTION_VIEW.
		View guide = main.findViewById(R.id.layout_leftmenu_help);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://tutorial.example/guide.html", page.getDataString());
		main.findViewById(R.id.main_tips_icon).performClick();
		page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.store.example", page.getDataString());

		main.findViewById(R.id.layout_leftmenu_quit).performClick();
		// The quit confirmation is a plain AlertDialog; its positive button finishes the screen
		// once the looper runs.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void friendSwitcherKeepsToAcceptedFriendsAndUnpaidLimits() throws Exception {
		String me = AppRun.signIn(app, "211011");
		String[] names = { "Ann", "Bea", "Cid" };
		for (int i = 0; i < names.length; i++) {
			// Account ids 211012, 211013 and 211014 belong to Ann, Bea and Cid.
			String friend = new JSONObject(AppRun.http("/helo/addUser.do?userID=21101" + (2 + i), null)).getString("id");
			JSONObject asked = new JSONObject(AppRun.http("/helo/friends/saveuserrequestinfo.action", "friendId="
					+ friend + "&appstatus=0&userId=" + me + "&name=" + names[i] + "&userName=Me&msgContent=" + friend));
			if (i < 2) { // Cid has not answered yet.
				AppRun.http("/helo/friends/updatefriendsrequestappstatus.action", "id=" + asked.getLong("friendsTableId")
						+ "&appstatus=1&userId=" + friend + "&careHeartRate=1");
			}
		}
		MainActivity main = home(me);

		// With the networks marked disconnected, tapping the name gives the network toast and
		// opens no popup.
		nameNetworks(false);
		main.findViewById(R.id.main_activity_title_pop_name).performClick();
		assertEquals("Network error, please try again", latestToast());
		assertEquals(null, shadowOf(app).getLatestPopupWindow());

		ListView friends = openFriendSwitcher(main);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < friends.getCount(); i++) {
			listed.add(((TextView) friends.getAdapter().getView(i, null, friends).findViewById(R.id.lv_item_name_tv)).getText().toString());
		}
		// Cid's request was never accepted, so only Bea and Ann are listed, ahead of the
		// own-timeline entry.
		assertEquals("[Bea, Ann, My timeline]", listed.toString());
		// Without VIP only the first friend (and the own timeline) can be picked, and no one more
		// can be added.
		assertTrue(friends.getAdapter().isEnabled(0));
		// Index 1, Ann, is the disabled entry, while the own timeline at index 2 stays enabled.
		assertFalse(friends.getAdapter().isEnabled(1));
		assertTrue(friends.getAdapter().isEnabled(2));
		assertFalse(main.findViewById(R.id.main_activity_title_add_friend).isEnabled());
	}

	@Test
	public void readingsBeyondTheGuardianLimitsShowRed() throws Exception {
		String uid = AppRun.signIn(app, "211015");
		// The limits as the login chain keeps them from findGuardian.do (LoginHelper.getGuardianDataSave).
		PrefUtils.setString(app, "GUARDIAN_LOWERVALUE_HEARTRATE", "50");
		PrefUtils.setString(app, "GUARDIAN_HIGHERVALUE_HEARTRATE", "70");
		PrefUtils.setString(app, "GUARDIAN_LOWERVALUE_SYSTOLIC", "90");
		PrefUtils.setString(app, "GUARDIAN_HIGHERVALUE_SYSTOLIC", "140");
		PrefUtils.setString(app, "GUARDIAN_LOWERVALUE_DYASTOLIC", "60");
		PrefUtils.setString(app, "GUARDIAN_HIGHERVALUE_DYASTOLIC", "80");
		ListView rows = (ListView) home(uid).findViewById(R.id.main_lv);
		assertEquals(Color.RED, valueColor(rows, 0)); // 72 bpm, above 70
		assertEquals(Color.BLACK, valueColor(rows, 1)); // breath rate: no limits kept
		// Systolic 124 lies inside 90 to 140, so the diastolic value alone makes the row red.
		assertEquals(Color.RED, valueColor(rows, 7)); // 124/81, diastolic above 80
	}

	// ------------------------------------------------------------------ helpers

	private static int valueColor(ListView list, int position) {
		// Reads the colour of the value text in a fresh row view and fails if the row does not
		// exist.
		return ((TextView) row(list, position).findViewById(R.id.item_maindata_measureresult)).getCurrentTextColor();
	}

	/** The latest toast's text; the app's toasts carry it in their own view. */
	private static String latestToast() {
		// Null when no toast was shown.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// When ShadowToast reports no text, the text_view inside the toast's own view is read
		// instead.
		String plain = ShadowToast.getTextOfLatestToast();
		return plain != null ? plain : ((TextView) toast.getView().findViewById(R.id.text_view)).getText().toString();
	}

	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Idling runs the fragment change the tab click starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the home screen's blood-pressure row; returns the screen it starts, if any. */
	private static Intent tapBloodPressureRow(MainActivity main) throws Exception {
		final ListView rows = (ListView) main.findViewById(R.id.main_lv);
		// Row 7 is blood pressure; if the list is shorter, row returns null and the click still
		// goes to position 7.
		AppRun.until("home rows", () -> rows.getAdapter() != null);
		rows.performItemClick(row(rows, 7), 7, 7);
		// Null when the tap started no screen.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The plugin notice the home screen shows (its check runs a second after it resumes). */
	private static DialogFragment awaitNotice(final MainActivity main, final String tag) throws Exception {
		// Polls until the tag names a DialogFragment whose dialog exists and is showing;
		// AppRun.until fails after fifteen seconds.
		AppRun.until(tag, () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing();
		});
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Robolectric's networks have no type name; a phone's are named WIFI / MOBILE, which the app's
	 * network check (NetConnectUtil) reads.
	 */
	private void nameNetworks(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network gets a type name and the given state: TYPE_WIFI becomes WIFI and every
		// other type becomes MOBILE.
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(n).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	/** Taps the title's name once the followed friends are loaded; returns the popup's list. */
	private ListView openFriendSwitcher(MainActivity main) throws Exception {
		// Networks are marked connected first, because with them disconnected the name tap only
		// shows a toast.
		nameNetworks(true);
		final View name = main.findViewById(R.id.main_activity_title_pop_name);
		final PopupWindow[] popup = new PopupWindow[1];
		// The name is tapped on every poll and the latest popup taken, until its list has more
		// than one entry: the own timeline plus at least one friend.
		AppRun.until("the friend list", () -> {
			name.performClick();
			popup[0] = shadowOf(app).getLatestPopupWindow();
			ListView list = popup[0] == null ? null : (ListView) popup[0].getContentView().findViewById(R.id.popwindow_listview);
			return list != null && list.getCount() > 1;
		});
		assertTrue(popup[0].isShowing());
		return (ListView) popup[0].getContentView().findViewById(R.id.popwindow_listview);
	}

	/** The readings of a day on the server, then the main screen once it shows them. */
	private static MainActivity home(String uid) throws Exception {
		// Readings reach the server before the screen opens, so its first load finds them.
		uploadDay(uid);
		MainActivity main = open(Robolectric.buildActivity(MainActivity.class)).get();
		final ListView rows = (ListView) main.findViewById(R.id.main_lv);
		// The screen is ready when its GET_MAIN_DATA_KEY preference is 1 and row 0 shows 72, the
		// later heart rate.
		AppRun.until("readings on the home rows", () -> PrefUtils.getInt(main, "GET_MAIN_DATA_KEY", 0) == 1
				&& "72".equals(rowValue(rows, 0)));
		return main;
	}

	/** Taps a home row and opens the detail screen it starts. */
	private static ChildMainClickDataActivity openRow(MainActivity main, int position) {
		ListView rows = (ListView) main.findViewById(R.id.main_lv);
		// Robolectric only records the started intent, so the detail screen is built from it.
		rows.performItemClick(row(rows, position), position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChildMainClickDataActivity.class.getName(), intent.getComponent().getClassName());
		return open(Robolectric.buildActivity(ChildMainClickDataActivity.class, intent)).get();
	}

	private static <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
		// Added before setup so closeScreens tears it down; setup takes the screen through create,
		// start and resume.
		opened.add(controller);
		return controller.setup();
	}

	/** Yesterday's local date and the given time, as the app writes measuredate. */
	private static String yesterday(String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		// Locale.US keeps the digits ASCII; the result is the yyyy-MM-dd date, a space, then the
		// given time.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + time;
	}

	private static long yesterdayMillis(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Yesterday at the given hour and minute, with seconds and milliseconds cleared; (2, 30)
		// gives 02:30:00.000 local time.
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** One reading as the measure screens upload it (add.do, HttpUrlRequest's eight fields). */
	private static void upload(String uid, String type, String data, String date) throws Exception {
		// Each value is form-encoded, so "Heart Rate" is sent as Heart+Rate; latitude, longitude
		// and extra are sent empty.
		String reply = AppRun.http("/helo/add.do", "userID=" + uid + "&measuretype=" + enc(type) + "&measureData="
				+ enc(data) + "&measuredate=" + enc(date) + "&rating=0&latitude=&longitude=&extra=");
		// The reply must report statusCode 1, and the reply text becomes the failure message.
		assertTrue(reply, reply.contains("\"statusCode\":1"));
	}

	/** A day of readings: the eight measures and a night's sleep (offline band records). */
	private static void uploadDay(String uid) throws Exception {
		upload(uid, "Heart Rate", "68", yesterday("07:40:00"));
		// This heart rate is later than the first, so 72 is the value home waits for.
		upload(uid, "Heart Rate", "72", yesterday("08:15:00"));
		upload(uid, "Breath Rate", "16", yesterday("08:20:00"));
		upload(uid, "Mood", "Calm", yesterday("08:25:00"));
		upload(uid, "Fatigue", "Tired", yesterday("08:25:00"));
		upload(uid, "Steps", "1500", yesterday("08:30:00"));
		upload(uid, "Blood Pressure", "124/81", yesterday("08:35:00"));
		// Offline records carry epoch milliseconds: 90 minutes of deep sleep at 01:00 and 120 of
		// light sleep at 02:30.
		String night = "[{\"dataType\":\"SLEEP DEEP\",\"dataSource\":\"90\",\"time\":" + yesterdayMillis(1, 0) + "},"
				+ "{\"dataType\":\"SLEEP LIGHT\",\"dataSource\":\"120\",\"time\":" + yesterdayMillis(2, 30) + "}]";
		String reply = AppRun.http("/helo/bleOffData.do", "userID=" + uid + "&data=" + enc(night));
		// Both records must be reported as added.
		assertTrue(reply, reply.contains("\"added\":2"));
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Null with no adapter or a position past the end; the adapter builds the view fresh
		// rather than it being taken from the list's children.
		return adapter == null || adapter.getCount() <= position ? null : adapter.getView(position, null, list);
	}

	/** The value a home row shows. */
	private static String rowValue(ListView list, int position) {
		View row = row(list, position);
		// Null until the row exists, so polling conditions can call it before the data arrives.
		return row == null ? null : ((TextView) row.findViewById(R.id.item_maindata_measureresult)).getText().toString();
	}

	private static String rowTime(ListView list, int position) {
		// Unlike rowValue, this fails with an exception when the row is missing.
		return ((TextView) row(list, position).findViewById(R.id.cpntact_list_item_state)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
