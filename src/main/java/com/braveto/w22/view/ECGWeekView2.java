/*
 * Draws a seven-day chart with two fixed rows of round markers, one per day that has a value, and
 * shows a day's value when its column is touched. onMeasure stores the view size in X_axis/Y_axis,
 * which initXY turns into the plot rectangle and column spacing on every draw. drawData reads
 * those bounds, redraws the markers and records their centres in circleListA/B with nulls for
 * empty days, so each list index is a day index. A touch-down looks up the column in those lists,
 * sets a touch flag and position, and the next onDraw writes that value above the marker and
 * clears the flag. addValue swaps the data arrays and drops any pending selection.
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

public class ECGWeekView2 extends View {
    /**
     * Given in dp and converted through dip2px each time it is used, so the margins scale with
     * screen density.
     */
    private int margin = 10; //画布边缘和矩阵边框的距离
    private int baseStarX;   //矩阵左边的X坐标
    private int baseStarY;   //矩阵上边的Y坐标
    private int baseEndX;   //矩阵右边X坐标
    private int baseEndY;    //矩阵下边的Y坐标
    private int X_axis;   //画布宽度
    private int Y_axis;    //画布高度
    private float spacX;  //x轴间距
    private float spacY;   //y轴间距
    private String[] Xnum;   //x轴显示的文字
    private String[] Ynum;    //y轴显示的文字
    private OnSelectListener listener;
    private boolean isTouchA = false;  //数据A是否被touch状态.方便画数据的时候画文字
    private boolean isTouchB = false;
    private int posionA = 0;   //数据A的位置保存
    private int posionB = 0;     //数据B的位置

    /**
     * drawData and the touch labels index 0 to 6, so any array passed to addValue needs at least
     * seven entries; the all-zero default draws no markers.
     */
    private int[] dataLarge = new int[7];   // 数据1
    private int[] dataSmall = new int[7];   // 数据2
    /**
     * Entry i belongs to day i, and a null marks a day with no marker, so an index found by a
     * touch is also the index into the matching data array.
     */
    private ArrayList<Circle> circleListA = new ArrayList<Circle>(); //保存数据的圆点坐标 当数据为空的时候必须加个null进去，位置的问题
    private ArrayList<Circle> circleListB = new ArrayList<Circle>(); //保存数据的圆点坐标 当数据为空的时候必须加个null进去，位置的问题


    private Paint paint;
    private int color_gray = Color.parseColor("#bebfc2");//画虚线颜色

    /**
     * When true, drawData joins consecutive markers of each series with lines; it starts false.
     */
    private boolean isLined = false;

    public ECGWeekView2(Context context) {
        super(context);
        init();
    }

    public ECGWeekView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGWeekView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Keeps the caller's arrays as given and clears the marker lists and touch flags, so a label
     * picked for the old data is not drawn over the new data; postInvalidate lets this be called
     * from a non-UI thread.
     */
    public void addValue(int[] dataLarge, int[] dataSmall) {
        this.dataLarge = dataLarge;
        this.dataSmall = dataSmall;
        circleListB.clear();
        circleListA.clear();
        isTouchA = false;
        isTouchB = false;
        postInvalidate();
    }

    private void init() {
        paint = new Paint();

        // Labels are in column order, Sunday first, and label i is centred under column i.
        Xnum = new String[]{getResources()
                .getString(R.string.text_myreport_sunday), getResources()
                .getString(R.string.text_myreport_monday), getResources()
                .getString(R.string.text_myreport_tuesday), getResources()
                .getString(R.string.text_myreport_wendesday), getResources()
                .getString(R.string.text_myreport_thursday), getResources()
                .getString(R.string.text_myreport_friday), getResources()
                .getString(R.string.text_myreport_saturday)};

        // Has nine entries to match the nine Y grid positions, although initXY only draws labels
        // at indexes 0, 4 and 8.
        Ynum = new String[]{"   ", "", "   ", "", "   ", "", "  ", "", " "};
    }

    /**
     * EXACTLY takes the given size; AT_MOST caps width at 720 px but takes the full height
     * offered; in UNSPECIFIED mode both stay 0. The stored X_axis/Y_axis drive all later layout,
     * so drawing depends on a measure pass having run.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = 0;  // 如果widthMeasureSpec是EXACTLY模式，有确定的size
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = Math.min(720, widthSize);
        }

        int mHeight = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = heightSize;
        }

        X_axis = mWidth;
        Y_axis = mHeight;
        setMeasuredDimension(mWidth, mHeight);
    }


    /**
     * initXY must run before drawData because it sets the plot bounds and spacX that drawData
     * reads.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE); // 设置画笔
        paint.setTextSize(20f); // 设置文字大小
        paint.setAntiAlias(true); // 去除锯齿
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        initXY(canvas);  //初始化坐标系和刻度
        drawData(canvas);  //画数据
    }

    /**
     * 初始化坐标系和网格
     *
     * @param canvas
     */
    private void initXY(Canvas canvas) {
        // With density 2, dip2px(10) is 20, so baseStarX = 50 - 6 = 44 and baseStarY = 30; the
        // left side gets the widest margin to fit the Y labels, and the bottom gets 40 px for the
        // day names.
        baseStarX = (int) (2.5 * dip2px(margin)) - 6;
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.5 * dip2px(margin));
        baseEndY = Y_axis - 2 * dip2px(margin);

        paint.setColor(Color.rgb(233, 140, 115));
        paint.setStyle(Paint.Style.FILL);
        // The fill is split at the vertical midpoint, which separates the series A row (75% up)
        // from the series B row (25% up).
        canvas.drawRect(baseStarX, baseStarY, baseEndX, baseStarY + (baseEndY - baseStarY) / 2f, paint);
        paint.setColor(Color.rgb(164, 221, 104));
        canvas.drawRect(baseStarX, baseStarY + (baseEndY - baseStarY) / 2f, baseEndX, baseEndY, paint);


        // 画边框
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed)); //设置画笔颜色
        paint.setStrokeWidth(dip2px(1.5f)); //设置画笔粗细
        paint.setTextSize(dip2px(8f));
        paint.setTypeface(MyApplication.sRegular);

        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);//x轴底部
        canvas.drawLine(baseStarX, baseStarY, baseEndX, baseStarY, paint);//x轴顶部
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);//y轴左边
        canvas.drawLine(baseEndX, baseStarY, baseEndX, baseEndY, paint);//y轴右边


        // 画X轴刻度
        paint.setStrokeWidth(dip2px(1f));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));//画网格线颜色
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);

        // Dividing by 6 rather than 7 puts the first and last columns on the left and right
        // borders; with X_axis 720 and density 2, baseEndX is 700 and spacX is (700 - 44) / 6 ≈
        // 109.3.
        spacX = (float) (baseEndX - baseStarX) / 6;
        for (int i = 0; i < 7; i++) {
            //画刻度
            canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);
            //画格网
            canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, temPaint);
            //写刻度值
            // 文字高度
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(Xnum[i]);
            // Centres the label on the column by shifting it left by half its measured width, and
            // places it one text height plus half a margin below the bottom border.
            canvas.drawText(Xnum[i], baseStarX + spacX * i - textWithd / 2, baseEndY + textHeight + dip2px(margin) / 2, paint);
        }

        // 画Y轴刻度
        spacY = (float) (baseEndY - baseStarY) / 8;
        // The height is split into eight bands, but only the top, middle and bottom lines are
        // drawn.
        for (int i = 0; i < 9; i++) {
            // 只画顶部、中间和底部三条线
            if (i == 0 || i == 4 || i == 8) {
                //画格网
                canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, temPaint);
                //写刻度值
                // 文字高度
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Ynum[i]);
                canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2, baseStarY + spacY * i + textHeight / 2, paint);
            }
        }
    }

    /**
     * 画当前的数据
     *
     * @param canvas
     */
    private void drawData(Canvas canvas) {
        // The lists are rebuilt from the data on every draw, which refills them after judgePosion
        // has cleared them.
        circleListA.clear();
        circleListB.clear();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(dip2px(2f));
        // Holds the index of the last non-null marker, so connecting lines skip empty days.
        int p1 = -1;
        for (int i = 0; i < 7; i++) {
            // Zero or negative values count as no data; the null keeps later indexes aligned with
            // days.
            if (dataLarge[i] < 1) {
                circleListA.add(null);
            } else {
                // The marker height does not depend on the value: series A always sits 75% of the
                // way up from the bottom border, series B 25%.
                float startY = baseEndY - 0.75f * (baseEndY - baseStarY);
                float startX = baseStarX + i * spacX;

                // The stored radius is the 3 dp filled dot, not the 4 dp outer ring, so connecting
                // lines start at the dot's edge.
                circleListA.add(new Circle(startX, startY, dip2px(3f)));
                paint.setColor(Color.rgb(124, 174, 204));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dip2px(1f));
                canvas.drawCircle(startX, startY, dip2px(4f), paint);
                paint.setColor(Color.rgb(66, 92, 153));
                paint.setStyle(Paint.Style.FILL);

                canvas.drawCircle(startX, startY, dip2px(3f), paint);
            }

        }
        // Joins each present marker to the previous present one; with markers on days 1, 3 and 4
        // this draws 1–3 and 3–4.
        if (isLined) {
            for (int i = 0; i < circleListA.size(); i++) {
                if (circleListA.get(i) != null) {
                    if (p1 == -1) {
                        p1 = i;
                    } else {
                        drawLineBetweenCirCLeDash(canvas, circleListA.get(p1).getX(), circleListA.get(p1).getY(), circleListA.get(p1).getR(), circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR());
                        p1 = i;
                    }
                }
            }
        }
        // The dashed helper leaves its dash effect on the shared paint, so it is replaced here
        // before series B is drawn.
        paint.setPathEffect(new PathEffect());
        p1 = -1;
        for (int i = 0; i < 7; i++) {
            if (dataSmall[i] < 1) {
                circleListB.add(null);
            } else {

                float startY = baseEndY - 0.25f * (baseEndY - baseStarY);
                float startX = baseStarX + i * spacX;
                circleListB.add(new Circle(startX, startY, dip2px(3f)));
                paint.setColor(Color.rgb(124, 174, 204));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dip2px(1f));
                canvas.drawCircle(startX, startY, dip2px(4f), paint);
                paint.setColor(Color.rgb(66, 92, 153));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(startX, startY, dip2px(3f), paint);
            }

        }
        if (isLined) {
            for (int i = 0; i < circleListB.size(); i++) {
                if (circleListB.get(i) != null) {
                    if (p1 == -1) {
                        p1 = i;
                    } else {
                        // Series B uses the solid helper, which has its own Paint and leaves the
                        // shared paint unchanged.
                        drawLineBetweenCirCLe(canvas, circleListB.get(p1).getX(), circleListB.get(p1).getY(), circleListB.get(p1).getR(), circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), Color.WHITE);
                        p1 = i;
                    }
                }
            }
        }
        // Reset clears the stroke, style and dash settings from the marker passes before the value
        // labels are drawn.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dip2px(8f));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        // The flag is cleared as soon as the label is drawn, so the value shows only on the redraw
        // that follows a touch; any later redraw without a new touch drops it.
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1f));
            isTouchA = false;
            Circle raw = circleListA.get(posionA);
            //画文字
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(dataLarge[posionA] + "");
            // Centres the value horizontally on the marker and places its baseline one text height
            // above the marker centre.
            canvas.drawText(dataLarge[posionA] + "", raw.getX() - textWithd / 2, raw.getY() - textHeight, paint);

        }
        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1f));
            isTouchB = false;
            Circle raw = circleListB.get(posionB);
            //画文字
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(dataSmall[posionB] + "");
            canvas.drawText(dataSmall[posionB] + "", raw.getX() - textWithd / 2, raw.getY() - textHeight, paint);
        }
    }

    /**
     * 画两个圆之间的直线
     *
     * @param canvas
     * @param x1     起点x
     * @param y1     起点y
     * @param r1     半径1
     * @param x2     终点x
     * @param y2     终点y
     * @param r2     半径2
     * @param color  颜色
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2, int color) {
        Paint line = new Paint();
        line.setStrokeWidth(dip2px(2f));
        line.setAntiAlias(true);
        line.setColor(color);

        float xLength = x2 - x1;
        float yLength = y2 - y1;
        double length = Math.hypot(xLength, yLength);//两点之间的距离
        float radioX = (float) (xLength * r1 / length);
        float radioY = (float) (yLength * r1 / length);
        float radioX2 = (float) (xLength * r2 / length);
        float radioY2 = (float) (yLength * r2 / length);
        canvas.drawLine(x1 + radioX, y1 + radioY, x2 - radioX2, y2 - radioY2, line);
    }

    //两个圆之间绘制虚线
    private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {
        float xLength = x2 - x1;
        float yLength = y2 - y1;
        double length = Math.hypot(xLength, yLength);//两点之间的距离
        float radioX = (float) (xLength * r1 / length);
        float radioY = (float) (yLength * r1 / length);
        float radioX2 = (float) (xLength * r2 / length);
        float radioY2 = (float) (yLength * r2 / length);
        Path path = new Path();
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        paint.setStrokeWidth(dip2px(2f));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        path.moveTo(x1 + radioX, y1 + radioY);
        path.lineTo(x2 - radioX2, y2 - radioY2);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    /**
     * Only the x position of a touch-down is used; the value returned by super decides whether the
     * rest of the gesture is delivered to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {// 得到动作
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

    //判断是否刚好位于某个静点
    private void judgePosion(float x) {
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle raw = circleListA.get(i);
                if (raw != null) {
                    // A marker takes touches within half a column spacing on either side; with
                    // spacX 109.3 that is about 54.7 px each way, and a point on a shared edge
                    // goes to the lower index because the loop breaks on its first match.
                    if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
                        isTouchA = true;
                        posionA = i;
                        circleListA.clear(); //清空集合,可以使得只画这一个点的text
                        invalidate();
                        break;
                    }
                }
            }
        }
        if (!circleListB.isEmpty()) {
            for (int i = 0; i < circleListB.size(); i++) {
                Circle raw = circleListB.get(i);
                if (raw != null) {
                    if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
                        isTouchB = true;
                        posionB = i;
                        circleListB.clear(); //清空集合,可以使得只画这一个点的text
                        invalidate();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Holds the centre and the inner dot radius of one drawn marker.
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
        listener = selectListener;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * Rounds to the nearest pixel; at density 1.5, 3 dp gives (int)(4.5 + 0.5) = 5.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
