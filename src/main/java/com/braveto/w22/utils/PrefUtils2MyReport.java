package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cached JSON replies of the report screens. Cleared at logout.
 */
public class PrefUtils2MyReport {
	private static final String PREF_NAME = "helo_myreport";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	/** Clears this preference file only. */
	public static void removeAllSp(Context context) {
		getSp(context).edit().clear().commit();
	}
}
