/*
 * Draws a 31-day bar chart whose vertical scale rounds the largest value up, and prints the value
 * above a tapped bar. setData stores the array and requests a redraw. Each onDraw recomputes the
 * scale and bar tops through dealWithData, then draws a dashed axis, bars, axis labels and the
 * selected value. onTouchEvent marks one day in text[], which the next draw reads. Border color
 * and width are read from styled attributes only in the two-argument constructor.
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

public class Month_StepDataView extends View {
    private Paint paint;
    private float databoo[] = {360, 415, 474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352, 431, 364, 360};
    /**
     * datatemp holds the values to plot, and only its first 31 get bars; datatrue holds each bar's
     * top y in pixels, filled by dealWithData.
     */
    private float datatemp[] = new float[31];
    private float datatrue[] = new float[31];
    /**
     * A 1 marks the single day whose value is printed above its bar; touches reset all other days
     * to 0.
     */
    private int text[] = new int[31];
    private final int TRUE = 1;

    private int mBorderColor;
    private float mBorderWidth;

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;

    public Month_StepDataView(Context context) {
        super(context);
    }

    public Month_StepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the attributes at indexes 0 and 1 of MainCensusView, defaulting to red and 1 px;
        // the finally block recycles the array even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, (float) DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }

    }

    public Month_StepDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param DataA 每日数据
     */
    public void setData(float[] DataA) {
        // Scaling waits until onDraw, because the bar tops depend on the view height known there.
        datatemp = DataA;
        invalidate();
    }

    /**
     *将原始数据经过缩放在变为视图能够格式的标准
     *@param temp 原始数据
     *@param temp1  控件的高度
     */
    public void dealWithData(float[] temp, float temp1) {
        // Bars use the height minus 50 px; a zero day gets its top on the baseline and so has zero
        // height. Example: scale 3000, value 1500, height 450 gives (1 - 0.5) * 400 = 200.
        dynamicScaleInt = dynamicScale(temp);
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] == 0) {
                datatrue[i] = temp1-50;
            } else {
                datatrue[i] = (1 -(temp[i] / dynamicScaleInt)) * (temp1-50);
                Log.i("datatrue[i]***",i+":"+ datatrue[i]);
                Log.i("data[i]***",i+":"+ temp[i]);
            }
        }
    }

    /**
     * 将DynamicScaleInt变为一个能够与 数组切片对应的 动态变化的整形数据 例如原始为2563 变为3000 原始为256 变为 300
     */
    private Integer dynamicScaleInt=0;
    /**
     * Rounds the truncated maximum up to a multiple of the power of ten one digit below it: 2563
     * has 4 digits, so the step is 1000 and the result is 3000; 256 gives 300, and 3000 stays
     * 3000.
     */
    private Integer dynamicScale(float[] temp) {
        Integer[] staticInt = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000};
        Integer DynamicScaleInt = 0;
        int dataInt = 0;
        for (int i = 0; i < temp.length; i++) {
            if ((int) temp[i] > dataInt) {
                dataInt = (int) temp[i];
            }
        }
        String dataIntStr = String.valueOf(dataInt);

        if ((dataInt % staticInt[dataIntStr.length() - 1]) != 0) {
            int a = dataInt / staticInt[dataIntStr.length() - 1] + 1;
            DynamicScaleInt = staticInt[dataIntStr.length() - 1] * a;
        } else if ((dataInt % staticInt[dataIntStr.length() - 1]) == 0) {
            int a = dataInt / staticInt[dataIntStr.length() - 1];
            DynamicScaleInt = staticInt[dataIntStr.length() - 1] * a;
        }
        return DynamicScaleInt;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        float heiht = getHeight();
        // Bars start at x = 80, leaving room for the scale labels and the dashed axis at x = 70.
        float startWidth = 80;
        float endWidth = getWidth() - 10;
        dealWithData(datatemp, heiht);

        // 31 equal slots; each bar fills its slot minus a 15 px gap.
        float width = (endWidth - startWidth) / 31;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);

        //画虚线 画坐标轴
        Path path = new Path();
        path.moveTo(70, 0);
        path.lineTo(70, heiht - 40);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        for (int i = 0; i < 31; i++) {
            paint.setColor(Color.parseColor("#37A962"));
            paint.setStyle(Paint.Style.FILL);
            if (i < datatemp.length)
                canvas.drawRect(startWidth + i * width, datatrue[i], (i + 1) * width + startWidth - 15,
                        heiht -50, paint);
            if (text[i] == 1 && i < datatemp.length) {
                canvas.drawText( ""+(int)datatemp[i], (i+1)*width+startWidth-35, datatrue[i]-7, paint);
            }
            // The Y labels are drawn once, at i == 0: fifths of the scale at fifths of (height -
            // 25), using integer division, so a scale of 300 gives 60, 120, 180, 240 and 300.
            if (i == 0) {
                canvas.drawText("1", startWidth, heiht - 15, paint);
                canvas.drawText("0", 25, heiht - 45, paint);
                canvas.drawText("" + dynamicScaleInt * 1 / 5, 7, (heiht - 25) * 4 / 5, paint);
                canvas.drawText("" + dynamicScaleInt * 2 / 5, 7, (heiht - 25) * 3 / 5, paint);
                canvas.drawText("" + dynamicScaleInt * 3 / 5, 3, (heiht - 25) * 2 / 5, paint);
                canvas.drawText("" + dynamicScaleInt * 4 / 5, 3, (heiht - 25) * 1 / 5, paint);
                canvas.drawText("" + dynamicScaleInt * 5 / 5, 3, 20, paint);

            } else {
                // Only days 1, 15 and 31 get X labels; "31" is placed at slot index 29.
                if (i == 14) {
                    canvas.drawText("15", startWidth + i * width, heiht - 15, paint);
                } else if (i == 29) {
                    canvas.drawText("31", startWidth + i * width, heiht - 15, paint);
                }

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Day i is hit when x lies within 15dp of dp2px(15) + (i+1) * step. If ranges overlap, the
        // highest matching day wins, because each match clears every other day.
        int step = (getWidth() - dp2px(30)) / 31;
        int x = (int) event.getX();
        for (int i = 0; i < 31; i++) {
            if (x > dp2px(15) + (1 + i) * step - dp2px(15) && x < dp2px(15) + (1 + i) * step + dp2px(15)) {
                text[i] = TRUE;
                for (int j = 0; j < 31; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // Uses invalidate on the main thread and postInvalidate on any other thread.
                if(Looper.getMainLooper()==Looper.myLooper()){
                    invalidate();
                }else {
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private int dp2px(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Converts sp to px with the font-scaled density, rounding to nearest.
     */
    private int sp2px(int sp) {
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }
}
