/*
 * Draws a 24-hour line chart of one series on a 0 to 50 scale, with one column per hour, and
 * reports a tapped point's value to a listener. addValue stores the array and the last hour to
 * plot, then requests a redraw. onDraw runs initXY to set the plot bounds and spacing, then
 * drawData to place, join and optionally label the circles. A tap sets a touch flag and index that
 * the next drawData reads once, drawing the value above the point and passing it to the listener.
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

public class BrDayView extends View {
    private Paint paint;


    /**
     * Measured width and height in px from onMeasure, from which initXY derives the plot area.
     */
    private int X_axis;
    private int Y_axis;
    private String[] Ynum;
    private String[] Xnum;
    private int baseEndX;
    private int baseEndY;
    private int baseStarX;
    private int baseStarY;
    private int margin = 10;
    /**
     * Pixel gap between hour columns; half of it is the tap tolerance in judgePosion.
     */
    private float spacX;
    private float spacY;

    /**
     * Set by judgePosion and consumed by the next drawData.
     */
    private boolean isTouch = false;
    private int posion = 0;
    /**
     * Last hour drawn; hours 0 to inDex are plotted and later hours are left off.
     */
    private int inDex;

    private float[] dataFloatArray = new float[24];
    /**
     * One entry per plotted hour, null where the reading is missing, so a list index equals the
     * hour.
     */
    private ArrayList<Circle> circleList = new ArrayList<Circle>();

    private OnSelectListener listener;

    public BrDayView(Context context) {
        super(context);
        init();
    }


    public BrDayView(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BrDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void addValue(float[] value) {
        dataFloatArray = value;
        circleList.clear();
        // With no positive value, inDex stays at the last index; e.g. a reading only at hours 2
        // and 7 gives inDex = 7.
        inDex = value.length-1;
        for (int i = value.length-1; i >=0; i--) {
            if(value[i]>0){
                inDex = i;
                break;
            }
        }
        postInvalidate();
    }

    private void init() {

        paint = new Paint();
        Xnum = new String[]{"0", "1", "2", "3", "4", "5","6",
                "7","8","9","10","11","12","13","14","15","16",
                "17","18","19","20","21","22","23"};
        // Six grid lines, 10 units apart from 50 at the top to 0 at the bottom; only 50, 30 and 10
        // are labelled.
        Ynum = new String[]{"50", "", "30", "", "10", ""};

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int resultWidth = 0;
        int resultHeight = 0;

        // EXACTLY uses the given width, AT_MOST caps it at 720 px, and UNSPECIFIED leaves it at 0.
        if (modeWidth == MeasureSpec.EXACTLY) {
            resultWidth = sizeWidth;
        } else if (modeWidth == MeasureSpec.AT_MOST) {
            resultWidth = 720;
            resultWidth = Math.min(resultWidth, sizeWidth);
        }

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (modeHeight == MeasureSpec.EXACTLY) {
            resultHeight = sizeHeight;
        } else if (modeHeight == MeasureSpec.AT_MOST) {
            resultHeight = sizeHeight;
        }

        X_axis = resultWidth;
        Y_axis = resultHeight;

        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // initXY must run first, because drawData uses the bounds and spacX it sets.
        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        /**
         * 初始化xy坐标
         */
        initXY(canvas);

        /**
         * 绘制历史折线数据
         */
        drawData(canvas);



    }


    private void initXY(Canvas canvas) {

        // The left inset is 2.5 margins to leave room for the Y labels, and the bottom inset is 2
        // margins to leave room for the hour labels.
        baseStarX = (int)(2.5f*dip2px(margin));
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int)(1.5 * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin) * 2;


        // draw color
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));

        // text font size
        paint.setTextSize(dip2px(8f));
        paint.setTypeface(MyApplication.sRegular);


        // baseline
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        /** X  label num*/
        paint.setStrokeWidth(dip2px(1));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);

        // Twenty-four columns span twenty-three gaps, so hour 0 sits on the Y axis and hour 23 on
        // the right edge.
        spacX = (baseEndX - baseStarX) / 23.0f;
        for (int i = 0; i < 24; i++) {
            canvas.drawLine(baseStarX + i * spacX, baseEndY,
                    baseStarX + i * spacX, baseEndY-5, paint);
            canvas.drawLine(baseStarX + i * spacX, baseStarY,
                    baseStarX + i * spacX, baseEndY-5, temPaint);

            // Only every third hour gets a label (0, 3, ..., 21) so the text does not overlap.
            if (i % 3 == 0) {
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + i * spacX - textWithd / 2,
                        baseEndY + textHeight + dip2px(margin) / 2, paint);
            }
        }


        /** Y label*/
        spacY = (baseEndY - baseStarY) / 5.0f;
        // Five gaps for six lines; each label is centred on its line, to the left of the axis.
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY,
                    baseEndX, baseStarY + i * spacY, temPaint);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Ynum[i]);
            canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2,
                    baseStarY + i * spacY + textHeight / 2, paint);
        }

    }


    private void drawData(Canvas canvas) {
        float temp_Y = 0;
        float temp_x = 0;
        float temp = 0;
        int cir_R = 0;

        circleList.clear();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setStrokeWidth(dip2px(2));

        /** data points */
        for (int i = 0; i < inDex+1; i++) {
            temp = dataFloatArray[i];

            // Readings below 1 count as missing; the null keeps later indices aligned with their
            // hours.
            if (temp < 1) {
                circleList.add(null);
                continue;
            }

            if(temp>50){
                temp = 50;
            }

            // Maps 0..50 linearly onto baseEndY..baseStarY; e.g. 25 lands halfway between them,
            // and values above 50 were clamped to the top line.
            temp_Y = baseEndY - temp / 50 * (baseEndY - baseStarY);
            temp_x = baseStarX + i * spacX;
            cir_R = dip2px(3);
            circleList.add(new Circle(temp_x, temp_Y, cir_R));

            canvas.drawCircle(temp_x, temp_Y, cir_R, paint);

        }

        // 连线
        int c0 = -1;
        // c0 tracks the previous non-null index, so a missing hour is bridged by a line to the
        // next reading.
        for (int i = 0; i < circleList.size(); i++) {
            if (circleList.get(i) != null) {
                if (c0 == -1) {
                    c0 = i;
                } else {
                    drawLineBetweenCirCLe(canvas, circleList.get(c0)
                                    .getX(), circleList.get(c0).getY(),
                            circleList.get(c0).getR(), circleList.get(i).getX(),
                            circleList.get(i).getY(), circleList.get(i).getR());
                    c0 = i;
                }
            }
        }

        // Drops a stale selection if the rebuilt list is shorter than the stored index or has no
        // circle there, which prevents reading a missing point.
        if (isTouch && (posion >= circleList.size() || circleList.get(posion) == null)) {
            isTouch = false;
        }
        if (isTouch) {
            paint.setStrokeWidth(dip2px(1));
            isTouch = false;
            // The flag is reset so the label and the listener call happen only on the draw that
            // follows a tap.
            Circle temp_A = circleList.get(posion);

            float textHeight = paint.descent() - paint.ascent();
            float textWidth = paint.measureText("" + (int) dataFloatArray[posion]);
            canvas.drawText("" + (int) dataFloatArray[posion], temp_A.getX() - textWidth / 2,
                    temp_A.getY() - textHeight, paint);
            if (listener != null) {
                // The listener gets the raw reading truncated to int, not the clamped value used
                // for placement.
                listener.onSelect((int) dataFloatArray[posion]);
            }
        }


    }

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

    /**
     * Moves each end inward along the segment by that circle's radius, so the 1 dp line meets the
     * circle edges; with r = 3 and centres 50 px apart along X, the line runs from x0 + 3 to x1 -
     * 3.
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x0, float y0,
                                       float r0, float x1, float y1, float r1) {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(1));
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.graph_green));

        float x_ = x1 - x0;
        float y_ = y1 - y0;
        double z_ = Math.hypot(x_, y_);

        float cos = (float) (x_ * r0 / z_);
        float sin = (float) (y_ * r0 / z_);

        float cos1 = (float) (x_ * r1 / z_);
        float sin1 = (float) (y_ * r1 / z_);
        canvas.drawLine(x0 + cos, y0 + sin, x1 - cos1, y1 - sin1,
                linePaint);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN selects a point; every event still goes to the default View handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float temp_x = event.getX();
                judgePosion(temp_x);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }



    /**
     * Finds the data point under the touched x position.
     */
    private void judgePosion(float x) {
        Circle temp;
        if(!circleList.isEmpty()){
            for (int i = 0; i <circleList.size(); i++) {
                temp = circleList.get(i);
                // A tap matches a point within half a column gap either side of it, and the first
                // match ends the search.
                if (temp != null && x >= temp.getX() - spacX / 2 && x <= temp.getX() + spacX / 2) {
                    isTouch = true;
                    posion = i;
                    // Emptying the list makes further taps before the redraw do nothing; drawData
                    // rebuilds it before reading posion.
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

    public interface OnSelectListener {
        void onSelect(int value);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

}
