/*
 * Stand-in for the band (the Helo wristband). The band is a device and is not rebuilt: this plain
 * class plays it under Robolectric's Bluetooth shadows, for tests only.
 */
package replacement.device;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The band: it advertises under its name and MAC address, offers the band's GATT services, answers
 * each command frame written to it with the frames the band sends, and sends its stored records
 * when a run asks (sendRecords). Everything it sends runs on the main looper, so a Robolectric test
 * moves it on with ShadowLooper.idleMainLooper / shadowOf(getMainLooper()).idleFor(...).
 *
 * <pre>
 * FakeBand band = FakeBand.attach(context);    // phone Bluetooth on, band advertising
 * band.readings.put("hr", "72");
 * </pre>
 *
 * Readings (strings; every key has a default, a removed key sends no record of that kind):
 * hr (bpm), bp ("120/80"), br (per minute), ecg (verdict "00" normal / "01" abnormal),
 * ecg_samples and pw_samples (comma-separated ints, five per notification), mood (0 depression,
 * 1 calm, 2 excitement, 3 failed), fatigue (0 normal, 1 tired, 2 very tired, 3 failed), steps
 * (today's count), sleep_light and sleep_deep (minutes), battery (%), firmware (version number),
 * bp_noise ("type,value", optional), firmware_ok ("false" makes a firmware transfer fail).
 */
public class FakeBand {
	public static final String DEFAULT_NAME = "HeloLX";
	public static final String DEFAULT_MAC = "C8:0F:10:00:00:01";

	static final UUID SERVICE_MEASURE = UUID.fromString("0aabcdef-1111-2222-0000-facebeadaaaa");
	static final UUID CHAR_COMMAND = UUID.fromString("facebead-ffff-eeee-0002-facebeadaaaa");
	static final UUID CHAR_MOOD = UUID.fromString("facebead-ffff-eeee-0003-facebeadaaaa");
	static final UUID CHAR_ECG = UUID.fromString("facebead-ffff-eeee-0004-facebeadaaaa");
	static final UUID CHAR_PW = UUID.fromString("facebead-ffff-eeee-0005-facebeadaaaa");
	static final UUID SERVICE_SETTING = UUID.fromString("1aabcdef-1111-2222-0000-facebeadaaaa");
	static final UUID CHAR_SETTING = UUID.fromString("facebead-ffff-eeee-0020-facebeadaaaa");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// commands written to the band: 12 34 | kind | command | payload | checksum | 00 00 00 | 43 21
	static final int KIND_MEASURE = 0x0A;
	static final int KIND_SETTING = 0x0B;
	static final int CMD_STOP = 0x01;
	static final int CMD_HR = 0x02;
	static final int CMD_BP = 0x03;
	static final int CMD_BR = 0x04;
	static final int CMD_MF = 0x05;
	static final int CMD_PW = 0x06;
	static final int CMD_ECG = 0x0A;
	static final int CMD_UNBIND = 0x10;
	static final int CMD_POWER_OFF = 0x11;
	static final int CMD_TIME = 0x12;
	static final int CMD_STEPS = 0x13;
	static final int CMD_RUN = 0x14;
	static final int CMD_TOKEN_LENGTH = 0x15;
	static final int CMD_TOKEN_CONTENT = 0x16;
	static final int CMD_PLAN = 0x17;
	static final int CMD_LED = 0x18;
	static final int CMD_BP_RESET = 0x19;
	static final int CMD_BP_CALIBRATE = 0x1A;

	// frames the band sends: 12 34 | code | payload | checksum | 43 21
	static final int FRAME_HR = 0x82;
	static final int FRAME_BP = 0x83;
	static final int FRAME_BREATH = 0x84;
	static final int FRAME_MOOD_FATIGUE = 0x85;
	static final int FRAME_ECG = 0x8A;
	static final int FRAME_BP_NOISE = 0x8B;
	static final int FRAME_RECORD = 0x3E;
	static final int FRAME_SLEEP = 0x3F;
	static final int FRAME_DEVICE_INFO = 0x90;
	static final int FRAME_RUN_HR = 0x92;
	static final int FRAME_RUN_STEPS = 0x93;
	static final int FRAME_SOS = 0x94;
	static final int FRAME_FIRMWARE = 0x95;

	private static final int RSSI = -60;
	private static final long ADVERTISE_INTERVAL_MS = 1000;
	/** A firmware image is complete when no packet came for this long. */
	private static final long FIRMWARE_QUIET_MS = 2000;
	private static final String DEFAULT_ECG = "0,15,40,15,0,-20,-40,600,-120,-30,0,0,20,45,70,45,20,0,0,0";
	private static final String DEFAULT_PW = "800,900,1050,1200,1300,1250,1150,1050,980,950,930,900,870,840,820";

	public final String name;
	public final String mac;
	/** What the band measures; see the class comment. */
	public final Map<String, String> readings = new ConcurrentHashMap<String, String>();
	/** Time from a measurement command to its result; samples stream until then. */
	public volatile long resultDelayMs = 20000;
	public volatile long sampleIntervalMs = 200;
	/** Run mode: heart rate and steps every this often. */
	public volatile long runIntervalMs = 1000;

	/** Settings the phone wrote. */
	public volatile int planMinutes = 120;
	public volatile int ledMode = 1;
	/** "sys/dia" of the last calibration, null when none. */
	public volatile String bpCalibration;
	public volatile boolean runMode;
	public volatile boolean poweredOn;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final Object measureToken = new Object();
	private final Object runToken = new Object();
	private final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private final ByteArrayOutputStream token = new ByteArrayOutputStream();
	private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<UUID>());

	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;
	private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<UUID, BluetoothGattCharacteristic>();
	/** Band clock: local seconds at clockSetAt (uptime ms); unset until the phone sets the time. */
	private long clockSeconds = -1;
	private long clockSetAt;

	/** A band with the default name and address. */
	public static FakeBand attach(Context context) {
		return attach(context, DEFAULT_NAME, DEFAULT_MAC);
	}

	/** Switches the phone's Bluetooth on and puts a powered-on, advertising band next to it. */
	public static FakeBand attach(Context context, String name, String mac) {
		FakeBand band = new FakeBand(context, name, mac);
		band.powerOn();
		return band;
	}

	private FakeBand(Context context, String name, String mac) {
		this.name = name;
		this.mac = mac;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager.getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(mac);
		ShadowBluetoothDevice shadowDevice = shadowOf(device);
		shadowDevice.setName(name);
		shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				onConnect(newGatt);
			}
		});
		readings.put("hr", "72");
		readings.put("bp", "120/80");
		readings.put("br", "16");
		readings.put("ecg", "00");
		readings.put("ecg_samples", DEFAULT_ECG);
		readings.put("pw_samples", DEFAULT_PW);
		readings.put("mood", "1");
		readings.put("fatigue", "0");
		readings.put("steps", "10000");
		readings.put("sleep_light", "240");
		readings.put("sleep_deep", "120");
		readings.put("battery", "80");
		readings.put("firmware", "5017");
	}

	// ------------------------------------------------------------------ what a run does

	/** Band on: it advertises until a phone connects. */
	public void powerOn() {
		poweredOn = true;
		handler.removeCallbacks(advertise);
		handler.post(advertise);
	}

	/** Band off: the link drops and it stops advertising. */
	public void powerOff() {
		poweredOn = false;
		handler.removeCallbacks(advertise);
		dropLink();
	}

	/** Sends the stored records of every reading present (steps, hr, mood, fatigue, br, bp, ecg, sleep). */
	public void sendRecords() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<byte[]> frames = new ArrayList<byte[]>();
				long time = bandNow() - 60;
				addRecord(frames, FRAME_RECORD, 0x01, time, "steps");
				addRecord(frames, FRAME_RECORD, 0x02, time, "hr");
				addRecord(frames, FRAME_RECORD, 0x05, time, "mood");
				addRecord(frames, FRAME_RECORD, 0x06, time, "fatigue");
				addRecord(frames, FRAME_RECORD, 0x07, time, "br");
				if (readings.containsKey("bp")) {
					int[] bp = bp();
					frames.add(record(FRAME_RECORD, 0x08, time, bp[0] | bp[1] << 8));
				}
				if (readings.containsKey("ecg")) {
					frames.add(record(FRAME_RECORD, 0x09, time, reading("ecg")));
				}
				// sleep is recorded in the night, so no later than 08:00 of the records' day
				long sleepTime = Math.min(time, time - time % 86400 + 8 * 3600);
				addRecord(frames, FRAME_SLEEP, 0x01, sleepTime, "sleep_light");
				addRecord(frames, FRAME_SLEEP, 0x02, sleepTime, "sleep_deep");
				for (int i = 0; i < frames.size(); i++) {
					byte[] frame = frames.get(i);
					int left = frames.size() - 1 - i;
					frame[3] = (byte) left;
					frame[4] = (byte) (left >> 8);
					frame[frame.length - 3] = checksum(frame, 2, frame.length - 3);
					notifyPhone(CHAR_SETTING, frame);
				}
			}
		});
	}

	/** The band's SOS button. */
	public void pressSos() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyPhone(CHAR_SETTING, frame(FRAME_SOS));
			}
		});
	}

	/** True while a phone is linked. */
	public synchronized boolean isConnected() {
		return gatt != null;
	}

	/** Command frames written to the band so far, oldest first. */
	public List<byte[]> commands() {
		synchronized (commands) {
			return new ArrayList<byte[]>(commands);
		}
	}

	/** Firmware image bytes written so far. */
	public synchronized byte[] firmwareBytes() {
		return firmware.toByteArray();
	}

	/** Authorization token bytes written so far. */
	public synchronized byte[] tokenBytes() {
		return token.toByteArray();
	}

	// ------------------------------------------------------------------ advertising and link

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (!poweredOn || isConnected()) {
				return;
			}
			byte[] scanRecord = scanRecord();
			for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
					shadowOf(adapter).getLeScanCallbacks())) {
				callback.onLeScan(device, RSSI, scanRecord);
			}
			handler.postDelayed(this, ADVERTISE_INTERVAL_MS);
		}
	};

	/** Flags (LE general discoverable) and the complete local name. */
	private byte[] scanRecord() {
		byte[] nameBytes = name.getBytes();
		byte[] record = new byte[3 + 2 + nameBytes.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (nameBytes.length + 1);
		record[4] = 0x09;
		System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
		return record;
	}

	/** A phone called connectGatt: offer the services and accept the link shortly after. */
	private void onConnect(final BluetoothGatt newGatt) {
		if (!poweredOn) {
			return;
		}
		final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		final Map<UUID, BluetoothGattCharacteristic> offered = new HashMap<UUID, BluetoothGattCharacteristic>();
		BluetoothGattService measure = new BluetoothGattService(SERVICE_MEASURE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		addCharacteristic(measure, CHAR_COMMAND, true, offered);
		addCharacteristic(measure, CHAR_MOOD, false, offered);
		addCharacteristic(measure, CHAR_ECG, false, offered);
		addCharacteristic(measure, CHAR_PW, false, offered);
		BluetoothGattService setting = new BluetoothGattService(SERVICE_SETTING, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		addCharacteristic(setting, CHAR_SETTING, true, offered);
		shadowGatt.addDiscoverableService(measure);
		shadowGatt.addDiscoverableService(setting);
		for (BluetoothGattCharacteristic characteristic : offered.values()) {
			shadowGatt.allowCharacteristicNotification(characteristic);
		}
		final BluetoothGattCallback phoneCallback = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new BandSide(phoneCallback));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!poweredOn) {
					return;
				}
				synchronized (FakeBand.this) {
					gatt = newGatt;
					phone = phoneCallback;
					characteristics.clear();
					characteristics.putAll(offered);
					notifying.clear();
				}
				handler.removeCallbacks(advertise);
				shadowGatt.notifyConnection(mac);
			}
		});
	}

	private static void addCharacteristic(BluetoothGattService service, UUID uuid, boolean writable,
			Map<UUID, BluetoothGattCharacteristic> offered) {
		int properties = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		if (writable) {
			properties |= BluetoothGattCharacteristic.PROPERTY_WRITE;
		}
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		offered.put(uuid, characteristic);
	}

	/** The band ends the link (power off, unpair). */
	private void dropLink() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BluetoothGatt linked;
				synchronized (FakeBand.this) {
					linked = gatt;
				}
				if (linked != null) {
					shadowOf(linked).notifyDisconnection(mac);
				}
			}
		});
	}

	private void onLinkDown(BluetoothGatt down) {
		synchronized (this) {
			if (down != gatt) {
				return;
			}
			gatt = null;
			phone = null;
			notifying.clear();
		}
		handler.removeCallbacksAndMessages(measureToken);
		handler.removeCallbacksAndMessages(runToken);
		runMode = false;
		if (poweredOn) {
			handler.removeCallbacks(advertise);
			handler.post(advertise);
		}
	}

	/** Notifies the phone, if it turned notifications of that characteristic on. */
	private void notifyPhone(UUID uuid, byte[] value) {
		BluetoothGatt linked;
		BluetoothGattCallback callback;
		BluetoothGattCharacteristic characteristic;
		synchronized (this) {
			linked = gatt;
			callback = phone;
			characteristic = characteristics.get(uuid);
		}
		if (linked == null || characteristic == null || !notifying.contains(uuid) || shadowOf(linked).isClosed()) {
			return;
		}
		characteristic.setValue(value);
		callback.onCharacteristicChanged(linked, characteristic, value);
	}

	/** Sits between the phone's GATT client and its callback: sees the writes and the link state. */
	private class BandSide extends BluetoothGattCallback {
		private final BluetoothGattCallback phoneCallback;

		BandSide(BluetoothGattCallback phoneCallback) {
			this.phoneCallback = phoneCallback;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			phoneCallback.onConnectionStateChange(g, status, newState);
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				onLinkDown(g);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			phoneCallback.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
			phoneCallback.onCharacteristicWrite(g, characteristic, status);
			onWrite(characteristic.getUuid(), value);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			byte[] value = descriptor.getValue();
			if (CCCD.equals(descriptor.getUuid()) && value != null && value.length > 0) {
				UUID uuid = descriptor.getCharacteristic().getUuid();
				if (value[0] != 0) {
					notifying.add(uuid);
				} else {
					notifying.remove(uuid);
				}
			}
			phoneCallback.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			phoneCallback.onCharacteristicRead(g, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
				int status) {
			phoneCallback.onCharacteristicRead(g, characteristic, value, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			phoneCallback.onDescriptorRead(g, descriptor, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
			phoneCallback.onDescriptorRead(g, descriptor, status, value);
		}

		@Override
		public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
			phoneCallback.onMtuChanged(g, mtu, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			phoneCallback.onReadRemoteRssi(g, rssi, status);
		}
	}

	// ------------------------------------------------------------------ commands

	private void onWrite(UUID uuid, byte[] value) {
		if (!isCommand(value)) {
			if (CHAR_COMMAND.equals(uuid)) {
				firmwareData(value);
			}
			return;
		}
		commands.add(value);
		int kind = value[2] & 0xff;
		int command = value[3] & 0xff;
		byte[] payload = Arrays.copyOfRange(value, 4, value.length - 6);
		if (kind == KIND_MEASURE) {
			measureCommand(command);
		} else if (kind == KIND_SETTING) {
			settingCommand(command, payload);
		}
	}

	private static boolean isCommand(byte[] v) {
		int n = v.length;
		return n >= 10 && v[0] == 0x12 && v[1] == 0x34 && v[n - 2] == 0x43 && v[n - 1] == 0x21 && v[n - 3] == 0
				&& v[n - 4] == 0 && v[n - 5] == 0 && v[n - 6] == checksum(v, 2, n - 6);
	}

	/** One measurement at a time: a new one (or stop) ends the running one. */
	private void measureCommand(final int command) {
		handler.removeCallbacksAndMessages(measureToken);
		if (command == CMD_STOP) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		long end = now + resultDelayMs;
		if (command == CMD_ECG) {
			streamSamples(CHAR_ECG, samples("ecg_samples"), now, end);
		} else if (command == CMD_PW || command == CMD_BP) {
			streamSamples(CHAR_PW, samples("pw_samples"), now, end);
		}
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				sendResult(command);
			}
		}, measureToken, end);
	}

	private void streamSamples(final UUID uuid, final int[] samples, long start, final long end) {
		handler.postAtTime(new Runnable() {
			private int next = 0;

			@Override
			public void run() {
				byte[] value = new byte[20];
				for (int i = 0; i < 5; i++) {
					int sample = samples[next++ % samples.length];
					for (int b = 0; b < 4; b++) {
						value[4 * i + b] = (byte) (sample >> 8 * b);
					}
				}
				notifyPhone(uuid, value);
				long at = SystemClock.uptimeMillis() + sampleIntervalMs;
				if (at < end) {
					handler.postAtTime(this, measureToken, at);
				}
			}
		}, measureToken, start + sampleIntervalMs);
	}

	private void sendResult(int command) {
		switch (command) {
		case CMD_HR:
			notifyPhone(CHAR_COMMAND, frame(FRAME_HR, reading("hr")));
			break;
		case CMD_BP:
			String noise = readings.get("bp_noise");
			if (noise != null) {
				String[] parts = noise.split(",");
				int value = Integer.parseInt(parts[1].trim());
				notifyPhone(CHAR_COMMAND, frame(FRAME_BP_NOISE, 0, 0, Integer.parseInt(parts[0].trim()), value & 0xff,
						value >> 8 & 0xff, value >> 16 & 0xff, value >> 24 & 0xff));
			}
			notifyPhone(CHAR_COMMAND, frame(FRAME_BP, bp()));
			break;
		case CMD_BR:
			notifyPhone(CHAR_COMMAND, frame(FRAME_BREATH, reading("br")));
			break;
		case CMD_MF:
			notifyPhone(CHAR_MOOD, frame(FRAME_MOOD_FATIGUE, reading("mood"), reading("fatigue")));
			break;
		case CMD_PW:
			notifyPhone(CHAR_COMMAND, frame(FRAME_HR, reading("hr")));
			notifyPhone(CHAR_COMMAND, frame(FRAME_BP, bp()));
			break;
		case CMD_ECG:
			notifyPhone(CHAR_COMMAND, frame(FRAME_ECG, reading("ecg")));
			break;
		default:
			break;
		}
	}

	private void settingCommand(int command, final byte[] payload) {
		switch (command) {
		case CMD_UNBIND:
			dropLink();
			break;
		case CMD_POWER_OFF:
			powerOff();
			break;
		case CMD_TIME:
			synchronized (this) {
				clockSeconds = le(payload, 0, 4);
				clockSetAt = SystemClock.uptimeMillis();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					int firmwareVersion = reading("firmware");
					notifyPhone(CHAR_SETTING, frame(FRAME_DEVICE_INFO, firmwareVersion & 0xff, firmwareVersion >> 8 & 0xff,
							reading("battery")));
				}
			});
			break;
		case CMD_STEPS:
			handler.post(new Runnable() {
				@Override
				public void run() {
					byte[] frame = record(FRAME_RECORD, 0x01, bandNow(), reading("steps"));
					notifyPhone(CHAR_SETTING, frame);
				}
			});
			break;
		case CMD_RUN:
			handler.removeCallbacksAndMessages(runToken);
			runMode = payload.length > 0 && payload[0] == 1;
			if (runMode) {
				handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						notifyPhone(CHAR_SETTING, frame(FRAME_RUN_HR, reading("hr")));
						int steps = reading("steps");
						notifyPhone(CHAR_SETTING, frame(FRAME_RUN_STEPS, steps & 0xff, steps >> 8 & 0xff,
								steps >> 16 & 0xff, steps >> 24 & 0xff));
						handler.postAtTime(this, runToken, SystemClock.uptimeMillis() + runIntervalMs);
					}
				}, runToken, SystemClock.uptimeMillis() + runIntervalMs);
			}
			break;
		case CMD_TOKEN_LENGTH:
			synchronized (this) {
				token.reset();
			}
			break;
		case CMD_TOKEN_CONTENT:
			synchronized (this) {
				token.write(payload, 1, payload.length - 1);
			}
			break;
		case CMD_PLAN:
			planMinutes = payload[1] & 0xff;
			break;
		case CMD_LED:
			ledMode = payload[0] & 0xff;
			break;
		case CMD_BP_RESET:
			bpCalibration = null;
			break;
		case CMD_BP_CALIBRATE:
			bpCalibration = le(payload, 0, 2) + "/" + le(payload, 2, 2);
			break;
		default:
			break;
		}
	}

	private synchronized void firmwareData(byte[] packet) {
		firmware.write(packet, 0, packet.length);
		handler.removeCallbacks(firmwareDone);
		handler.postDelayed(firmwareDone, FIRMWARE_QUIET_MS);
	}

	private final Runnable firmwareDone = new Runnable() {
		@Override
		public void run() {
			boolean ok = !"false".equals(readings.get("firmware_ok"));
			notifyPhone(CHAR_SETTING, frame(FRAME_FIRMWARE, ok ? 1 : 0));
		}
	};

	// ------------------------------------------------------------------ frames and readings

	static byte[] frame(int code, int... payload) {
		byte[] frame = new byte[6 + payload.length];
		frame[0] = 0x12;
		frame[1] = 0x34;
		frame[2] = (byte) code;
		for (int i = 0; i < payload.length; i++) {
			frame[3 + i] = (byte) payload[i];
		}
		frame[3 + payload.length] = checksum(frame, 2, 3 + payload.length);
		frame[4 + payload.length] = 0x43;
		frame[5 + payload.length] = 0x21;
		return frame;
	}

	/** [left x2, type, time x4, value x4]; left is filled in by the sender. */
	private static byte[] record(int code, int type, long time, long value) {
		return frame(code, 0, 0, type, (int) (time & 0xff), (int) (time >> 8 & 0xff), (int) (time >> 16 & 0xff),
				(int) (time >> 24 & 0xff), (int) (value & 0xff), (int) (value >> 8 & 0xff), (int) (value >> 16 & 0xff),
				(int) (value >> 24 & 0xff));
	}

	private void addRecord(List<byte[]> frames, int code, int type, long time, String key) {
		if (readings.containsKey(key)) {
			frames.add(record(code, type, time, reading(key)));
		}
	}

	/** Low byte of the sum of bytes from..to-1. */
	private static byte checksum(byte[] data, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += data[i] & 0xff;
		}
		return (byte) sum;
	}

	private static long le(byte[] data, int offset, int length) {
		long value = 0;
		for (int i = length - 1; i >= 0; i--) {
			value = value << 8 | data[offset + i] & 0xff;
		}
		return value;
	}

	/** Band clock: local seconds (the zone's raw offset added), as the phone set it. */
	private synchronized long bandNow() {
		if (clockSeconds < 0) {
			return (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
		}
		return clockSeconds + (SystemClock.uptimeMillis() - clockSetAt) / 1000;
	}

	private int reading(String key) {
		return Integer.parseInt(readings.get(key).trim());
	}

	private int[] bp() {
		String[] parts = readings.get("bp").split("/");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
	}

	private int[] samples(String key) {
		String[] parts = readings.get(key).split(",");
		int[] samples = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			samples[i] = Integer.parseInt(parts[i].trim());
		}
		return samples;
	}
}
