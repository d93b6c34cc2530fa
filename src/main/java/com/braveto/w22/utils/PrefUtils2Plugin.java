/*
 * Reads and writes boolean flags in the private "helo_plugin" preferences file, which no method
 * here clears.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plugin on/off flags (bp_plugin, ecg_plugin, hc_plugin). Kept at logout.
 */
public class PrefUtils2Plugin {
	private static final String PREF_NAME = "helo_plugin";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so the flag is stored before setBoolean returns; its
		// boolean result is not checked.
		getSp(context).edit().putBoolean(key, value).commit();
	}
}
