/*
 * Draws 24 hourly columns on a grid whose top value is picked per draw from the fixed Scale
 * ladder. Tapping a column prints its value and reports it to an OnSelectListener. addValue stores
 * the data and invalidates. onDraw runs initXY, which sets the plot bounds, column spacing and
 * ScaleIndex, and then drawData, which uses those to draw the columns and record each column's
 * position in circleList. An ACTION_DOWN touch is matched against circleList in judgePosion, which
 * stores the index and flag that the next drawData turns into the value label and the listener
 * call.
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

public class StepDayDetailView extends View {

    private OnSelectListener listener;
    private Paint paint;
    /**
     * Ascending y-axis ranges; ScaleIndex picks one per draw.
     */
    private int[] Scale;
    private String Xnum[], Ynum[];
    private int X_axis, Y_axis;
    private int baseStarX, baseStarY, baseEndX, baseEndY, margin = 10;
    private int ScaleIndex;
    private float spacX, spacY;
    private boolean isTouch = false;
    /**
     * Passes a tap from judgePosion to the next drawData, which reads posion only while isTouch is
     * set.
     */
    private int posion = 0;

    private float[] dataFloatArray = new float[24];
    /**
     * Filled only while drawing, so taps before the first draw, or between a clear and the next
     * draw, match nothing.
     */
    private ArrayList<Circle> circleList = new ArrayList<Circle>();

    public interface OnSelectListener {
        void onSelect(int value);
    }

    public StepDayDetailView(Context context) {
        super(context);
        init();
    }

    public StepDayDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepDayDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Clearing the positions makes taps wait for the redraw that matches the new data.
     */
    public void addValue(float[] FloatArray) {
        circleList.clear();
        dataFloatArray = FloatArray;
        invalidate();
    }

    /**
     * 初始化数据
     */
    private void init() {
        paint = new Paint();
        Xnum = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        Ynum = new String[]{"200", "", "150", "", "100", "", "50", "", "0"};
        Scale = new int[]{400, 800, 1600, 2400, 4800, 9600, 14400, 28800, 57600, 115200};
        setFocusable(true);
    }

    /**
     * 重写onMeasure方法，规定view的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. An exact width gives a height three quarters of it, AT_MOST
        // gives 1080 x 810 or less to fit the available width, and UNSPECIFIED leaves 0 x 0. The sizes are kept in X_axis and
        // Y_axis for drawing.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            height = (int) (width * 0.75);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(1080, widthSize);
            height = (int) (width * 0.75);
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // initXY must run first: drawData reads baseStarX, baseEndY, spacX and ScaleIndex as
        // initXY leaves them.
        initXY(canvas);
        drawData(canvas);
    }

    /**
     * 初始化x-y轴
     *
     * @param canvas
     */
    private void initXY(Canvas canvas) {
        // Example: at density 2, dip2px(10) is 20, so the plot spans x from 70 to width - 20 and y
        // from 30 to height - 40.
        baseStarX = (int) (3.50f * dip2px(margin));
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.50 * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin) * 2;
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        /**
         * 横纵轴
         */
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8f));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        /**
         * 线
         */
        paint.setStrokeWidth(dip2px(1f));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);
        // 24 columns of width spacX, bounded by 25 vertical lines.
        spacX = (baseEndX - baseStarX) / 24f;
        for (int i = 0; i <= 24; i++) {
            canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY, temPaint);
        }

        /**
         * 文字
         */
        for (int i = 0; i < 24; i++) {
            // Only even hours are labelled, each centred in its column half a margin below the
            // axis.
            if ((i % 2) == 0) {
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + i * spacX + spacX / 2 - textWithd / 2, baseEndY + textHeight + dip2px(margin) / 2, paint);
            }
        }
        /**
         * 计算最大值
         */
        float maxValue = 0;
        for (int i = 0; i < dataFloatArray.length; i++) {
            if (dataFloatArray[i] > maxValue) {
                maxValue = dataFloatArray[i];
            }
        }

        /**
         * 找出最大刻度
         */
        ScaleIndex = 0;
        // These steps pick the smallest ladder value at or above the maximum, capped at the last.
        // Example: a maximum of 500 passes only 400, so the index is 0, then becomes 1, which is
        // 800. A maximum of 800 also gives 800, because 800 > 800 is false. A maximum of 300, or
        // 0, keeps index 0, which is 400. A maximum above 115200 keeps the last index.
        for (int i = 0; i < Scale.length; i++) {
            if (maxValue > Scale[i]) {
                ScaleIndex = i;
            }
        }
        if (ScaleIndex != (Scale.length - 1)) {
            if (maxValue != 0) {
                if (!(maxValue <= Scale[0])) {
                    ScaleIndex++;
                }
            } else {
                ScaleIndex = 0;
            }
        }

        /**
         * 纵轴间距,文字刻度
         */
        spacY = (baseEndY - baseStarY) / 8f;
        float spaceIndex = Scale[ScaleIndex] / 8f;
        for (int i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
            //纵轴刻度
            if (i % 2 == 0) {
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(((int) ((8 - i) * spaceIndex)) + "");
                canvas.drawText(((int) ((8 - i) * spaceIndex)) + "", baseStarX - textWithd - dip2px(margin) / 4, baseStarY + i * spacY + textHeight / 2, paint);
            }
        }

    }

    /**
     * 画数据柱
     *
     * @param canvas
     */
    private void drawData(Canvas canvas) {
        // The positions are rebuilt on every draw, so each index in circleList matches the same
        // index in dataFloatArray.
        circleList.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2f));
        Paint rePaint = new Paint();
        rePaint.setColor(getResources().getColor(R.color.graph_green));
        rePaint.setAntiAlias(true);
        rePaint.setStyle(Paint.Style.STROKE);
        // The stroke width sets each column's width to 60% of its slot, centred at x + spacX / 2.
        rePaint.setStrokeWidth(spacX * 0.6f);
        /**
         * 圆心坐标
         */
        for (int i = 0; i < dataFloatArray.length; i++) {
            float temp = dataFloatArray[i];
            // Clamping to the last ladder value keeps every column at or below the top line, since
            // ScaleIndex is otherwise at or above the maximum.
            if (temp > Scale[Scale.length - 1]) {
                temp = Scale[Scale.length - 1];
            }
            // Example: scale 800, value 400, plot from 30 to 440 gives y = 440 - 0.5 * 410 = 235.
            float y = baseEndY - (temp / Scale[ScaleIndex]) * (baseEndY - baseStarY);
            float x = baseStarX + i * spacX;
            circleList.add(new Circle(x, y, dip2px(3)));
            canvas.drawLine(x + spacX / 2, baseEndY, x + spacX / 2, y, rePaint);
        }

        /**
         * 显示选中的数值
         */
        if (isTouch) {
            paint.setStrokeWidth(dip2px(1f));
            isTouch = false;
            Circle raw = circleList.get(posion);
            float textHeight = paint.descent() - paint.ascent();
            float textWidth = paint.measureText(((int) dataFloatArray[posion]) + "");
            canvas.drawText(((int) dataFloatArray[posion]) + "", raw.getX() - textWidth / 2 + spacX / 2, raw.getY() - textHeight, paint);
            if (listener != null) {
                listener.onSelect((int) (dataFloatArray[posion]));
            }
        }

    }

    private void drawLineBetweenCirCLe(Canvas canvas, float startX, float startY, float startR, float stopX, float stopY, float stopR) {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(1f));
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.graph_green));
        // The segment is shortened by each radius along its direction. Example: from (0, 0) to
        // (30, 40) with both radii 5, hypot is 50 and the line runs from (3, 4) to (27, 36).
        float X = stopX - startX;
        float Y = stopY - startY;
        double hypot = Math.hypot(X, Y);
        canvas.drawLine(startX + (float) (X * startR / hypot), startY + (float) (Y * startR / hypot), stopX - (float) (X * stopR / hypot), stopY - (float) (Y * stopR / hypot), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects a column; moves and lifts change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                judgePosion(x);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void judgePosion(float x) {
        if (!(circleList.isEmpty())) {
            for (int i = 0; i < circleList.size(); i++) {
                Circle raw = circleList.get(i);
                // The hit window is spacX wide and covers the column, including its bar. The
                // first match wins.
                if ((x >= raw.getX()) && (x <= raw.getX() + spacX)) {
                    isTouch = true;
                    posion = i;
                    circleList.clear();
                    invalidate();
                    break;
                }
            }
        }
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.listener = selectListener;
    }

    /**
     * dp---px
     *
     * @param dpValue
     * @return
     */
    private int dip2px(float dpValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Holds a column's left-edge x and its top y, plus the radius of dip2px(3) that drawData gives
     * it.
     */
    private class Circle {
        private float x, y, r;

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
