package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

/**
 * The night's sleep as a ring: deep sleep and light sleep in proportion, starting at the top and
 * running clockwise, with the total as h:mm in the middle. With no sleep only the empty grey
 * track is drawn.
 */
public class SleepDetailDataView_t extends View {

    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#D3D3D3");
    private static final int DEFAULT_BORDER_WIDTH = 0;
    /** Colour of the empty track; the styleable's index 0 can change it. */
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    /** Width of the ring; 0 (the default) makes it a fifth of the radius. */
    private float mBorderWidth = DEFAULT_BORDER_WIDTH;

    private final int deepColor = Color.parseColor("#4a609c");
    private final int lightColor = Color.parseColor("#b1c2f0");
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    private float total;
    private float deep;

    public SleepDetailDataView_t(Context context) {
        super(context);
    }

    public SleepDetailDataView_t(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    public SleepDetailDataView_t(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * totalMinutes is deep plus light sleep, deepMinutes the deep part, both in minutes.
     */
    public void setData(float totalMinutes, float deepMinutes) {
        total = Math.max(0, totalMinutes);
        deep = Math.max(0, Math.min(deepMinutes, total));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = mBorderWidth > 0 ? mBorderWidth : radius / 5;
        radius -= stroke / 2 + 2;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(mBorderColor);
        canvas.drawArc(rect, 0, 360, false, paint);
        if (total <= 0) {
            return;
        }
        float deepSweep = deep / total * 360;
        paint.setColor(deepColor);
        canvas.drawArc(rect, -90, deepSweep, false, paint);
        paint.setColor(lightColor);
        canvas.drawArc(rect, -90 + deepSweep, 360 - deepSweep, false, paint);

        int minutes = Math.round(total);
        String text = minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(deepColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(MyApplication.sBold);
        paint.setTextSize(radius * 0.45f);
        canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
