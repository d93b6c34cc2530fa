/*
 * Orders MainDataList items by measure date, newest first, by parsing each yyyy-MM-dd HH:mm:ss
 * string into epoch milliseconds with the default locale.
 */
package com.braveto.w22.utils;

import com.braveto.w22.constant.MainDataList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 根据获取到的时间把不同日期的时间从大到小排列，(老版本 要求 主界面不同日期的数据从大到小必须排好顺序)
 */
public class MainDataListComparator implements Comparator<Object> {
	@Override
	public int compare(Object lhs, Object rhs) {
		// Only the left argument's type is checked before both are cast. A left value that is not
		// a MainDataList makes the pair compare as equal.
		if(lhs instanceof MainDataList){
			return compare((MainDataList)lhs,(MainDataList)rhs);
		}
		return 0;
	}

	public int compare(MainDataList lhs, MainDataList rhs) {
		int number = 0;
		long first, second;

		first = getmm(lhs.getMeasuredate());
		second = getmm(rhs.getMeasuredate());
		// A larger timestamp on the left gives -1, so a reading at 10:00 sorts ahead of one at
		// 09:00 on the same day.
		if ((first - second) < 0) {
			number = 1;
		} else if (((first - second) == 0)) {
			number = 0;
		} else if ((first - second) > 0) {
			number = -1;
		}
		return number;
	}

	private long getmm(final String lhs) {
		long timeStamp;
		// A null or unparsable date becomes 0, the epoch, so such items sort after any later dated
		// item.
		if(lhs==null) return 0;

		Date date;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			date = sdf.parse(lhs);
			timeStamp = date.getTime();
			return timeStamp;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
