/*
 * Draws a month of per-day values as two dotted series over a grid of 31 day columns and 9 hour
 * rows, and labels the point under a tap. addValue stores the array, rebuilds the Y labels for the
 * 12- or 24-hour scale and finds the last positive day. onMeasure records the size. Each onDraw
 * lays out the grid in initXY and then plots in drawData. The first series plots each value
 * against max() minutes and the second plots a quarter of it. Both series keep per-day Circle
 * lists with null gaps, which judgePosion searches on touch; it sets a flag and an index that the
 * next drawData uses once to print hours and minutes and notify the listener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class Month_SleepDataView extends View {
    private Paint paint;
    private Paint paint1;
    /**
     * Measured width and height, written by onMeasure and read by initXY to place the right and
     * bottom edges of the grid.
     */
    private int X_axis;
    private int Y_axis;
    private String[] Xnum;
    private String[] Ynum;
    private int margin = 10;
    /**
     * Plot-area bounds in pixels, recomputed on every draw; baseStarY is the top row and baseEndY
     * is the X-axis baseline.
     */
    private int baseEndX, baseStarX, baseEndY, baseStarY;
    /**
     * Set by judgePosion and cleared by drawData, so a value label appears only on the draw that
     * follows a tap.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    private int posionA = 0;
    private int posionB = 0;
    /**
     * Index of the last day with a positive value; both plotting loops stop there, so trailing
     * empty days get no circles.
     */
    private int inDex;
    /**
     * Pixel distance between day columns (spacX) and between grid rows (spacY), set in initXY
     * before drawData uses them.
     */
    private float spacY, spacX;
    private float[] dataFloatArray = new float[32];
    private float[] dataFloatArrayB = new float[32];
    private ArrayList<Circle> circleList = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();
    /**
     * Chooses the 24-hour scale; it must be set before init() runs, because init reads it to pick
     * the Y labels.
     */
    private boolean y_axis_24_hour_forma;


    public Month_SleepDataView(Context context) {
        super(context);
        init();
    }

    public Month_SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Month_SleepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets the flag before init() so the labels match the scale, then points both series at the
     * same array. The backward scan sets inDex to the last day above 0, e.g. {30, 0, 45, 0, 0}
     * gives 2; an empty array gives -1 and nothing is plotted. postInvalidate allows calls from
     * any thread.
     */
    public void addValue(float[] array, boolean y_axis_24_hour_format) {
        y_axis_24_hour_forma = y_axis_24_hour_format;
        init();
        dataFloatArray = array;
        dataFloatArrayB = array;
        circleList.clear();
        circleListB.clear();
        inDex = array.length - 1;
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] > 0) {
                inDex = i;
                break;
            }
        }
        postInvalidate();
    }

    /**
     * Recreates both paints and the 31 day labels. The nine Y labels run from the top row down to
     * 0, and blank strings leave every other row unlabeled, so each row is 1.5 hours on the
     * 12-hour scale or 3 hours on the 24-hour scale.
     */
    private void init() {
        paint = new Paint();
        paint1 = new Paint();
        Xnum = new String[]{"1", "2", "3", "4", "5", "6",
                "7", "8", "9", "10", "11", "12", "13", "14", "15",
                "16", "17", "18", "19", "20", "21", "22", "23", "24",
                "25", "26", "27", "28", "29", "30", "31"};
        if (y_axis_24_hour_forma)
            Ynum = new String[]{"24", "", "18", "", "12", "", "6", "", "0"};
        else Ynum = new String[]{"12", "", "9", "", "6", "", "3", "", "0"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These locals shadow the fields; in UNSPECIFIED mode a dimension stays 0, and an AT_MOST
        // width is capped at 720 px while an AT_MOST height takes the full offered size.
        int X_axis = 0;
        int Y_axis = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            X_axis = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            X_axis = Math.min(720, widthSize);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            Y_axis = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            Y_axis = heightSize;
        }
        this.X_axis = X_axis;
        this.Y_axis = Y_axis;
        setMeasuredDimension(X_axis, Y_axis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.BLUE);
        // initXY must run first, because it computes the bounds and spacings that drawData places
        // points with.
        initXY(canvas);
        drawData(canvas);

    }

    private void initXY(Canvas canvas) {
        // Margins of about 25dp on the left for Y labels, 15dp on top, 10dp on the right and 20dp
        // below for X labels; dip2px rounds before the 2.5 and 1.5 factors apply.
        baseStarX = (int) (2.5f * dip2px(margin));
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.5 * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        paint.setStrokeWidth(dip2px(1.0f));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);
        // 31 days span 30 gaps, so day 1 sits on the Y axis and day 31 on baseEndX; e.g. 600 px
        // between bounds gives 20 px per day.
        spacX = (baseEndX - baseStarX) / 30.0f;
        int count = 31;
        for (int i = 0; i < count; i++) {
            // A 5 px tick on the axis plus a faded full-height grid line for each day; text goes
            // under every third day (i = 0, 3 … 30), giving labels 1, 4 … 31.
            canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5, paint);
            canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY - 5, temPaint);
            if (i % 3 == 0) {
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i], baseStarX + i * spacX - textWithd / 2, baseEndY + textHeight + dip2px(margin) / 2, paint);
            }
        }

        count = 9;
        // Nine rows span eight gaps, with row 0 at the top carrying the scale maximum.
        spacY = (baseEndY - baseStarY) / 8.0f;
        for (int i = 0; i < count; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Ynum[i]);
            // Right-aligns each label half a margin left of the axis and shifts it down by half
            // the text height so it sits near its row.
            canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2, baseStarY + i * spacY + textHeight / 2, paint);
        }

    }

    /**
     * Both circle lists are rebuilt on every draw, so list index i always equals day index i for
     * days 0..inDex.
     */
    private void drawData(Canvas canvas) {
        circleList.clear();
        circleListB.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setColor(getResources().getColor(R.color.graph_green));

        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(dip2px(1.5f));
        paint1.setColor(getResources().getColor(R.color.graph_green_light));
        float temp;
        float t;
        // Top of the scale in minutes: 720 or 1440, matching the "12" or "24" top label.
        int max = max();

        for (int i = 0; i < inDex + 1; i++) {
            temp = dataFloatArray[i];
            // Values below 1 count as no data; the null placeholder keeps list indexes aligned
            // with days.
            if (temp < 1) {
                circleList.add(null);
            } else {
                // Clamps to the top row. With the 12-hour scale, 360 gives t equal to half the
                // plot height, so the point lands on the "6" row.
                if (temp > max) {
                    temp = max;
                }
                t = temp / max * (baseEndY - baseStarY);
                float x = baseStarX + i * spacX;
                float y = baseEndY - t;
                circleList.add(new Circle(x, y, dip2px(2.5f)));
                canvas.drawCircle(x, y, dip2px(2.5f), paint);
            }

        }
        // p holds the previous non-null point, so segments bridge gaps: if days 0 and 3 have data
        // and 1 and 2 do not, 0 joins 3 directly.
        int p = -1;

        for (int i = 0; i < circleList.size(); i++) {
            if (circleList.get(i) == null) {
                continue;
            }
            if (p == -1) {
                p = i;
            } else {
                drawLineBetweenCirCLe(canvas, circleList.get(p).getX(), circleList.get(p).getY(), circleList.get(p).getR(), circleList.get(i).getX(), circleList.get(i).getY(), circleList.get(i).getR());
                p = i;
            }
        }
        for (int i = 0; i < inDex + 1; i++) {
            // The second series is plotted at a quarter of each value; 480 plots at 120 (2 hours),
            // and any value below 4 falls under 1 and is skipped.
            float temp1 = dataFloatArrayB[i] * ((float) 1 / 4);
            Log.e("info", "temp1--->" + temp1);
            if (temp1 < 1) {
                circleListB.add(null);
            } else {
                if (temp1 > max) {
                    temp1 = max;
                }
                float z = temp1 / max * (baseEndY - baseStarY);
                float x = baseStarX + i * spacX;
                float y = baseEndY - z;
                circleListB.add(new Circle(x, y, dip2px(2.5f)));
                canvas.drawCircle(x, y, dip2px(2.5f), paint1);
            }
        }
        p = -1;
        for (int i = 0; i < circleListB.size(); i++) {
            if (circleListB.get(i) == null) {
                continue;
            }
            if (p == -1) {
                p = i;
            } else {
                drawLineBetweenCirCLeB(canvas, circleListB.get(p).getX(), circleListB.get(p).getY(), circleListB.get(p).getR(), circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), getResources().getColor(R.color.graph_green_light));
                p = i;
            }
        }
        // Runs once per tap because the flag is reset here. The value is split into whole hours
        // and minutes, e.g. 450 shows "7 : 30"; the text is centered by the width of the raw
        // number string. The listener receives the unscaled value.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1.0f));
            isTouchA = false;
            // posionA came from the previous draw's list; judgePosion cleared that list, and it
            // was rebuilt above from the same data before this lookup, so the index points at the
            // same circle.
            Circle raw = circleList.get(posionA);
            float textHeight = paint.descent() - paint.ascent();
            float textWidth = paint.measureText((int) dataFloatArray[posionA] + "");
            canvas.drawText(((int) dataFloatArray[posionA] / 60) + " : " + ((int)dataFloatArray[posionA] % 60), raw.getX() - textWidth / 2, raw.getY() - textHeight, paint);
            if (listener != null) {
                listener.onSelect((int) dataFloatArray[posionA]);
            }
        }
        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1.0f));
            isTouchB = false;
            Circle raw = circleListB.get(posionB);
            float textHeight = paint.descent() - paint.ascent();
            float textWidth = paint.measureText((int) dataFloatArrayB[posionB] + "");
            // Shows the quartered value as hours and minutes, while the listener still gets the
            // raw array value.
            canvas.drawText(((int) (dataFloatArrayB[posionB] * ((float) 1 / 4)) / 60) + " : " + ((int) (dataFloatArrayB[posionB] * ((float) 1 / 4)) % 60), raw.getX() - textWidth / 2, raw.getY() - textHeight, paint);
            if (listener != null) {
                listener.onSelect((int) dataFloatArrayB[posionB]);
            }
        }
    }

    /**
     * Trims each end of the segment by that circle's radius along the line direction, so dashes
     * run edge to edge; centers 30 px apart horizontally with radius 5 give a line from x1+5 to
     * x2-5.
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {

        Paint temPaint = new Paint();
        temPaint.setStrokeWidth(dip2px(1.0f));
        temPaint.setAntiAlias(true);
        temPaint.setColor(getResources().getColor(R.color.graph_green));
        // 设置画笔的路径效果属性
        PathEffect effects = new DashPathEffect(new float[]{5, 5}, 0);
        temPaint.setPathEffect(effects);
        temPaint.setStyle(Paint.Style.STROKE);
        float x = x2 - x1;
        float y = y2 - y1;
        double c = Math.hypot(x, y);
        float cosA = (float) (x * r2 / c);
        float sinA = (float) (y * r2 / c);
        float cosB = (float) (x * r1 / c);
        float sinB = (float) (y * r1 / c);
        canvas.drawLine(x1 + cosB, y1 + sinB, x2 - cosA, y2 - sinA, temPaint);
    }

    /**
     * Same end trimming as drawLineBetweenCirCLe, drawn solid in the light color for the quartered
     * series.
     */
    private void drawLineBetweenCirCLeB(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2, int coluar) {

        Paint temPaint = new Paint();
        temPaint.setStrokeWidth(dip2px(1.0f));
        temPaint.setAntiAlias(true);
        temPaint.setColor(getResources().getColor(R.color.graph_green_light));

        float x = x2 - x1;
        float y = y2 - y1;
        double c = Math.hypot(x, y);
        float cosA = (float) (x * r2 / c);
        float sinA = (float) (y * r2 / c);
        float cosB = (float) (x * r1 / c);
        float sinB = (float) (y * r1 / c);
        canvas.drawLine(x1 + cosB, y1 + sinB, x2 - cosA, y2 - sinA, temPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects a point, using the x coordinate alone.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                event.getRawY();
                judgePosion(x);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each point owns the column ±spacX/2 around its center. The first non-null match in each
     * series wins, so one tap can select in both series. Clearing a list before invalidate is
     * harmless because drawData rebuilds it.
     */
    private void judgePosion(float x) {
        if (!circleList.isEmpty()) {
            for (int i = 0; i < circleList.size(); i++) {
                Circle raw = circleList.get(i);
                if (raw == null) {
                    continue;
                }
                if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
                    isTouchA = true;
                    posionA = i;
                    circleList.clear();
                    invalidate();
                    break;
                }
            }
        }
        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle raw = circleListB.get(i);
                if (raw == null) {
                    continue;
                }
                if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
                    isTouchB = true;
                    posionB = i;
                    circleListB.clear();
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Set through setSelectListener; drawData calls onSelect with the raw value of a tapped day.
     */
    private HrMonthView.OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int calories);
    }

    public void setSelectListener(HrMonthView.OnSelectListener selectListener) {
        listener = selectListener;
    }

    /**
     * Pixel center and radius of one plotted point, used for hit tests and to trim connecting
     * lines.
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

    /**
     * Converts dp to px, rounding to nearest; at density 2.0, 2.5dp gives (int) 5.5 = 5 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Full scale in minutes: 24 or 12 hours times 60.
     */
    private int max() {
        return y_axis_24_hour_forma ? 60 * 24 : 60 * 12;
    }
}
