/*
 * Draws a 24-point chart of two series: each index gets a vertical grid line and one dot per
 * series, and line segments join neighbouring indexes. setData stores the arrays and requests a
 * redraw. Every onDraw recomputes pixel heights with dealWithData from the current view height
 * before drawing, so the last arrays set and the present size decide the picture.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calvotro.w22.R;

public class BloodDataView extends View {

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private int mBorderColor;
    private float mBorderWidth;

    /**
     * Input arrays as given to setData; dealWithData reads indexes 0 to 23, so each must hold at
     * least 24 values.
     */
    private float[] data_up_temp=new float[24];
    private float[] data_down_temp=new float[24];
    /**
     * Pixel y positions for the 24 points, rebuilt on every draw.
     */
    private float[] data_up_true=new float[24];
    private float[] data_down_true=new float[24];

    private final String[] color_two = new String[]{"#B40A0A","#0A71B4"};
    private Paint paint;

    public BloodDataView(Context context) {
        super(context);
    }

    public BloodDataView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Reads index 0 as the line colour and index 1 as the stroke width from the MainCensusView
        // attribute set, recycling the TypedArray even if a read throws; the other constructors
        // leave both fields at 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);

        try {
            //获取自定义属性和默认值
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }

    }

    public BloodDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setData(float[] data_up,float[] data_down){
        data_up_temp=data_up;
        data_down_temp=data_down;
        invalidate();
    }
    /**
     * A zero in either series puts both points on the baseline (height−60), and a value over 200
     * in either puts both at 20 px. Otherwise y = 20 + (1−v/200)·(height−80); at height 460,
     * v = 120 gives 172.
     */
    public void dealWithData(float[] data_up,float[] data_down,float view_height){
        Log.i("data_up_true1",data_up[15]+":"+data_down[15]);
        for (int i=0;i<24;i++){
            if(data_up[i]==0||data_down[i]==0){
                data_up_true[i]=view_height-60;
                data_down_true[i]=view_height-60;
            }else{
                if(data_up[i]>200||data_down[i]>200){
                    data_up_true[i]=20;
                    data_down_true[i]=20;
                }else{
                    data_up_true[i]=20+(float)(1-(double)data_up[i]/200)*(view_height-80);
                    data_down_true[i]=20+(float)(1-(double)data_down[i]/200)*(view_height-80);
                    Log.i("data_up_true",data_up_true[i]+"");
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        //设置颜色
        paint.setColor(mBorderColor);
        // 涂笔的风格：圆的
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        //设置涂笔的宽度
        paint.setStrokeWidth(mBorderWidth);
        //抗锯齿
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float view_height=getHeight();
        float view_width_start=50;
        float view_width_end=getWidth()-10;
        // The usable width is split into 25 slots for 24 points, leaving one spare slot on the
        // right: at width 560, (550 − 50) / 25 gives 20 px, so the last point sits at 510.
        float view_width=(view_width_end-view_width_start)/25;
        // Heights depend on getHeight, so they are recomputed here on every draw rather than once
        // in setData.
        dealWithData(data_up_temp,data_down_temp,view_height);
        for(int i=0;i<24;i++){
            paint.setColor(Color.parseColor("#D3D3D3"));
            canvas.drawLine(view_width_start+i*view_width,20,view_width_start+i*view_width,view_height-60,paint);
            paint.setColor(getResources().getColor(R.color.color_gray_title));
            if(i==0){
                // Value labels 0 to 200 are placed at quarters of height − 25 and are drawn only
                // on the first pass of the loop.
                canvas.drawText("0",25,view_height-25,paint);
                canvas.drawText("50",10, 3*(view_height-25)/4,paint);
                canvas.drawText("100",5, (view_height-25)/2,paint);
                canvas.drawText("150",5, (view_height-25)/4,paint);
                canvas.drawText("200",5, 25,paint);
            }else if(i==11){
                // Index labels appear only for 11 and 22, shown as 12 and 23, shifted 10 px right
                // of their grid line.
                canvas.drawText("12",view_width_start+i*view_width+10,view_height-25,paint);
            }else if(i==22){
                canvas.drawText("23",view_width_start+i*view_width+10,view_height-25,paint);
            }
            // Segments join point i to i + 1, so the last point starts no segment and no read goes
            // past index 23.
            if(i<23) {
                paint.setColor(Color.parseColor(color_two[0]));
                canvas.drawLine(view_width_start + i * view_width, data_up_true[i], view_width_start + (i + 1) * view_width, data_up_true[i + 1], paint);
                paint.setColor(Color.parseColor(color_two[1]));
                canvas.drawLine(view_width_start + i * view_width, data_down_true[i], view_width_start + (i + 1) * view_width, data_down_true[i + 1], paint);
            }
            paint.setColor(Color.parseColor(color_two[0]));
            canvas.drawCircle(view_width_start+i*view_width,data_up_true[i],4,paint);
            paint.setColor(Color.parseColor(color_two[1]));
            canvas.drawCircle(view_width_start+i*view_width,data_down_true[i],4,paint);
        }
    }


}
