/*
 * Draws a seven-column weekly bar chart on a gridded Y axis whose top comes from a fixed step
 * list, and on a tap prints that day's value above its bar. addValue stores the data and triggers
 * a redraw. onMeasure saves the size, and onDraw calls initXY to work out the plot bounds, column
 * width and scale before drawData places the bars from those same fields. drawData also refills
 * circleList, which judgePosion searches on ACTION_DOWN to set posion and the one-shot isTouch
 * flag read by the next draw.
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

public class StepWeekView extends View {

    /**
     * Spacing in dp, turned into pixel insets around the plot in initXY.
     */
    private int margin = 10;
    private Paint paint;
    private int X_axis;
    private int Y_axis;
    private int baseStarX;
    private int baseEndX;
    private int baseStarY;
    private int baseEndY;
    private String[] Ynum;
    private String[] Week;
    private int[] Scale;
    /**
     * Raised by a tap and cleared by the next drawData after it uses posion, so the label lasts
     * one draw.
     */
    private boolean isTouch = false;
    private float spacX;
    private float spacY;
    private int ScaleIndex;
    private ArrayList<Circle> circleList;
    private int posion = 0;


    /**
     * Seven zeros until addValue is called; drawData draws one bar per entry, and entry 0 lines up
     * with the first weekday label.
     */
    private float[] dataFloatArray = new float[7];

    /**
     * Holds the caller's array without copying it. postInvalidate works from any thread, and
     * circleList is rebuilt during the draw.
     */
    public void addValue(float[] FloatArray){
        dataFloatArray = FloatArray;
        circleList.clear();
        postInvalidate();
    }

    public StepWeekView(Context context) {
        super(context);
        init();
    }

    public StepWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        circleList = new ArrayList<>();
        paint = new Paint();
        Ynum = new String[]{"200","","150","","100","","50","","0"};
        // Seven day names from string resources, starting with the Sunday resource, one per column
        // in data order.
        Week = new String[]{getResources().getString(R.string.text_myreport_sunday),getResources().getString(R.string.text_myreport_monday),getResources().getString(R.string.text_myreport_tuesday),getResources().getString(R.string.text_myreport_wendesday),getResources().getString(R.string.text_myreport_thursday),getResources().getString(R.string.text_myreport_friday),getResources().getString(R.string.text_myreport_saturday)};
        // Ascending full-scale choices for the Y axis, each larger than the one before.
        Scale = new int[]{400,800,1600,2400,4800,9600,14400,28800,57600,115200};
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = 0;
        int height = 0;
        // Height is always three quarters of the width: 1080 wide gives 810 high. Under AT_MOST
        // the width is capped at 1080 px. Any other mode leaves both at 0.
        if (wMode == MeasureSpec.EXACTLY) {
            width = wSize;
            height = (int) (wSize * 0.75);
        } else if(wMode == MeasureSpec.AT_MOST){
            width = Math.min(1080, wSize);
            height = (int) (width * 0.75);
        }
        // Saved for initXY, which derives every plot edge from these two values.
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
        // Order matters: drawData reads spacX, ScaleIndex, the base edges and the paint's text
        // settings, all of which initXY sets.
        initXY(canvas);
        drawData(canvas);
    }


    private void initXY(Canvas canvas){
        // The same insets as the margin gives: 3.5x on the left for the Y labels, 1x on the right,
        // 1.5x on top and 2x below for the day names.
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
        // Seven equal day columns; eight vertical lines close both ends.
        spacX = (baseEndX - baseStarX) / 7f;
        for (int i = 0; i <= 7; i++) {
            canvas.drawLine(baseStarX + i * spacX,baseStarY,baseStarX + i * spacX,baseEndY,temPaint);

        }

        for (int i = 0; i < 7; i++) {
            float textHeight = paint.descent() - paint.ascent();      ///这里是高度
            float textWithd = paint.measureText(Week[i]);
            // Each name is centred in its column: the column start plus half of spacX, minus half
            // the text width.
            canvas.drawText(Week[i], baseStarX + i * spacX + spacX / 2 - textWithd / 2, baseEndY + textHeight + dip2px(margin) / 2, paint);
        }

        float maxValue = 0;
        for (int i = 0; i < dataFloatArray.length; i++) {
            if (dataFloatArray[i] > maxValue){
                maxValue = dataFloatArray[i];
            }
        }
        // pick the first scale step above the largest value
        ScaleIndex = 0;
        // Leaves the index of the largest step strictly below the maximum, or 0 when no step is
        // exceeded.
        for (int i = 0; i < Scale.length; i++) {
            if (maxValue > Scale[i]){
                ScaleIndex = i;
            }
        }
        // Adds one step so the top covers the data, unless already at the last step. For example,
        // a maximum of 2000 exceeds 400, 800 and 1600 (index 2) and rises to 2400; 100 stays at
        // 400; 200000 stays at 115200 and is clamped when drawn.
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
        // Nine lines bound eight bands; even lines carry labels, so a 400 scale reads 400, 300,
        // 200, 100 and 0 from the top.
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
        // Cleared and refilled here so its entries match this draw's positions.
        circleList.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2));
        Paint rePaint = new Paint();
        rePaint.setAntiAlias(true);
        rePaint.setStyle(Paint.Style.STROKE);
        // Bar thickness is 60% of the column width, drawn at the column centre.
        rePaint.setStrokeWidth(spacX * 0.6f);
        rePaint.setColor(getResources().getColor(R.color.graph_green));
        for (int i = 0; i < dataFloatArray.length; i++) {
            float temp = dataFloatArray[i];
            // Limits a value to 115200, the largest step, which is also the chosen scale whenever
            // the data goes past it.
            if (temp > Scale[Scale.length - 1]){
                temp = Scale[Scale.length - 1];
            }
            // y falls from baseEndY by the value's share of the scale, so 1200 on a 2400 scale
            // sits at mid-height.
            float y = baseEndY - (temp / (float)Scale[ScaleIndex]) * (baseEndY - baseStarY);
            float x = baseStarX + i * spacX;
            // One entry per value, drawn or not, so posion can index the data directly.
            circleList.add(new Circle(x,y,dip2px(3)));
            // Anything under 1 draws no bar.
            if (temp < 1){

            } else {
                canvas.drawLine(x + spacX / 2,baseEndY,x + spacX / 2,y,rePaint);
            }

        }
        // The tapped value is printed truncated to an int, centred on the bar and one text height
        // above its top, only when it is greater than 0.9.
        if (isTouch){
            paint.setStrokeWidth(dip2px(1));
            isTouch = false;
            Circle raw = circleList.get(posion);
            float textHeight = paint.descent() - paint.ascent();      ///这里是高度
            float textWidth = paint.measureText((int)(dataFloatArray[posion])+"");
            if (dataFloatArray[posion] > 0.9){
                canvas.drawText((int)(dataFloatArray[posion])+"",raw.getX() - textWidth / 2 + spacX / 2, raw.getY() - textHeight,paint);
            }

        }
    }

    /**
     * Connects two circles edge to edge by shortening the centre-to-centre line by each radius:
     * centres (0,0) and (30,40) with radius 3 give endpoints (1.8,2.4) and (28.2,37.6).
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
     * Records each column's left edge and bar-top y from the latest draw, for touch lookup and
     * label placement.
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
        // The base View's result decides whether later events of the gesture are delivered.
        return super.onTouchEvent(event);
    }

    /**
     * Scans columns left to right; a touch on a boundary between two columns selects the left one,
     * and a touch outside the plot selects nothing. A hit clears the list and invalidates, and
     * drawData refills the list before using posion.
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
     * dp to px with rounding: 8 dp at density 2.625 is 21 + 0.5, which truncates to 21.
     */
    private int dip2px( float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
