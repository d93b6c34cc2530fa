package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's main preferences: login, profile, SOS contacts, guardian limits, device settings.
 * Cleared at logout.
 */
public class PrefUtils {
	/** The file MySettingsFragment's calibration reset clears the blood pressure keys from. */
	private static final String PREF_NAME = "UserData_Main";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/** Clears this preference file only. */
	public static void removeAllSp(Context context) {
		getSp(context).edit().clear().commit();
	}
}
