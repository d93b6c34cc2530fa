package com.braveto.w22.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the report screens and the report requests.
 */
public class DateUtils {

	/** Seconds since the epoch to local "yyyy-MM-dd HH:mm:ss". */
	public static String date(long seconds) {
		return TimeUtils.stamp2String(seconds * 1000);
	}

	/** Now moved back to the Sunday of this week (weeks run Sunday..Saturday). */
	public static Date getWeekStartTime() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTime();
	}

	/** Now moved back to the first day of this month. */
	public static Date getMonthStartTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/** A new Date: the same local day at 00:00:00.000. */
	public static Date setTimeToMidnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
