package com.braveto.helolx.ble;

import android.content.Context;
import android.util.Log;

import com.braveto.helolx.GlobalData;
import com.braveto.w22.ble.BluetoothLeService;

import java.util.TimeZone;

/**
 * Commands to the band. Each command is one frame:
 *
 * <pre>
 * 12 34 | kind | command | payload | checksum | 00 00 00 | 43 21
 * </pre>
 *
 * checksum = low byte of the sum of kind, command and payload. Kind 0A (measurements) goes to the
 * command characteristic 0aabcdef/0002, kind 0B (settings) to the settings characteristic
 * 1aabcdef/0020; e.g. heart rate 12 34 0A 02 0C 00 00 00 43 21, ECG 12 34 0A 0A 14 00 00 00 43 21,
 * measuring interval 12 34 0B 17 01 min cks 00 00 00 43 21.
 *
 * Return values: 1 written, 0 the band did not take the frame, -1 no band linked. A measurement
 * turns on the notifications its results come back on before it starts the band. The Context may
 * be null (commands sent from a screen that is going away).
 */
public class WriteToDevice {
	private static final String TAG = WriteToDevice.class.getSimpleName();

	static final int KIND_MEASURE = 0x0A;
	static final int KIND_SETTING = 0x0B;

	// kind 0A
	static final int CMD_STOP = 0x01;
	static final int CMD_HR = 0x02;
	static final int CMD_BP = 0x03;
	static final int CMD_BR = 0x04;
	static final int CMD_MF = 0x05;
	static final int CMD_PW = 0x06;
	static final int CMD_ECG = 0x0A;

	// kind 0B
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

	/** Token bytes per frame (one more payload byte is the frame index). */
	private static final int TOKEN_CHUNK = 9;

	/** Heart rate; result on 0002. */
	public static int measureHr(Context context) {
		return measure(context, CMD_HR, BluetoothLeService.CHAR_COMMAND);
	}

	/** Blood pressure: pulse wave samples on 0005, result on 0002. */
	public static int measureBp(Context context) {
		return measure(context, CMD_BP, BluetoothLeService.CHAR_PW, BluetoothLeService.CHAR_COMMAND);
	}

	/** Pulse wave: samples on 0005, then heart rate and blood pressure on 0002. */
	public static int measurePW(Context context) {
		return measure(context, CMD_PW, BluetoothLeService.CHAR_PW, BluetoothLeService.CHAR_COMMAND);
	}

	/** Breath rate; result on 0002. */
	public static int measureBr(Context context) {
		return measure(context, CMD_BR, BluetoothLeService.CHAR_COMMAND);
	}

	/** ECG: samples on 0004, verdict on 0002. */
	public static int measureECG(Context context) {
		return measure(context, CMD_ECG, BluetoothLeService.CHAR_ECG, BluetoothLeService.CHAR_COMMAND);
	}

	/** Mood and fatigue; result on 0003. */
	public static int measureMF(Context context) {
		return measure(context, CMD_MF, BluetoothLeService.CHAR_MOOD);
	}

	/** Ends the running measurement. */
	public static int stopMeasuring(Context context) {
		return write(context, KIND_MEASURE, CMD_STOP);
	}

	/** Asks for today's steps; the band answers with a steps record (ACTION_GATT_LOAD_DATA). */
	public static int getSteps(Context context) {
		return write(context, KIND_SETTING, CMD_STEPS);
	}

	/** Run mode on (1) or off (0): the band then sends heart rate and steps as they change. */
	public static boolean dynamicStepsHeartRateMeasure(Context context, int onOff) {
		return write(context, KIND_SETTING, CMD_RUN, onOff) == 1;
	}

	/** The band forgets this phone. */
	public static int unbindDevice(Context context) {
		return write(context, KIND_SETTING, CMD_UNBIND);
	}

	/** Turns the band off. */
	public static int letMeashineDown(Context context) {
		return write(context, KIND_SETTING, CMD_POWER_OFF);
	}

	/** Clears the blood pressure calibration. */
	public static int bpReset(Context context) {
		return write(context, KIND_SETTING, CMD_BP_RESET);
	}

	/** Blood pressure calibration with a reference measurement (mmHg, two bytes each, low first). */
	public static int sendStandardBP(Context context, int sys, int dia) {
		return write(context, KIND_SETTING, CMD_BP_CALIBRATE, sys & 0xff, sys >> 8 & 0xff, dia & 0xff, dia >> 8 & 0xff);
	}

	/**
	 * Sets the band's clock to local time (seconds, the zone's raw offset added: the time base of
	 * the band's records). The band answers with its firmware version and battery level.
	 */
	public static int UpdateNewTime(Context context) {
		long seconds = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
		return write(context, KIND_SETTING, CMD_TIME, (int) (seconds & 0xff), (int) (seconds >> 8 & 0xff),
				(int) (seconds >> 16 & 0xff), (int) (seconds >> 24 & 0xff));
	}

	/** Announces an authorization token of len bytes. */
	public static int startSendDecryToken(Context context, int len) {
		return write(context, KIND_SETTING, CMD_TOKEN_LENGTH, len & 0xff, len >> 8 & 0xff);
	}

	/** The token itself, TOKEN_CHUNK bytes per frame after the frame index. */
	public static int sendDecryTokenContent1(Context context, byte[] token) {
		int index = 0;
		for (int off = 0; off < token.length; off += TOKEN_CHUNK, index++) {
			int n = Math.min(TOKEN_CHUNK, token.length - off);
			int[] payload = new int[n + 1];
			payload[0] = index;
			for (int i = 0; i < n; i++) {
				payload[i + 1] = token[off + i] & 0xff;
			}
			int ret = write(context, KIND_SETTING, CMD_TOKEN_CONTENT, payload);
			if (ret != 1) {
				return ret;
			}
		}
		return 1;
	}

	/** LED of the band: mode 0 off, 1 on. */
	public static int setLed(Context context, int mode) {
		return write(context, KIND_SETTING, CMD_LED, mode);
	}

	private static int measure(Context context, int command, String... resultCharacteristics) {
		if (!GlobalData.status_Connected) {
			return -1;
		}
		LinkBleDevice link = LinkBleDevice.getInstance(context);
		for (String characteristic : resultCharacteristics) {
			if (!link.setNotifCharacteristic(BluetoothLeService.SERVICE_MEASURE, characteristic, true)) {
				Log.w(TAG, "notifications of " + characteristic + " not enabled");
				return 0;
			}
		}
		return write(context, KIND_MEASURE, command);
	}

	private static int write(Context context, int kind, int command, int... payload) {
		if (!GlobalData.status_Connected) {
			return -1;
		}
		String service = kind == KIND_MEASURE ? BluetoothLeService.SERVICE_MEASURE : BluetoothLeService.SERVICE_SETTING;
		String characteristic = kind == KIND_MEASURE ? BluetoothLeService.CHAR_COMMAND : BluetoothLeService.CHAR_SETTING;
		boolean written = LinkBleDevice.getInstance(context).setDataWriteRXCharacteristic(service, characteristic,
				frame(kind, command, payload));
		return written ? 1 : 0;
	}

	static byte[] frame(int kind, int command, int... payload) {
		byte[] frame = new byte[10 + payload.length];
		frame[0] = 0x12;
		frame[1] = 0x34;
		frame[2] = (byte) kind;
		frame[3] = (byte) command;
		int sum = kind + command;
		for (int i = 0; i < payload.length; i++) {
			frame[4 + i] = (byte) payload[i];
			sum += payload[i] & 0xff;
		}
		frame[4 + payload.length] = (byte) sum;
		// three zero bytes, then the end mark
		frame[8 + payload.length] = 0x43;
		frame[9 + payload.length] = 0x21;
		return frame;
	}
}
