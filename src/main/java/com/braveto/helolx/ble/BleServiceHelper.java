package com.braveto.helolx.ble;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts of the band link and of the SOS request. The optional flag goes as an extra keyed by
 * the action string itself.
 */
public class BleServiceHelper {

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	public static void sendBroadcast(Context context, String action, boolean status) {
		context.sendBroadcast(new Intent(action).putExtra(action, status));
	}
}
