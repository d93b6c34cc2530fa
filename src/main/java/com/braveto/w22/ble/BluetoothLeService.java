package com.braveto.w22.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.PrefUtils;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the Bluetooth LE link to the band. It searches for the band saved in pref Target (with
 * none saved, the first Helo band, which it saves), connects, discovers the band's services, keeps
 * GlobalData's link state and turns the band's notifications into the broadcasts that the screens
 * and LoadDataReceiver read.
 *
 * The band's frames (notifications of 0002, 0003 and 0020):
 *
 * <pre>
 * 12 34 | code | payload | checksum | 43 21      checksum = low byte of the sum of code and payload
 *
 * 82 heart rate       [bpm]                       -> ACTION_MAIN_DATA_HR "72"
 * 83 blood pressure   [sys, dia]                  -> ACTION_MAIN_DATA_BP "78 50"
 * 84 breath rate      [per minute]                -> ACTION_MAIN_DATA_BREATH "16"
 * 85 mood, fatigue    [mood, fatigue]             -> ACTION_MAIN_DATA_MOOD "01", ACTION_MAIN_DATA_FATIGUE "00"
 * 8A ECG verdict      [00 normal / 01 abnormal]   -> ACTION_MAIN_DATA_ECG "00"
 * 8B BP noise         [00, 00, type, value x4]    -> ACTION_GATT_BLOOD_PRESSURE_NOISE, whole frame
 * 3E stored record    [left x2, type, time x4, value x4]  -> ACTION_GATT_LOAD_DATA, whole frame
 * 3F sleep record     [left x2, type, time x4, minutes x4] -> ACTION_GATT_LOAD_DATA_SLEEP, whole frame
 * 3D sleep summary    [type, id x4, time x4, duration x4]  -> ACTION_GATT_SLEEP_NEW, whole frame
 * 90 device info      [firmware x2, battery %]    -> GlobalData.VERSION_FIRM, POWER_BATTERY, pref version_firmware
 * 92 run heart rate   [bpm]                       -> com.braveto.connector.DYNAMIC_HR_MEASUREMENT
 * 93 run steps        [steps x4]                  -> com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT
 * 94 SOS button       []                          -> com.braveto.w22.BLE_SOS
 * 95 firmware result  [01 ok / 00 failed]         -> FIRM_SUCCESS / FIRM_FAULT
 * </pre>
 *
 * Multi-byte values are little-endian; times are the band's local seconds. Whole frames go out as
 * hex text, two digits per byte and one space between bytes (byte n at character 3n). The ECG (0004)
 * and pulse wave (0005) notifications are raw: 20 bytes, five little-endian int32 samples, sent as
 * the same hex text.
 */
public class BluetoothLeService extends Service {
	private static final String TAG = BluetoothLeService.class.getSimpleName();

	public static final String SERVICE_MEASURE = "0aabcdef-1111-2222-0000-facebeadaaaa";
	/** Measurement commands (written) and their results (notified). */
	public static final String CHAR_COMMAND = "facebead-ffff-eeee-0002-facebeadaaaa";
	public static final String CHAR_MOOD = "facebead-ffff-eeee-0003-facebeadaaaa";
	public static final String CHAR_ECG = "facebead-ffff-eeee-0004-facebeadaaaa";
	public static final String CHAR_PW = "facebead-ffff-eeee-0005-facebeadaaaa";
	public static final String SERVICE_SETTING = "1aabcdef-1111-2222-0000-facebeadaaaa";
	/** Settings (written) and the band's own frames: records, device info, SOS, run mode. */
	public static final String CHAR_SETTING = "facebead-ffff-eeee-0020-facebeadaaaa";
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Names the band advertises start with this. */
	public static final String BAND_NAME_PREFIX = "Helo";

	private static final String PREFIX = "com.braveto.w22.ble.BluetoothLeService.";
	public static final String ACTION_MAIN_DATA_HR = PREFIX + "ACTION_MAIN_DATA_HR";
	public static final String ACTION_MAIN_DATA_BP = PREFIX + "ACTION_MAIN_DATA_BP";
	public static final String ACTION_MAIN_DATA_BREATH = PREFIX + "ACTION_MAIN_DATA_BREATH";
	public static final String ACTION_MAIN_DATA_ECG = PREFIX + "ACTION_MAIN_DATA_ECG";
	public static final String ACTION_MAIN_DATA_ECGALLDATA = PREFIX + "ACTION_MAIN_DATA_ECGALLDATA";
	public static final String ACTION_MAIN_DATA_PW = PREFIX + "ACTION_MAIN_DATA_PW";
	public static final String ACTION_MAIN_DATA_MOOD = PREFIX + "ACTION_MAIN_DATA_MOOD";
	public static final String ACTION_MAIN_DATA_FATIGUE = PREFIX + "ACTION_MAIN_DATA_FATIGUE";
	public static final String ACTION_GATT_BLOOD_PRESSURE_NOISE = PREFIX + "ACTION_GATT_BLOOD_PRESSURE_NOISE";
	public static final String ACTION_GATT_LOAD_DATA = PREFIX + "ACTION_GATT_LOAD_DATA";
	public static final String ACTION_GATT_LOAD_DATA_SLEEP = PREFIX + "ACTION_GATT_LOAD_DATA_SLEEP";
	public static final String ACTION_GATT_SLEEP_NEW = PREFIX + "ACTION_GATT_SLEEP_NEW";
	public static final String FIRM_SUCCESS = PREFIX + "FIRM_SUCCESS";
	public static final String FIRM_FAULT = PREFIX + "FIRM_FAULT";
	/** Start command: search for the band. */
	public static final String ACTION_SCAN = PREFIX + "SCAN";

	public static final String ACTION_DYNAMIC_HR = "com.braveto.connector.DYNAMIC_HR_MEASUREMENT";
	public static final String ACTION_DYNAMIC_STEPS = "com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT";

	public static final String ACTION_GATT_SEARCH = "com.braveto.w22.ACTION_GATT_SEARCH";
	public static final String ACTION_GATT_CONNING = "com.braveto.w22.ACTION_GATT_CONNING";
	public static final String ACTION_GATTS_CONN_SUCCES = "com.braveto.w22.ACTION_GATTS_CONN_SUCCES";
	public static final String ACTION_GATT_CLOSED = "com.braveto.w22.ACTION_GATT_CLOSED";
	public static final String ACTION_DEVICE_NAME = "com.braveto.w22.devicename";
	public static final String ACTION_BLE_SOS = "com.braveto.w22.BLE_SOS";

	static final int FRAME_HR = 0x82;
	static final int FRAME_BP = 0x83;
	static final int FRAME_BREATH = 0x84;
	static final int FRAME_MOOD_FATIGUE = 0x85;
	static final int FRAME_ECG = 0x8A;
	static final int FRAME_BP_NOISE = 0x8B;
	static final int FRAME_RECORD = 0x3E;
	static final int FRAME_SLEEP = 0x3F;
	static final int FRAME_SLEEP_NEW = 0x3D;
	static final int FRAME_DEVICE_INFO = 0x90;
	static final int FRAME_RUN_HR = 0x92;
	static final int FRAME_RUN_STEPS = 0x93;
	static final int FRAME_SOS = 0x94;
	static final int FRAME_FIRMWARE = 0x95;

	/** Longest wait for the band to confirm a write. */
	private static final long OP_TIMEOUT_MS = 3000;

	private static BluetoothLeService sInstance;

	private final IBinder mBinder = new Binder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter mBluetoothAdapter;
	private volatile BluetoothGatt mBluetoothGatt;
	private String mDeviceName = "";
	private boolean mScanning = false;

	/** One GATT operation at a time; the running one ends with its callback. */
	private final Semaphore mOpSlot = new Semaphore(1);
	private volatile CountDownLatch mOpDone;
	private volatile int mOpStatus;

	/** The running service, null while none runs. */
	public static BluetoothLeService getInstance() {
		return sInstance;
	}

	/** Starts (true) or stops (false) the search for the band; starts the service when needed. */
	public static void scan(Context context, boolean enable) {
		BluetoothLeService service = sInstance;
		if (service != null) {
			service.scanLeDevice(enable);
		} else if (enable) {
			context.startService(new Intent(context, BluetoothLeService.class).setAction(ACTION_SCAN));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		initialize();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_SCAN.equals(intent.getAction())) {
			scanLeDevice(true);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		close();
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	private boolean initialize() {
		if (mBluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null) {
				mBluetoothAdapter = manager.getAdapter();
			}
		}
		return mBluetoothAdapter != null;
	}

	// ------------------------------------------------------------------ search and link

	public synchronized void scanLeDevice(boolean enable) {
		if (enable) {
			if (GlobalData.status_Connected || GlobalData.status_Connecting) {
				return;
			}
			if (!initialize() || !mBluetoothAdapter.isEnabled()) {
				Log.w(TAG, "Bluetooth off, no search");
				return;
			}
			GlobalData.isReconnect = true;
			if (!mScanning) {
				mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
			GlobalData.status_Scanning = mScanning;
			if (mScanning) {
				BleServiceHelper.sendBroadcast(this, ACTION_GATT_SEARCH);
			}
		} else {
			stopScan();
		}
		NotificationService.updateNotification();
	}

	private synchronized void stopScan() {
		if (mScanning && mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		mScanning = false;
		GlobalData.status_Scanning = false;
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();
			if (name == null) {
				name = nameFromScanRecord(scanRecord);
			}
			final String deviceName = name;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onDeviceFound(device, deviceName);
				}
			});
		}
	};

	/** The saved band, or with none saved the first Helo band (then saved). */
	private synchronized void onDeviceFound(BluetoothDevice device, String name) {
		if (!mScanning) {
			return;
		}
		String target = PrefUtils.getString(this, "Target", "");
		if (target.equals("")) {
			if (name == null || !name.startsWith(BAND_NAME_PREFIX)) {
				return;
			}
			PrefUtils.setString(this, "Target", device.getAddress());
			Log.i(TAG, "new band " + name + " " + device.getAddress());
		} else if (!target.equalsIgnoreCase(device.getAddress())) {
			return;
		}
		stopScan();
		connect(device, name);
	}

	/** Complete or shortened local name (AD types 09, 08) of an advertisement. */
	private static String nameFromScanRecord(byte[] scanRecord) {
		int i = 0;
		while (scanRecord != null && i < scanRecord.length) {
			int len = scanRecord[i] & 0xff;
			if (len == 0 || i + len >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xff;
			if (type == 0x09 || type == 0x08) {
				return new String(scanRecord, i + 2, len - 1);
			}
			i += len + 1;
		}
		return null;
	}

	private void connect(BluetoothDevice device, String name) {
		mDeviceName = name != null ? name : "";
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		GlobalData.status_Connecting = true;
		BleServiceHelper.sendBroadcast(this, ACTION_GATT_CONNING);
		NotificationService.updateNotification();
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "connected, discovering services");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "disconnected, status " + status);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onLinkLost(gatt);
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onLinkReady(gatt, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			endOp(status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			endOp(status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onNotify(characteristic.getUuid().toString(), characteristic.getValue());
		}
	};

	/** Services found: the link is up. The band's own frames are turned on and its clock set. */
	private void onLinkReady(BluetoothGatt gatt, int status) {
		if (gatt != mBluetoothGatt) {
			return;
		}
		if (status != BluetoothGatt.GATT_SUCCESS || gatt.getService(UUID.fromString(SERVICE_MEASURE)) == null
				|| gatt.getService(UUID.fromString(SERVICE_SETTING)) == null) {
			Log.w(TAG, "not a band: status " + status);
			gatt.disconnect();
			return;
		}
		GlobalData.status_Connecting = false;
		GlobalData.status_Connected = true;
		GlobalData.isInitBle = true;
		GlobalData.GET_BLE_NAME = mDeviceName;
		sendBroadcast(new Intent(ACTION_DEVICE_NAME).putExtra("DeviceName", mDeviceName));
		if (!setCharacteristicNotification(SERVICE_SETTING, CHAR_SETTING, true)) {
			Log.w(TAG, "band frames not enabled");
		}
		WriteToDevice.UpdateNewTime(this);
		BleServiceHelper.sendBroadcast(this, ACTION_GATTS_CONN_SUCCES);
		NotificationService.updateNotification();
	}

	private void onLinkLost(BluetoothGatt gatt) {
		gatt.close();
		if (gatt != mBluetoothGatt) {
			return;
		}
		mBluetoothGatt = null;
		endOp(BluetoothGatt.GATT_FAILURE);
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.isInitBle = false;
		BleServiceHelper.sendBroadcast(this, ACTION_GATT_CLOSED);
		NotificationService.updateNotification();
		if (GlobalData.isReconnect) {
			scanLeDevice(true);
		}
	}

	/** Ends the search and the link on purpose: no reconnect follows. */
	public void close() {
		GlobalData.isReconnect = false;
		stopScan();
		BluetoothGatt gatt = mBluetoothGatt;
		mBluetoothGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			BleServiceHelper.sendBroadcast(this, ACTION_GATT_CLOSED);
		}
		endOp(BluetoothGatt.GATT_FAILURE);
		GlobalData.status_Connected = false;
		GlobalData.status_Connecting = false;
		GlobalData.isInitBle = false;
	}

	// ------------------------------------------------------------------ GATT operations

	private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String serviceUuid, String charUuid) {
		if (gatt == null) {
			return null;
		}
		BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
		return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
	}

	/** Writes data and waits until the band confirms it. */
	public boolean writeCharacteristic(String serviceUuid, String charUuid, final byte[] data) {
		final BluetoothGatt gatt = mBluetoothGatt;
		final BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, serviceUuid, charUuid);
		if (characteristic == null) {
			return false;
		}
		return runOp(new GattOp() {
			@Override
			boolean start() {
				characteristic.setValue(data);
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				return gatt.writeCharacteristic(characteristic);
			}
		});
	}

	/** Turns notifications of a characteristic on or off, here and in the band (its CCCD). */
	public boolean setCharacteristicNotification(String serviceUuid, String charUuid, boolean enable) {
		final BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, serviceUuid, charUuid);
		if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
			return false;
		}
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
		if (descriptor == null) {
			return true;
		}
		final byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
		return runOp(new GattOp() {
			@Override
			boolean start() {
				descriptor.setValue(value);
				return gatt.writeDescriptor(descriptor);
			}
		});
	}

	private abstract static class GattOp {
		/** Starts the operation; false when it could not start. */
		abstract boolean start();
	}

	private boolean runOp(GattOp op) {
		try {
			if (!mOpSlot.tryAcquire(OP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				Log.w(TAG, "link busy");
				return false;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		try {
			CountDownLatch done = new CountDownLatch(1);
			mOpStatus = BluetoothGatt.GATT_FAILURE;
			mOpDone = done;
			if (!op.start()) {
				return false;
			}
			return done.await(OP_TIMEOUT_MS, TimeUnit.MILLISECONDS) && mOpStatus == BluetoothGatt.GATT_SUCCESS;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			mOpDone = null;
			mOpSlot.release();
		}
	}

	private void endOp(int status) {
		CountDownLatch done = mOpDone;
		if (done != null) {
			mOpStatus = status;
			done.countDown();
		}
	}

	// ------------------------------------------------------------------ the band's notifications

	private void onNotify(String charUuid, byte[] value) {
		if (value == null) {
			return;
		}
		if (CHAR_ECG.equals(charUuid)) {
			sendData(ACTION_MAIN_DATA_ECGALLDATA, toHex(value, 0, value.length));
			return;
		}
		if (CHAR_PW.equals(charUuid)) {
			sendData(ACTION_MAIN_DATA_PW, toHex(value, 0, value.length));
			return;
		}
		int n = value.length;
		if (n < 6 || value[0] != 0x12 || value[1] != 0x34 || value[n - 2] != 0x43 || value[n - 1] != 0x21) {
			Log.w(TAG, "not a frame: " + toHex(value, 0, n));
			return;
		}
		int sum = 0;
		for (int i = 2; i < n - 3; i++) {
			sum += value[i] & 0xff;
		}
		if ((byte) sum != value[n - 3]) {
			Log.w(TAG, "bad checksum: " + toHex(value, 0, n));
			return;
		}
		int code = value[2] & 0xff;
		int payload = n - 6;
		switch (code) {
		case FRAME_HR:
			if (payload >= 1) {
				sendData(ACTION_MAIN_DATA_HR, String.valueOf(value[3] & 0xff));
			}
			break;
		case FRAME_BP:
			if (payload >= 2) {
				sendData(ACTION_MAIN_DATA_BP, toHex(value, 3, 2));
			}
			break;
		case FRAME_BREATH:
			if (payload >= 1) {
				sendData(ACTION_MAIN_DATA_BREATH, String.valueOf(value[3] & 0xff));
			}
			break;
		case FRAME_MOOD_FATIGUE:
			if (payload >= 2) {
				sendData(ACTION_MAIN_DATA_MOOD, toHex(value, 3, 1));
				sendData(ACTION_MAIN_DATA_FATIGUE, toHex(value, 4, 1));
			}
			break;
		case FRAME_ECG:
			if (payload >= 1) {
				sendData(ACTION_MAIN_DATA_ECG, toHex(value, 3, 1));
			}
			break;
		case FRAME_BP_NOISE:
			if (payload >= 7) {
				sendData(ACTION_GATT_BLOOD_PRESSURE_NOISE, toHex(value, 0, n));
			}
			break;
		case FRAME_RECORD:
			if (payload >= 11) {
				sendData(ACTION_GATT_LOAD_DATA, toHex(value, 0, n));
			}
			break;
		case FRAME_SLEEP:
			if (payload >= 11) {
				sendData(ACTION_GATT_LOAD_DATA_SLEEP, toHex(value, 0, n));
			}
			break;
		case FRAME_SLEEP_NEW:
			if (payload >= 13) {
				sendData(ACTION_GATT_SLEEP_NEW, toHex(value, 0, n));
			}
			break;
		case FRAME_DEVICE_INFO:
			if (payload >= 3) {
				int firmware = (value[3] & 0xff) | (value[4] & 0xff) << 8;
				GlobalData.VERSION_FIRM = firmware;
				GlobalData.POWER_BATTERY = value[5] & 0xff;
				PrefUtils.setString(this, "version_firmware", String.valueOf(firmware));
				Log.i(TAG, "firmware " + firmware + ", battery " + GlobalData.POWER_BATTERY + "%");
				NotificationService.updateNotification();
			}
			break;
		case FRAME_RUN_HR:
			if (payload >= 1) {
				sendBroadcast(new Intent(ACTION_DYNAMIC_HR).putExtra("HR_MEASUREMENT",
						String.valueOf(value[3] & 0xff)));
			}
			break;
		case FRAME_RUN_STEPS:
			if (payload >= 4) {
				long steps = (value[3] & 0xffL) | (value[4] & 0xffL) << 8 | (value[5] & 0xffL) << 16
						| (value[6] & 0xffL) << 24;
				sendBroadcast(new Intent(ACTION_DYNAMIC_STEPS).putExtra("STEPS_MEASUREMENT", String.valueOf(steps)));
			}
			break;
		case FRAME_SOS:
			BleServiceHelper.sendBroadcast(this, ACTION_BLE_SOS);
			break;
		case FRAME_FIRMWARE:
			if (payload >= 1) {
				BleServiceHelper.sendBroadcast(this, value[3] == 1 ? FIRM_SUCCESS : FIRM_FAULT);
			}
			break;
		default:
			Log.w(TAG, "unknown frame: " + toHex(value, 0, n));
			break;
		}
	}

	/** The action with its data as the extra keyed by the action itself. */
	private void sendData(String action, String data) {
		sendBroadcast(new Intent(action).putExtra(action, data));
	}

	/** "12 34 0A": two hex digits per byte, one space between bytes. */
	private static String toHex(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 3);
		for (int i = offset; i < offset + length; i++) {
			if (i > offset) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}
}
