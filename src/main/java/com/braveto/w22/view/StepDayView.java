/*
 * Draws a 24-slot hourly bar chart. addValue stores the values and asks for a redraw, and
 * onMeasure fixes the view size. Each onDraw first runs initXY, which draws the axes, grid and
 * labels and picks the vertical scale. It then runs drawData, which draws the bars using the
 * geometry initXY left in the shared fields. drawData also rebuilds circleList with one anchor per
 * value, and a touch-down uses that list to pick the slot under the finger so the next draw prints
 * that slot's value above its bar once.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class StepDayView extends View {
    /**
     * Measured width and height, set in onMeasure; initXY derives every plot edge from them.
     */
    private int X_axis;
    private int Y_axis;
    private String[] Xnum;
    private String[] Ynum;
    private Paint paint;
    private int margin = 10;
    private float spacY;
    private float spacX;
    private boolean isTouch = false;
    /**
     * Index of the touched slot; it is read only while isTouch is set.
     */
    private int posion = 0;
    private int[] Scale;
    private int ScaleIndex;
    private int baseStarY;
    private int baseStarX;
    private int baseEndX;
    private int baseEndY;
    /**
     * Per-slot values; the horizontal layout always divides the width into 24 slots whatever this
     * array's length.
     */
    private float[] dataFloatArray = new float[24];
    /**
     * Rebuilt on every drawData call; judgePosion hit-tests against it.
     */
    private ArrayList<Circle> circleList = new ArrayList<>();
    private int deColor = Color.WHITE;
    public StepDayView(Context context) {
        super(context);
        init();
    }


    public StepDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Keeps a reference to the caller's array rather than a copy, and drops any pending touch so a
     * stale label is not drawn; postInvalidate lets this be called off the UI thread.
     */
    public void addValue(float[] FloatArray) {
        this.dataFloatArray = FloatArray;
        circleList.clear();
        isTouch = false;
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Xnum = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        Ynum = new String[]{"200","","150","","100","","50","","0"};
        // Candidate full-scale values for the y axis in ascending order; initXY picks one on each
        // draw.
        Scale = new int[]{400, 800, 1600, 2400, 4800, 9600, 14400, 28800, 57600, 115200};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST ignores the offered size and asks for 1080x810, EXACTLY keeps the width and sets
        // the height to three quarters of it (1000 gives 750), and UNSPECIFIED leaves 0x0.
        int MODED = MeasureSpec.getMode(widthMeasureSpec);
        int sized = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;
        switch (MODED) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                width = 1080;
                height = 810;
                break;
            case MeasureSpec.EXACTLY:
                width = sized;
                height = (int) (sized * 0.75);
                break;
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(deColor);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        initXY(canvas);
        drawData(canvas);
    }

    private void initXY(Canvas canvas) {
        // Plot edges in pixels: the left inset of 3.5 margins leaves room for the y labels, and
        // the bottom inset of two margins leaves room for the hour labels.
        baseStarX = (int) (dip2px(margin) * 3.5f);
        baseEndX = (X_axis - dip2px(margin));
        baseStarY = (int) (1.5 * dip2px(margin));
        baseEndY = (Y_axis - dip2px(margin) * 2);
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1f));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);
        // Splits the plot width into 24 slots and draws 25 vertical grid lines, one on each slot
        // boundary.
        spacX = (baseEndX - baseStarX) / 24.0f;
        for (int j = 0; j <= 24; j++) {
            canvas.drawLine(baseStarX + j * spacX, baseStarY, baseStarX + j * spacX, baseEndY, temPaint);
        }

        for (int i = 0; i < Xnum.length; i++) {
            // Only even hours get a label, centered under its slot and half a margin below the
            // axis.
            if (i % 2 == 0) {
                float textWithd1 = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + i * spacX + spacX / 2 - textWithd / 2, baseEndY + textWithd1 + dip2px(margin) / 2, paint);
            }
        }
        float maxValue = 0;
        for (int i = 0; i < dataFloatArray.length; i++) {
            if (dataFloatArray[i] > maxValue) {
                maxValue = dataFloatArray[i];
            }
        }
        // pick the smallest scale that fits the largest value
        ScaleIndex = 0;
        // ScaleIndex ends as the last scale the maximum exceeds; a maximum of 1000 exceeds 400 and
        // 800, giving index 1.
        for (int i = 0; i < Scale.length; i++) {
            if (maxValue > Scale[i]){
                ScaleIndex = i;
            }
        }
        // Steps up one so the chosen scale is at least the maximum, so 1000 moves to 1600, while a
        // maximum at or below 400, or zero, stays at 400. If the maximum exceeds every scale, the
        // largest scale is kept and drawData clamps the bars to it.
        if (ScaleIndex != Scale.length-1){
            if (maxValue != 0){
                if (!(maxValue <= Scale[0])){
                    ScaleIndex = ScaleIndex+1;
                }
            }else {
                ScaleIndex =0;
            }
        }
        // Eight horizontal bands, with every other line labelled by its value; scale 1600 gives
        // the labels 1600, 1200, 800, 400 and 0 from the top down.
        spacY = (baseEndY - baseStarY) / 8.0f;
        float spaceIndex =((Scale[ScaleIndex])/8f);
        for (int i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
            if (i % 2 == 0) {
                float textWithd1 = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(""+(int)((8-i)*(spaceIndex)));
                canvas.drawText(""+(int)((8-i)*spaceIndex), baseStarX - textWithd - dip2px(margin) / 4, baseStarY + i * spacY + textWithd1 / 2, paint);
            }
        }
    }

    private void drawData(Canvas canvas) {
        // Anchors are rebuilt here before the touch block reads them, so judgePosion clearing the
        // list does not leave it empty at that point.
        circleList.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2));
        Paint rePaint = new Paint();
        rePaint.setAntiAlias(true);
        rePaint.setStyle(Paint.Style.STROKE);
        rePaint.setStrokeWidth(spacX * 0.6f);
        rePaint.setColor(getResources().getColor(R.color.graph_green));
        for (int i = 0; i < dataFloatArray.length; i++){
            float temp = dataFloatArray[i];
            if (temp>Scale[Scale.length-1]){
                temp = Scale[Scale.length-1];
            }
            // Bar height is the value's fraction of the chosen scale times the plot height; 800 on
            // scale 1600 reaches halfway up.
            float y = baseEndY - (temp / Scale[ScaleIndex]) * (baseEndY - baseStarY);
            float x = baseStarX + i * spacX;
            circleList.add(new Circle(x, y, dip2px(3)));
            // Values below 1 get no bar; each bar is drawn at its slot's center and is 60 percent
            // of the slot width wide.
            if (!(temp < 1.0f)){
                canvas.drawLine(x+spacX/2,baseEndY,x+spacX/2,y,rePaint);
            }
        }
        // Because isTouch is reset here, the label shows for one draw only. It sits one text
        // height above the bar top and is skipped for values under 0.9.
        if (isTouch) {
            paint.setStrokeWidth(dip2px(1));
            isTouch = false;
                Circle raw = circleList.get(posion);
                float textWithd1 = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(""+(int)dataFloatArray[posion]);
            if (dataFloatArray[posion]>= 0.9){
                canvas.drawText(""+(int)dataFloatArray[posion], raw.getX() - textWithd / 2 + spacX / 2, raw.getY() - textWithd1, paint);
            }
        }
    }

    /**
     * Draws a segment between two circle centers, trimmed by each radius along the line; from
     * (0,0) to (30,40) with radii 3 the distance is 50, so the segment runs from (1.8,2.4) to
     * (28.2,37.6).
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float startX, float startY, float startR, float stopX, float stopY, float stopR) {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(1));
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.graph_green));
        float X = stopX - startX;
        float Y = stopY - startY;
        double hypot = Math.hypot(X, Y);
        canvas.drawLine(startX + (float) (X * startR / hypot), startY + (float) (Y * startR / hypot), stopX -
                (float) (X * stopR / hypot), stopY - (float) (Y * stopR / hypot), linePaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects a slot, and it uses the view-relative x.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getRawY();
                judgePosion(x);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Marks the slot under x and forces a redraw; if no anchors exist, as before the first draw or
     * right after addValue, the touch is ignored.
     */
    private void judgePosion(float x) {
        if (!circleList.isEmpty()) {
            for (int i = 0; i < circleList.size(); i++) {
                Circle raw = circleList.get(i);
                // Circle x is the left edge of the slot, and the hit range runs from it to the
                // slot's right edge. The first match wins.
                if (x >= raw.getX() && x <= raw.getX() + spacX) {
                    isTouch = true;
                    posion = i;
                    circleList.clear();
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Converts dp to pixels by adding 0.5 and truncating; 1.5dp at density 2 gives 3.5, which
     * becomes 3.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Anchor of one slot: x is the slot's left edge and y the top of its bar.
     */
    private class Circle {
        private float x;
        private float y;
        private float r;

        public Circle(float x, float y, float r) {
            this.x = x;
            this.y = y;
            this.r = r;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getR() {
            return r;
        }
    }
}
