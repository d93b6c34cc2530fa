package com.braveto.w22.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept across runs (SOS contacts, last measurement rows). Values are stored with Java
 * serialization as Base64 text, so they must be Serializable.
 */
public class PrefUtils2SaveObj {
	private static final String PREF_NAME = "helo_saveobj";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Stores value under key. A value that cannot be serialized is logged and not stored. */
	public static void setObject(Context context, String key, Object value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			String text = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			getSp(context).edit().putString(key, text).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The object stored under key, or defValue when there is none or it cannot be read. */
	public static Object getObject(Context context, String key, Object defValue) {
		String text = getSp(context).getString(key, null);
		if (text == null) {
			return defValue;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}
}
