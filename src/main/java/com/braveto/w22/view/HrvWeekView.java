/*
 * Draws a seven-column week chart of two series on a 0–100 scale, each plotted as circles joined
 * by line segments, and labels the column the user taps. addValue stores the series and the last
 * index to plot, then requests a redraw. onMeasure records the view size in X_axis and Y_axis.
 * onDraw then runs initXY, which lays out the axes, grid and column and row spacing, and then
 * drawData, which places the points. drawData rebuilds circleListA and circleListB on every draw,
 * and judgePosion uses those lists as hit targets: it sets a one-shot flag and invalidates, so the
 * next draw prints that column's value.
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
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrvWeekView extends View {

    /**
     * In dp; every use goes through dip2px, so the insets scale with screen density.
     */
    private int margin = 10;
    private int X_axis;
    private int Y_axis;

    private Paint paint;
    private int baseStarX;
    private int baseEndX;

    private int baseStarY;
    private int baseEndY;

    private String[] Week;
    private String[] Ynum;

    private boolean isTouchA = false;
    private boolean isTouchB = false;

    private int posionA = 0;
    private int posionB = 0;

    /**
     * Seven slots, one per day column; addValue replaces both arrays.
     */
    private float[] dataLarge = new float[7];
    private float[] dataSmall = new float[7];

    private ArrayList<Circle> circleListA = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();

    private ShapeDrawable marker;

    private OnSelectListener listener;
    /**
     * Highest column index drawn; drawData loops from 0 to inDex inclusive, so both arrays need at
     * least inDex + 1 entries.
     */
    private int inDex;
    private int color_gray = Color.parseColor("#bebfc2");

    public HrvWeekView(Context context) {
        super(context);
        init();
    }


    public HrvWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrvWeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Scans the first argument backward for the last value above zero, so trailing empty days are
     * not plotted. For example, {5, 8, 0, 0, 0, 0, 0} gives inDex 1. If every value is zero, inDex
     * stays at length - 1. Clearing the hit lists drops stale tap targets until the next draw
     * rebuilds them.
     */
    public void addValue(float[] dataLarge, float[] dataSmall) {
        this.dataLarge = dataSmall;
        this.dataSmall = dataLarge;

        circleListB.clear();
        circleListA.clear();

        inDex = dataLarge.length - 1;
        for (int i = (dataLarge.length - 1); i >= 0; i--) {
            if (dataLarge[i] > 0) {
                inDex = i;
                break;
            }
        }
        postInvalidate();
    }


    /**
     * Builds the day labels Sunday first, so index 0 is the leftmost column. Also builds the
     * marker drawn on the second series' points.
     */
    private void init() {
        paint = new Paint();
        Week = new String[]{getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday),
                getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday)};

        Ynum = new String[]{"", "", "", "", "", "", "", "", "0"};


        // Diamond outline inside an 8 by 8 box; PathShape scales it to whatever bounds drawData
        // gives the marker.
        Path path = new Path();
        path.moveTo(4, 0);
        path.lineTo(0, 4);
        path.lineTo(4, 8);
        path.lineTo(8, 4);
        path.close();

        marker = new ShapeDrawable(new PathShape(path, 8, 8));
        // This local shadows the field, so the white one-pixel stroke applies only to the marker.
        Paint paint = marker.getPaint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(1));
    }


    /**
     * Width: EXACTLY takes the given size, AT_MOST is capped at 720, and UNSPECIFIED leaves it at
     * 0. Height uses the given size unless UNSPECIFIED, which falls back to 250. The stored sizes
     * are what initXY lays the chart out in.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        if (widthMode == MeasureSpec.EXACTLY) {
            //如果match_parent或者具体的值
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //如果是wrap_content
            width = Math.min(720, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //如果match_parent或者具体的值
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //如果是wrap_content
            height = heightSize;
        } else {
            height = 250;
        }

        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }


    /**
     * Order matters: initXY sets the plot bounds and spacing that drawData reads.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        initXY(canvas);

        drawData(canvas);
    }


    private void initXY(Canvas canvas) {


        // Plot area insets: 2.5 margins on the left for row labels, 1 on the right, 1.5 on top and
        // 2 at the bottom for day names. At density 2, dip2px(10) is 20, so baseStarX = 50,
        // baseEndX = width - 20, baseStarY = 30 and baseEndY = height - 40.
        baseStarX = (int) (2.5f * dip2px(margin));
        baseEndX = X_axis - dip2px(margin);

        baseStarY = (int) (1.5 * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);//x
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint); //y

        paint.setStrokeWidth(dip2px(1));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);


        //X轴刻度
        spacX = (baseEndX - baseStarX) / 6f;
        // spacX splits the axis into six gaps for seven columns. For width 720 at density 2 this
        // is (700 - 50) / 6, about 108.3 px.
        for (int j = 0; j < 7; j++) {
            canvas.drawLine(baseStarX + j * spacX, baseEndY, baseStarX + j * spacX, baseEndY - 5, paint);
            // Faint full-height grid line, drawn with the half-alpha temPaint.
            canvas.drawLine(baseStarX + j * spacX, baseStarY, baseStarX + j * spacX, baseEndY - 5, temPaint);

            float textHeight = paint.descent() - paint.ascent();

            float textWithd = paint.measureText(Week[j]);
            // Centers each day name under its tick by shifting left half its measured width.
            canvas.drawText(Week[j], baseStarX + j * spacX - textWithd / 2, baseEndY + textHeight + dip2px(margin) / 2, paint);
        }


        //Y轴刻度
        spacY = (baseEndY - baseStarY) / 8f;
        // spacY gives eight gaps, so nine horizontal lines, with j = 8 falling on baseEndY.
        for (int j = 0; j < 9; j++) {
            canvas.drawLine(baseStarX, baseStarY + j * spacY, baseEndX, baseStarY + j * spacY, temPaint);

            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Ynum[j]);
            canvas.drawText(Ynum[j], baseStarX - textWithd - dip2px(margin) / 2, baseStarY + j * spacY + textHeight / 2, paint);

            Paint p = new Paint();
            // Rows 2, 4 and 6 also get a filled colored dot left of the label; its radius of 20 is
            // in raw pixels, not scaled by density.
            if (j == 2) {
                p.setARGB(255, 0x18, 0x60, 0x3a);
                p.setAntiAlias(true);
                canvas.drawCircle(baseStarX - textWithd - dip2px(margin), baseStarY + j * spacY + textHeight / 4, 20, p);
            }
            if (j == 4) {
                p.setARGB(255, 0xbb, 0xb0, 0x0c);
                p.setAntiAlias(true);
                canvas.drawCircle(baseStarX - textWithd - dip2px(margin), baseStarY + j * spacY + textHeight / 4, 20, p);
            }
            if (j == 6) {
                p.setARGB(255, 0xff, 0x00, 0x0a);
                p.setAntiAlias(true);
                canvas.drawCircle(baseStarX - textWithd - dip2px(margin), baseStarY + j * spacY + textHeight / 4, 20, p);
                p.reset();
            }
        }
    }


    /**
     * Each index up to inDex adds one list entry: null when the value is below 1, otherwise a
     * Circle. This keeps list positions equal to day columns. Values are clamped at 100 and mapped
     * linearly: with baseStarY 30 and baseEndY 460, a value of 50 gives y = 460 - 0.5 * 430 = 245.
     */
    private void drawData(Canvas canvas) {

        circleListA.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((dip2px(2)));
        for (int i = 0; i < (inDex + 1) ; i++) {

            float temp = dataLarge[i];

            if (temp < 1) {
                circleListA.add(null);
            } else {

                if (temp > 100) {
                    temp = 100;
                }
                float y = baseEndY - (temp / 100) * (baseEndY - baseStarY);
                float x = baseStarX + spacX * i;
                circleListA.add(new Circle(x, y, dip2px(3)));
                paint.setColor(getResources().getColor(R.color.graph_green_light));
                canvas.drawCircle(x, y, dip2px(3), paint);

            }

        }

        // p1 holds the last non-null point, so gaps are bridged. With a null at index 2, a segment
        // runs straight from point 1 to point 3.
        int p1 = -1;
        for (int i = 0; i < circleListA.size(); i++) {
            if (p1 == -1 && circleListA.get(i) != null) {
                p1 = i;
            } else if (p1 != -1 && circleListA.get(i) != null) {

                drawLineBetweenCirCLe(canvas, circleListA.get(p1).getX(), circleListA.get(p1).getY(), circleListA.get(p1).getR(),
                        circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR(), getResources().getColor(R.color.graph_green_light));

                p1 = i;
            }
        }

        paint.setPathEffect(new PathEffect());

        circleListB.clear();

        for (int i = 0; i < (inDex + 1) ; i++) {

            float temp = dataSmall[i];

            if (temp < 1) {
                circleListB.add(null);
            } else {
                if (temp > 100) {
                    temp = 100;
                }
                float y = baseEndY - (temp / 100) * (baseEndY - baseStarY);
                float x = baseStarX + spacX * i;
                circleListB.add(new Circle(x, y, dip2px(3)));
                paint.setColor(getResources().getColor(R.color.graph_green));
                canvas.drawCircle(x, y, dip2px(3), paint);
                // 16 px square centered on the point, so the diamond sits over the circle.
                marker.setBounds((int) x - 8, (int) y - 8, (int) x + 8, (int) y + 8);
                marker.draw(canvas);
            }
        }

        p1 = -1;
        for (int i = 0; i < circleListB.size(); i++) {
            if (p1 == -1 && circleListB.get(i) != null) {
                p1 = i;
            } else if (p1 != -1 && circleListB.get(i) != null) {
                drawLineBetweenCirCLe(canvas, circleListB.get(p1).getX(), circleListB.get(p1).getY(), circleListB.get(p1).getR(),
                        circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), getResources().getColor(R.color.graph_green));
                p1 = i;
            }
        }

        // Clears the stroke width and path effect left over from plotting before the label text is
        // set up.
        paint.reset();

        //画文字
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);

        // One-shot flag, cleared here, so the label shows only on the redraw the tap requested.
        // The text is the value truncated to an int, centered on the circle and raised one text
        // height above it.
        if (isTouchA) {

            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;
            Circle rawA = circleListA.get(posionA);
            float textHeightA = paint.descent() - paint.ascent();
            float textWidthA = paint.measureText((int) (dataLarge[posionA]) + "");
            canvas.drawText((int) (dataLarge[posionA]) + "", rawA.getX() - textWidthA / 2, rawA.getY() - textHeightA, paint);
        }

        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            Circle rawB = circleListB.get(posionB);
            float textHeightB = paint.descent() - paint.ascent();
            float textWidthB = paint.measureText((int) (dataSmall[posionB]) + "");
            canvas.drawText((int) (dataSmall[posionB]) + "", rawB.getX() - textWidthB / 2, rawB.getY() - textHeightB, paint);
        }
    }


    /**
     * Trims the segment by each radius along its direction, so it starts and ends at the circle
     * edges. From (0,0) r 3 to (30,40) r 3, hypot is 50, so the line runs from (1.8,2.4) to
     * (28.2,37.6).
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1,
                                       float x2, float y2, float r2, int color) {

        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(2));
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);

        float x = x2 - x1;
        float y = y2 - y1;
        double hypot = Math.hypot(x, y);
        canvas.drawLine(x1 + (float) (x * r1 / hypot), y1 + (float) (y * r1 / hypot),
                x2 - (float) (x * r2 / hypot), y2 - (float) (y * r2 / hypot), linePaint);

    }

    /**
     * Same trimming as drawLineBetweenCirCLe, but drawn through the shared field paint in gray
     * with 5 px dashes and gaps. The dash effect stays set on that paint afterwards.
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {

        float x = x2 - x1;
        float y = y2 - y1;
        double hypot = Math.hypot(x, y);

        Path path = new Path();

        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        path.moveTo(x1 + (float) (x * r1 / hypot), y1 + (float) (y * r1 / hypot));
        path.lineTo(x2 - (float) (x * r2 / hypot), y2 - (float) (y * r2 / hypot));
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }


    private float spacX;
    private float spacY;


    /**
     * Only ACTION_DOWN acts; the event is still passed to the superclass and its result returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // X is relative to this view, the same frame as the circle positions.
                float x = event.getX();
                float y = event.getRawY();
                judgePosion(x);
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A point matches when x lies within half a column width either side of it. At spacX 108, a
     * point at x = 158 matches taps from 104 to 212. The first match in each list sets that
     * series' flag and index, so one tap can label both series.
     */
    private void judgePosion(float x) {

        if (!circleListA.isEmpty()) {
            Circle raw = null;
            for (int i = 0; i < circleListA.size(); i++) {
                raw = circleListA.get(i);
                if (raw != null)
                    if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
                        isTouchA = true;
                        posionA = i;
                        // Safe to empty here because drawData rebuilds the list on the redraw just
                        // requested.
                        circleListA.clear();
                        invalidate();
                        break;
                    }
            }
        }

        if (!circleListB.isEmpty()) {
            Circle raw = null;
            for (int i = 0; i < circleListB.size(); i++) {
                raw = circleListB.get(i);
                if (raw != null)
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
     * Position and radius of a plotted point, kept for tap matching and for trimming the
     * connecting lines.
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

    public void setSelectListener(OnSelectListener selectListener) {
        this.listener = selectListener;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 8 dp is 22 + 0.5, giving 22.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
