package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Week chart of the daily average heart rate: HrWeekView draws it (Sunday to Saturday, 0-200 bpm).
 */
public class Week_HrDataView extends HrWeekView {

	public Week_HrDataView(Context context) {
		super(context);
	}

	public Week_HrDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Week_HrDataView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * week holds seven values, 0 = Sunday ... 6 = Saturday, 0 = no reading. HrWeekView never plots
	 * the last slot of its array, so the week is handed over in eight slots.
	 */
	public void setData(float[] week) {
		float[] slots = new float[8];
		System.arraycopy(week, 0, slots, 0, Math.min(7, week.length));
		addValue(slots);
	}
}
