/*
 * Draws a 24-bar chart of hourly values, with a dashed vertical axis, five value labels and hour
 * labels at 00:00, 12:00 and 23:00. setData stores the values and requests a redraw. Each onDraw
 * first calls dealWithData, which rounds the largest value up into dynamicScaleInt and turns every
 * value into a bar-top y coordinate in datatrue. onTouchEvent marks the bar nearest the touch in
 * text so that the next draw prints that bar's value above it.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;

public class StepDataView extends View {

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private int mBorderColor;

    private static final int DEFAULT_BORDER_WIDTH = 1;
    private float mBorderWidth;

    private Paint paint;

    private float[] databoo = new float[]{360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392,
            500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};

    /**
     * Values to draw; onDraw reads them, so setData must run before the chart shows anything but
     * zeros.
     */
    private float[] datatemp = new float[24];
    /**
     * Bar-top y coordinates, one per hour, rewritten from datatemp on every draw; with 24 slots,
     * arrays passed in must hold at most 24 values.
     */
    private float[] datatrue = new float[24];
    /**
     * Selection flags indexed like the bars; at most one entry equals TRUE after a touch, and only
     * that bar gets a value label.
     */
    private int[] text = new int[25];
    private final int TRUE = 1;
    private Integer dynamicScaleInt = 0;

    public StepDataView(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the styled attributes, index 0 as colour and index 1 as stroke
     * width; the other constructors leave the width at 0, which Paint draws as a one-pixel
     * hairline.
     */
    public StepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public StepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(float[] data) {
        datatemp = data;
        invalidate();
    }

    /**
     * The plot bottom is getHeight - 50, so a zero value always sits on the baseline and a value
     * equal to the scale reaches y 0. Example: height 300, scale 500, value 476 gives (1 - 0.952)
     * * 250 = 12.
     */
    public void dealWithData(float[] data, float getHeight) {
        dynamicScaleInt = dynamicScale(data);
        for (int i = 0; i < data.length; i++) {

            if (data[i] == 0) {
                datatrue[i] = getHeight - 50;
            } else {
                datatrue[i] = (1 - data[i] / dynamicScaleInt) * (getHeight - 50);
                Log.i("datatrue[i]", datatrue[i] + "");
                Log.i("data[i]", data[i] + "");
            }
        }
    }

    /**
     * Rounds the largest value up to a multiple of the power of ten of its highest digit.
     */
    private Integer dynamicScale(float[] data) {
        // Example: a maximum of 476 has three digits, so the step is 100; 476 % 100 is 76, giving
        // (4 + 1) * 100 = 500. A maximum of 400 stays 400. The int cast drops fractions, so 476.9
        // counts as 476.
        Integer[] staticInt = new Integer[]{1, 10, 100, 1000, 10000, 100000, 1000000, 10000000};
        Integer dataInt = 0;
        for (int i = 0; i < data.length; i++) {
            if (((int) data[i]) > dataInt) {
                dataInt = ((int) data[i]);
            }
        }
        String dataStr = String.valueOf(dataInt);
        if (!(dataInt % staticInt[dataStr.length() - 1] == 0)) {
            int ints = dataInt / staticInt[dataStr.length() - 1] + 1;
            dataInt = ints * staticInt[dataStr.length() - 1];
        } else if (dataInt % staticInt[dataStr.length() - 1] == 0) {
            int ints = dataInt / staticInt[dataStr.length() - 1];
            dataInt = ints * staticInt[dataStr.length() - 1];
        }
        return dataInt;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is rebuilt on every draw, so no setting carries over from the previous frame.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float heiht = getHeight();
        float startWidth = 80;
        float endWidth = getWidth() - 10;

        dealWithData(datatemp, heiht);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path mpath = new Path();
        mpath.moveTo(startWidth - 25, 0);
        mpath.lineTo(startWidth - 25, heiht - 40);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(mpath, paint);
        // The width is split into 25 slots for 24 bars. Example: getWidth 580 gives (570 - 80) /
        // 25 = 19.6 px per slot.
        float width = (endWidth - startWidth) / 25;

        for (int i = 0; i < 25; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);

            if (i < 24) {
                // Each bar fills its slot minus a 15 px gap and runs from its datatrue top down to
                // the baseline at height - 50.
                canvas.drawRect(startWidth + i * width, datatrue[i],
                        startWidth + (i + 1) * width - 15, heiht - 50, paint);
            }

            // The selected bar's value is printed near the bar's right edge, 7 px above its top.
            if (text[i] == TRUE) {
                canvas.drawText("" + (int) datatemp[i],
                        startWidth + (i + 1) * width - 35, datatrue[i] - 7, paint);
            }

            // Axis labels are drawn only once, inside the first pass. The five value labels sit at
            // fifths of height - 25 and use integer division, so a scale of 500 gives 100, 200,
            // 300, 400 and 500.
            if (i == 0) {
                canvas.drawText("00:00", 40, heiht - 15, paint);
                canvas.drawText("0", 25, heiht - 45, paint);

                canvas.drawText("" + dynamicScaleInt / 5, 10, 4 * (heiht - 25) / 5, paint);
                canvas.drawText("" + (dynamicScaleInt * 2 / 5), 5, 3 * (heiht - 25) / 5, paint);
                canvas.drawText("" + (dynamicScaleInt * 3 / 5), 5, 2 * (heiht - 25) / 5, paint);
                canvas.drawText("" + (dynamicScaleInt * 4 / 5), 5, 1 * (heiht - 25) / 5, paint);
                canvas.drawText("" + dynamicScaleInt, 5, 20, paint);

            } else if (i == 11) {
                canvas.drawText("12:00", startWidth + i * width, heiht - 15, paint);
            } else if (i == 22) {
                canvas.drawText("23:00", startWidth + i * width, heiht - 15, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit windows use dp while the bars are drawn in raw pixels. Bar i matches from (i + 1) *
        // step to (i + 1) * step + 2 * dp2px(15). The loop has no break, so when windows overlap
        // the last matching bar wins. Every touch action runs this test, moves included.
        int step = (getWidth() - dp2px(30)) / 25;
        int x = (int) event.getX();

        for (int i = 0; i < 24; i++) {
            if ((x > dp2px(15) + (i + 1) * step - dp2px(15)
                    && x < dp2px(15) + (i + 1) * step + dp2px(15))) {
                text[i] = TRUE;

                for (int j = 0; j < 24; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }

                // invalidate must be called on the UI thread; from any other thread the redraw is
                // queued with postInvalidate.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }

        return super.onTouchEvent(event);

    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel. Example: density 2.75 and 15 dp give
     * 41.25 + 0.5, which truncates to 41.
     */
    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(int sp) {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
}
