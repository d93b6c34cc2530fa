/*
 * Console entry point for trying out TimeUtils. It prints a formatted timestamp, the time-zone
 * offset strings, the default zone's raw offset, and the start and end stamps for today.
 */
package com.braveto.w22.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class Test {
	public static void main(String[] args) {
		test0();
	}

	private static void test0() {
		String s = TimeUtils.stamp2String(1500946777000l);
		System.out.println(s);
		s = TimeUtils.offSetTimeZone();
		String s1 = TimeUtils.offSetSummerTimeZone();
		System.out.println(s);
		System.out.println(s1);
		TimeZone timeZone = TimeZone.getDefault();
		// The raw offset excludes daylight saving time, for example 28,800,000 ms for a zone eight
		// hours ahead of UTC.
		long time_zone = timeZone.getRawOffset();
		System.out.println(time_zone);
		long begingTimestamp = TimeUtils.String2Stamp_Today();
		long endTimestamp = TimeUtils.String2Stamp_Today_end();
		System.out.println(begingTimestamp);
		System.out.println(endTimestamp);
	}
	private static void test1() {
		Mood m1 = new Mood();
		Mood m2 = new Mood();
		Mood m3 = new Mood();
		m1.level = 1;
		m1.count = 30;
		m2.level = 2;
		m2.count = 5;
		m3.level = 3;
		m3.count = 30;
		List<Mood> list = new ArrayList<Mood>();
		list.add(m1);
		list.add(m2);
		list.add(m3);
		// Sorts by count in descending order by swapping the operands. Collections.sort is stable,
		// so the tied counts of 30 keep insertion order and the loop prints 1, 3, 2.
		Collections.sort(list, new Comparator<Mood>() {
			public int compare(Mood arg0, Mood arg1) {
				return arg1.count.compareTo(arg0.count);
			}
		});
		for (Mood m : list) {
			System.out.println(m.level);
		}
	}

	private static class Mood {
		int level;
		Integer count;
	}
}
