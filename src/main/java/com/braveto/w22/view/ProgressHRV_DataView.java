/*
 * Draws a grey track with a coloured fill whose right edge is dataTemp. setData can be called from
 * any thread because it uses postInvalidate. At draw time, dealWithData turns the level values 25,
 * 50 and 75 into thirds of the track, and flag chooses the fill colour.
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

public class ProgressHRV_DataView extends View {
	private Paint paint;
	private String[] colorTwo={"#186EAB", "#48A136",};
	private Integer flag = 0;
	
	private float dataTemp = 0;
	

	
	private int mBorderColor;
	private float mBorderWidth;
	
	private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	
	public ProgressHRV_DataView(Context context) {
		super(context);
	}
	public ProgressHRV_DataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.getTheme().obtainStyledAttributes( attrs,R.styleable.MainCensusView, 0, 0);
		
		try{
			mBorderColor = typedArray.getColor(0,DEFAULT_BORDER_COLOR);
			mBorderWidth = typedArray.getDimension(1,DEFAULT_BORDER_WIDTH);
			
		}finally{
			typedArray.recycle();
		}
	}
	public ProgressHRV_DataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}
	public void setData(float data, int flag){
		this.dataTemp = data;
		this.flag = flag;
		postInvalidate();
	}

	
	/**
	 * Overwrites dataTemp with a pixel x, so later redraws use that pixel value. Example: width
	 * 330 gives endWidth 320, so 25 maps to 310/3 ≈ 103.3 and 75 maps to 310, the track end. Any
	 * other value is used unchanged as an x position in pixels.
	 */
	private void dealWithData(float datas , float widths){
		if (datas == 25 ) {
			this.dataTemp = (widths - 10) /3;
		}else if (datas == 50) {
			this.dataTemp = 2 * (widths - 10) / 3;
		}else if (datas == 75) {
			this.dataTemp = widths - 10;
		}
	}
	
	
	@Override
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
		float startWidth = 10;
		float endWidth = getWidth() - 10;
		float truewidth = getMeasuredWidth();
		float trueHeight = getMeasuredHeight();
		
		dealWithData(dataTemp, endWidth);
		
		paint.setColor(Color.parseColor("#E5E5E5"));
		paint.setStyle(Paint.Style.FILL);
		
		Log.i("truewidth", "progress" + truewidth + ":" + trueHeight);
		Log.i("heiht", "progress" + heiht + ":" + endWidth);
		// The track runs from x = 10 to the view width minus 20, and from y = 10 to 50.
		canvas.drawRect(10, 10, endWidth - startWidth, 50, paint);
		
		Log.i("flag", "flag" + flag);
		
		// Flag 1 uses blue and flag 2 uses green. Any other flag keeps the track's grey, so the
		// fill cannot be seen against the track.
		if (flag.equals(1)){
			paint.setColor(Color.parseColor(colorTwo[0]));
			Log.i("colorTwo", "colorTwo1");
		}else if (flag.equals(2)){
			paint.setColor(Color.parseColor(colorTwo[1]));
			Log.i("colorTwo", "colorTwo2");
		}
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(10, 10, dataTemp,  50, paint);
	}
}
