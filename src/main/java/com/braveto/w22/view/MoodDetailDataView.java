/*
 * Draws a two-panel gauge for one value from 0 to 75. The left panel has three bands, with a text
 * label from moodStrMeasure in each, and highlights the band that holds the value. The right panel
 * draws the value as a green bar on a 0 to 75 scale. setData stores the value and requests a
 * redraw. onDraw then calls dealWithData, which sets both the bar top datatrue2 and the band index
 * islowNormal that the drawing code reads. Touch input only updates the text selection flags.
 */
package com.braveto.w22.view;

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

public class MoodDetailDataView extends View {

	private Paint paint;

	/**
	 * At -1, matching no band in dealWithData, so until setData is called no band is highlighted
	 * and the bar top stays at its starting value of 45.
	 */
	private float datatemp1 = -1;
	private float datatemp2 = -1;
	private float datatrue1=45,datatrue2=45;
	
	private int[] text=new int[25];
	/**
	 * Index 0 labels the top band (50 to 75), index 1 the middle band and index 2 the bottom band.
	 */
	private String[] moodStrMeasure=new String[]{getResources().getString(R.string.text_detail_mood_measure1),getResources().getString(R.string.text_detail_mood_measure2),getResources().getString(R.string.text_detail_mood_measure3)};
	private final int TRUE=1;
	private int isheightNormal=-1;
	private int islowNormal=-1;

	private int mBorderColor;
	private float mBorderWidth;

	private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
	private static final int DEFAULT_BORDER_WIDTH = 1;

	public MoodDetailDataView(Context context) {
		super(context);
	}

	public MoodDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.MainCensusView, 0, 0);

		try {
			mBorderColor = typedArray.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = typedArray
					.getDimension(1, DEFAULT_BORDER_WIDTH);

		} finally {
			typedArray.recycle();
		}
	}

	public MoodDetailDataView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setData(float data) {
		this.datatemp2 = data;
		invalidate();
	}

	/**
	 * Each band covers a third of (height - 25), measured from the top. Example: height 325 gives
	 * 100 per third, so 10 maps to (1 - 0.4) * 100 + 200 = 260, and 40 maps to (1 - 0.6) * 100 +
	 * 100 = 140. Values in the top band get a fixed top of 22. Negative values and values above 75
	 * leave both fields as they were.
	 */
	public void dealWithData(float datas, float height) {

		if (datas>=0&&datas<=25) {
			this.datatrue2=(1-datas/25)*((height-25)/3)+2*(height-25)/3;
			islowNormal=1;
		}else if(datas>25&&datas<=50){
			this.datatrue2=(1-(datas-25)/25)*((height-25)/3)+(height-25)*1/3;
			islowNormal=2;
		}else if(datas>50&&datas<=75){
			this.datatrue2=22;
			islowNormal=3;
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
		float startWidth = 80;
		float width = (getWidth() - 10) / 3f;
		dealWithData(datatemp2, heiht);

		

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path p = new Path();
		p.moveTo(startWidth-30, 0);
		p.lineTo(startWidth-30, heiht-30);
		// Five-pixel dashes with five-pixel gaps, starting one pixel into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(p, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		Path p1 = new Path();
		p1.moveTo(2 * width+startWidth-20, 0);
		p1.lineTo(2 * width+startWidth-20, heiht-30);
		PathEffect effects1 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects1);
		canvas.drawPath(p1, paint);

		float f=(heiht-45)/6;
		// A fresh Paint drops the dash effect, so the grid lines below are drawn solid.
		paint=new Paint();
		paint.setColor(Color.parseColor("#D3D3D3"));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		
		// The four lines sit at y = 20 and at one, two and three thirds of (height - 25). These
		// are the band edges used by dealWithData and the switch below.
		canvas.drawLine(startWidth-30, 20, 2*width, 20, paint);
		canvas.drawLine(startWidth-30, 1*(heiht-25) / 3, 2*width, 1*(heiht-25) / 3, paint);
		canvas.drawLine(startWidth-30, 2*(heiht-25) / 3, 2*width, 2*(heiht-25) / 3, paint);
		canvas.drawLine(startWidth-30, heiht-25, 2*width, heiht-25, paint);
		
		canvas.drawLine(2*width+startWidth, 20, 3*width, 20, paint);
		canvas.drawLine(2*width+startWidth, 1*(heiht-25) / 3, 3*width, 1*(heiht-25) / 3, paint);
		canvas.drawLine(2*width+startWidth, 2*(heiht-25) / 3, 3*width, 2*(heiht-25) / 3, paint);
		canvas.drawLine(2*width+startWidth, heiht-25, 3*width, heiht-25, paint);

		
	

	
		
		paint.setTextSize(18);
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 20, heiht-25, paint);
		canvas.drawText("25", 5, 2*(heiht-25) / 3, paint);
		canvas.drawText("50", 5, 1*(heiht-25) / 3 , paint);
		canvas.drawText("75", 5,20, paint);
		
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", 2 * width+startWidth-40, heiht-25, paint);
		canvas.drawText("25", 2 * width+startWidth-60, 2*(heiht-25) / 3, paint);
		canvas.drawText("50", 2 * width+startWidth-60, 1*(heiht-25) / 3, paint);
		canvas.drawText("75", 2 * width+startWidth-60,20, paint);
	
		
		
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		// The active band gets a pale fill and green text, and the other two labels are drawn
		// grey. If no band was matched, no label is drawn at all.
		switch(islowNormal){
		case 1:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[0],  (2 * width-startWidth)/2 + startWidth, (heiht-25)/6+20, paint);	
			canvas.drawText(moodStrMeasure[1],  (2 * width-startWidth)/2 + startWidth, (heiht-25)/2, paint);	
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth-28, 2*(heiht-25) / 3, 2 * width, heiht-26, paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText(moodStrMeasure[2],  (2 * width-startWidth)/2 + startWidth,5*(heiht-25)/6+20 , paint);
			paint.setColor(Color.parseColor("#D3D3D3"));
			break;
		case 2:
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[0],  (2 * width-startWidth)/2 + startWidth, (heiht-25)/6+20, paint);	
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth-28, 1*(heiht-25) / 3, 2 * width, 2*(heiht-25) / 3, paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText(moodStrMeasure[1],  (2 * width-startWidth)/2 + startWidth, (heiht-25)/2, paint);	
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[2],  (2 * width-startWidth)/2 + startWidth,5*(heiht-25)/6+20 , paint);
			break;
		case 3:
			paint.setColor(Color.parseColor("#d4f1d7"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startWidth-28, 22, 2 * width, 1*(heiht-25) / 3, paint);
			paint.setColor(Color.parseColor("#10af23"));
			canvas.drawText(moodStrMeasure[0],  (2 * width-startWidth)/2 + startWidth, (heiht-25)/6+20, paint);	
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawText(moodStrMeasure[1],  (2 * width-startWidth)/2 + startWidth, (heiht-25)/2, paint);	
			canvas.drawText(moodStrMeasure[2],  (2 * width-startWidth)/2 + startWidth,5*(heiht-25)/6+20 , paint);		
			break;
		}
		paint.setColor(Color.parseColor("#10af23"));
		// The bar spans from half to three quarters of the third column, shifted right by 20
		// pixels. It rises from the zero line up to datatrue2.
		canvas.drawRect(20+(2 * width + width /2), datatrue2, 20+(2 * width + width*3 /4), heiht-25, paint);
		Log.i("datatrue211111111111", ""+datatrue2);
		
	}

	 @Override  
	    public boolean onTouchEvent(MotionEvent event) {  
	    	// Splits the width minus 30dp into 25 parts. The hit window for index i runs from
	    	// (i+1)*part to (i+1)*part + 30dp, so neighbouring windows overlap. Example: part 40
	    	// and 45 pixels per 15dp give i=0 a window of 40 to 130 and i=1 a window of 80 to 170.
	    	// A touch at x = 100 matches both, and the later match leaves text[1] set.
	    	int part = (getWidth() - dp2px(30)) / 25;
	    
	    	
	    	int x = (int) event.getX();
	    	for (int i = 0; i < 24; i++){
	    		if (x > dp2px(15)+(i + 1) * part-dp2px(15) && x < (i + 1) * part + dp2px(15)+dp2px(15)){
	    			
	    			text[i]=1;
	    			for(int j = 0; j < 24; j++){

	    				if (i!=j) {
							text[j]=0;
						}
	    			}

	    			// invalidate is only allowed on the UI thread, so other threads use
	    			// postInvalidate.
	    			if(Looper.getMainLooper() == Looper.myLooper()){
	    				invalidate();
	    			}else{
	    				postInvalidate();
	    			}


	    		}
	    	}

	    	
	    	
	        return super.onTouchEvent(event);  
	  
	    }  
	 
	 
	 /**
	  * Adding 0.5 before truncating rounds positive results to the nearest pixel.
	  */
	 private int dp2px(int dp){
			float dScreenScale = getContext().getResources().getDisplayMetrics().density;
			return (int)(dp*dScreenScale+0.5f);
		}
		
		/**
		 * Uses scaledDensity, which also applies the user's font scale.
		 */
		private int sp2px(int sp){
			float dSpScreenScale = getContext().getResources().getDisplayMetrics().scaledDensity;
			return (int)(sp*dSpScreenScale+0.5f);
		}

}
