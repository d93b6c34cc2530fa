/*
 * Draws a gauge panel whose two labels and bar show which of two value ranges a number falls in.
 * setData stores the value and invalidates, and each onDraw passes it to dealWithData together
 * with the current height to set the bar's top edge and the range state. onDraw then draws two
 * dashed dividers, a split midline, both labels in colours chosen by that state, and the bar from
 * the computed top down to 20 px above the bottom. A touch marks the one slot it falls in within
 * the text array and requests a redraw.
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

/**
 * 画背景ui
 */
public class EcgDetailDataView extends View {

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private Paint paint;

    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Stays -1 until setData is called, so neither range matches and the bar and range state keep
     * their defaults.
     */
    private float datatemp = -1;
    /**
     * Top y of the filled bar in pixels; dealWithData overwrites it only when the value is in one
     * of its two ranges.
     */
    private float datatrue1 = 45f;

    private final int TRUE = 1;
    /**
     * One flag per slot; the touch loop only reaches indexes 0 to 23.
     */
    private int[] text = new int[25];

    public void setData(float data) {
        datatemp = data;
        invalidate();
    }

    public EcgDetailDataView(Context context) {
        super(context);
    }

    public EcgDetailDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads index 0 as the border colour and index 1 as the stroke width, and recycles the
        // array in finally even if a read throws; the other constructors leave both fields at
        // their Java defaults.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            // 第0项：边框颜色
            mBorderColor = typedArray.getColor(0,
                    DEFAULT_BORDER_COLOR);
            // 第1项：边框宽度
            mBorderWidth = typedArray.getDimension(1,
                    DEFAULT_BORDER_WIDTH);
        } finally {
            typedArray.recycle();
        }
    }

    public EcgDetailDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 统一处理 返回的数据
     * <p/>
     * 主要计算实际数据对应的画布高度
     * */
    private int isNormal = -1;

    /**
     * With height 420, a value of 0 to 100 puts the bar top at the midline (420 - 20) / 2 = 200,
     * and a value above 100 up to 200 puts it at 20 px; other values leave datatrue1 and isNormal
     * as they were.
     */
    public void dealWithData(float data, float getHeight) {


        if (data >= 0 && data <= 100) {
            //正常状态
            Log.i("datatrue1datatrue1", "1");
            datatrue1 = ((getHeight - 20f) / 2f);
            isNormal = TRUE;
        } else if (data > 100 && data <= 200) {
            datatrue1 = (20f);
            isNormal = 2;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置线段的连接方式
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置线段的发端和结束方式
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20f);

        float heiht = getHeight();
        // With width 610, endWidth is 600 and width is 200, so the dividers fall at x = 50 and x =
        // 460.
        float startWidth = 80;
        float endWidth = getWidth() - 10;
        float width = (endWidth / 3);

        dealWithData(datatemp, heiht);

        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.DKGRAY);

        // 创建路径
        Path path = new Path();
        path.moveTo(startWidth - 30, 0);// 此点为虚线的起点
        path.lineTo(startWidth - 30, heiht - 30);

        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
        //------------------------------
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);

        // 创建路径
        Path path2 = new Path();
        path2.moveTo(width * 2 + 60, 0);// 此点为虚线的起点
        path2.lineTo(width * 2 + 60, heiht - 30);

        PathEffect effects2 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        paint.setPathEffect(effects2);
        canvas.drawPath(path2, paint);
        //---------------------------------------------------------------------

        float itemHeight = (heiht - 45) / 6f;
        paint = new Paint();
        paint.setColor(Color.parseColor("#D3D3D3"));
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置线段的连接方式
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置线段的发端和结束方式
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);

        // The midline is broken between width * 2 and width * 2 + 60, the strip around the second
        // divider; with width 200 the gap is 400 to 460.
        canvas.drawLine(startWidth - 30, (heiht - 20f) / 2f, width * 2, (heiht - 20f) / 2f, paint);
        canvas.drawLine(60 + width * 2, (heiht - 20f) / 2f, endWidth, (heiht - 20f) / 2f, paint);
        paint.setTextSize(40f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Orange marks the active range: the lower label for the 0–100 state, the upper label for
        // the state above 100.
        switch (isNormal) {
            case TRUE:
                paint.setColor(Color.parseColor("#D3D3D3"));
                // Both labels are centred between startWidth and width * 2, at a quarter and three
                // quarters of the drawable height.
                canvas.drawText(getResources().getString(R.string.text_detail_ecg_measure1), (width * 2 + startWidth) / 2f, (heiht - 20f) / 4f, paint);

                paint.setColor(Color.parseColor("#FF833C"));
                canvas.drawText(getResources().getString(R.string.text_detail_br_measure3), (width * 2 + startWidth) / 2f, 3 * (heiht - 20f) / 4f, paint);

                break;
            case 2:
                paint.setColor(Color.parseColor("#FF833C"));
                canvas.drawText(getResources().getString(R.string.text_detail_ecg_measure1), (width * 2 + startWidth) / 2f, (heiht - 20f) / 4f, paint);

                paint.setColor(Color.parseColor("#D3D3D3"));
                canvas.drawText(getResources().getString(R.string.text_detail_br_measure3), (width * 2 + startWidth) / 2f, 3 * (heiht - 20f) / 4f, paint);

                break;
            default:
                break;
        }


        paint.setColor(Color.parseColor("#FF833C"));
        paint.setStyle(Paint.Style.FILL);
        // The bar is 60 px wide and ends at startWidth + 2.5 * width; with width 200 it spans x
        // 520 to 580, from datatrue1 down to 20 px above the bottom.
        canvas.drawRect(startWidth + width * 2 + width / 2f - 60, datatrue1, startWidth + width * 2 + width / 2f, heiht - 20, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slot spacing is (width - 30 dp) / 25; slot i takes touches within 15 dp of (i + 1) *
        // step because the added and subtracted 15 dp cancel. With step 40 px at density 2, slot 0
        // covers x 11 to 69.
        int step = (getWidth() - dp2px(30)) / 25;
        int x = (int) event.getX();
        for (int i = 0; i < (25 - 1); i++) {
            if (x > (dp2px(15) + (i + 1) * step - dp2px(15)) && x < (dp2px(15) + (i + 1) * step + dp2px(15))) {
                text[i] = 1;
                for (int j = 0; j < (25 - 1); j++) {
                    if (i == j) {
                        continue;
                    }
                    text[j] = 0;
                }
                // invalidate is used on the main thread and postInvalidate on any other.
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
     * Rounds dp to the nearest pixel using the display density.
     */
    private int dp2px(int value) {
        float v = getContext().getResources().getDisplayMetrics().density;
        return (int) (v * value + 0.5f);
    }

    @SuppressWarnings("unused")
    private int sp2px(int value) {
        // scaledDensity also reflects the user's font size setting, so this scales text sizes
        // where dp2px would not.
        float v = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (v * value + 0.5f);
    }

}
