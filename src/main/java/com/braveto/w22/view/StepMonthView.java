/*
 * Draws a 31-column bar chart of per-day values on a grid whose Y scale adjusts to the data, and
 * prints a bar's value above it when its column is tapped. addValue swaps in the data and requests
 * a redraw. onMeasure records the size, and each onDraw runs initXY, which sets the plot bounds,
 * column width, grid and chosen scale, then drawData, which reads those fields to place the bars.
 * drawData refills circleList with one entry per value, and a touch looks up its column there,
 * stores the index and a one-shot flag, and redraws so drawData prints the label.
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

public class StepMonthView extends View {

    /**
     * Base spacing in dp; initXY turns it into the pixel insets around the plot.
     */
    private int margin = 10;
    private Paint paint;
    private int X_axis;
    private int Y_axis;
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;
    private String[] Xnum;
    private int[] Scale;
    /**
     * Set by judgePosion together with posion and consumed by the next drawData, which clears it,
     * so the value label shows only until the following redraw.
     */
    private boolean isTouch = false;
    private float spacX;
    private float spacY;
    private int ScaleIndex;
    private ArrayList<Circle> circleList;
    private int posion = 0;


    /**
     * Starts as 31 zeros until addValue supplies data; drawData draws one bar per entry.
     */
    private float[] dataFloatArray = new float[31];

    /**
     * Keeps the caller's array itself, so later changes to it appear on the next draw;
     * postInvalidate lets this be called off the UI thread.
     */
    public void addValue(float[] FloatArray){
        dataFloatArray = FloatArray;
        circleList.clear();
        postInvalidate();
    }

    public StepMonthView(Context context) {
        super(context);
        init();
    }

    public StepMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        circleList = new ArrayList<>();
        paint = new Paint();
        Xnum = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13",
                "14","15","16","17","18","19","20","21","22","23","24","25","26","27",
                "28","29","30","31"};
        // Candidate full-scale Y values in ascending order; initXY picks one of them on every
        // draw.
        Scale = new int[]{500,1000,3000,5000,10000,15000,20000,30000,50000,100000};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = 0;
        int height = 0;
        // EXACTLY keeps the given width with a height of 0.75 times it; AT_MOST ignores the
        // offered size and uses 1080 x 810 px; UNSPECIFIED leaves both at 0.
        if (wMode == MeasureSpec.EXACTLY) {
            width = wSize;
            height = (int) (wSize * 0.75);
        } else if(wMode == MeasureSpec.AT_MOST){
            width = 1080;
            height = 810;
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
        paint.setStyle(Paint.Style.STROKE);
        // initXY must run first: it sets the bounds, spacX, ScaleIndex and the paint's colour,
        // text size and typeface that drawData then reuses.
        initXY(canvas);
        drawData(canvas);
    }


    private void initXY(Canvas canvas){
        // Insets are 35 dp on the left for the Y labels, 10 dp on the right, 15 dp on top and 20
        // dp below for the X labels; at density 3 that is 105, 30, 45 and 60 px.
        baseStarX = (int) (dip2px(margin) * 3.5f);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX,baseEndY,baseEndX,baseEndY,paint);//x轴
        canvas.drawLine(baseStarX,baseStarY,baseStarX,baseEndY,paint);//y轴

        paint.setStrokeWidth(dip2px(1));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);
        // Splits the width into 31 day columns; the loop draws 32 lines so that both outer edges
        // are included.
        spacX = (baseEndX - baseStarX) / 31f;
        for (int i = 0; i <= 31; i++) {
            canvas.drawLine(baseStarX + i * spacX,baseStarY,baseStarX + i * spacX,baseEndY,temPaint);

            // Labels every third line: i = 0, 3, ..., 30 prints days 1, 4, ..., 31, and the added
            // 10 is raw pixels, not dp.
            if (i % 3 == 0) {
                float textHeight = paint.descent() - paint.ascent();      ///这里是高度
                float textWithd = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + 10 + i * spacX - textWithd / 2, baseEndY + textHeight + dip2px(margin) / 2, paint);
            }
        }

        // Starting at 0 means data that is all zero or negative counts as a maximum of 0.
        float maxValue = 0;
        for (int i = 0; i < dataFloatArray.length; i++) {
            if (dataFloatArray[i] > maxValue){
                maxValue = dataFloatArray[i];
            }
        }

        // pick the first scale step above the largest value
        ScaleIndex = 0;
        for (int i = 0; i < Scale.length; i++) {
            if (maxValue > Scale[i]){
                ScaleIndex = i;
            }
        }
        // Moves up one step so the axis top is at least the maximum, except at the last step,
        // where drawData clamps larger values. For example, a maximum of 4000 exceeds steps up to
        // 3000 (index 2) and moves to 5000; 500 exceeds nothing and stays at 500; 600 goes from
        // 500 to 1000; 200000 stays at 100000.
        if (ScaleIndex != Scale.length - 1){
            if (maxValue == 0){
                ScaleIndex = 0;
            } else {
                if (maxValue <= Scale[0]){
                } else {
                    ScaleIndex = ScaleIndex + 1;
                }
            }
        }
        // Eight equal bands; even lines carry (8 - i) eighths of the scale, so a 5000 scale reads
        // 5000, 3750, 2500, 1250 and 0 from top to bottom.
        spacY = (baseEndY - baseStarY) / 8f;
        float spaceIndex = Scale[ScaleIndex] / 8f;
        for (int i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX,baseStarY + i * spacY,baseEndX,baseStarY + i * spacY,temPaint);

            if (i % 2 == 0){
                float textHeight = paint.descent() - paint.ascent();      ///这里是高度
                float textWithd = paint.measureText((int)((8 - i) * spaceIndex)+"");
                canvas.drawText((int)((8 - i) * spaceIndex)+"", baseStarX - textWithd - dip2px(margin) / 4, baseStarY + i * spacY + textHeight / 2, paint);
            }

        }
    }



    private void drawData(Canvas canvas) {
        // Rebuilt on every draw so that hit-testing matches the layout just drawn.
        circleList.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2));

        Paint rePaint = new Paint();
        rePaint.setAntiAlias(true);
        rePaint.setStyle(Paint.Style.STROKE);
        // Bars take 60% of a column's width and are centred in it.
        rePaint.setStrokeWidth(spacX * 0.6f);
        rePaint.setColor(getResources().getColor(R.color.graph_green));
        for (int i = 0; i < dataFloatArray.length; i++) {
            float temp = dataFloatArray[i];
            // Only values above the largest step can exceed the chosen scale, and clamping them
            // keeps every bar at or below the top grid line.
            if (temp > Scale[Scale.length - 1]){
                temp = Scale[Scale.length - 1];
            }
            // Linear mapping: 0 sits on the X axis and Scale[ScaleIndex] on the top line, so 2500
            // on a 5000 scale lands halfway up.
            float y = baseEndY - (temp / (float)Scale[ScaleIndex]) * (baseEndY - baseStarY);
            float x = baseStarX + i * spacX;
            // Added for every entry, including those without a bar, so list indexes stay equal to
            // data indexes.
            circleList.add(new Circle(x,y,dip2px(3)));
            if (temp < 1){

            } else {
                canvas.drawLine(x + spacX / 2,baseEndY,x + spacX / 2,y,rePaint);
            }

        }
        // posion indexes both circleList and the data. The label is the value truncated to an int,
        // centred over the bar one text height above its top, and is skipped below 0.9.
        if (isTouch){
            paint.setStrokeWidth(dip2px(1));
            isTouch = false;
            Circle raw = circleList.get(posion);
            float textHeight = paint.descent() - paint.ascent();      ///这里是高度
            float textWidth = paint.measureText((int)(dataFloatArray[posion])+"");
            if (dataFloatArray[posion] >= 0.9){
                canvas.drawText((int)(dataFloatArray[posion])+"",raw.getX() - textWidth / 2 + spacX / 2, raw.getY() - textHeight,paint);
            }

        }
    }

    /**
     * Draws a segment between two circles, trimmed at each end by that circle's radius along the
     * line between the centres. For example, from (0,0) r 3 to (30,40) r 3 the hypot is 50, so the
     * line runs from (1.8,2.4) to (28.2,37.6).
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float startX, float startY,float startR,float stopX,float stopY,float stopR){
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(2));
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.graph_green));
        float X = stopX - startX;
        float Y = stopY - startY;
        double hypot = Math.hypot(X, Y);
        canvas.drawLine(startX + (float) (X * startR / hypot),startY + (float) (Y * startR / hypot),stopX - (float) (X * stopR / hypot),stopY - (float) (Y * stopR / hypot),linePaint);

    }

    /**
     * Holds each column's left-edge x and bar-top y from the last draw, used for hit-testing and
     * for placing the label.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is acted on, and only its x is used.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                event.getRawY();
                judgePosion(x);
                break;
            }
        }
        // The return value comes from the base View, so whether the rest of the gesture arrives
        // depends on its clickable state.
        return super.onTouchEvent(event);
    }

    /**
     * A touch exactly on a shared edge fits two spans, and the left column is taken; touches
     * outside every span change nothing. On a hit the list is cleared, and drawData rebuilds it
     * before it reads posion.
     */
    private void judgePosion(float x){
        if (circleList.isEmpty()){
        } else {
            for (int i = 0; i < circleList.size(); i++) {
                Circle raw = circleList.get(i);
                // The first column whose span holds the touch wins.
                if (x >= raw.getX() && x <= raw.getX() + spacX){
                    isTouch = true;
                    posion = i;
                    circleList.clear();
                    invalidate();
                    return;
                }
            }
        }

    }
    /**
     * Converts dp to px and rounds to the nearest whole pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, which truncates to 28.
     */
    private int dip2px( float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
