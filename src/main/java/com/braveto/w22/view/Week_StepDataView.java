/*
 * Draws a seven-day bar chart with a dashed vertical guide, five scale labels and a weekday name
 * under each bar, and prints a bar's value above it once that column is tapped. setData stores the
 * values and asks for a redraw. Each onDraw first passes them through dealWithData, which sets the
 * axis maximum dynamicScaleInt via dynamicScale and fills datatrue with the top y of each bar,
 * before anything is painted. onTouchEvent marks one column in the text flags and redraws, and
 * onDraw reads those flags to decide which value to print.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;

public class Week_StepDataView extends View {

    private float[] databoo = { 360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360 };
    /**
     * Values read by onDraw; they start as seven zeros, which all sit on the baseline.
     */
    private float[] datatemp = new float[7];// 数据
    /**
     * Filled by dealWithData on every draw, from y 0 for a value equal to the axis maximum down to
     * height - 50 for zero.
     */
    private float[] datatrue = new float[7];// 实际要绘制的起始坐标值
    /**
     * One flag per column; the column whose flag equals TRUE gets its value printed. onTouchEvent
     * only ever sets indices 0 to 6, so entry 7 stays 0 and onDraw never reads datatrue at that
     * index.
     */
    private int[] text = new int[8];
    private final int TRUE = 1;
    private String[] weekStr;

    private Paint paint;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Rounded maximum from dynamicScale; the axis labels are its integer fifths.
     */
    private Integer dynamicScaleInt = 0; // 默认的纵轴刻度

    public Week_StepDataView(Context context) {
        super(context);
        weekStr = new String[]{
                getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday),
                getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday)};
    }

    public Week_StepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekStr = new String[]{
                getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday),
                getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday)};
        // Only this constructor reads the styled attributes (color at index 0, width at index 1,
        // with red and 1 as fallbacks); the other two constructors leave both at 0. The recycle in
        // finally runs even if a read throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            attributes.recycle();
        }
    }

    public Week_StepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        weekStr = new String[]{
                getResources().getString(R.string.text_myreport_sunday),
                getResources().getString(R.string.text_myreport_monday),
                getResources().getString(R.string.text_myreport_tuesday),
                getResources().getString(R.string.text_myreport_wendesday),
                getResources().getString(R.string.text_myreport_thursday),
                getResources().getString(R.string.text_myreport_friday),
                getResources().getString(R.string.text_myreport_saturday)};
    }

    /**
     * Keeps the caller's array itself, so later changes to it show on the next draw; a null
     * argument keeps the previous data but still triggers a redraw.
     */
    public void setData(float[] data) {
        if (data != null) {
            datatemp = data;
        }
        invalidate();
    }

    /**
     * The chart area is the view height less 50 pixels kept at the bottom for labels. Example:
     * height 350 and a maximum of 476 give a scale of 500, so a value of 476 lands at (1 -
     * 476/500) * 300 = 14.4.
     */
    public void dealWithData(float[] data, float getHeight) {
        // 根据传来的数据钱行变幻
        dynamicScaleInt = dynamicScale(data);
        for (int i = 0; i < datatrue.length; i++) {
            // Zero or a missing day goes straight to the baseline, so all-zero data never divides by a zero scale.
            if (i >= data.length || data[i] == 0) {
                datatrue[i] = getHeight - 50;
            } else {
                datatrue[i] = (1 - data[i] / dynamicScaleInt) * (getHeight - 50);
                Log.i("datatrue[i]", datatrue[i] + "");
                Log.i("data[i]", data[i] + "");
            }
        }
    }

    /**
     * Rounds the largest value up to a multiple of its highest power of ten.
     */
    private Integer dynamicScale(float[] data) {
        Integer[] staticInt = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000};
        Integer dataInt = 0;
        int length = data.length;
        for (int i = 0; i < length; i++) {
            // Values are truncated to int before comparing, so 476.9 counts as 476, and the
            // maximum starts from 0.
            if ((int) data[i] > dataInt) {
                dataInt = (int) data[i];
            }
        }
        // The digit count of the maximum picks the power of ten: 476 has three digits, so it works
        // in hundreds and becomes (4 + 1) * 100 = 500, while 500 stays 500. All zeros give "0",
        // one digit, divisor 1, and a result of 0.
        String dataStr = String.valueOf(dataInt);
        if (dataInt % staticInt[dataStr.length() - 1] != 0) {
            int ints = dataInt / staticInt[dataStr.length() - 1] + 1;
            dataInt = ints * staticInt[dataStr.length() - 1];
        } else if (dataInt % staticInt[dataStr.length() - 1] == 0) {
            int ints = dataInt / staticInt[dataStr.length() - 1];
            dataInt = ints * staticInt[dataStr.length() - 1];
        }
        return dataInt;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // A new Paint is built on every draw; the DrawAllocation suppression above covers these
        // allocations.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float heiht = getHeight();

        float startWidth = 20;
        float endWidth = getWidth() - 10;

        // Must run before any drawing below, because the bars, printed values and axis labels all
        // read datatrue and dynamicScaleInt.
        dealWithData(datatemp, heiht);

        // The width is cut into eight slots: slot 0 holds the axis labels and slots 1 to 7 the
        // bars. Example: a 330-pixel view gives (320 - 20) / 8 = 37.5, so the first bar spans x
        // 57.5 to 72.5.
        float width = (endWidth - startWidth) / 8;

        // 绘制分割线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        Path path = new Path();

        /** 绘制虚线 */
        path.moveTo(width - 15, 0);
        path.lineTo(width - 15, heiht - 40);
        // Dashes of 5 pixels on and 5 off; the effect stays on the paint for the rest of this
        // draw.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        // Runs eight times so index 0 can also draw the axis labels; only indices 0 to 6 draw a
        // bar and a weekday name.
        for (int i = 0; i < 8; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);

            /** 绘制表数据矩形 */
            if (i < 7) {
                canvas.drawRect(startWidth + (i + 1) * width, datatrue[i], 15 + ((i + 1) * width + startWidth), heiht - 50,
                        paint);
            }

            // The length check skips the value text for days missing from a shorter data array.
            if (text[i] == TRUE && i < datatemp.length) {
                /** 绘制具体表数据文字 */
                canvas.drawText((int) datatemp[i] + "", (i + 1) * width + startWidth - 5, datatrue[i] - 7, paint);
            }

            if (i == 0) {
                /** 绘制文字周日 */
                canvas.drawText(weekStr[0], (i + 1) * width + startWidth - 20, heiht - 15, paint);
                // 绘制坐标轴
                canvas.drawText("0", 30, heiht - 45, paint);
                // 绘制刻度
                canvas.drawText((dynamicScaleInt / 5) + "", 10, 4 * (heiht - 25) / 5, paint);
                canvas.drawText((2 * dynamicScaleInt / 5) + "", 10, 3 * (heiht - 25) / 5, paint);
                canvas.drawText((3 * dynamicScaleInt / 5) + "", 5, 2 * (heiht - 25) / 5, paint);
                canvas.drawText((4 * dynamicScaleInt / 5) + "", 5, (heiht - 25) / 5, paint);
                canvas.drawText(dynamicScaleInt + "", 5, 20, paint);

            } else if (i == 1) {
                /** 绘制文字周一 */
                canvas.drawText(weekStr[1], (i + 1) * width + startWidth - 20, heiht - 15, paint);

            } else if (i == 2) {
                /** 绘制文字周二 */
                canvas.drawText(weekStr[2], (i + 1) * width + startWidth - 20, heiht - 15, paint);

            } else if (i == 3) {
                /** 绘制文字周三 */
                canvas.drawText(weekStr[3], (i + 1) * width + startWidth - 20, heiht - 15, paint);

            } else if (i == 4) {
                /** 绘制文字周四 */
                canvas.drawText(weekStr[4], (i + 1) * width + startWidth - 20, heiht - 15, paint);

            } else if (i == 5) {
                /** 绘制文字周五 */
                canvas.drawText(weekStr[5], (i + 1) * width + startWidth - 20, heiht - 15, paint);

            } else if (i == 6) {
                /** 绘制文字周六 */
                canvas.drawText(weekStr[6], (i + 1) * width + startWidth - 20, heiht - 15, paint);

            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Hit testing works in dp-scaled pixels: the view width less 30 dp, split into eight steps
        // with integer division.
        int step = (getWidth() - dp2px(30)) / 8;// 小矩形边长
        int x = (int) event.getX();

        // No action filter is applied, so down, move and up events all update the selection.
        for (int i = 0; i < 7; i++) {
            // A column is hit when x lies within 15 dp either side of 15 dp + (i + 1) * step.
            // Example: density 2 and width 330 give step (330 - 60) / 8 = 33, so column 0 covers
            // 33 < x < 93 and column 1 covers 66 < x < 126. Where ranges overlap, the last
            // matching column wins, since each match clears all the others.
            if (x > dp2px(15) + (i + 1) * step - dp2px(15) && x < dp2px(15) + (i + 1) * step + dp2px(15))// 小矩形的范围
            {
                // 点击到这个按钮执行的业务逻辑
                text[i] = TRUE;
                for (int j = 0; j < 7; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // invalidate must be called on the UI thread; postInvalidate queues the redraw
                // from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }

            }
        }
        return super.onTouchEvent(event);

    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives (int) (22.5 + 0.5) = 23.
     */
    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // sp转为px，字体转换方法
    private int sp2px(int sp) {
        // Same rounding as dp2px, but scaledDensity also follows the user's font-size setting.
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

}
