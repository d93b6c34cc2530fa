/*
 * Draws a mood scale: a bitmap centered horizontally, three text labels centered over its thirds,
 * and a translucent black vertical line at a given percentage of its width. addValue stores the
 * percentage and schedules a redraw. onMeasure saves the width and a fixed 130 px height, and
 * onDraw uses that width to center everything. With the default of -1, no line is drawn.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

/**
 * This class is used to draw heartrate variability emotional progress bar
 */
public class HrvProgressMoodView extends View {
    private Paint paint;
    private String[] notes;
    private Bitmap srcBit;

    private int X_axis;
    private int Y_axis;
    /**
     * A negative value hides the marker; otherwise it is a percentage of the bitmap width.
     */
    private int value = -1;

    public HrvProgressMoodView(Context context) {
        super(context);
        init();
    }

    public HrvProgressMoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrvProgressMoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set the value to mark and redraw the canvas
     *
     * @param value the value to mark, as a percentage of the bar width
     */
    public void addValue(int value) {
        // postInvalidate makes this callable from a background thread; the value is not
        // range-checked.
        this.value = value;
        postInvalidate();
    }

    private void init() {
        // Decoded once at construction; its pixel size decides the drawn width and the spacing of
        // the labels.
        srcBit = BitmapFactory.decodeResource(getResources(), R.drawable.report_hrv1);
        paint = new Paint();
        notes = new String[]{"low (25)", "calm (50)", "excitement (75)"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;
        if (widthSpecMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            width = widthSpaceSize;
            // Fixed 130 px height; with an UNSPECIFIED width mode, the view measures 0 by 0.
            height = 130;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {//wrap_content
            width = 1080;
            height = 130;
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(MyApplication.sRegular);
        int bitMapW = srcBit.getWidth();
        int bitMapH = srcBit.getHeight();
        // The left edge is (X_axis - bitMapW) / 2 in integer math; the bitmap is drawn unscaled,
        // 10 px below the top.
        RectF rect = new RectF((X_axis - bitMapW) / 2, 10, (X_axis - bitMapW) / 2 + bitMapW, bitMapH + 10);
        canvas.drawBitmap(srcBit, null, rect, paint);
        int spceW = bitMapW / 3;
        for (int i = 0; i < notes.length; i++) {
            float Xw = paint.measureText(notes[i]);
            float Xh = paint.descent() - paint.ascent();
            // Labels sit at the centers of the three equal thirds; bitMapW / 3 drops any
            // remainder.
            canvas.drawText(notes[i], (X_axis - bitMapW) / 2 + spceW * i + spceW / 2 - Xw / 2f, bitMapH / 2 + 10 + Xh / 2f, paint);

        }
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        if (value >= 0) {
            // The marker position is the left edge plus value% of the bitmap width; for value 25
            // and a 600 px bitmap it sits 150 px in.
            float x = (X_axis - bitMapW) / 2 + value * bitMapW / 100f;
            canvas.drawLine(x, 5, x, bitMapH + 15, paint);
            paint.reset();
        }
    }
}
