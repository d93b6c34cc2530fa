/*
 * Draws a blood-pressure zone chart: four nested rectangles anchored at the bottom-left of a
 * 6-by-6 grid, axis labels at the zone boundaries, and two dots placed from two (x, y) readings.
 * addDataStatic or addDataAnimon posts a waitTask to a background HandlerThread. The task waits
 * until onMeasure has set the grid spacing, maps the readings to pixel offsets with a
 * piecewise-linear scale, resets the animation counters and asks for a redraw. In animated mode,
 * each onDraw that has not reached a target queues message 1, whose handler steps the counters by
 * one fiftieth of the target and redraws, so drawing and stepping alternate until the dots arrive.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.braveto.helolx.MyApplication;

public class BPSquare extends View {

    /**
     * Indexes 0 to 3 fill the zones from largest to smallest, 4 colours the first dot and 5 the
     * second.
     */
    private String[] color = new String[]{
            "#F48F47", "#E6C72F", "#7DBC53", "#E2BB6E", "#4a609c", "#177c7d"};

    private Paint paint;
    private myHandler mhand;
    private HandlerThread ht;
    private waitTask task;

    /**
     * The chart box in pixels is set by onMeasure; startY is the bottom edge and larger than
     * stopY, so dot heights are subtracted from it.
     */
    private int Xwidth, Yheight;
    private int startX;
    private int stopX;
    private int startY;// 底部的
    private int stopY; // 最高的
    //Y坐标之间的间距
    private volatile float spaceY;
    //X坐标点之间的间距
    private volatile float spaceX;


    private String[] Xnum;
    private String[] Ynum;
    private int margin;

    /**
     * 预定的X  Y坐标 *
     */
    private float valueX;
    /**
     * Pixel offsets of the first dot's target from the chart origin, computed by waitTask.
     */
    private float valueY;

    /**
     * Pixel offsets of the second dot's target, computed the same way.
     */
    private float valueX1;
    private float valueY1;


    /**
     * Animation progress in pixels, reset to 0 by waitTask and advanced by the handler.
     */
    private float runX;
    private float runY;

    /**
     * Per-step increments, each one fiftieth of its target, so an animation takes about 50 steps;
     * a valueX of 170 gives 3.4 px per step.
     */
    private float intelX;
    private float intelY;

    private float runX1;
    private float runY1;

    private float intelX1;
    private float intelY1;


    private double rate;
    private double rate1;

    /**
     * Chooses the branch in onDraw: false draws the dots at their targets at once, true animates
     * them from the origin.
     */
    private boolean isAnimon = false;

    public BPSquare(Context context) {
        super(context);
    }

    public BPSquare(Context context, AttributeSet attrs) {
        super(context, attrs);

        initData();
    }

    public BPSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initData();
    }

    /**
     * Cancels any pending task so only the latest readings are applied, then posts after 100 ms;
     * the first pair places the first dot and the second pair the second.
     */
    public void addDataStatic(float Mx, float My, float Lx, float Ly) {

        if (task != null) {
            mhand.removeCallbacks(task);
        }
        task = new waitTask(Mx, My, Lx, Ly);
        isAnimon = false;
        mhand.postDelayed(task, 100);
    }

    /**
     * Works the same as addDataStatic, but turns on animation so the dots move from the origin
     * once the task has run.
     */
    public void addDataAnimon(float Mx, float My, float Lx, float Ly) {

        if (task != null) {
            mhand.removeCallbacks(task);
        }
        task = new waitTask(Mx, My, Lx, Ly);
        isAnimon = true;

        mhand.postDelayed(task, 100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeX = MeasureSpec.getMode(widthMeasureSpec);
        int modeY = MeasureSpec.getMode(heightMeasureSpec);
        int Xsize = MeasureSpec.getSize(widthMeasureSpec);
        int Ysize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = 0;
        // An exact width sets the height to three quarters of it, so 400 gives 300; otherwise a
        // height limit gives a fixed 600 by 450, and any other case leaves 0 by 0.
        if (MeasureSpec.EXACTLY == modeX) {
            width = Xsize;
            height = (int) (width * 0.75);
        } else if (MeasureSpec.AT_MOST == modeY) {
            width = 600;
            height = (int) (width * 0.75);
        }

        Xwidth = width;
        Yheight = height;

        // Example at density 2 and width 400: margin 10, startX 40, stopX 380, startY 270, stopY
        // 20, so each grid step is about 56.7 px across and 41.7 px up.
        margin = dip2px(5);
        startX = margin * 4;
        stopX = Xwidth - margin * 2;
        startY = Yheight - margin * 3;
        stopY = margin * 2;

        // Written on the UI thread and read by waitTask on the background thread, hence volatile;
        // a non-zero value signals that layout is done.
        spaceX = (stopX - startX) / 6.0f;
        spaceY = (startY - stopY) / 6.0f;


        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach has quit the thread, a new thread and handler are made and the last task
        // is posted again so the targets are recomputed.
        if (mhand != null && ht == null) {
            ht = new HandlerThread("myHandler_bpsq");
            ht.start();
            mhand = new myHandler(ht.getLooper());
            if (task != null) {
                mhand.post(task);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting the looper drops its pending messages, including any queued animation steps.
        if (ht != null) {
            ht.quit();
            ht = null;
        }
    }

    private void initData() {
        // Run from the two constructors that take attributes. The handler's looper is this
        // background thread, so redraws from it must use postInvalidate.
        ht = new HandlerThread("myHandler_bpsq");
        ht.start();
        mhand = new myHandler(ht.getLooper());

        paint = new Paint();

        Xnum = new String[]{"", "60", "80", "90", "300"};
        Ynum = new String[]{"0", "90", "120", "140", "300"};


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置涂笔的宽度为1
        int mBorderWidth = 1;
        paint.setStrokeWidth(dip2px(mBorderWidth));
        //设置颜色，抗锯齿
        paint.setColor(Color.WHITE);
        // 涂笔的风格：圆的
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setAntiAlias(true);
        paint.setTextSize(dip2px(8));

        paint.setAlpha(128);

        paint.setTypeface(MyApplication.sRegular);

        //-->写坐标
        Paint paint2 = new Paint();
        // 设置涂笔的宽度为1
        paint2.setStrokeWidth(dip2px(mBorderWidth));
        //设置颜色，抗锯齿
        paint2.setColor(Color.WHITE);
        // 涂笔的风格：圆的
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setAntiAlias(true);
        paint2.setTextSize(dip2px(8));
        paint2.setAlpha(128);
        paint2.setTypeface(MyApplication.sRegular);

        //axis labels
        for (int i = 0; i < 3; i++) {
            //Y-->
            float textWidth = paint.measureText(Ynum[i]);
            float textHeight = paint.descent() - paint.ascent();
            canvas.drawText(Ynum[i], startX - textWidth - 5, startY - i * spaceY * 2 + (textHeight / 2), paint2);
            //X-->
            textWidth = paint.measureText(Xnum[i]);
            textHeight = paint.descent() - paint.ascent();
            canvas.drawText(Xnum[i], startX + 2 * spaceX * i - textWidth / 2, startY + textHeight, paint2);

        }
        for (int i = 3; i < 5; i++) {
            //Y-->
            float textWidth = paint.measureText(Ynum[i]);
            float textHeight = paint.descent() - paint.ascent();
            canvas.drawText(Ynum[i], startX - textWidth - 5, startY - (i + 2) * spaceY + (textHeight / 2), paint2);
            //X-->
            textWidth = paint.measureText(Xnum[i]);
            textHeight = paint.descent() - paint.ascent();
            canvas.drawText(Xnum[i], startX + spaceX * (i + 2) - textWidth / 2, startY + textHeight, paint2);

        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Left and bottom stay at the chart's lower-left corner. Moving the top down and the right
        // in by whole steps gives squares of 6, 5, 4 and then 2 steps, drawn largest first so each
        // smaller zone paints over the larger.
        final Rect rect = new Rect(startX, stopY, stopX, startY);
        for (int i = 0; i < 3; i++) {
            rect.top = (int) (stopY + i * spaceY);
            rect.right = (int) (stopX - i * spaceX);

            paint.setColor(Color.parseColor(color[i]));
            canvas.drawRect(rect, paint);
        }
        rect.top = (int) (stopY + 4 * spaceY);
        rect.right = (int) (stopX - 4 * spaceX);
        paint.setColor(Color.parseColor(color[3]));
        canvas.drawRect(rect, paint);

        //-- boundary --
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha(128);
        // The same four rectangles are drawn again as half-transparent white outlines.
        for (int i = 0; i < 3; i++) {
            rect.top = (int) (stopY + i * spaceY);
            rect.right = (int) (stopX - i * spaceX);

            canvas.drawRect(rect, paint);
        }
        rect.top = (int) (stopY + 4 * spaceY);
        rect.right = (int) (stopX - 4 * spaceX);
        canvas.drawRect(rect, paint);


        if (isAnimon) {

            paint.setColor(Color.parseColor(color[4]));
            // A dot is drawn at its target once a counter passes it, or when both targets are 0,
            // which also keeps the division below from using a zero target in that case.
            if ((runX > valueX || runY > valueY) || (valueX == 0 && valueY == 0)) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(startX + valueX, startY - valueY, dip2px(5), paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                //付于相应的X坐标的角度和Y坐标的角度
                float degree = (runX / valueX) * 90;
                rate = 1 - Math.sin((90 - degree) * Math.PI / 180);

                canvas.drawCircle(startX + runX, (float) (startY - valueY * rate), dip2px(5), paint);
                // Queues the next step on the handler, whose redraw re-enters this branch until
                // the target is passed.
                mhand.sendEmptyMessageDelayed(1, 0);
            }


            paint.setColor(Color.parseColor(color[5]));
            if ((runX1 > valueX1 || runY1 > valueY1) || (valueX1 == 0 && valueY1 == 0)) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(startX + valueX1, startY - valueY1, dip2px(5), paint);
            } else {
                paint.setStyle(Paint.Style.FILL);

                float degree = (runX1 / valueX1) * 90;
                rate1 = 1 - Math.sin((90 - degree) * Math.PI / 180);
                canvas.drawCircle(startX + runX1, (float) (startY - valueY1 * rate1), dip2px(5), paint);
                mhand.sendEmptyMessageDelayed(1, 0);
            }

        } else {
            paint.setColor(Color.parseColor(color[4]));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(startX + valueX, startY - valueY, dip2px(5), paint);

            paint.setColor(Color.parseColor(color[5]));

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(startX + valueX1, startY - valueY1, dip2px(5), paint);

        }


    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2 gives 10.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressLint("HandlerLeak")
    private class myHandler extends Handler {
        public myHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Steps all four counters together while any one is still at or below its
                    // target, then requests a redraw from this background thread.
                    if (runX <= valueX || runY <= valueY || runX1 <= valueX1
                            || runY1 <= valueY1) {
                        runX += intelX;
                        runY += intelY;
                        runX1 += intelX1;
                        runY1 += intelY1;

                        postInvalidate();
                    }
                    break;

                // Sent by waitTask once the targets are ready, to draw the first frame in either
                // mode.
                case 2:
                    postInvalidate();
                    break;

                default:
                    break;
            }
        }
    }

    private class waitTask implements Runnable {

        float x, y, x1, y1;

        public waitTask(float x, float y, float x1, float y1) {
            this.x = x;
            this.y = y;
            this.x1 = x1;
            this.y1 = y1;
        }

        @Override
        public void run() {

            // wait until onMeasure has computed the grid spacing
            if (spaceX == 0 || spaceY == 0) {
                mhand.postDelayed(this, 100);
                return;
            }

            // Piecewise scale with breakpoints 60, 80, 90 and 300 at grid steps 2, 4, 5 and 6; x =
            // 70 gives 2 + 0.5 × 2 = 3 steps, and anything above 300 clamps to the right edge.
            if (x <= 60) {
                valueX = (x / 60) * spaceX * 2;
            } else if (x <= 80) {
                valueX = ((x - 60) / 20) * spaceX * 2 + spaceX * 2;
            } else if (x <= 90) {
                valueX = ((x - 80) / 10) * spaceX + spaceX * 4;
            } else if (x <= 300) {
                valueX = ((x - 90) / 210) * spaceX + spaceX * 5;
            } else {
                valueX = spaceX * 6;
            }

            // Breakpoints 90, 120, 140 and 300 map to heights of 2, 4, 5 and 6 steps; y = 130
            // gives 4 + 0.5 = 4.5 steps.
            if (y <= 90) {
                valueY = (y / 90) * spaceY * 2;
            } else if (y <= 120) {
                valueY = ((y - 90) / 30) * spaceY * 2 + spaceY * 2;
            } else if (y <= 140) {
                valueY = ((y - 120) / 20) * spaceY + spaceY * 4;
            } else if (y <= 300) {
                valueY = ((y - 140) / 160) * spaceY + spaceY * 5;
            } else {
                valueY = spaceY * 6;
            }

            // The second reading uses the same scales as the first.
            if (x1 <= 60) {
                valueX1 = (x1 / 60) * spaceX * 2;
            } else if (x1 <= 80) {
                valueX1 = ((x1 - 60) / 20) * spaceX * 2 + spaceX * 2;
            } else if (x1 <= 90) {
                valueX1 = ((x1 - 80) / 10) * spaceX + spaceX * 4;
            } else if (x1 <= 300) {
                valueX1 = ((x1 - 90) / 210) * spaceX + spaceX * 5;
            } else {
                valueX1 = spaceX * 6;
            }

            if (y1 <= 90) {
                valueY1 = (y1 / 90) * spaceY * 2;
            } else if (y1 <= 120) {
                valueY1 = ((y1 - 90) / 30) * spaceY * 2 + spaceY * 2;
            } else if (y1 <= 140) {
                valueY1 = ((y1 - 120) / 20) * spaceY + spaceY * 4;
            } else if (y1 <= 300) {
                valueY1 = ((y1 - 140) / 160) * spaceY + spaceY * 5;
            } else {
                valueY1 = spaceY * 6;
            }

            // Counters restart at 0 for every new reading, so each animation begins at the origin.
            runX = 0;
            runY = 0;
            intelX = valueX / 50;
            intelY = valueY / 50;

            runX1 = 0;
            runY1 = 0;
            intelX1 = valueX1 / 50;
            intelY1 = valueY1 / 50;

            mhand.sendEmptyMessage(2);
        }


    }

}
