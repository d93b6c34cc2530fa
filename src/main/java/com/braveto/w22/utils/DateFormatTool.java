package com.braveto.w22.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Millisecond date helpers for the local database and the lifestyle upload.
 */
public class DateFormatTool {

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** A "yyyy-MM-dd" date to milliseconds at local midnight; 0 when it does not parse. */
	public static long getSpecialTime(String date) {
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** A millisecond timestamp given as text to its local date "yyyy-MM-dd"; "" on bad text. */
	public static String times2DateS(String ms) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(ms.trim())));
		} catch (Exception e) {
			return "";
		}
	}

	/** Local "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when it does not parse. */
	public static long getDateTime(String time) {
		return TimeUtils.String2Stamp(time) * 1000L;
	}
}
