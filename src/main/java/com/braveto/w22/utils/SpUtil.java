package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * WeCare state: the id of the pending friend request ("idid"). Cleared when the request dialog is
 * answered.
 */
public class SpUtil {
	private static final String PREF_NAME = "helo_wecare";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSp(context).getLong(key, defValue);
	}

	public static void setLong(Context context, String key, long value) {
		getSp(context).edit().putLong(key, value).commit();
	}

	/** Clears this preference file only. */
	public static void removeAllSp(Context context) {
		getSp(context).edit().clear().commit();
	}
}
