/*
 * Draws a month line chart of daily values on a fixed 0–200 scale, with 31 day columns, grid
 * lines, a day label every third day and a point for each positive day. addValue stores the data,
 * finds the last day to plot and asks for a redraw. onMeasure records the view size in
 * X_axis/Y_axis; onDraw must run initXY before drawData, because initXY sets the plot bounds and
 * spacX/spacY that drawData and the touch test read. A tap that lands near a point sets
 * isTouch/posion, and the next drawData labels that point and passes its value to the listener
 * once.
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

public class HrMonthView extends View {
    private Paint paint;

    // 存储每一天的数据值；
    private float[] dataFloatArray = new float[32];
    /**
     * Index of the last entry greater than 0; drawData plots entries 0..inDex. It is -1 for an
     * empty array, so nothing is drawn, and stays at length-1 when no entry is positive.
     */
    private int inDex;

    private String[] Xnum;
    private String[] Ynum;

    private int X_axis;
    private int Y_axis;

    private int baseStarX;//x轴的起点
    private int baseEndX;//x轴的终点
    private int baseStarY;//y轴的起点
    private int baseEndY;//y轴的终点
    private float spacX;//每两列之间的间距
    private float spacY;//每两行之间的间距

    private int margin = 10;

    private boolean isTouch = false;
    /**
     * Index into circleList; it equals the day index because days below 1 keep a null slot there.
     */
    private int posion = 0;
    /**
     * One slot per plotted day, null where no point is drawn; drawData rebuilds it on every draw.
     */
    private ArrayList<Circle> circleList = new ArrayList<Circle>();
    private OnSelectListener listener;

    public HrMonthView(Context context) {
        super(context);
        init();
    }

    public HrMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Keeps the caller's array itself and drops any pending selection label.
     */
    public void addValue(float[] FloatArray) {
        dataFloatArray = FloatArray;
        circleList.clear();
        isTouch = false;
        // Example: {70, 0, 90, 0} leaves inDex at 2, so the trailing zero day is not plotted.
        inDex = FloatArray.length - 1;

        // 找到最后一个有效数据的位置
        for (int i = FloatArray.length - 1; i >= 0; i--) {
            if (FloatArray[i] > 0) {
                inDex = i;
                break;
            }
        }
        postInvalidate();
    }

    private void init() {
        paint = new Paint();
        Xnum = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
        Ynum = new String[]{"200", "", "150", "", "100", "", "50", "", "0"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = 0;
        int height = 0;

        // In UNSPECIFIED mode neither branch runs and the size stays 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            //大小明确的情况下，直接取值
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //wrap_content的情况下，固定一个最大值
            width = Math.min(720, widthSize);
        }

        int hightMode = MeasureSpec.getMode(heightMeasureSpec);
        int hightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (hightMode == MeasureSpec.EXACTLY) {
            //大小明确的情况下，直接取值
            height = hightSize;
        } else if (hightMode == MeasureSpec.AT_MOST) {
            //wrap_content的情况下，直接取可用的大小
            height = hightSize;
        }

        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置整体画笔的属性，创建
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);     // 设置画笔的锯齿效果
        paint.setStyle(Paint.Style.STROKE);

        initXY(canvas);
        drawData(canvas);

    }

    /**
     * 画x 和 y轴
     */
    private void initXY(Canvas canvas) {
        //基本数据的初始化
        baseStarX = (int) (2.5f * dip2px(margin));//两倍多的margin的值
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (1.5 * dip2px(margin));//手机顶部空一行的间隔
        baseEndY = Y_axis - (dip2px(margin) * 2);//底部留出日期文字的空间

        //画x-y轴及数列字体
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        //x轴
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        //y轴
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

        paint.setStrokeWidth(2);

        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);     // 设置画笔的锯齿效果
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);

        //x轴刻度
        {
            // 31 days give 30 gaps, so day 31 lands on baseEndX; e.g. a 600 px span gives spacX
            // 20.
            spacX = (baseEndX - baseStarX) / 30f;//画笔在x轴的每次间隔的距离
            for (int i = 0; i < 31; i++) {
                canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5, paint);
                // Half-transparent vertical grid line from the top of the plot down to the tick.
                canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY - 5, temPaint);


                // Labels days 1, 4, 7 … 31 (i = 0, 3 … 30), each centred under its tick.
                if (i % 3 == 0) {

                    float textHeight = (paint.descent() - paint.ascent());
                    float textWithd = (paint.measureText(Xnum[i]));

                    canvas.drawText(Xnum[i], baseStarX + i * spacX - (textWithd / 2), baseEndY + textHeight + dip2px(margin) / 2, paint);
                }
            }
        }

        //Y轴刻度
        {

            // Nine lines with eight gaps, 25 units apart from 200 at the top down to 0; the empty
            // Ynum entries leave every other line without a label.
            spacY = (baseEndY - baseStarY) / 8f;//画笔在y轴的每次间隔的距离
            for (int i = 0; i < 9; i++) {
                canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);

                float textHeight = (paint.descent() - paint.ascent());
                float textWithd = (paint.measureText(Ynum[i]));

                canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2, baseStarY + i * spacY + textHeight / 2, paint);
            }
        }
    }

    /**
     * 画数据点
     */
    private void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setStrokeWidth(dip2px(1.5f));

        circleList.clear();
        float temp;
        //画每个点
        for (int i = 0; i < inDex + 1; i++) {
            temp = dataFloatArray[i];

            //如果temp<1则添加null
            //temp >200 则y轴为200
            if (temp < 1) {
                circleList.add(null);
            } else {
                if (temp > 200) {
                    temp = 200f;
                }

                //y的所占比例 总的高度-((Value/最大值)*可画笔的高度);
                float y = baseEndY - ((temp / 200) * (baseEndY - baseStarY));
                float x = baseStarX + i * spacX;
                circleList.add(new Circle(x, y, dip2px(2f)));
                canvas.drawCircle(x, y, dip2px(2f), paint);

            }
        }

        //连接相邻的点
        int p1 = -1;
        for (int i = 0; i < circleList.size(); i++) {
            if (circleList.get(i) != null) {
                if (p1 == -1) {
                    p1 = i;
                } else {
                    drawLineBetweenCirCLe(canvas, circleList.get(p1).getX(), circleList.get(p1).getY(), circleList.get(p1).getR(),
                            circleList.get(i).getX(), circleList.get(i).getY(), circleList.get(i).getR());
                    p1 = i;
                }
            }
        }

        // isTouch is cleared here, so the label shows once per tap and any later redraw drops it;
        // the listener gets the value truncated to an int.
        if (isTouch) {
            paint.setStrokeWidth(dip2px(1));
            isTouch = false;
            Circle raw = circleList.get(posion);
            float textHeight = (paint.descent() - paint.ascent());
            float textWithd = (paint.measureText("" + (int) dataFloatArray[posion]));

            canvas.drawText("" + (int) dataFloatArray[posion], raw.getX()-(textWithd/2),  raw.getY() - textHeight, paint);

            if (listener!=null){
                listener.onSelect((int)dataFloatArray[posion]);
            }
        }

    }


    /**
     * Shortens the segment by each radius along its direction so it meets the circle edges; e.g.
     * from (0,0) to (30,40) with r 2, H is 50 and the line runs from (1.2,1.6) to (28.8,38.4).
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float x, float y, float r, float x2, float y2, float r2) {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(dip2px(1f));
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.graph_green));

        float IX = x2 - x;
        float IY = y2 - y;
        double H = Math.hypot(IX, IY);

        // 连线从两个圆的边缘开始和结束
        canvas.drawLine(x + (float) (IX * r / H), y + (float) (IY * r / H),
                x2 - (float) (IX * r2 / H), y2 - (float) (IY * r2 / H), linePaint);


    }

    /**
     * Centre and radius of a plotted point, kept for the tap test and for trimming the connecting
     * lines.
     */
    private class Circle {
        private float x;//圆心x
        private float y;//圆心y
        private float r;//半径r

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

        float x;

        // Only ACTION_DOWN selects a point; the result comes from View's own handling.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                x = event.getX();

                judgePosion(x);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void judgePosion(float x) {
        if (circleList.isEmpty()) {
            return;
        }

        for (int j = 0; j < circleList.size(); j++) {
            Circle raw = circleList.get(j);

            if (raw != null) {
                // The hit area is half a column each side of the point; the first match in day
                // order wins.
                if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
                    isTouch = true;
                    posion = j;
                    // The list can be cleared here because drawData rebuilds it before it reads
                    // posion.
                    circleList.clear();
                    invalidate();
                    return;
                }
            }
        }
    }


    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 2.0, 1.5 dp gives 3.5, which becomes
        // 3.
        return (int) (dpValue * scale + 0.5f);
    }

    public interface OnSelectListener{
        void onSelect(int value);
    }
}
