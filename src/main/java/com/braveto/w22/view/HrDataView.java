package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Day chart of the hourly average heart rate: HrDayView draws it (24 hours, 0-200 bpm, empty
 * hours left out).
 */
public class HrDataView extends HrDayView {

	public HrDataView(Context context) {
		super(context);
	}

	public HrDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HrDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * hourly holds 24 values, index = hour, 0 = no reading.
	 */
	public void setData(float[] hourly) {
		addValue(hourly);
	}
}
