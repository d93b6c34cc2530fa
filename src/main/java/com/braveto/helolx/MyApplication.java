package com.braveto.helolx;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calvotro.w22.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.helper.ContentMainHelper;
import com.braveto.w22.net.BleOffDataTools;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.service.UpDataIntentServer;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NotificationModel;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The application: process singleton, fonts, alerts, the status notification binding, the runtime
 * receivers and the periodic background work (location, reachability, uploads of the band's
 * stored records and of the lifestyle sets).
 */
public class MyApplication extends Application {
	private static final String TAG = MyApplication.class.getSimpleName();

	public static MyApplication mApplication;

	/** Fonts of the font.* text views; the system faces, set before anything inflates. */
	public static Typeface sRegular;
	public static Typeface sBold;
	public static Typeface sLight;
	public static Typeface sItalic;

	/** Set by the login when the account was just created. */
	public static boolean isNewUser = false;

	/** Last result of the HTTP reachability check (Get). */
	private static volatile boolean netConn = false;

	/**
	 * Minutes until the next upload round of the band's stored records and lifestyle sets.
	 * LoadDataReceiver sets it to 1 after storing new records, so they go up at the next tick.
	 */
	public static volatile int RE_UPLOAD_DURATION = 1;
	/** Minutes between two upload rounds. */
	private static final int UPLOAD_INTERVAL = 15;
	/** Minutes between two location refreshes (GetLatAndLng). */
	private static final int LOCATION_INTERVAL = 15;
	private static final long TICK = 60 * 1000;

	/** VIP flag of the account (1 = VIP), sent as the vipFlag header; 0 unless the account says so. */
	public static int Application_Vip = 0;

	/** true while UpDataIntentServer is uploading a lifestyle set. */
	public boolean lifestyleservice = false;

	private static final String CHANNEL_ALERTS = "alerts";
	private static final String TAG_ALERT = "alert";
	private static final String TAG_GUARDIAN = "guardian";
	private static final String TAG_SOS = "sos";
	private static final String TAG_WECARE = "wecare";
	private static int sosNotifyId = 0;
	private static int wecareNotifyId = 0;

	private static final String ACTION_LOAD_DATA = "com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA";
	private static final String ACTION_LOAD_DATA_SLEEP = "com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP";
	private static final String ACTION_SLEEP_NEW = "com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW";
	private static final String ACTION_BLE_SOS = "com.braveto.w22.BLE_SOS";
	private static final String ACTION_BLE_RESEARCH = "com.braveto.w22.BLE_RESEARCH";

	private boolean receiversRegistered = false;
	private boolean isBound = false;
	private Handler mainHandler;
	private Handler workHandler;
	private int locationCountdown = 0;

	public static MyApplication getInstance() {
		return mApplication;
	}

	public static void setNetConn(boolean conn) {
		netConn = conn;
	}

	public static boolean isNetConn() {
		return netConn;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		mainHandler = new Handler(Looper.getMainLooper());
		initTypeface();
		Application_Vip = PrefUtils.getInt(this, "VIP_HELO_WORLD_ACCOUNT", 0);
		// The plugin switches live in memory; after a restart they come back from the plugin
		// prefs that PluGinsDiaLogFragment stores with them (the heart-check plugin brings both).
		boolean hc = PrefUtils2Plugin.getBoolean(this, "hc_plugin", false);
		GlobalData.ENABLE_BP = hc || PrefUtils2Plugin.getBoolean(this, "bp_plugin", false);
		GlobalData.ENABLE_ECG = hc || PrefUtils2Plugin.getBoolean(this, "ecg_plugin", false);

		registerActivityLifecycleCallbacks(pauseTracker);
		registerMyReceivers();
		doBindService();

		HandlerThread workThread = new HandlerThread("MyApplication-work");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				Get.checkHttpAvailable(MyApplication.this);
			}
		});
		workHandler.postDelayed(periodicTask, TICK);
	}

	private void initTypeface() {
		sRegular = Typeface.DEFAULT;
		sBold = Typeface.DEFAULT_BOLD;
		sLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		sItalic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	}

	/** GlobalData.isOnPause: true while none of the app's screens is in the foreground. */
	private final ActivityLifecycleCallbacks pauseTracker = new ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			GlobalData.isOnPause = false;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			GlobalData.isOnPause = true;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	// ------------------------------------------------------------------ receivers

	/**
	 * Device records, the band's SOS button and the search after an unpair. Registered once per
	 * process; later calls (every boot broadcast) do nothing.
	 */
	public synchronized void registerMyReceivers() {
		if (receiversRegistered) {
			return;
		}
		IntentFilter dataFilter = new IntentFilter(ACTION_LOAD_DATA);
		dataFilter.addAction(ACTION_LOAD_DATA_SLEEP);
		dataFilter.addAction(ACTION_SLEEP_NEW);
		registerAppReceiver(loadDataReceiver, dataFilter);

		IntentFilter bleFilter = new IntentFilter(ACTION_BLE_SOS);
		bleFilter.addAction(ACTION_BLE_RESEARCH);
		registerAppReceiver(bleReceiver, bleFilter);
		receiversRegistered = true;
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The senders are this app's own components, so nothing outside it may reach these. Below
		// API 33 a sender must hold the manifest's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Hands each record to a new LoadDataReceiver, as a manifest receiver would get it: the
	 * receiver keeps the records of its instance and stores them all again with every record.
	 */
	private final BroadcastReceiver loadDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new LoadDataReceiver().onReceive(context, intent);
		}
	};

	private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_BLE_SOS.equals(action)) {
				Log.i(TAG, "SOS from the band");
				// On the main thread: the SOS code shows toasts and posts to a Handler of the
				// thread that first loads it.
				ContentMainHelper.sendSosRequest(getApplicationContext());
			} else if (ACTION_BLE_RESEARCH.equals(action)) {
				if (intent.getBooleanExtra(ACTION_BLE_RESEARCH, false)) {
					Log.i(TAG, "band unpaired, searching again");
					scanLeDevice(MyApplication.this, true);
				}
			}
		}
	};

	// ------------------------------------------------------------------ status notification

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "NotificationService connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "NotificationService disconnected");
		}
	};

	/** Binds NotificationService, which shows the band status while it runs. */
	public void doBindService() {
		if (!isBound) {
			isBound = bindService(new Intent(this, NotificationService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void doUnbindService() {
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
		}
	}

	/** Refreshes the status notification from GlobalData. */
	public void updateNotification() {
		NotificationService.updateNotification();
	}

	/** A toast from any thread. */
	public void showToast(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ------------------------------------------------------------------ alerts

	/**
	 * An alert and its row in the notification list.
	 *
	 * @param ticker status bar text
	 * @param count  running count of alerts of this kind
	 * @param id     notification id: one alert per kind, a new one replaces the last
	 * @param type   NotificationModel type
	 */
	public static void Notification(String ticker, String title, String text, int count, int id, int type) {
		Intent intent = new Intent(mApplication, MainActivity.class);
		notify(TAG_ALERT, id, ticker, title, text, count, type, intent);
		NotificationDBHelper.getInstance().insertNotifications(text, type);
	}

	/** Guardian alert of an out-of-range measurement (or a friend's guardian message). */
	public static void NotificationGuardian(String content, int id, MeasureData md) {
		NotificationGuardian(content, id, md, NotificationModel.TYPE_GUARDIAN);
	}

	/**
	 * @param id   a new id for every alert (GuardianHelper.FLAG_NOTIFY)
	 * @param md   the measurement, opened when the alert is tapped; null opens the main screen
	 * @param type NotificationModel type (TYPE_BP, TYPE_HR, TYPE_BR or TYPE_GUARDIAN)
	 */
	public static void NotificationGuardian(String content, int id, MeasureData md, int type) {
		Intent intent;
		if (md != null) {
			intent = new Intent(mApplication, ChildMainClickDataActivity.class);
			intent.putExtra("title", md.getMeasureType());
			intent.putExtra("data", md.getMeasureData());
			intent.putExtra("date", md.getMeasureTime());
			intent.putExtra("measureDate", md.getMeasureTime());
			// Back from the detail then leads to the main screen.
			ChildMainClickDataActivity.fromNotification = true;
		} else {
			intent = new Intent(mApplication, MainActivity.class);
		}
		notify(TAG_GUARDIAN, id, content, mApplication.getString(R.string.app_name), content, 0, type, intent);
		NotificationDBHelper.getInstance().insertNotifications(content, type);
	}

	/**
	 * A friend's SOS.
	 *
	 * @param name  the friend
	 * @param place where the friend is ("lat,lng")
	 */
	public static void NotificationSOS(String name, String place) {
		String text = name + " " + mApplication.getString(R.string.sos_sms_activate) + " "
				+ mApplication.getString(R.string.sos_sms_location) + " " + place;
		notify(TAG_SOS, ++sosNotifyId, text, mApplication.getString(R.string.dialog_sos_title), text, 0,
				NotificationModel.TYPE_SOS, new Intent(mApplication, MainActivity.class));
		NotificationDBHelper.getInstance().insertNotifications(text, NotificationModel.TYPE_SOS);
	}

	/** A WeCare follow request from name. */
	public static void Notificationa(String name) {
		String text = name + mApplication.getString(R.string.wecare_add_dialog);
		notify(TAG_WECARE, ++wecareNotifyId, text, mApplication.getString(R.string.app_name), text, 0,
				NotificationModel.TYPE_WE_CARE, new Intent(mApplication, MainActivity.class));
		NotificationDBHelper.getInstance().insertNotifications(text, NotificationModel.TYPE_WE_CARE);
	}

	private static void notify(String tag, int id, String ticker, String title, String text, int count, int type,
			Intent intent) {
		NotificationManager manager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (manager.getNotificationChannel(CHANNEL_ALERTS) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ALERTS,
						mApplication.getString(R.string.new_message_coming), NotificationManager.IMPORTANCE_HIGH));
			}
			builder = new Notification.Builder(mApplication, CHANNEL_ALERTS);
		} else {
			builder = new Notification.Builder(mApplication);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(mApplication, (tag + id).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(NotificationModel.getIcon(type))
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL);
		if (count > 1) {
			builder.setNumber(count);
		}
		manager.notify(tag, id, builder.build());
	}

	// ------------------------------------------------------------------ periodic work

	/** Runs once a minute on the work thread. */
	private final Runnable periodicTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (--locationCountdown <= 0) {
					locationCountdown = LOCATION_INTERVAL;
					refreshLocation();
				}
				// The counter is also set on the main thread, so it counts down there.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (--RE_UPLOAD_DURATION <= 0) {
							RE_UPLOAD_DURATION = UPLOAD_INTERVAL;
							workHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										uploadStoredData();
									} catch (Exception e) {
										Log.w(TAG, "periodic work", e);
									}
								}
							});
						}
					}
				});
			} catch (Exception e) {
				Log.w(TAG, "periodic work", e);
			}
			workHandler.postDelayed(this, TICK);
		}
	};

	/**
	 * Stores the current place for the uploads (GetLatAndLng: a GPS fix of the last hour, else the
	 * cell and Wi-Fi lookup) and asks GPS for a new fix for the next round.
	 */
	private void refreshLocation() {
		GetLatAndLng getLatAndLng = new GetLatAndLng(this);
		try {
			getLatAndLng.startGPSListener(this);
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission");
			return;
		}
		Map<String, String> locat = getLatAndLng.getLatAndLng();
		Log.i(TAG, "location: " + locat);
	}

	/** Reachability first, then the band's stored records and the lifestyle sets. */
	private void uploadStoredData() {
		Get.checkHttpAvailable(this);
		if (!isNetConn() && !CheckInternetStatus.isPingOK()) {
			Log.i(TAG, "server not reachable, upload later");
			return;
		}
		if (LoadDataReceiver.hasScheduledData(this)) {
			uploadOfflineData();
		}
		if (!lifestyleservice && UpDataIntentServer.hasLifestyleData(this)) {
			try {
				startService(new Intent(this, UpDataIntentServer.class));
			} catch (IllegalStateException e) {
				// not allowed while the app is in the background; next round
				Log.w(TAG, "lifestyle upload not started", e);
			}
		}
	}

	/**
	 * Posts up to 500 stored records to bleOffData.do. The records leave the store when handed out
	 * and go back into it when the upload fails.
	 */
	private void uploadOfflineData() {
		String userId = UserInformationUtils.getUserIDLocal(this);
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		final String data;
		try {
			data = LoadDataReceiver.getDeviceDataJsonString(this);
		} catch (IOException e) {
			return;
		}
		if (TextUtils.isEmpty(data)) {
			return;
		}
		Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "userID", "data" }, userId, data);
		BleOffDataTools.initBeloffDataTools(this).postRequest(HttpUtil.getURLWithActionNameWrite("bleOffData.do"),
				params, null, 0, new BleOffDataTools.RequestTaskListener<JSONObject>() {
					@Override
					public void onRequestStart(int requestCode) {
					}

					@Override
					public void onRequestSuccess(JSONObject obj, int requestCode) {
						LoggingManager.getInstance().log("bleOffData upload success");
						if (LoadDataReceiver.hasScheduledData(MyApplication.this)) {
							RE_UPLOAD_DURATION = 1;
						}
					}

					@Override
					public void onRequestLoading(int requestCode, long current, long count) {
					}

					@Override
					public void onRequestFail(int requestCode) {
						LoggingManager.getInstance().log("bleOffData upload fail");
						restoreOfflineData(data);
					}

					@Override
					public void onRequestFinish() {
					}
				});
	}

	/** Puts records that failed to upload back into the store, oldest first. */
	private void restoreOfflineData(String data) {
		synchronized (LoadDataReceiver.class) {
			JSONArray records = JSON.parseArray(data);
			Collections.sort(records, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					return Long.compare(((com.alibaba.fastjson.JSONObject) a).getLongValue("time"),
							((com.alibaba.fastjson.JSONObject) b).getLongValue("time"));
				}
			});
			String stored = PrefUtils.getString(this, "offline_data_json_string", "");
			if (!TextUtils.isEmpty(stored)) {
				records.addAll(JSON.parseArray(stored));
			}
			PrefUtils.setString(this, "offline_data_json_string", records.toJSONString());
		}
	}

	// ------------------------------------------------------------------ band link

	/** The band link; set by openBle and scanLeDevice. */
	public static com.braveto.helolx.ble.LinkBleDevice linkDevice;

	/**
	 * Bluetooth for the band: asks to switch the adapter on when it is off and starts the link
	 * service. false when the phone has no Bluetooth or it is still off.
	 */
	public boolean openBle(Context context) {
		android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		android.bluetooth.BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null) {
			return false;
		}
		if (!adapter.isEnabled()) {
			try {
				adapter.enable();
			} catch (SecurityException e) {
				Log.w(TAG, "Bluetooth not switched on", e);
			}
			if (!adapter.isEnabled()) {
				return false;
			}
		}
		linkDevice = com.braveto.helolx.ble.LinkBleDevice.getInstance(context);
		return true;
	}

	/** Starts (true) or stops (false) the search for the saved band, or the first Helo band when none is saved. */
	public static void scanLeDevice(Context context, boolean enable) {
		if (linkDevice == null) {
			linkDevice = com.braveto.helolx.ble.LinkBleDevice.getInstance(context);
		}
		com.braveto.w22.ble.BluetoothLeService.scan(context, enable);
	}

	/** Stops any search for the band. */
	public static void stopScanLeDevice() {
		com.braveto.w22.ble.BluetoothLeService.scan(mApplication, false);
	}
}
