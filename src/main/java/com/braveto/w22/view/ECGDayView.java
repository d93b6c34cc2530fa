/*
 * The ring's gray arc covers the smaller count's share of the circle, and both arcs grow in small
 * steps. addData computes the gray target ang and per-tick steps, cancels pending messages and
 * posts message 2 after 300 ms. Message 2 sets isEnable and redraws. Each partial onDraw posts
 * message 1 after 5 ms, and message 1 advances runAngA and runAngB. Once both targets are reached,
 * onDraw draws the final arcs and posts nothing more.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

/**
 * Centered text inside a ring split into a gray and a white arc in proportion to two counts. The
 * split is animated by messages on the main thread.
 */
public class ECGDayView extends View {

    private int X_axis, Y_axis;
    private String msg;
    private float textWidth, textHeight;
    private Paint paint, textpaint;
    private int[] humidity = new int[2];
    /**
     * ang is the gray target sweep in degrees; runAngA and runAngB are the sweeps drawn so far,
     * and intela and intelb add one sixtieth of each target per tick.
     */
    private float ang;
    private float runAngA, runAngB;
    private float intela, intelb;

    private int gray = Color.parseColor("#b1c2f0");
    private int white = Color.parseColor("#ffffff");

    private Handler handler;

    private boolean isEnable = false;

    public ECGDayView(Context context) {
        super(context);
        init();
    }

    public ECGDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        msg = getResources().getString(R.string.text_myreport_circle_button_text);
        // The handler runs on the main thread, so the animation state is only touched there.
        handler = new MyHandler(Looper.getMainLooper());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(30);

        textpaint = new Paint();
        textpaint.setAntiAlias(true);
        textpaint.setTextSize(35);
        textpaint.setStrokeWidth(3);
        textpaint.setColor(white);
        textpaint.setTypeface(MyApplication.sBold);
        textWidth = textpaint.measureText(msg);

        textHeight = textpaint.descent() - textpaint.ascent();

        // This first message enables drawing before any data arrives, while ang and both steps are
        // still 0.
        handler.sendEmptyMessageDelayed(2, 10);
    }

    /**
     * Pending ticks are cancelled on every call; an input not of length 2, or two zero counts,
     * returns keeping the old angles.
     */
    public void addData(int[] humid) {

        handler.removeMessages(1);
        handler.removeMessages(2);

        if (humid.length == 2) {
            this.humidity = humid;
            if (humidity[0] == 0 && humidity[1] == 0) {
                return;
            }
            // Counts 30 and 10 give ang = 10 / 40 * 360 = 90, a gray step of 1.5 and a white step
            // of 4.5 degrees, so both finish in about 60 ticks.
            if (humidity[0] == humidity[1]) {
                ang = 180;
                intela = ang / 60;
                intelb = (360 - ang) / 60;
            } else if (humidity[0] > humidity[1]) {
                int i = humidity[0] + humidity[1];
                ang = (humidity[1] * 1f / i) * 360;
                intela = ang / 60;
                intelb = (360 - ang) / 60;
            } else {
                int i = humidity[0] + humidity[1];
                ang = (humidity[0] * 1f / i) * 360;
                intela = ang / 60;
                intelb = (360 - ang) / 60;
            }

            // Disabling first makes ticks do nothing and hides the arcs until message 2, 300 ms
            // later, restarts the growth from zero.
            isEnable = false;
            runAngA = 0;
            runAngB = 0;
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 300);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width is the exact size, or at most 720 px when only bounded, and height is the spec
        // size in both modes; an unspecified mode leaves that side 0.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(720, widthSpecSize);
        }

        widthSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            height = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            height = widthSpecSize;
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int mRadius;
        int mPaddingCircle, mPaddingRect;
        int required_width = X_axis;
        int required_height = Y_axis;
        int center_x = required_width / 2;
        int center_y = required_height / 2;
        // mRadius is the side of the square holding the ring, 70% of the height. A 600 by 300 view
        // gives 210, a stroke of 105 * 0.4 = 42 px, and a square from x 195 to 405 and y 45 to
        // 255.
        mRadius = (int) (Y_axis * 0.7);

        canvas.drawText(msg, center_x - textWidth / 2, center_y + textHeight / 2, textpaint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) (mRadius / 2 * 0.4));

        RectF rect = new RectF();
        mPaddingCircle = (X_axis - mRadius) / 2;
        rect.left = mPaddingCircle;
        rect.right = X_axis - mPaddingCircle;

        mPaddingRect = (Y_axis - mRadius) / 2;
        rect.top = mPaddingRect;
        rect.bottom = Y_axis - mPaddingRect;

        if (isEnable) {
            // With both targets reached, the final arcs are drawn, each half a degree longer so
            // they overlap at their joins.
            if (!(runAngA < ang) && !(runAngB < (360 - ang))) {
                paint.setColor(gray);
                canvas.drawArc(rect, 0, ang + 0.5f, false, paint);

                paint.setColor(white);
                canvas.drawArc(rect, ang, (360 - ang) + 0.5f, false, paint);
            } else {
                // Gray grows clockwise from 3 o'clock and white grows from the gray target's end,
                // so they meet only when both are complete.
                paint.setColor(gray);
                canvas.drawArc(rect, 0, runAngA, false, paint);
                paint.setColor(white);
                canvas.drawArc(rect, ang, runAngB, false, paint);

                if (runAngA < 360 || runAngB < 360) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else {
                    isEnable = false;
                }
            }
        }
    }

    private class MyHandler extends Handler {

        public MyHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    if (isEnable) {
                        // Once both targets are reached, the sweeps snap to them exactly; with a
                        // zero step only the other sweep advances.
                        if (!(runAngA < ang) && !(runAngB < (360 - ang))) {
                            runAngA = ang;
                            runAngB = (360 - ang);
                        } else if (intela > 0 && intelb > 0) {
                            runAngA += intela;
                            runAngB += intelb;
                        } else if (intela > 0) {
                            runAngA += intela;
                        } else {
                            runAngB += intelb;
                        }
                        postInvalidate();
                    }
                    break;
                case 2:
                    isEnable = true;
                    postInvalidate();

                    break;
            }

        }
    }
}
