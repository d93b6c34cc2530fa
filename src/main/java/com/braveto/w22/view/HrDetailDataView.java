package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Heart-rate detail chart: EcgDetailDataView already draws it (0-100 normal, 100-200 high, with
 * the value bar), including setData(float bpm).
 */
public class HrDetailDataView extends EcgDetailDataView {

    public HrDetailDataView(Context context) {
        super(context);
    }

    public HrDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HrDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
