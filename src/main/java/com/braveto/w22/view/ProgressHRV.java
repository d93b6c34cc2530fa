/*
 * Draws a horizontal progress bar from 0 to 100 on a rounded-off background strip. addData sets
 * the target and can animate the fill. While the animation runs, each onDraw sends a message to a
 * handler on a background thread. The handler advances runProgress and posts another redraw, and
 * this repeats until the target is reached. The two threads share progress, runProgress and
 * interl, and lock on the view when they change them.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ProgressHRV extends View {

	private String[] color = { "#d6e1f7", "#8ea5e8", };
	private int x_asic;
	private int Y_asic;
	private float margin;
	private Paint paint;
	private Path path;
	private float runProgress;
	private int progress;
	private boolean isEnable=false;
	private float interl;
	private Myhandl mhand;
	private HandlerThread mhandHanth;

	public ProgressHRV(Context context) {
		super(context);
		initData();
	}

	public ProgressHRV(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public ProgressHRV(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always 40dp. The width takes the given size only under EXACTLY; in every
		// other mode it is 483dp.
		int x = View.MeasureSpec.getMode(widthMeasureSpec);
		int y = View.MeasureSpec.getMode(heightMeasureSpec);
		int xx = View.MeasureSpec.getSize(widthMeasureSpec);
		int yy = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = 0;
		int height = 0;
		if (View.MeasureSpec.EXACTLY == x) {
			width = xx;
			height = dip2px(40);
		} else {
			width = dip2px(483);
			height = dip2px(40);
		}
		x_asic = width;
		Y_asic = height;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attached instance starts its own handler thread, which drives the animation steps.
		mhandHanth = new HandlerThread("hahahha");
		mhandHanth.start();
		mhand = new Myhandl(mhandHanth.getLooper());
	}

	@Override
	protected void onDetachedFromWindow() {
		mhandHanth.quit();
		super.onDetachedFromWindow();
	}

	private void initData() {
		paint = new Paint();
		// The background rectangle is inset by this margin on every side, and the fill line starts
		// inside it.
		margin=dip2px(3.5f);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStyle(Paint.Style.FILL);
		path = new Path();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStrokeWidth(dip2px(33));
		paint.setColor(Color.parseColor(color[0]));	
		path.addRect(0+margin, 0+margin, x_asic-margin, Y_asic-margin, Path.Direction.CW);	
		canvas.drawPath(path, paint);
		paint.setColor(Color.parseColor(color[1]));
	
		if(isEnable){
			// Animation uses an ease-out curve: sin of (runProgress/progress) * 90 degrees.
			// Example: progress 60 with runProgress 30 gives sin 45 degrees = 0.707, so the line
			// covers 0.6 * 0.707 = 42% of the inner width. A progress of 0 skips this branch,
			// which also avoids dividing by zero.
			if (((int)runProgress)<progress) {
				//计算动画进度
				double rate=Math.sin(((runProgress/progress)*90/180) *Math.PI);
				canvas.drawLine(margin+0, Y_asic / 2, (float)(margin+progress*rate/100 *(x_asic-2*(margin))), Y_asic / 2,
						paint);	
				// Needs the handler created in onAttachedToWindow, so animated drawing requires
				// the view to be attached.
				mhand.sendEmptyMessage(1);
			}else{
				float value=(progress/100f) *(x_asic-2*(margin));
				canvas.drawLine(margin+0, Y_asic / 2, margin+value, Y_asic / 2,
						paint);	
			}	
		}else{
			float value=(progress/100f) *(x_asic-2*(margin));
			canvas.drawLine(margin+0, Y_asic / 2, margin+value, Y_asic / 2,
					paint);	
		}
		
		
	}

	/**
	 * 
	 * @param progress
	 *            进度
	 * @param isEnable
	 *            是否动画
	 */
	public void addData(int progress, boolean isEnable) {


		// Clamps to 0 to 100. Example: 150 becomes 100.
		if(progress > 100){
			progress = 100;
		}

		if(progress < 0){

			progress = 0;
		}
		synchronized (this) {
			this.progress = progress;
			Log.e("pspsp", "progress==" + progress);
			// 每次加载的
			this.interl = progress / 50f;
			this.runProgress = 0;
			this.isEnable = isEnable;
		}
		invalidate();
	}
	/**
	 * dp转化成px
	 * 
	 * @param dpValue
	 * @return
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	private class Myhandl extends Handler{
		public Myhandl(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs on the background looper, so it locks to match addData and requests the
				// redraw with postInvalidate.
				synchronized (ProgressHRV.this) {
					if (runProgress<=progress) {
						runProgress=runProgress+interl;
						postInvalidate();	
					}
				}
			
			}
		}

	}
}
