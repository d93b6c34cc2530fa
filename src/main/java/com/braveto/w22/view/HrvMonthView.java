/*
 * Draws a month chart of two daily value series on a 31-day grid, and shows a value label above a
 * point when the user taps near it. addValue stores the arrays and schedules a redraw. onMeasure
 * records the view size, which onDraw needs. onDraw first lays out the axes, grid and spacing in
 * initXY, then plots both series in drawData, rebuilding the point lists that touch hit-testing
 * reads. A tap sets a one-shot flag and index, and the next draw renders the label for that point.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

/**
 * This class is for drawing HRV report chart for a month
 */
public class HrvMonthView extends View {
    /**
     * One Paint shared by initXY, drawData and the dashed-line helper; each step resets the color,
     * width or style it needs, so their order matters.
     */
    private Paint paint;
    /**
     * The 31 day labels give 30 intervals across the X axis.
     */
    private String[] Xnum;
    /**
     * Nine entries make eight horizontal bands; only the bottom line carries a visible label, and
     * the empty strings measure to zero width.
     */
    private String[] Ynum;
    /**
     * Measured width and height, written in onMeasure and read by initXY to place the plot area.
     */
    private int X_axis;
    private int Y_axis;
    private int margin = 10;
    /**
     * One-shot flags: a tap sets them, and drawData clears them after drawing the label once, so
     * any later redraw drops the label.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    /**
     * Index of the tapped point, valid for both circleListA and dataLarge because the list keeps
     * one entry per data index.
     */
    private int posionA = 0;
    private int posionB = 0;
    //保存所有数据的数组
    private float[] dataLarge = new float[31];
    /**
     * Series drawn with white diamond markers, plotted only up to inDex.
     */
    private float[] dataSmall = new float[31];
    /**
     * Plot rectangle corners in pixels, recomputed on every draw from the measured size and
     * margin.
     */
    private int baseStarX;
    private int baseStarY;
    private int baseEndX;
    private int baseEndY;


    /**
     * One entry per data index, with null for skipped values, so a list position equals the day
     * index; rebuilt on each draw and read by judgePosion.
     */
    private ArrayList<Circle> circleListA = new ArrayList<>();

    private ArrayList<Circle> circleListB = new ArrayList<>();
    private OnSelectListener listener;
    /**
     * Pixel distance between adjacent days, which is also the width of each tap target in
     * judgePosion.
     */
    private float spacX;
    private float spacY;
    /**
     * Last index of the small series that is drawn; drawData plots indices 0 through inDex.
     */
    private int inDex;

    /**
     * Diamond outline drawn on top of each small-series point.
     */
    private ShapeDrawable marker;
    private int color_gray = Color.parseColor("#bebfc2");
    String TAG = "into";

    /**
     * Every constructor calls init, so the paint, labels and marker exist before the first measure
     * or draw.
     */
    public HrvMonthView(Context context) {
        super(context);
        init();
    }

    public HrvMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrvMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set the data and redraw the canvas
     *
     * @param data1 data set 1
     * @param data2 data set 2
     */
    public void addValue(float[] data1, float[] data2) {
        // The second argument feeds the full-length series A and the first feeds the marked series
        // B; the arrays are held by reference, not copied.
        dataLarge = data2;
        dataSmall = data1;
        // The lists are cleared so a tap before the next draw finds no stale points.
        circleListB.clear();
        circleListA.clear();
        // last non-zero index of data set 1
        inDex = data1.length - 1;
        // Scans from the end for the last positive value; for {5, 0, 7, 0} inDex becomes 2, and if
        // no value is positive it stays at length - 1.
        for (int i = data1.length - 1; i >= 0; i--) {
            if (data1[i] > 0) {
                Log.i(TAG, "addValue: " + i);
                inDex = i;
                break;
            }
        }
        // postInvalidate lets this be called from a non-UI thread; the redraw happens later on the
        // UI thread.
        postInvalidate();
    }

    /**
     * Initialize data
     */
    private void init() {
        // Builds the label arrays and the marker shape once; nothing here depends on the view
        // size.
        paint = new Paint();
        Xnum = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
                "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};

        Ynum = new String[]{"", "", "", "", "", "", "", "", "0"};
        // Diamond path in an 8 by 8 box with corners at the edge midpoints; PathShape scales it to
        // whatever bounds drawData sets.
        Path markerPath = new Path();
        markerPath.moveTo(4, 0);
        markerPath.lineTo(0, 4);
        markerPath.lineTo(4, 8);
        markerPath.lineTo(8, 4);
        markerPath.close();
        marker = new ShapeDrawable(new PathShape(markerPath, 8, 8));
        final Paint markerPaint = marker.getPaint();
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStyle(Paint.Style.STROKE);
        // White 1dp outline only, so the colored point underneath stays visible.
        markerPaint.setStrokeWidth(dip2px(1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onMeasure must run before onDraw because it is the only place X_axis and Y_axis are set.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpaceSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        //宽确定模式，确定模式，精准模式
        if (widthSpecMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            width = widthSpaceSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {//wrap_content
            // wrap_content width is capped at 720 px or the available size, whichever is smaller.
            width = Math.min(720, widthSpaceSize);
        } else {
            width = 0;
        }
        //高确定模式，确定模式，精准模式
        if (heightSpecMode == MeasureSpec.EXACTLY) {//match_parent , accurate
            height = heightSpaceSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {//wrap_content
            // wrap_content height takes all the available height.
            height = heightSpaceSize;
        } else {
            // With an UNSPECIFIED spec, the width becomes 0 and the height falls back to 250 px.
            height = 250;
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // initXY must run before drawData, because it sets the base corners and spacX that the
        // data points are positioned from.
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        initXY(canvas);
        drawData(canvas);
    }

    /**
     * Draw X and Y axes and text
     *
     * @param canvas Canvas
     */
    private void initXY(Canvas canvas) {
        // Margins in pixels; at density 2, margin gives 20 px, so the plot starts 50 px from the
        // left and 30 px from the top and ends 20 px from the right and 40 px from the bottom.
        baseStarX = (int) (dip2px(margin) * 2.5f);
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;
        //Draw the X and Y axes
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        //Draw X axis
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        //Draw Y axis
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        //Draw the coordinates in X and Y
        paint.setStrokeWidth(dip2px(1));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);   //Set transparency
        temPaint.setStyle(Paint.Style.STROKE);

        //Irregular space, X axis 30, Y axis 8
        spacX = ((baseEndX - baseStarX) / (float) (Xnum.length - 1));

        // spacX spreads the 31 days over 30 gaps; with a width of 720 at density 2, (700 - 50) /
        // 30 is about 21.7 px per day.
        for (int i = 0; i < Xnum.length; i++) {
            canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5, paint);
            // A half-transparent vertical grid line for every day, plus a short solid tick on the
            // X axis.
            canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY - 5, temPaint);
            //Draw X coordinates
            if (i % 3 == 0) {
                // Only every third day is labeled (1, 4, 7, ... 31), and each label is centered
                // horizontally under its tick.
                float Xh = paint.descent() - paint.ascent();
                float Xw = paint.measureText(Xnum[i]);
                //x, y is the starting position
                canvas.drawText(Xnum[i], baseStarX + i * spacX - Xw / 2f, baseEndY + Xh + dip2px(margin) / 2, paint);
            }
        }
        // Eight equal bands between the top and the bottom; a 250 px height at density 2 gives
        // (210 - 30) / 8 = 22.5 px per band.
        spacY = ((baseEndY - baseStarY) / (float) (Ynum.length - 1));
        for (int i = 0; i < Ynum.length; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
            //The Y-axis coordinates are painted on the origin, stagger the length of the coordinates left
            float Yh = paint.descent() - paint.ascent();
            float Yw = paint.measureText(Ynum[i]);
            // The label is right-aligned half a margin left of the Y axis and shifted down by half
            // its height to center it on the grid line.
            canvas.drawText(Ynum[i], baseStarX - Yw - dip2px(margin) / 2, baseStarY + i * spacY + Yh / 2f, paint);
            Paint p = new Paint();
            if (i == 2) {
                p.setARGB(255, 24, 96, 58);
                p.setAntiAlias(true);
                canvas.drawCircle(baseStarX - Yw - dip2px(margin), baseStarY + i * spacY + Yh / 4f, 20, p);
            }
            if (i == 4) {
                p.setARGB(255, 187, 176, 12);
                p.setAntiAlias(true);
                canvas.drawCircle(baseStarX - Yw - dip2px(margin), baseStarY + i * spacY + Yh / 4f, 20, p);
            }
            if (i == 6) {
                p.setARGB(255, 255, 0, 10);
                p.setAntiAlias(true);
                canvas.drawCircle(baseStarX - Yw - dip2px(margin), baseStarY + i * spacY + Yh / 4f, 20, p);
                p.reset();
            }

        }
    }

    /**
     * Draw the data points and the lines connecting them
     *
     * @param canvas Canvas
     */
    private void drawData(Canvas canvas) {
        // The point lists are rebuilt from scratch on each draw, so they always match the current
        // data and size.
        circleListA.clear();
        circleListB.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1.5f));

        for (int i = 0; i < dataLarge.length; i++) {
            float Ypot;
            float Xpot;
            float perValue = dataLarge[i];
            // Values below 1 are treated as missing: no dot is drawn, and the null keeps list
            // positions aligned with day indices.
            if (perValue < 1) {
                circleListA.add(null);
                continue;
            }
            if (perValue > 100) perValue = 100;
            // Values are clamped to 100 and mapped linearly; a value of 50 lands halfway between
            // baseEndY and baseStarY.
            Ypot = baseEndY - perValue / 100f * (baseEndY - baseStarY);
            Xpot = baseStarX + (i * spacX);
            // The stored radius (2dp) is smaller than the drawn one (3dp), and the connecting
            // lines are trimmed by the stored radius.
            circleListA.add(new Circle(Xpot, Ypot, dip2px(2)));
            paint.setColor(getResources().getColor(R.color.graph_green_light));
            canvas.drawCircle(Xpot, Ypot, dip2px(3), paint);

        }
        // Joins each present point to the previous present one, skipping nulls, so a gap in the
        // data still gets a line across it.
        int p1 = -1;
        for (int i = 0; i < circleListA.size(); i++) {
            if (circleListA.get(i) == null) continue;
            if (p1 == -1) {
                p1 = i;
            } else {
                drawLineBetweenCirCLe(canvas, circleListA.get(p1).getX(), circleListA.get(p1).getY(), circleListA.get(p1).getR(), circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR(), getResources().getColor(R.color.graph_green_light));
                p1 = i;
            }
        }
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setPathEffect(new PathEffect());
        // Stops at inDex, so trailing days without positive values get neither points nor list
        // entries.
        for (int i = 0; i < inDex + 1; i++) {
            float Ypot;
            float Xpot;
            float perValue = dataSmall[i];
            if (perValue < 1) {
                circleListB.add(null);
                continue;
            }
            if (perValue > 100) perValue = 100;
            Ypot = baseEndY - perValue / 100f * (baseEndY - baseStarY);
            Xpot = baseStarX + (i * spacX);
            circleListB.add(new Circle(Xpot, Ypot, dip2px(3)));
            paint.setColor(getResources().getColor(R.color.graph_green));
            canvas.drawCircle(Xpot, Ypot, dip2px(3), paint);
            // The marker bounds are 16 px square around the point center, in raw pixels and not
            // scaled by density.
            marker.setBounds((int) Xpot - 8, (int) Ypot - 8, (int) Xpot + 8, (int) Ypot + 8);
            marker.draw(canvas);
        }
        p1 = -1;
        for (int i = 0; i < circleListB.size(); i++) {
            if (circleListB.get(i) == null) continue;
            if (p1 == -1) {
                p1 = i;
            } else {
                drawLineBetweenCirCLe(canvas, circleListB.get(p1).getX(), circleListB.get(p1).getY(), circleListB.get(p1).getR(), circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), getResources().getColor(R.color.graph_green));
                p1 = i;
            }
        }
        // reset clears the stroke width and any path effect left by earlier steps before the label
        // is drawn.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        // The label shows the value truncated to an int, centered above the point and raised by
        // one text height.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;
            Circle rawA = circleListA.get(posionA);
            float Yh = paint.descent() - paint.ascent();
            float Yw = paint.measureText("" + (int) dataLarge[posionA]);
            canvas.drawText("" + (int) dataLarge[posionA], rawA.getX() - Yw / 2f, rawA.getY() - Yh, paint);
        }
        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            Circle rawB = circleListB.get(posionB);
            float Yh = paint.descent() - paint.ascent();
            float Yw = paint.measureText("" + (int) dataSmall[posionB]);
            canvas.drawText("" + (int) dataSmall[posionB], rawB.getX() - Yw / 2f, rawB.getY() - Yh, paint);
        }

    }

    /**
     * Representation behind the point object
     */
    private class Circle {
        /**
         * Point center and radius in view pixels, used for drawing lines and for tap hit-testing.
         */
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
     * Draw a line between the edges of two circles
     *
     * @param canvas Canvas
     * @param x1     Center point x1
     * @param y1     Center point y1
     * @param r1     Radius r1
     * @param x2     center point x2
     * @param y2     Center point y2
     * @param r2     Radius r2
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2, int color) {
        // Moves each end of the segment along the line by that circle's radius; for centers (0,0)
        // and (30,40) with radius 5, len is 50 and the line runs from (3,4) to (27,36).
        Paint linep = new Paint();
        linep.setStrokeWidth(dip2px(1.5f));
        linep.setAntiAlias(true);
        linep.setColor(color);
        float dx = x2 - x1;
        float dy = y2 - y1;
        double len = Math.hypot(dx, dy);
        canvas.drawLine(x1 + (float) (dx * r1 / len), y1 + (float) (dy * r1 / len), x2 - (float) (dx * r2 / len), y2 - (float) (dy * r2 / len), linep);
    }

    /**
     * Draw a dashed line between the edges of two circles
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {
        // Same trimming as drawLineBetweenCirCLe, but drawn with the shared paint, which it leaves
        // gray and dashed.
        float dx = x2 - x1;
        float dy = y2 - y1;
        double len = Math.hypot(dx, dy);
        Path path = new Path();
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        path.moveTo(x1 + (float) (dx * r1 / len), y1 + (float) (dy * r1 / len));
        path.lineTo(x2 - (float) (dx * r2 / len), y2 - (float) (dy * r2 / len));
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    /**
     * Touch event to judge the location
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; the tap is matched by its X position alone.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                judgePosion(downX);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // The return value comes from View's default handling, which decides whether later events
        // in the gesture are delivered.
        return super.onTouchEvent(event);
    }


    /**
     * Judge which point was touched
     *
     * @param downX down X
     */
    private void judgePosion(float downX) {
        // Each series is tested on its own, so one tap can select a point in both series at once.
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle raw = circleListA.get(i);
                if (raw == null) continue;
                // A point is hit when the tap lies within half a day's spacing of its center X, so
                // the targets of adjacent days meet without overlapping.
                if (downX >= raw.getX() - spacX / 2f && downX <= raw.getX() + spacX / 2f) {
                    isTouchA = true;
                    posionA = i;
                    // The list is cleared only to stop the search; the invalidate call makes
                    // drawData rebuild it and draw the label for posionA.
                    circleListA.clear();
                    invalidate();
                    break;
                }
            }
        }
        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle raw = circleListB.get(i);
                if (raw == null) continue;
                if (downX >= raw.getX() - spacX / 2f && downX <= raw.getX() + spacX / 2f) {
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
     * Interface click callback
     */
    public interface OnSelectListener {
        /**
         * Callback for a selected position, stored by setSelectListener.
         */
        void onSelect(int potion);
    }

    /**
     * Interface to be called
     *
     * @param selectListener Interface
     */
    public void setSelectListener(OnSelectListener selectListener) {
        // Replaces any listener set earlier; passing null clears it.
        listener = selectListener;
    }

    private int dip2px(float dpValue) {

        // Converts dp to whole pixels and rounds to the nearest value; 1.5dp at density 2 is 3.5,
        // which becomes 3.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
