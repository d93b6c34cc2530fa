/*
 * Draws a 24-slot line chart with hours 0–23 across and a 0–200 scale up, a dot for each value of
 * at least 1, and segments joining consecutive dots. addValue stores the data, finds the last
 * positive slot and requests a redraw. onDraw lays out axes and grid through initXY, then drawData
 * plots the points and rebuilds circleList. A touch down picks the dot whose column holds the
 * touch x and invalidates, and the next drawData prints that value above the dot and reports it to
 * the listener. The geometry set in initXY is read by drawData and judgePosion, so touches only
 * match after a draw.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrDayView extends View {

	private int baseStarX;
	private int baseEndX;
	private int baseStarY;
	private int baseEndY;
	private int margin = 10;
	private Paint paint;
	private float spacX;
	private float spacY;
	private int X_axis;
	private int Y_axis;
	private OnSelectListener listener;
	private String[] Ynum;
	private String[] Xnum;
	private ArrayList<Circle> circleList;
	private boolean isTouch = false; 
	private int posion = 0;
	private int inDex;
	/**
	 * Starts as 24 zeros, so a draw before addValue plots nothing.
	 */
	private float[] dataFloatArray = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,};

	public HrDayView(Context context,AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		circleList = new ArrayList<Circle>();
		init();
	}
	public HrDayView(Context context,AttributeSet attrs) {
		super(context,attrs);
		circleList = new ArrayList<Circle>();
		init();
	}
	public HrDayView(Context context) {
		super(context);
		circleList = new ArrayList<Circle>();
		init();
	}
	
	/**
	 * The array reference is kept, not copied, so later changes by the caller show on the next
	 * redraw. inDex becomes the last slot above zero, or length-1 if none is, so {0,72,0,80,0}
	 * gives 3 and an empty array gives -1, which draws no dots.
	 */
	public void addValue(float[] FloatArray ){
		dataFloatArray = FloatArray;
		circleList.clear();
		isTouch = false;
		inDex = FloatArray.length-1;
		for(int i = FloatArray.length-1;i>=0;i--){
			if(FloatArray[i]>0){
				inDex = i;break;
			}
		}
		postInvalidate();
	}
	
	private void init(){
		paint = new Paint();
		Xnum = new String[]{"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
		Ynum = new String[]{"200","","150","","100","","50","","0"};
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Width is capped at 720 px when the parent allows more; UNSPECIFIED leaves both sizes
			// at 0.
			result = Math.min(720, specSize);
		}
		int result2 = 0;
		specMode = MeasureSpec.getMode(heightMeasureSpec);
		specSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result2 = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result2 = specSize;
		}
		X_axis = result;
		Y_axis = result2;
		setMeasuredDimension(result, result2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		initXY(canvas);
		drawData(canvas);
	}
	
	private void initXY(Canvas canvas) {
		// The left and bottom insets are wider than the others to leave room for the Y and X
		// labels. At density 2, margin becomes 20 px, so the plot starts at x 50 and y 30.
		baseStarX = (int) (2.5f * dip2px(margin));
		baseEndX = X_axis-dip2px(margin);
		baseStarY = (int) (1.5 * dip2px(margin));
		baseEndY = Y_axis - dip2px(margin)*2;
		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(dip2px(1.5f));
		paint.setTextSize(dip2px(8));
		paint.setTypeface(MyApplication.sRegular);
		canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
		canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
		paint.setStrokeWidth(dip2px(1));
		Paint temPaint = new Paint();
		temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		temPaint.setAntiAlias(true);
		temPaint.setAlpha(128);
		temPaint.setStyle(Style.STROKE);
		// Twenty-four hours span 23 gaps, so hour 23 lands on baseEndX; with width 720 at density
		// 2 that is 650/23, about 28.3 px per hour.
		spacX = (baseEndX-baseStarX)/23f;
		for (int i = 0; i < 24; i++) {
			canvas.drawLine(baseStarX+i*spacX, baseEndY, baseStarX+i*spacX, baseEndY-5, paint);
			canvas.drawLine(baseStarX+i*spacX, baseStarY, baseStarX+i*spacX, baseEndY-5, temPaint);
			// Only every third hour gets a label, to keep them from crowding.
			if(i%3==0){
				float textHeight = paint.descent() - paint.ascent();
				float textWithd = paint.measureText(Xnum[i]);
				canvas.drawText(Xnum[i],baseStarX+i*spacX-textWithd/2,baseEndY+textHeight+dip2px(margin)/2,paint);
			}
		}
		// Nine lines make eight gaps of 25 units each on the 0–200 scale; the blank Ynum entries
		// leave every other line unlabelled.
		spacY = (baseEndY-baseStarY)/8f;
		for(int j = 0;j<9;j++){
			canvas.drawLine(baseStarX, baseStarY+j*spacY, baseEndX, baseStarY+j*spacY, temPaint);
			float textHeight = paint.descent() - paint.ascent();
			float textWithd = paint.measureText(Ynum[j]);
			canvas.drawText(Ynum[j], baseStarX-textWithd-dip2px(margin)/2, baseStarY+j*spacY+textHeight/2, paint);
		}
	}
	
	private void drawData(Canvas canvas){
		circleList.clear();
		paint.setStyle(Style.STROKE);
		paint.setColor(getResources().getColor(R.color.graph_green));
		paint.setStrokeWidth(dip2px(2));
		for(int i = 0;i<inDex+1;i++){
			float temp = dataFloatArray[i];
			// A null keeps each list index equal to its hour, which judgePosion and posion depend
			// on.
			if(temp<1){
				circleList.add(null);
				continue;
			}
			if(temp>200){
				temp = 200f;
			}
			// A value of 100 lands halfway between baseEndY and baseStarY; anything above 200 is
			// clamped to the top line.
			float y = baseEndY-(temp/200f)*(baseEndY-baseStarY);
			float x = baseStarX+i*spacX;
			circleList.add(new Circle(x,y,dip2px(3)));
			canvas.drawCircle(x, y, dip2px(3), paint);
		}
		// p1 holds the previous drawn dot, so a line bridges over any empty hours between two
		// values.
		int p1 = -1;
		for (int i = 0; i < circleList.size(); i++) {
			if(circleList.get(i)==null) continue;
			if(p1==-1){
				p1 = i;
			}else{
				drawLineBetweenCirCLe(canvas, circleList.get(p1).getX(), circleList.get(p1).getY(),
						circleList.get(p1).getR(), 
						circleList.get(i).getX(), circleList.get(i).getY(), circleList.get(i).getR());
				p1 = i;
			}
		}
		// isTouch is reset here, so the label and the listener call happen for only one draw per
		// touch.
		if(isTouch){
			paint.setStrokeWidth(dip2px(1));
			isTouch = false;
			Circle raw = circleList.get(posion);
			float textHeight = paint.descent() - paint.ascent();
			float textWidth = paint.measureText("" + (int) dataFloatArray[posion]);
			canvas.drawText("" + (int) dataFloatArray[posion], raw.getX()-textWidth/2, raw.getY()-textHeight, paint);
			if(listener!=null){
				listener.onSelect((int)dataFloatArray[posion]);
			}
		}
	}
	
	private void drawLineBetweenCirCLe(Canvas canvas, float startX, float startY, float startR,float stopX, float stopY, float stopR) {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(dip2px(1));
		linePaint.setAntiAlias(true);
		linePaint.setColor(getResources().getColor(R.color.graph_green));
		// Each end is moved inward by its radius along the line, so the segment meets the circle
		// edges; dots 30 px apart horizontally with r 6 give a line from x+6 to x+24.
		float X = stopX - startX;
		float Y = stopY - startY;
		double hypot = Math.hypot(X, Y);
		canvas.drawLine(startX+ (float) (X * startR / hypot), 
						startY+ (float) (Y * startR / hypot),
						stopX-(float) (X * stopR / hypot), 
						stopY-(float) (Y * stopR / hypot),
						linePaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN selects a point; the result of super decides whether later events in
		// the gesture arrive.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			judgePosion(x);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * A touch matches a dot whose x lies within half a column of it, and the first match wins. The
	 * list is emptied here and rebuilt by the redraw.
	 */
	private void judgePosion(float tuchX){
		if(circleList.isEmpty()) return;
		for(int i = 0;i<circleList.size();i++){
			Circle raw = circleList.get(i);
			if(raw==null) continue;
			if(tuchX>=raw.getX()-spacX/2&&tuchX<=raw.getX()+spacX/2){
				isTouch = true; posion = i;
				circleList.clear();
				invalidate();
				break;
			}
		}
	}
	
	
	
	public void setSelectListener(OnSelectListener selectListener){
		listener = selectListener;
	}

	/**
	 * Receives the selected value truncated to an int.
	 */
	public interface OnSelectListener{
		void onSelect(int status);
	}
	
	private class Circle{
		private float x;
		private float y;
		private float r;
		public Circle(float x,float y,float r){
			this.x = x;this.y = y;this.r = r;
		}
		public float getX(){
			return x;
		}
		public float getY(){
			return y;
		}
		public float getR(){
			return r;
		}
		
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dp at density 1.5
	 * gives 4.5 + 0.5, which is 5.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
}
