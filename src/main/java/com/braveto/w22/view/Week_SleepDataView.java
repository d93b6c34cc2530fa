package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Week chart of the minutes slept each day: Week_StepDataView draws it, including setData(float[])
 * (seven bars, 0 = Sunday ... 6 = Saturday, a scale rounded up from the largest value, a tap
 * shows the minutes).
 */
public class Week_SleepDataView extends Week_StepDataView {

    public Week_SleepDataView(Context context) {
        super(context);
    }

    public Week_SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Week_SleepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
