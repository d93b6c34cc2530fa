package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * HRV detail chart, drawn by BrDetailDataView's band chart: a 0-100 scale in quarters, the band
 * of the SD value highlighted, and two bars, SD (ms) and resting heart rate (bpm), in the
 * colours of ProgressHRV_DataView.
 */
public class HRVDetailDataView extends BrDetailDataView {

    private static final float[] EDGES = {25, 50, 75};

    public HRVDetailDataView(Context context) {
        super(context);
        configureHrv();
    }

    public HRVDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureHrv();
    }

    public HRVDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureHrv();
    }

    private void configureHrv() {
        configure(100, EDGES, new String[]{"< 25", "25 - 50", "50 - 75", "> 75"},
                Color.parseColor("#186EAB"), Color.parseColor("#48A136"));
    }

    /**
     * sd in ms and rhr in bpm; 0 is "no value".
     */
    public void setData(float sd, float rhr) {
        show(sd > 0 ? bandOf(sd, EDGES) : -1, sd, rhr);
    }
}
