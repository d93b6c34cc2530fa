package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Ring of the day's abnormal and normal ECG shares: ECGDayView draws and animates it. This view
 * is given the shares as angles of a full circle instead of counts, and stays blank until it has
 * some (ECGDayView with nothing to show would keep redrawing).
 */
public class ECGDataView extends ECGDayView {

    private int parts = 2;
    private boolean hasData;

    public ECGDataView(Context context) {
        super(context);
    }

    public ECGDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ECGDayView has no style constructor, so defStyle is not used. */
    public ECGDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    /**
     * Starts the chart empty, for a ring of the given number of shares; ECGDayView draws two
     * (abnormal, normal).
     */
    public void start(int parts) {
        this.parts = parts;
        hasData = false;
        postInvalidate();
    }

    /**
     * angles[0] is the abnormal share and angles[1] the normal one, in degrees adding up to 360.
     * They are handed to ECGDayView as counts in the same proportion.
     */
    public void setData(float[] angles) {
        int[] shares = new int[parts];
        int sum = 0;
        for (int i = 0; i < parts && i < angles.length; i++) {
            shares[i] = Math.round(angles[i]);
            sum += shares[i];
        }
        hasData = shares.length == 2 && sum > 0;
        addData(shares);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasData) {
            super.onDraw(canvas);
        }
    }
}
