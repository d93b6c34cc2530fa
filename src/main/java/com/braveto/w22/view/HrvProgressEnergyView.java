/*
 * Draws a fixed bitmap scale centered horizontally, labels its three equal thirds with text, and
 * marks a value on it with a translucent black vertical line. addValue sets the value and
 * schedules a redraw. onMeasure records the width and a fixed 130 px height, which onDraw uses to
 * center the bitmap. A value below 0, which is the default, draws no marker.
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
 * This class is for drawing the HRV energy progress bar
 */
public class HrvProgressEnergyView extends View {
    private Paint paint;
    private String[] notes;
    private Bitmap srcBit;

    private int X_axis;
    private int Y_axis;
    /**
     * -1 means no marker; 0 to 100 is a percentage of the bitmap width.
     */
    private int value = -1;

    public HrvProgressEnergyView(Context context) {
        super(context);
        init();
    }

    public HrvProgressEnergyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrvProgressEnergyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set the value to mark and redraw the canvas
     *
     * @param value the value to mark, as a percentage of the bar width
     */
    public void addValue(int value) {
        // The value is not clamped, so one above 100 places the line past the bitmap's right edge.
        this.value = value;
        postInvalidate();
    }

    /**
     * Initialize data
     */
    private void init() {
        // The bitmap is decoded once and drawn at its own pixel size on every draw.
        srcBit = BitmapFactory.decodeResource(getResources(), R.drawable.report_hrv2);
        paint = new Paint();
        notes = new String[]{"normal (25)", "tired (50)", "very tired (75)"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;
        //宽确定模式，确定模式，精准模式
        if (widthSpecMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            width = widthSpaceSize;
            // The height is always 130 px; an UNSPECIFIED width spec leaves both dimensions at 0.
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
        // Integer division centers the bitmap; with a width of 1080 and a 600 px bitmap, the left
        // edge is at 240 and the top is 10 px down.
        RectF rect = new RectF((X_axis - bitMapW) / 2, 10, (X_axis - bitMapW) / 2 + bitMapW, bitMapH + 10);
        canvas.drawBitmap(srcBit, null, rect, paint);
        int spceW = bitMapW / 3;
        for (int i = 0; i < notes.length; i++) {
            float Xw = paint.measureText(notes[i]);
            float Xh = paint.descent() - paint.ascent();
            // Each label is centered in its third of the bitmap and vertically around the bitmap's
            // middle.
            canvas.drawText(notes[i], (X_axis - bitMapW) / 2 + spceW * i + spceW / 2 - Xw / 2f, bitMapH / 2 + 10 + Xh / 2f, paint);

        }
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        if (value >= 0) {
            // A value of 50 with the layout above gives x = 240 + 300 = 540; the line extends 5 px
            // above and below the bitmap.
            float x = (X_axis - bitMapW) / 2 + value * bitMapW / 100f;
            canvas.drawLine(x, 5, x, bitMapH + 15, paint);
            paint.reset();
        }
    }
}
