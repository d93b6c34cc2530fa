package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.calvotro.w22.R;

/**
 * Blood-pressure detail chart, drawn by BrDetailDataView's band chart: a 0-200 mmHg scale, the
 * bands of BPSquare's zones (below 90/60, normal, 120-139/80-89, from 140/90 up) and two bars,
 * systolic (red) and diastolic (blue).
 */
public class BpDetailDataView extends BrDetailDataView {

    private static final float[] SYS_EDGES = {90, 120, 140};
    private static final float[] DIA_EDGES = {60, 80, 90};

    public BpDetailDataView(Context context) {
        super(context);
        configureBp();
    }

    public BpDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureBp();
    }

    public BpDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureBp();
    }

    private void configureBp() {
        configure(200, SYS_EDGES,
                new String[]{"< 90/60", getResources().getString(R.string.text_detail_br_measure3), "120-139/80-89", "\u2265 140/90"},
                Color.parseColor("#B40A0A"), Color.parseColor("#0A71B4"));
    }

    /**
     * bp1 is systolic and bp2 diastolic, in mmHg; 0 for either is "no value". The band is the
     * higher of the two zones once either is above normal, otherwise the lower one.
     */
    public void setData(float bp1, float bp2) {
        if (bp1 <= 0 || bp2 <= 0) {
            show(-1, 0, 0);
            return;
        }
        int sys = bandOf(bp1, SYS_EDGES), dia = bandOf(bp2, DIA_EDGES);
        show(Math.max(sys, dia) >= 2 ? Math.max(sys, dia) : Math.min(sys, dia), bp1, bp2);
    }
}
