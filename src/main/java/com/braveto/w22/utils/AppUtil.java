package com.braveto.w22.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.braveto.helolx.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App, device and parsing helpers.
 */
public class AppUtil {
	/** Version name last written to the log header (see Logger). */
	private static final String KEY_LOGGED_APP_VERSION = "APP_VERSION_LOGGED";

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** versionName of the installed app, "" if unknown. */
	public static String getVersion() {
		PackageInfo info = getPackageInfo(MyApplication.getInstance());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** versionCode of the installed app, 0 if unknown. */
	public static int getAppversionCode() {
		PackageInfo info = getPackageInfo(MyApplication.getInstance());
		return info == null ? 0 : info.versionCode;
	}

	/** The version stored by setVersion, "" before the first call. */
	public static String getAppversion() {
		return PrefUtils.getString(MyApplication.getInstance(), KEY_LOGGED_APP_VERSION, "");
	}

	public static void setVersion(String version) {
		PrefUtils.setString(MyApplication.getInstance(), KEY_LOGGED_APP_VERSION, version);
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getAndroidVersion() {
		return "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
	}

	/** Current local time, "yyyy-MM-dd HH:mm:ss". */
	public static String getdateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Value of the "extra" field sent with a measurement taken in the app: marks it as manual and
	 * tells which app version, device and Android version sent it. JSON text, never null.
	 */
	public static String getManualExtra(Context context) {
		JSONObject extra = new JSONObject();
		try {
			extra.put("source", "manual");
			PackageInfo info = context == null ? null : getPackageInfo(context);
			extra.put("appVersion", info == null || info.versionName == null ? "" : info.versionName);
			extra.put("device", getDeviceName());
			extra.put("android", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extra.toString();
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/** Integer value of the text; 0 for null, empty or non-numeric text. */
	public static int parse(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Long value of the text; 0 for null, empty or non-numeric text. */
	public static long parseLong(String text) {
		if (text == null) {
			return 0L;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
}
