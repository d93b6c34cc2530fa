/*
 * Draws a rainbow bitmap centred across the view, six zone labels over it, five boundary numbers
 * below it, and a marker line where the current value falls. addValue sets the value and asks for
 * a redraw; the initial -1 means no marker is drawn. The height is fixed at 130 px, and the width
 * comes from the measure spec.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

public class HrProgressView extends View {
    private Paint paint;           // 画笔对象

    // 轴宽 高
    private int X_axis;
    private int Y_axis;


    private Bitmap srcBit;
    private String[] labels;
    private String[] scales;

    /**
     * A negative value means no marker is drawn.
     */
    private int value = -1;

    public HrProgressView(Context context) {
        super(context);
        init();
    }

    public HrProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HrProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addValue(int mvalue) {
        this.value = mvalue;
        postInvalidate();
    }

    private void init() {
        srcBit = BitmapFactory.decodeResource(getResources(), R.drawable.report_rainbow);
        paint = new Paint();
        labels = new String[]{"abnormal", "slow", "normal", "faster", "too fast", "abnormal"};
        scales = new String[]{"50", "60", "100", "110", "120"};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width = 0;
        int height = 0;


        // In UNSPECIFIED mode both sizes stay 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            //大小明确的情况下，直接取值
            width = widthSize;
            height = 130;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //wrap_content的情况下，固定一个最大值
            width = 1080;
            height = 130;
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
        paint.setStyle(Paint.Style.FILL);   //设置为充满
        paint.setTypeface(MyApplication.sRegular);

        int bitMapW = srcBit.getWidth();
        int bitMapH = srcBit.getHeight();

        // The source rectangle skips the top 10 bitmap rows, and the destination starts at y 10,
        // horizontally centred.
        Rect rect = new Rect(0, 10, bitMapW, bitMapH);

        RectF rectF = new RectF((X_axis - bitMapW) / 2, 10, (X_axis - bitMapW) / 2 + bitMapW, bitMapH);

        canvas.drawBitmap(srcBit, rect, rectF, paint);


        // Six equal zones by integer division; any remainder pixels are left past the last zone.
        int spceW = bitMapW / 6;

        for (int i = 0; i < labels.length; i++) {
            float textWithd = (paint.measureText(labels[i]));
            float textHeight = (paint.descent() - paint.ascent());

            // Label i is centred in zone i and vertically in the bitmap.
            canvas.drawText(labels[i], (X_axis - bitMapW) / 2 + spceW * i + spceW / 2 - (textWithd / 2), bitMapH / 2 + textHeight / 2, paint);
        }


        paint.setTextSize(25);
        for (int i = 0; i < scales.length; i++) {
            float textWithd = (paint.measureText(scales[i]));
            float textHeight = (paint.descent() - paint.ascent());

            // Number i is centred on the boundary between zone i and zone i+1, below the bitmap.
            canvas.drawText(scales[i], (X_axis - bitMapW) / 2 + (i + 1) * spceW - (textWithd / 2), bitMapH + textHeight + 10, paint);
        }


        paint.setStrokeWidth(8);
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);


        // 按数值所在区间在彩虹条上画出标记线
        if (value >=0){
            float x;
            if (value<=50){
                x = (value *1.0f/50)*spceW;
                canvas.drawLine((X_axis - bitMapW) / 2+x, 5, (X_axis - bitMapW) / 2+x, bitMapH + 5, paint);

            }else if (value<=60){
                x = ((value-50) *1.0f/10)*spceW;
                canvas.drawLine((X_axis - bitMapW) / 2+spceW+x, 5, (X_axis - bitMapW) / 2+spceW+x, bitMapH + 5, paint);
            }else if (value<=100){
                x = ((value-60) *1.0f/40)*spceW;
                canvas.drawLine((X_axis - bitMapW) / 2+spceW*2+x, 5, (X_axis - bitMapW) / 2+spceW*2+x, bitMapH + 5, paint);
            }else if (value<=110){
                x = ((value-100) *1.0f/10)*spceW;
                canvas.drawLine((X_axis - bitMapW) / 2+spceW*3+x, 5, (X_axis - bitMapW) / 2+spceW*3+x, bitMapH + 5, paint);
            }else if (value<=120){
                x = ((value-110) *1.0f/10)*spceW;
                canvas.drawLine((X_axis - bitMapW) / 2+spceW*4+x, 5, (X_axis - bitMapW) / 2+spceW*4+x, bitMapH + 5, paint);
            }else if (value<=200){
                x = ((value-120) *1.0f/80)*spceW;
                canvas.drawLine((X_axis - bitMapW) / 2+spceW*5+x, 5, (X_axis - bitMapW) / 2+spceW*5+x, bitMapH + 5, paint);
            }else {
                canvas.drawLine((X_axis - bitMapW) / 2+bitMapW, 5, (X_axis - bitMapW) / 2+bitMapW, bitMapH + 5, paint);
            }
            // Resets the marker's colour, alpha and stroke width; onDraw sets the text attributes
            // again at its start.
            paint.reset();
        }
    }
}
