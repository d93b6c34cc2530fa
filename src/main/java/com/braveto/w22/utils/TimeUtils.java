package com.braveto.w22.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. "Stamp" values returned here are seconds since the epoch (the unit the
 * server uses); stamp2String takes milliseconds.
 */
public class TimeUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Milliseconds since the epoch to local "yyyy-MM-dd HH:mm:ss". */
	public static String stamp2String(long ms) {
		return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(ms));
	}

	/** Local "yyyy-MM-dd HH:mm:ss" to seconds since the epoch; 0 when the text does not parse. */
	public static long String2Stamp(String time) {
		if (time == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	private static Calendar dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Calendar dayEnd(Date date) {
		Calendar c = dayStart(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		return c;
	}

	/** Sunday of the current week (weeks run Sunday..Saturday), at 00:00:00. */
	private static Calendar weekStart() {
		Calendar c = dayStart(new Date());
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c;
	}

	/** First day of the current month, at 00:00:00. */
	private static Calendar monthStart() {
		Calendar c = dayStart(new Date());
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	/** Start of the given day, seconds. */
	public static long String2DateStart(Date date) {
		return dayStart(date).getTimeInMillis() / 1000;
	}

	/** End (23:59:59) of the given day, seconds. */
	public static long String2DateEnd(Date date) {
		return dayEnd(date).getTimeInMillis() / 1000;
	}

	public static long String2Stamp_Today() {
		return String2DateStart(new Date());
	}

	public static long String2Stamp_Today_end() {
		return String2DateEnd(new Date());
	}

	public static long String2Stamp_Thisweek() {
		return weekStart().getTimeInMillis() / 1000;
	}

	/** Saturday of the current week, 23:59:59, seconds. */
	public static long String2Stamp_Thisweek_end() {
		Calendar c = weekStart();
		c.add(Calendar.DAY_OF_MONTH, 6);
		return String2DateEnd(c.getTime());
	}

	public static long String2Stamp_Thismonth() {
		return monthStart().getTimeInMillis() / 1000;
	}

	/** Last day of the current month, 23:59:59, seconds. */
	public static long String2Stamp_Thismonth_end() {
		Calendar c = monthStart();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return String2DateEnd(c.getTime());
	}

	/**
	 * A duration in minutes as "HH:mm", e.g. 405 gives "06:45".
	 */
	public static String minutesToTime(long minutes) {
		if (minutes <= 0) {
			return "00:00";
		}
		return unitFormat(minutes / 60) + ":" + unitFormat(minutes % 60);
	}

	/** Pads to two digits: 5 gives "05"; larger values are unchanged. */
	public static String unitFormat(long i) {
		if (i >= 0 && i < 10) {
			return "0" + i;
		}
		return "" + i;
	}

	/** Day of week of a "yyyy-MM-dd" date: 1 = Monday ... 7 = Sunday. */
	public static int dayForWeek(String pTime) throws Exception {
		int day = JsonUtil.dayForWeek(pTime);
		return day == 0 ? 7 : day;
	}

	/** Day of week of a "yyyy-MM-dd" date: 0 = Sunday ... 6 = Saturday. */
	public static int dayForWeekUs(String pTime) throws Exception {
		return JsonUtil.dayForWeek(pTime);
	}

	/** Raw UTC offset of the default time zone, milliseconds as decimal text. */
	public static String offSetTimeZone() {
		return String.valueOf(TimeZone.getDefault().getRawOffset());
	}

	/** Daylight-saving amount of the default time zone, milliseconds as decimal text. */
	public static String offSetSummerTimeZone() {
		return String.valueOf(TimeZone.getDefault().getDSTSavings());
	}
}
