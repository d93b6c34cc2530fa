/*
 * Draws a seven-day line chart on a 0–50 scale, with columns labelled Sunday through Saturday from
 * string resources, and reports the value of a tapped point. addValue stores the data and finds
 * the last positive day, then requests a redraw. Each onDraw runs initXY, which computes the plot
 * bounds and column spacing and draws the grid, before drawData plots the points with those
 * numbers. circleList, rebuilt by drawData with a null for each skipped day, is what judgePosion
 * hit-tests. A hit sets isTouch and posion, which the following drawData pass consumes to label
 * the point and call the listener.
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

public class BrWeekView extends View {
    private Paint paint;

    /**
     * Measured size in pixels from onMeasure, the basis for the plot edges in initXY.
     */
    private int X_axis, Y_axis;// X Y轴

    /**
     * Plot area in pixels, recomputed each draw: baseEndY is the line for value 0, baseStarY the
     * line for 50.
     */
    private int baseStarX, baseEndX;
    private int baseStarY, baseEndY;

    private int margin = 10;
    private boolean isTouch = false;
    /**
     * Day index of the last tap, shared by circleList and dataFloatArray; read only while isTouch
     * is true.
     */
    private int posion = 0;
    private float spacX, spacY;


    private String Ynum[];
    private String Week[];

    private float[] dataFloatArray;
    /**
     * Highest data index that is plotted and can be tapped.
     */
    private int inDex;
    /**
     * Parallel to the data: entry i is day i's circle, or null when its value is below 1.
     */
    private ArrayList<Circle> circleList;

    private OnSelectListener listener;

    public BrWeekView(Context context) {
        super(context);
        dataFloatArray = new float[7];
        circleList = new ArrayList<Circle>();
        init();
    }

    public BrWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataFloatArray = new float[7];
        circleList = new ArrayList<Circle>();
        init();
    }

    public BrWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dataFloatArray = new float[7];
        circleList = new ArrayList<Circle>();
        init();
    }
    public void addValue(float[] FloatArray) {
        // The array is stored as given, so drawData reads whatever it holds at draw time.
        dataFloatArray = FloatArray;
        circleList.clear();
        isTouch = false;
        // Backward scan for the last positive value: {0, 4, 0, 9, 0, 0, 0} gives inDex 3, so the
        // last three days are skipped. An all-zero array keeps inDex at the last index, and an
        // empty one gives -1, which plots nothing.
        inDex = FloatArray.length - 1;
        for (int i = FloatArray.length- 1;i>=0;i--){
            if(FloatArray[i]>0){
                inDex = i;
                break;
            }
        }
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        // Six grid-line labels from top to bottom in steps of 10, matching the 0–50 mapping in
        // drawData; the bottom line stands for 0.
        Ynum = new String[]{"50", "", "30", "", "10", ""};
        // Column labels in order, so index 0 is Sunday and index 6 Saturday.
        Week = new String[]{getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday), getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday), getResources().getString(R.string.text_myreport_saturday)};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width, height;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST width is limited to 720 px; UNSPECIFIED width is 0, leaving no room to
                // plot.
                width = Math.min(720, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                width = 0;
                break;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST height uses all the offered space.
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                height = 0;
                break;
        }

        X_axis = width;
        Y_axis = height;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);//设置为白色
        paint.setTextSize(20f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        initXY(canvas);
        drawData(canvas);
    }

    private void initXY(Canvas canvas) {
        // At density 2 the margin is 20 px: the plot spans x from 50 to width − 20 and y from 30
        // to height − 40.
        baseStarX = (int) (2.5f * dip2px(margin));
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.5 * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(this.getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1));
        Paint temPaint = new Paint();
        temPaint.setColor(this.getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);
        // Six gaps for seven days; a 720 px wide view at density 2 gives (700 − 50) / 6 ≈ 108.3 px
        // per day.
        spacX = (baseEndX - baseStarX) / 6f;
        for (int i = 0; i < 7; i++) {

            canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);
            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, temPaint);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Week[i]);
            // Every day gets a label, centred on its column, half a margin plus one text height
            // below the axis.
            canvas.drawText(Week[i], baseStarX + i * spacX - (textWithd / 2), baseEndY + dip2px(margin) / 2+ textHeight , paint);
        }
        spacY = (baseEndY - baseStarY) / 5f;
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Ynum[i]);
            // Each y label is right-aligned half a margin left of the y axis and lowered by half
            // the text height to centre on its line.
            canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2, (baseStarY + i * spacY + (textHeight / 2)), paint);
        }
    }

    private void drawData(Canvas canvas) {

        // Emptied first so each draw's list reflects only the current bounds and data.
        circleList.clear();
        paint.setStyle(Paint.Style.STROKE);//不填充
        paint.setColor(this.getResources().getColor(R.color.graph_green));//设置绿色
        paint.setStrokeWidth(dip2px(2));
        for (int i = 0; i < inDex + 1; i++) {
            float Y;
            float X;
            float temp = dataFloatArray[i];
            // A value below 1 leaves a gap, and the null keeps later days at their own index.
            if (temp < 1) {
                circleList.add(null);
            } else {
                // Anything above 50 is drawn on the top line.
                if (temp > 50) {
                    temp = 50;
                }
                // Maps 0–50 linearly onto baseEndY–baseStarY; with bounds 30 and 360, a value of
                // 40 lands at 360 − 0.8 × 330 = 96.
                Y = baseEndY - (temp / 50f) * (baseEndY - baseStarY);
                X = baseStarX + i * spacX;
                circleList.add(new Circle(X, Y, dip2px(3)));
                canvas.drawCircle(X, Y, dip2px(3), paint);
            }
        }

        // Lines connect each plotted point to the previous non-null one, bridging gap days.
        int p1 = -1;
        for (int i = 0; i < circleList.size(); i++) {
            if (circleList.get(i) != null) {
                if (p1 == -1) {
                    p1 = i;
                } else {
                    drawLineBetweenCirCLe(canvas, circleList.get(p1).getX(), circleList.get(p1).getY(), circleList.get(p1).getR(), circleList.get(i).getX(), circleList.get(i).getY(), circleList.get(i).getR());
                    p1 = i;
                }
            }
        }
        //设置选中的点
        if (isTouch == true) {
            paint.setStrokeWidth(dip2px(1));
            // Cleared so only the draw right after a tap shows the label and calls the listener.
            isTouch = false;
            // posion points at a slot that was non-null when tapped; since addValue clears
            // isTouch, the data is unchanged and the slot is non-null again.
            Circle raw = circleList.get(posion);
            float textHeight = paint.descent() - paint.ascent();
            // The label and the listener both get the value cast to int, so 12.9 becomes 12.
            float textWidth = paint.measureText((int) dataFloatArray[posion] + "");
            canvas.drawText((int) dataFloatArray[posion] + "", (raw.getX() - (textWidth / 2)), raw.getY() - textHeight, paint);
            if (listener != null) {
                listener.onSelect((int) dataFloatArray[posion]);
            }
        }
    }

    /**
     * Draws a segment between two circles that stops at each circle's edge rather than its centre.
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float X0, float Y0, float R0, float X1, float Y1, float R1) {

        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(1));
        linePaint.setAntiAlias(true);
        linePaint.setColor(this.getResources().getColor(R.color.graph_green));
        // distance is the centre-to-centre length; dividing by it turns (dX, dY) into a unit
        // direction, and each end is pulled in by its own radius, so centres 108 px apart with
        // radius 6 leave a 96 px line.
        float dX = X1 - X0, dY = Y1 - Y0;
        double distance = Math.hypot(dX, dY);
        //四个def 值 必须为 float
        canvas.drawLine(X0 + (float) (dX * R0 / distance), Y0 + (float) (dY * R0 / distance), X1 - (float) (dX * R1 / distance), Y1 - (float) (dY * R1 / distance), linePaint);
    }

    //过滤点击事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers a hit test; the event is then passed on to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x;
                float y;
                x = event.getX();
                y = event.getY();
                judgePosion(x);
                break;
        }
        return super.onTouchEvent(event);
    }

    //清除判断点击的点对应的日期
    private void judgePosion(float x) {
        // Matches on x alone, within half a column either side of a plotted point; the first hit
        // wins, and gap days cannot be selected.
        if (!circleList.isEmpty()) {
            for (int i = 0; i < circleList.size(); i++) {
                Circle raw = circleList.get(i);
                if (raw != null) {
                    if (x >= raw.getX() - (spacX / 2) && x <= raw.getX() + (spacX / 2)) {
                        isTouch = true;
                        posion = i;
                        circleList.clear();//注意清除其他设置的点
                        invalidate();
                        return;
                    }
                }
            }
        }
    }

    //设置选中点的接口
    public interface OnSelectListener {
        /**
         * Receives the tapped day's value as an int, called from onDraw in the redraw that follows
         * the tap.
         */
        void onSelect(int value);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        listener = selectListener;
    }

    /**
     * Position and radius of a plotted point, shared by hit-testing and line drawing.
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
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before the int cast; 3 dp at density 2 gives
        // 6.
        return (int) (dpValue * scale + 0.5f);
    }
}
