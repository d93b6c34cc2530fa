/*
 * Draws a weekly line chart of two series of readings, one column per weekday on a 0 to 200 scale,
 * and labels a tapped point with its value. addValue stores the arrays, finds the last day to plot
 * and requests a redraw. onDraw runs initXY first, which sets the plot bounds and spacing fields,
 * then drawData, which uses those fields to place and join circles. A tap stores the hit index and
 * a touch flag that the next drawData reads and resets, so a label shows for one draw only.
 * addValue, drawData and judgePosion synchronize on the view because they share the arrays and
 * circle lists.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class BpWeekView extends View {
    private Paint paint;


    /**
     * Measured width and height in px, set by onMeasure and read by initXY to place the plot area;
     * they stay 0 until the view is measured.
     */
    private int X_axis;
    private int Y_axis;
    private String[] Ynum;
    private String[] Week;
    /**
     * Plot rectangle in px, recomputed on every initXY; baseEndY is the line for value 0 and
     * baseStarY the line for value 200.
     */
    private int baseEndX;
    private int baseEndY;
    private int baseStarX;
    private int baseStarY;
    private int margin = 10;
    /**
     * Pixel gap between adjacent weekday columns; half of it is also the horizontal tap tolerance
     * in judgePosion.
     */
    private float spacX;
    private float spacY;

    /**
     * Set by judgePosion and cleared by the next drawData once the value label has been drawn.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    private int posionA = 0;
    private int posionB = 0;
    /**
     * Highest index that drawData plots; indices 0 to inDex are drawn, so trailing days are left
     * off the chart.
     */
    private int inDex;

    private float[] dataLarge = new float[7];
    private float[] dataSmall= new float[7];
    /**
     * One entry per plotted index, with null for a missing reading, so a list index always equals
     * the day index used by judgePosion and the label code.
     */
    private ArrayList<Circle> circleListA = new ArrayList<Circle>();
    private ArrayList<Circle> circleListB = new ArrayList<Circle>();

    private  int color_gray=Color.parseColor("#bebfc2");

    private OnSelectListener listener;

    public BpWeekView(Context context) {
        super(context);
        init();
    }


    public BpWeekView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BpWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public synchronized void addValue(float[] large,float[] small) {
        dataLarge = small;
        dataSmall = large;
        circleListA.clear();
        circleListB.clear();
        isTouchA = false;
        isTouchB = false;
        // If no entry is positive, the loop never breaks and inDex stays at the last index; e.g.
        // {120, 0, 130, 0, 0, 0, 0} gives inDex = 2.
        inDex = large.length-1;
        for (int i = large.length-1; i >=0; i--) {
            if(large[i]>0){
                inDex = i;
                break;
            }
        }
        postInvalidate();
    }

    private void init() {

        paint = new Paint();
        // Sunday comes first, so data index 0 is drawn under Sunday and index 6 under Saturday.
        Week = new String[]{getResources().getString(R.string.text_myreport_sunday),getResources().getString(R.string.text_myreport_monday),getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),getResources().getString(R.string.text_myreport_thursday),getResources().getString(R.string.text_myreport_friday),getResources().getString(R.string.text_myreport_saturday)};
        // Nine labels for nine grid lines from top to bottom, 25 units apart, with only every
        // other line labelled: 200, 150, 100, 50, 0.
        Ynum = new String[]{"200", "", "150", "", "100", "", "50", "", "0"};

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int resultWidth = 0;
        int resultHeight = 0;

        // EXACTLY takes the given width, AT_MOST caps it at 720 px, and UNSPECIFIED leaves it at
        // 0.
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

        // Stored so initXY can derive the plot bounds from the measured size.
        X_axis = resultWidth;
        Y_axis = resultHeight;

        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // initXY must run before drawData, because drawData reads the bounds and spacX that initXY
        // computes on this pass.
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

        // With margin 10 dp at density 3.0, dip2px gives 30 px, so the left edge sits at 75 px
        // (room for the Y labels), the top at 45 px and the bottom 60 px above the view's bottom
        // edge (room for the weekday labels).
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

        /** X  label Week*/
        paint.setStrokeWidth(dip2px(1));
        // Half-transparent paint for the grid lines, so they sit fainter than the axes.
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);

        // Seven columns span six gaps, so the first day falls on the Y axis and the last on the
        // right edge.
        spacX = (baseEndX - baseStarX) / 6.0f;
        for (int i = 0; i < 7; i++) {
            canvas.drawLine(baseStarX + i * spacX, baseEndY,
                    baseStarX + i * spacX, baseEndY-5, paint);
            canvas.drawLine(baseStarX + i * spacX, baseStarY,
                    baseStarX + i * spacX, baseEndY-5, temPaint);

            // The label is centred on its column and placed one text height plus half a margin
            // below the X axis.
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Week[i]);
            canvas.drawText(Week[i], baseStarX + i * spacX - textWithd / 2,
                    baseEndY + textHeight + dip2px(margin) / 2, paint);
        }

        /** Y label num */
        spacY = (baseEndY - baseStarY) / 8.0f;
        // Eight gaps for nine lines; each label is centred horizontally on the line's Y and drawn
        // to the left of the axis.
        for (int i = 0; i < 9; i++) {
            canvas.drawLine(baseStarX, baseStarY + i * spacY,
                    baseEndX, baseStarY + i * spacY, temPaint);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Ynum[i]);
            canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2,
                    baseStarY + i * spacY + textHeight / 2, paint);
        }

    }


    private synchronized void drawData(Canvas canvas) {
        float temp_Y = 0;
        float temp_x = 0;
        float temp = 0;
        int cir_R = 0;
        // Rebuilt from scratch on every draw so positions follow the current size and data.
        circleListA.clear();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dip2px(2));
        /** 绘制高压数据 */
        for (int i = 0; i < inDex+1; i ++) {
            temp = dataLarge[i];

            // Readings below 1 are treated as missing: a null keeps the list aligned with the day
            // index and no circle is drawn.
            if (temp < 1) {
                circleListA.add(null);
                continue;
            }

            // Values above the top of the scale are pinned to the top line instead of leaving the
            // plot area.
            if(temp>200){
                temp = 200;
            }

            // Linear map from 0..200 onto baseEndY..baseStarY; e.g. a value of 100 with baseEndY
            // 500 and baseStarY 100 gives Y = 500 - 0.5 * 400 = 300.
            temp_Y = baseEndY - temp / 200 * (baseEndY - baseStarY);
            temp_x = baseStarX + i * spacX;
            cir_R = dip2px(3);
            circleListA.add(new BpWeekView.Circle(temp_x, temp_Y, cir_R));

            paint.setColor(getResources().getColor(R.color.graph_green_light));
            canvas.drawCircle(temp_x, temp_Y, cir_R, paint);

        }

        // 连线
        int c0 = -1;
        // c0 holds the previous non-null index, so gaps are bridged: with nulls at index 1, a line
        // joins the circles at 0 and 2.
        for (int i = 0; i < circleListA.size(); i++) {
            if (circleListA.get(i) != null) {
                if (c0 == -1) {
                    c0 = i;
                } else {
                    // This call sets a dash effect on the shared paint and leaves it there.
                    drawLineBetweenCirCLeDash(canvas, circleListA.get(c0)
                                    .getX(), circleListA.get(c0).getY(),
                            circleListA.get(c0).getR(), circleListA.get(i).getX(),
                            circleListA.get(i).getY(), circleListA.get(i).getR());
                    c0 = i;
                }
            }
        }



        /** 绘制低压数据 */
        paint.setPathEffect(new PathEffect());

        // The path effect was reset just above so the dash left by the previous loop does not
        // carry over to this series' circles.
        circleListB.clear();
        for (int i = 0; i < inDex+1; i++) {
            temp = dataSmall[i];

            if (temp < 1) {
                circleListB.add(null);
                continue;
            }

            if(temp>200){
                temp = 200;
            }

            temp_Y = baseEndY - temp /200 * (baseEndY - baseStarY);
            temp_x = baseStarX + i * spacX;
            cir_R = dip2px(3);
            circleListB.add(new BpWeekView.Circle(temp_x, temp_Y, cir_R));

            paint.setColor(getResources().getColor(R.color.graph_green));
            canvas.drawCircle(temp_x, temp_Y, cir_R, paint);

        }

        // 连线
        c0 = -1;
        // Same gap-bridging walk as the first series, but the segments are solid and use their own
        // paint.
        for (int i = 0; i < circleListB.size(); i++) {
            if (circleListB.get(i) != null) {
                if (c0 == -1) {
                    c0 = i;
                } else {
                    drawLineBetweenCirCLe(canvas, circleListB.get(c0)
                                    .getX(), circleListB.get(c0).getY(),
                            circleListB.get(c0).getR(), circleListB.get(i).getX(),
                            circleListB.get(i).getY(), circleListB.get(i).getR(),
                            -1);
                    c0 = i;
                }
            }
        }


        // Clears the dash, stroke width and colour built up above before the value label is drawn.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);

        paint.setTypeface(MyApplication.sRegular);

        // posionA indexes the list that was just rebuilt in the same day order, so it points at
        // the tapped day's circle; the flag is reset so the label disappears on the next redraw.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;
            Circle temp_A = circleListA.get(posionA);

            float textHeight = paint.descent() - paint.ascent();
            float textWidthA = paint.measureText("" + (int) dataLarge[posionA]);
            // The text is centred on the circle and raised one text height above it.
            canvas.drawText("" + (int) dataLarge[posionA], temp_A.getX() - textWidthA / 2,
                    temp_A.getY() - textHeight, paint);

        }

        if(isTouchB){
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            Circle temp_B = circleListB.get(posionB);
            float textHeight = paint.descent() - paint.ascent();
            float textWidthB = paint.measureText("" + (int) dataSmall[posionB]);
            canvas.drawText("" + (int) dataSmall[posionB], temp_B.getX() - textWidthB / 2,
                    temp_B.getY() - textHeight, paint);

        }


    }

    /**
     * Centre and radius of a drawn data point, kept so lines can be trimmed to the circle edge and
     * taps matched to a column.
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
     * Moves each end inward along the segment by that circle's radius, so the line touches the
     * circle edges instead of crossing their centres.
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x0, float y0,
                                       float r0, float x1, float y1, float r1, int color) {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(2));
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.graph_green));

        float x_ = x1 - x0;
        float y_ = y1 - y0;
        double z_ = Math.hypot(x_, y_);

        // (x_/z_, y_/z_) is the unit direction; e.g. circles at (0,0) and (40,30) with radius 3
        // give z_ = 50 and offsets 2.4 and 1.8, so the line runs from (2.4,1.8) to (37.6,28.2).
        float cos = (float) (x_ * r0 / z_);
        float sin = (float) (y_ * r0 / z_);

        float cos1 = (float) (x_ * r1 / z_);
        float sin1 = (float) (y_ * r1 / z_);
        canvas.drawLine(x0 + cos, y0 + sin, x1 - cos1, y1 - sin1,
                linePaint);
    }

    /**
     * Same trimming as drawLineBetweenCirCLe, but drawn as a dashed path with the shared paint.
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x0, float y0,
                                           float r0, float x1, float y1, float r1) {
        float x_ = x1 - x0;
        float y_ = y1 - y0;
        double z_ = Math.hypot(x_, y_);

        float cos = (float) (x_ * r0 / z_);
        float sin = (float) (y_ * r0 / z_);

        float cos1 = (float) (x_ * r1 / z_);
        float sin1 = (float) (y_ * r1 / z_);

        Path path = new Path();
        // Dashes of 5 px drawn and 5 px skipped, starting 1 px into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.graph_green_light));
        path.moveTo(x0 + cos, y0 + sin);
        path.lineTo(x1 - cos1, y1 - sin1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the initial press selects a point; the event is then passed on to the default View
        // handling.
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
     * Finds the data points under the touched x position.
     */
    private synchronized void judgePosion(float x) {
        Circle temp;
        if(!circleListA.isEmpty()){
            for (int i = 0; i <circleListA.size(); i++) {
                temp = circleListA.get(i);
                // A tap counts for a column when it lies within half a column gap of the circle's
                // X; the first match wins.
                if (temp != null && x >= temp.getX() - spacX / 2 && x <= temp.getX() + spacX / 2) {
                    isTouchA = true;
                    posionA = i;
                    // Clearing the list means a further tap before the redraw finds nothing;
                    // drawData rebuilds the list and then reads posionA from it.
                    circleListA.clear();
                    invalidate();
                    break;
                }
            }
        }

        if(!circleListB.isEmpty()){
            for (int i = 0; i <circleListB.size(); i++) {
                temp = circleListB.get(i);
                // The second series is checked on its own, so one tap can label both points of the
                // same day.
                if (temp != null && x >= temp.getX() - spacX / 2 && x <= temp.getX() + spacX / 2) {
                    isTouchB = true;
                    posionB = i;
                    circleListB.clear();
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
        // Rounds to the nearest pixel; e.g. 1.5 dp at density 2.0 gives 3.0 + 0.5 = 3.5, truncated
        // to 3 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
