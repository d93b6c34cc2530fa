/*
 * Sorts any objects whose string form is a yyyy-MM-dd HH:mm:ss time, newest first, by parsing both
 * into epoch milliseconds and turning a positive difference into -1.
 */
package com.braveto.w22.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 根据接收到数据的时间
 * 对新接收的数据和存在数据库的数据重新按时间大小进行排序 （较新的界面改进版本 要求 同一日期的数据按时间从大到小排好顺序）
 */
public class MyComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
		int number = 0;
		long first, second;

		// Concatenating with an empty string turns null into the text null, which fails to parse
		// and so counts as time 0, placing it after later times.
		first = getmm(lhs + "");
		second = getmm(rhs + "");
		if ((first - second) < 0) {
			number = 1;
		} else if (((first - second) == 0)) {
			number = 0;
		} else if ((first - second) > 0) {
			number = -1;
		}
		return number;
	}

	private long getmm(String lhs) {
		long timeStamp;

		Date date;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			date = sdf.parse(lhs);
			timeStamp = date.getTime();
			return timeStamp;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only after a ParseException, so unparsable text compares like the epoch.
		return 0;
	}
}
