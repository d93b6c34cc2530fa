/*
 * Runs the app's background jobs end to end under Robolectric and checks what each job leaves
 * behind. Each test signs in through AppRun, links a FakeBand through the app's own scan, then
 * makes the band send records or press SOS, or feeds in a push message or the boot broadcast. It
 * then moves the main looper forward in simulated seconds and checks the local databases,
 * preferences, posted notifications, sent SMS, broadcasts and the JSON-lines files under
 * AppRun.server(). setUp resets statics that persist within the sandbox, runStartedServices turns
 * started-service intents into live service instances, and tearDown destroys those instances.
 * Results that finish off the main looper are awaited with AppRun.until.
 */
package com.braveto.w22.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.DaemonServer;
import com.braveto.w22.AppRun;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.ble.BluetoothLeService;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.MarsAdreess;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.NotificationModel;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.calvotro.w22.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import replacement.device.FakeBand;

/**
 * Background work: the boot start, the band's scheduled records, the uploads, guardian alerts, the
 * device SOS and push messages, with the replacement server and the band stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * The Robolectric application, which is a new instance for every test and is set in setUp.
	 */
	private Application app;
	/** The services the app started or bound, created as the system would; by class. */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
	/**
	 * Pre-incremented before each startCommand, so the first start gets id 1 and each later start
	 * gets a higher id.
	 */
	private int startId = 0;

	/**
	 * Clears state that an earlier test in the same sandbox could leave behind; it must run before
	 * any test links a band or signs in.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test gets a new application, but the periodic-work threads of the earlier ones run
		// on and share the static upload countdown: only this application's (the newest) stays.
		HandlerThread newest = null;
		// Java thread ids rise with creation, so the work thread with the highest id is the one
		// created by this test's application.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && "MyApplication-work".equals(t.getName())
					&& (newest == null || t.getId() > newest.getId())) {
				newest = (HandlerThread) t;
			}
		}
		// A second pass is needed because the newest thread is only known once the whole set has
		// been scanned; quitting the others keeps earlier applications from also counting down to
		// an upload.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && "MyApplication-work".equals(t.getName()) && t != newest) {
				((HandlerThread) t).quit();
			}
		}
		// statics of an earlier test in this sandbox
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A service instance kept in a static from an earlier test would otherwise still hold the
		// link, so its onDestroy runs first.
		BluetoothLeService stale = BluetoothLeService.getInstance();
		if (stale != null) {
			stale.onDestroy();
		}
		// These static flags survive between tests, so they are set back to a known state;
		// linkBand asserts a new connection only from this disconnected starting point.
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.status_Scanning = false;
		GlobalData.isReconnect = false;
		GlobalData.isOnPause = true;
		GlobalData.isFriendMainPage = false;
		GlobalData.ENABLE_BP = false;
		GlobalData.ENABLE_ECG = false;
		// the notification gates of a burst of records that an earlier test left unfinished
		for (String gate : new String[] { "isScheduleDataNotificationReady", "isSleepDataNotificationReady" }) {
			// The gates are private statics of LoadDataReceiver, hence the reflection; a missing
			// field fails setup outright instead of letting tests run against a gate that stays
			// closed.
			try {
				Field f = LoadDataReceiver.class.getDeclaredField(gate);
				f.setAccessible(true);
				f.setBoolean(null, true);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	@After
	public void tearDown() {
		// Destroys only the services created through runStartedServices, in the order they were
		// created, so none of them outlives its test.
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
	}

	/**
	 * The boot broadcast alone must start the daemon and the notification service, and those
	 * services must bring up the link to the band saved under Target.
	 */
	@Test
	public void bootStartsTheLinkAndTheStatusNotification() {
		FakeBand band = FakeBand.attach(app);
		PrefUtils.setString(app, "Target", FakeBand.DEFAULT_MAC);

		// idle(0) delivers the broadcast, runStartedServices creates the services its receiver
		// started, and idle(3) gives the link time to come up.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		runStartedServices();
		idle(3);

		assertTrue(services.containsKey(DaemonServer.class));
		assertTrue(services.containsKey(NotificationService.class));
		assertTrue(band.isConnected());
		assertTrue(GlobalData.status_Connected);
		// The status notification's text is the connected string only once the link is up.
		assertEquals(app.getString(R.string.ble_connect_status_connected),
				text(shadowOf(notificationManager()).getNotification(NotificationService.APP_NOTIFICATION)));
	}

	@Test
	public void scheduledRecordsAreStoredShownAndUploaded() throws Exception {
		// The home screen must exist before records arrive, because later the test reads its list.
		String userId = AppRun.signIn(app, "200101");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.until("home screen", () -> home(main) != null);
		// as the BP and ECG plugins leave them
		GlobalData.ENABLE_BP = true;
		GlobalData.ENABLE_ECG = true;
		// The keys put into readings are the values the band reports in its next sendRecords.
		FakeBand band = linkBand();
		band.readings.put("hr", "66");
		band.readings.put("bp", "118/76");
		band.readings.put("br", "15");
		band.readings.put("steps", "4321");

		band.sendRecords();
		// One simulated second is enough for the records to be stored and the notification to be
		// posted.
		idle(1);

		long uid = Long.parseLong(userId);
		// The latest heart-rate time selects the batch just sent, and getTaskData returns the rows
		// stored at that time.
		long time = NewDBHelper.getInstance(app).getMaxTime(uid, NewDBHelper.CMD_HR);
		List<String> rows = new ArrayList<String>();
		for (NewEntity e : NewDBHelper.getInstance(app).getTaskData(uid, time)) {
			rows.add(e.getCmd() + ":" + e.getValue() + "/" + e.getBackup());
		}
		// Rows read as cmd:value/backup, so the pressure 118/76 is stored as value 118 with backup
		// 76 and the other rows have backup 0; containsAll lets extra rows pass.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("1:118/76", "2:66/0", "3:15/0", "4:1/0", "5:0/0")));
		List<String> stored = new ArrayList<String>();
		// Mood, Fatigue and ECG appear here even though no reading was set for them; the expected
		// strings are what the app stores in that case.
		for (Person p : new DBManager(app).query(userId)) {
			stored.add(p.measuretype + "=" + p.measureData);
		}
		assertTrue(stored.toString(), stored.containsAll(Arrays.asList("Heart Rate=66", "Blood Pressure=118/76",
				"Breath Rate=15", "Mood=Calm", "Fatigue=Normal", "ECG=Normal", "Steps=4321")));
		assertTrue(notificationTexts().contains(app.getString(R.string.notification_automatic_measurements)));

		// the home screen reloads once the band has been quiet for 20 s
		idle(21);
		// The reload finishes after idle returns, so the test waits until the heart rate shows in
		// the list rows.
		AppRun.until("home shows the record", () -> homeTexts(main).contains("66"));
		List<String> shown = homeTexts(main);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("118/76", "15", "Calm", "Normal", "4321", "06:00")));

		// the next round of the periodic work uploads the records
		idle(60);
		// At least seven rows are expected, one for each entry found in the local database above.
		AppRun.until("records uploaded", () -> serverRows("measurements", userId).size() >= 7);
		List<String> uploaded = new ArrayList<String>();
		for (JSONObject r : serverRows("measurements", userId)) {
			assertEquals("bleOffData.do", r.getString("source"));
			assertEquals(FakeBand.DEFAULT_MAC, r.getString("mac"));
			uploaded.add(r.getString("type") + "=" + r.getString("data"));
		}
		// Every locally stored entry must be on the server with the same type and data.
		assertTrue(uploaded.toString(), uploaded.containsAll(stored));
		// An empty string means the offline queue preference was emptied after the upload.
		assertEquals("", PrefUtils.getString(app, "offline_data_json_string", ""));
	}

	@Test
	public void aBacklogOfOverFiveHundredRecordsGoesUpInBatches() throws Exception {
		String userId = AppRun.signIn(app, "200103");
		List<OutLineEntity> kept = new ArrayList<OutLineEntity>();
		// 501 heart-rate records, one minute apart, starting 600 minutes ago, so every record lies
		// in the past and each has its own time; the values cycle from 60 to 89.
		long first = System.currentTimeMillis() - 600 * 60000L;
		for (int i = 0; i < 501; i++) {
			// 1000.0 for both coordinates matches the value that
			// periodicWorkStoresThePlaceThatLaterRecordsCarry treats as no stored place.
			kept.add(new OutLineEntity("Heart Rate", "" + (60 + i % 30), first + i * 60000L, FakeBand.DEFAULT_MAC, 1000.0, 1000.0));
		}
		PrefUtils.setString(app, "offline_data_json_string", JSON.toJSONString(kept));

		idle(60);
		// One upload round sends exactly 500 records, so 501 − 500 = 1 record must stay in the
		// queue for a later round.
		AppRun.until("first batch uploaded", () -> serverRows("measurements", userId).size() == 500);
		assertEquals(1, new JSONArray(PrefUtils.getString(app, "offline_data_json_string", "[]")).length());
	}

	@Test
	public void lifestyleSetIsUploaded() throws Exception {
		String userId = AppRun.signIn(app, "200102");
		// the blood-pressure plugin switched on, then the phone restarted: no screen opened since
		PrefUtils2Plugin.setBoolean(app, "bp_plugin", true);
		// Restarting the application means the plugin switch is picked up at application start,
		// with no screen opened.
		newProcess();
		FakeBand band = linkBand();
		band.readings.put("hr", "70");
		band.readings.put("bp", "125/82");
		band.readings.put("br", "17");
		band.readings.put("mood", "2");
		band.readings.put("fatigue", "1");
		band.readings.put("steps", "8000");
		band.sendRecords();
		idle(1);
		final long uid = Long.parseLong(userId);
		long time = NewDBHelper.getInstance(app).getMaxTime(uid, NewDBHelper.CMD_BLOOD);
		// A stored blood-pressure time above zero shows that a lifestyle set was stored locally.
		assertTrue(time > 0);

		// the next round of the periodic work starts the lifestyle upload; a start of an earlier
		// round, run when the link came up, found nothing to send
		services.remove(UpDataIntentServer.class);
		// Removing the entry lets the wait below see a new start of the upload service instead of
		// the earlier one.
		idle(60);
		// Each check runs any pending service starts, so the start made by the periodic round is
		// actually created.
		AppRun.until("lifestyle upload started", () -> {
			runStartedServices();
			return services.containsKey(UpDataIntentServer.class);
		});
		AppRun.until("lifestyle set on the server", () -> serverRows("lifestyle", userId).size() == 1);
		JSONObject set = serverRows("lifestyle", userId).get(0);
		// The set on the server carries the same time as the local set it came from.
		assertEquals(time, set.getLong("measureTimestamp"));
		// The eight values are joined with "/" so that one comparison covers all of them; the
		// first seven come from the readings set above.
		assertEquals("125/82/70/17/2/1/8000/6", set.getInt("sysValue") + "/" + set.getInt("diaValue") + "/"
				+ set.getInt("hrValue") + "/" + set.getInt("brValue") + "/" + set.getInt("moodValue") + "/"
				+ set.getInt("energyValue") + "/" + set.getInt("stepValue") + "/" + set.getInt("sleepValue"));
		// the uploaded set leaves the phone
		AppRun.until("set deleted", () -> NewDBHelper.getInstance(app).getMaxTime(uid, NewDBHelper.CMD_BLOOD) == 0);
	}

	@Test
	public void readingOutOfTheGuardianRangeRaisesTheGuardianAlert() throws Exception {
		String userId = AppRun.signIn(app, "200103");
		PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", 1); // the guardian is for VIP accounts
		guardianSettings();
		FakeBand band = linkBand();
		band.readings.put("hr", "130");
		// FLAG_NOTIFY is a static counter that grows by one for each alert raised and doubles as
		// the guardian notification id.
		int before = GuardianHelper.FLAG_NOTIFY;

		band.sendRecords();
		// idle(21) gives the checks that run after the band goes quiet enough time to complete.
		idle(21);

		assertEquals(before + 1, GuardianHelper.FLAG_NOTIFY);
		String text = text(shadowOf(notificationManager()).getNotification("guardian", GuardianHelper.FLAG_NOTIFY));
		assertTrue(text, text.contains(app.getString(R.string.text_myreport_hr) + " 130"));
		assertTrue(notificationTexts().contains(text));
		// The SMS goes to the prefix and number from guardianSettings, joined together.
		assertEquals("+393331234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		AppRun.until("guardian message sent", () -> serverRows("messages-guardian", userId).size() == 1);
		String content = serverRows("messages-guardian", userId).get(0).getString("content");
		// The server copy starts with the GUARDIAN< tag, the same form that
		// pushMessagesRaiseTheirAlerts receives.
		assertTrue(content, content.startsWith("GUARDIAN<") && content.contains(app.getString(R.string.text_myreport_hr) + " 130"));
	}

	@Test
	public void deviceSosSendsTextsAndMailWithTheLocation() throws Exception {
		String userId = AppRun.signIn(app, "200104");
		PrefUtils.setString(app, "USER_INFO_NAME", "Anna");
		PrefUtils.setString(app, "USER_INFO_SURNAME", "Rossi");
		PrefUtils.setString(app, "User_info_sos_prefix1", "+39");
		PrefUtils.setString(app, "User_info_sos_number1", "3337654321");
		// the Wi-Fi access point the phone sees
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
				Arrays.asList(ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -50, 2412)));
		// The expected place is asked for at the same geolocation endpoint with the single access
		// point scanned above.
		JSONObject where = new JSONObject(AppRun.http("/geolocation/v1/geolocate",
				"{\"wifiAccessPoints\":[{\"macAddress\":\"00:11:22:33:44:55\"}]}")).getJSONObject("location");
		// The server's coordinates go through the same conversion the app applies; place[0] is the
		// latitude and place[1] the longitude.
		double[] place = MarsAdreess.transFormLatLngChinaOfMars(where.getDouble("lat"), where.getDouble("lng"));
		FakeBand band = linkBand();

		band.pressSos();
		// The SOS work ends off the main looper, so the test waits for either result broadcast
		// before checking which one it was.
		AppRun.until("SOS result", () -> broadcastSent("com.braveto.w22.BLE_SOS_REQUEST_OK")
				|| broadcastSent("com.braveto.w22.BLE_SOS_REQUEST_FAIL"));

		assertTrue(broadcastSent("com.braveto.w22.BLE_SOS_REQUEST_OK"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+393337654321", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().contains("q=loc:" + place[0] + "," + place[1]));
		List<JSONObject> mails = serverRows("messages-sos", userId);
		assertEquals(1, mails.size());
		// The mail details give longitude before latitude, after the name.
		assertEquals("SOS/Anna Rossi/" + place[1] + "/" + place[0], mails.get(0).getString("details"));
		assertTrue(mails.get(0).getString("content").contains("q=loc:" + place[0] + "," + place[1]));
	}

	@Test
	public void pushMessagesRaiseTheirAlerts() throws Exception {
		AppRun.signIn(app, "200105");
		NotificationManager nm = notificationManager();
		final List<Intent> local = new ArrayList<Intent>();
		// Friend requests go through LocalBroadcastManager, which the app's broadcast list does
		// not record, so a local receiver collects them.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				local.add(intent);
			}
		}, new IntentFilter("com.braveto.w22.WECARE_ADD_FRIENDS"));

		// a friend's SOS: "SOS/<name>/<lng>/<lat>"
		push("SOS/Luca Bianchi/9.19/45.46");
		// Each SOS notification uses a new id, and lastId picks the highest id under the sos tag.
		String sos = text(shadowOf(nm).getNotification("sos", lastId(nm, "sos")));
		// The notification shows latitude then longitude, the reverse of the order in the message.
		assertTrue(sos, sos.startsWith("Luca Bianchi ") && sos.endsWith(" 45.46,9.19"));
		Intent sosBroadcast = lastBroadcast("SOS_REQUEST_MESSAGE");
		assertEquals("Luca Bianchi/9.19/45.46", sosBroadcast.getStringExtra("friendsname") + "/"
				+ sosBroadcast.getStringExtra("lng") + "/" + sosBroadcast.getStringExtra("lat"));

		// a friend's guardian alert
		push("GUARDIAN<Luca Bianchi: heart rate 130");
		// The guardian notification uses FLAG_NOTIFY as its id, and its text is everything after
		// the GUARDIAN< prefix.
		assertEquals("Luca Bianchi: heart rate 130", text(shadowOf(nm).getNotification("guardian", GuardianHelper.FLAG_NOTIFY)));

		// a WeCare friend request
		push("{\"msgType\":1,\"info\":[{\"id\":\"42\",\"name\":\"Luca\"}]}");
		AppRun.until("friend request", () -> local.size() == 1);
		assertEquals("Luca" + app.getString(R.string.wecare_add_dialog),
				text(shadowOf(nm).getNotification("wecare", lastId(nm, "wecare"))));
		assertEquals("Luca", local.get(0).getStringExtra("name"));
		// The id arrives as the string "42" in the message and must be broadcast as a long extra.
		assertEquals(42L, local.get(0).getLongExtra("id", 0));

		// app and firmware updates
		push("helo update 2.1");
		// Update alerts use fixed ids under the alert tag, 4 for the app and 5 for the firmware.
		assertEquals(app.getString(R.string.receive_new_app_on_server), text(shadowOf(nm).getNotification("alert", 4)));
		assertEquals("helo update 2.1", lastBroadcast("com.braveto.w22.ACTION_NEWVERSION_APP").getStringExtra("message"));
		push("firmware update 5020");
		assertEquals(app.getString(R.string.receive_new_firmware_on_server), text(shadowOf(nm).getNotification("alert", 5)));
		assertEquals("firmware update 5020",
				lastBroadcast("com.braveto.w22.ACTION_NEWVERSION_FIRMVERSION").getStringExtra("message"));
	}

	@Test
	public void guardianAlertNeedsAVipAccountAndAReadingOutOfRange() throws Exception {
		String userId = AppRun.signIn(app, "200107");
		guardianSettings();
		FakeBand band = linkBand();
		int before = GuardianHelper.FLAG_NOTIFY;

		// out of range, but the account is not VIP
		band.readings.put("hr", "130");
		band.sendRecords();
		idle(21);
		// VIP, but in range
		PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", 1);
		band.readings.put("hr", "80");
		band.sendRecords();
		idle(21);

		assertEquals(before, GuardianHelper.FLAG_NOTIFY);
		// setUp cleared the last SMS, so null here means neither round sent one.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertTrue(serverRows("messages-guardian", userId).isEmpty());
	}

	@Test
	public void sosWithoutContactsOrWithoutAPlace() throws Exception {
		String userId = AppRun.signIn(app, "200108");
		PrefUtils.setString(app, "USER_INFO_NAME", "Anna");
		PrefUtils.setString(app, "USER_INFO_SURNAME", "Rossi");
		FakeBand band = linkBand();

		// no SOS contact: the app says so and sends nothing
		band.pressSos();
		// With no contact the toast and the failure broadcast come from work on the main looper,
		// so idle(0) is enough to reach them.
		idle(0);
		assertEquals(app.getString(R.string.sos_new_toast10), ShadowToast.getTextOfLatestToast());
		assertTrue(broadcastSent("com.braveto.w22.BLE_SOS_REQUEST_FAIL"));
		assertTrue(serverRows("messages-sos", userId).isEmpty());

		// a contact, but neither GPS nor cells nor Wi-Fi: the mail says the place is missing (its
		// text goes out in parts, which Robolectric's SmsManager cannot divide)
		PrefUtils.setString(app, "User_info_sos_prefix1", "+39");
		PrefUtils.setString(app, "User_info_sos_number1", "3337654321");
		// Clearing the earlier broadcasts keeps the first FAIL from satisfying the wait for the
		// second press.
		shadowOf(app).clearBroadcastIntents();
		band.pressSos();
		AppRun.until("SOS result", () -> broadcastSent("com.braveto.w22.BLE_SOS_REQUEST_FAIL"));
		List<JSONObject> mails = serverRows("messages-sos", userId);
		assertEquals(1, mails.size());
		// Without a place, both coordinates are written as 0 in the details.
		assertEquals("SOS/Anna Rossi/0/0", mails.get(0).getString("details"));
		assertTrue(mails.get(0).getString("content").contains(app.getString(R.string.location_missed)));
	}

	@Test
	public void periodicWorkStoresThePlaceThatLaterRecordsCarry() throws Exception {
		AppRun.signIn(app, "200109");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
				Arrays.asList(ShadowScanResult.newInstance("office", "66:77:88:99:aa:bb", "", -60, 2437)));
		JSONObject where = new JSONObject(AppRun.http("/geolocation/v1/geolocate",
				"{\"wifiAccessPoints\":[{\"macAddress\":\"66:77:88:99:aa:bb\"}]}")).getJSONObject("location");
		double[] place = MarsAdreess.transFormLatLngChinaOfMars(where.getDouble("lat"), where.getDouble("lng"));

		idle(60);
		// Index 1 holds the stored longitude, and the value "1000" means no place has been stored
		// yet.
		AppRun.until("place stored", () -> !"1000".equals(GetLatAndLng.getLatAndLngFromSp(app)[1]));
		assertEquals(place[0], Double.parseDouble(GetLatAndLng.getLatAndLngFromSp(app)[0]), 1e-9);
		assertEquals(place[1], Double.parseDouble(GetLatAndLng.getLatAndLngFromSp(app)[1]), 1e-9);

		// Records made after the place is stored must carry that place in the offline queue.
		linkBand().sendRecords();
		idle(1);
		JSONArray records = new JSONArray(PrefUtils.getString(app, "offline_data_json_string", "[]"));
		assertTrue(records.length() > 0);
		for (int i = 0; i < records.length(); i++) {
			assertEquals(place[0], records.getJSONObject(i).getDouble("latitude"), 1e-9);
			assertEquals(place[1], records.getJSONObject(i).getDouble("longitude"), 1e-9);
		}
	}

	@Test
	public void aLaterStepRecordIsStoredWhileTheAppIsAway() throws Exception {
		String userId = AppRun.signIn(app, "200110");
		FakeBand band = linkBand();
		band.readings.put("steps", "6000");
		band.sendRecords();
		idle(1);
		// the same 5000-step band of the same day: no new notification, but the record counts
		band.readings.put("steps", "7000");
		band.sendRecords();
		idle(1);

		List<String> stored = new ArrayList<String>();
		for (Person p : new DBManager(app).query(userId)) {
			stored.add(p.measuretype + "=" + p.measureData);
		}
		// The second record of 7000 steps must be stored even though it raises no new
		// notification.
		assertTrue(stored.toString(), stored.contains("Steps=7000"));
	}

	// ------------------------------------------------------------------ helpers

	/** As the guardian screen saves them: heart rate 50-100, notify me and my SOS team (one number). */
	private void guardianSettings() {
		// The range bounds, the notify-me and SOS switches and the single contact number are
		// stored as strings, as the guardian screen writes them.
		PrefUtils.setString(app, GuardianHelper.lowerValue_HeartRate, "50");
		PrefUtils.setString(app, GuardianHelper.higherValue_HeartRate, "100");
		PrefUtils.setString(app, GuardianHelper.notifyOnMe, "1");
		PrefUtils.setString(app, GuardianHelper.SOS_Function, "1");
		PrefUtils.setString(app, "User_info_sos_prefix1", "+39");
		PrefUtils.setString(app, "User_info_sos_number1", "3331234567");
	}

	/** The application starts again in a new process: only its own work thread runs. */
	private void newProcess() {
		// Every work thread is quit, including the current application's; onCreate then starts the
		// only one that remains running.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && "MyApplication-work".equals(t.getName())) {
				((HandlerThread) t).quit();
			}
		}
		app.onCreate();
	}

	/** The phone links the saved band (the stand-in), as the app's search does. */
	private FakeBand linkBand() {
		FakeBand band = FakeBand.attach(app);
		PrefUtils.setString(app, "Target", FakeBand.DEFAULT_MAC);
		// Starting the app's search lets the app find the saved band and start its services;
		// runStartedServices creates them and idle(3) lets the link connect.
		MyApplication.scanLeDevice(app, true);
		runStartedServices();
		idle(3);
		// Failing here separates a link problem from the checks each test makes later.
		assertTrue(band.isConnected());
		return band;
	}

	private static NewMainContentFramgment home(MainActivity main) {
		// Returns null until the content frame holds the home fragment, which the tests use as a
		// readiness check.
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
		return f instanceof NewMainContentFramgment ? (NewMainContentFramgment) f : null;
	}

	/** The texts of the home screen's list rows. */
	private static List<String> homeTexts(MainActivity main) {
		// Each row is built afresh through the adapter with no view to reuse, so the texts reflect
		// the current data.
		ListView list = (ListView) home(main).getView().findViewById(R.id.main_lv);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	/**
	 * Walks the view tree depth first, skipping an invisible view together with all of its
	 * children; subclasses of TextView are collected too.
	 */
	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The texts of the app's notification list. */
	private static List<String> notificationTexts() {
		List<String> texts = new ArrayList<String>();
		// Reads the app's own notification list from its database rather than the system's posted
		// notifications.
		for (NotificationModel m : NotificationDBHelper.getInstance().loadNotifications()) {
			texts.add(m.content);
		}
		return texts;
	}

	/** A custom message from the push service, as its receiver gets it. */
	private void push(String message) {
		// The category is the package name, as the push service's broadcasts carry it; idle(0)
		// then delivers the broadcast to the receiver.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		idle(0);
	}

	private boolean broadcastSent(String action) {
		return lastBroadcast(action) != null;
	}

	/**
	 * Returns the most recent matching broadcast, or null when the action was never sent.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The highest id of the posted notifications with that tag. */
	private static int lastId(NotificationManager nm, String tag) {
		// Stays -1 when no notification has the tag; the lookup then finds nothing and text fails
		// its assertNotNull.
		int id = -1;
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			if (tag.equals(n.getTag())) {
				id = Math.max(id, n.getId());
			}
		}
		return id;
	}

	private static String text(Notification n) {
		assertNotNull(n);
		// String.valueOf turns a missing text extra into the string "null" rather than throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The server's rows of a table (its data folder) of one user. */
	private static List<JSONObject> serverRows(String table, String userId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		// A missing file yields an empty list, so isEmpty checks pass before the server has
		// written anything.
		File file = new File(AppRun.server(), table + ".jsonl");
		if (!file.isFile()) {
			return rows;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				JSONObject row = new JSONObject(line);
				// Rows may key the user as userId or userID, so both keys are tried.
				if (userId.equals(row.optString("userId", row.optString("userID")))) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** Runs the main looper for that many seconds of band and app time. */
	private static void idle(int seconds) {
		// Zero runs only the tasks due now; any other value moves the clock forward that many
		// seconds and runs each task that comes due.
		if (seconds == 0) {
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		}
	}

	/** Creates (once) and starts each service the app started or bound so far, as the system would. */
	@SuppressWarnings("unchecked")
	private void runStartedServices() {
		Intent intent;
		// The loop drains the queue, so services started while other services are being created or
		// started are handled in the same call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			// An intent that matches no declared service fails the test with that intent in the
			// message.
			assertNotNull("no service for " + intent, info);
			Class<? extends Service> cls;
			try {
				cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			ServiceController<? extends Service> c = services.get(cls);
			// Each service class is created once; later starts reuse it, as the system keeps a
			// single instance per service.
			if (c == null) {
				c = Robolectric.buildService(cls, intent).create();
				services.put(cls, c);
			}
			c.withIntent(intent).startCommand(0, ++startId);
		}
		// Runs the work that the start commands posted to the main looper.
		idle(0);
	}
}
