/*
 * Draws one value between 0 and 75 as a single bar of 24 values in a chart. Actually: Draws a bar
 * chart of 24 values, one bar per slot, with hour labels under the baseline. setData stores the
 * values and requests a redraw, and onDraw turns them into bar tops through dealWithData. Heights
 * are scaled against a fixed maximum of 3000, and the bottom 60 pixels are kept for labels.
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

public class MoodDataView extends View {

	private Paint paint;

	private float[] databoo = new float[] { 360, 415,
			474, 476, 442, 440, 360, 380, 395, 394, 476, 392, 500, 490, 410,
			445, 434, 476, 422, 510, 410, 352, 431, 364 };

	private float[] datatemp = new float[24];
	private float[] datatrue = new float[24];

	private int mBorderColor;
	private float mBorderWidth;

	private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
	private static final int DEFAULT_BORDER_WIDTH = 1;

	public MoodDataView(Context context) {
		super(context);
	}

	/**
	 * Reads indexes 0 and 1 of the MainCensusView styleable as color and dimension; the other
	 * constructors leave both fields at zero.
	 */
	public MoodDataView(Context context, AttributeSet attrs) {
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

	public MoodDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Keeps the caller's array as is and reads it on each draw, so it may hold at most 24 entries,
	 * the size of datatrue.
	 */
	public void setData(float[] data) {
		this.datatemp = data;
		invalidate();
	}

	/**
	 * Zero puts the bar top on the baseline, giving an empty bar. Example: height 360 and value
	 * 1500 give (1 - 1500/3000) * 300 = 150.
	 */
	public void dealWithData(float[] datas, float height) {
		for (int i = 0; i < datas.length; i++) {
			if (datas[i] == 0f) {
				this.datatrue[i] = height - 60;
			}else{
				this.datatrue[i] = (1-(datas[i]/3000))*(height - 60);
			Log.i("datatrue[i]", ""+datatrue[i]);
			Log.i("data[i]", ""+datas[i]);
			}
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
		float startWidth = 35;
		float endWidth = getWidth() - 10;
		dealWithData(datatemp, heiht);
		// The width is split into 25 equal slots for 24 bars, and each bar is its slot minus a
		// 15-pixel gap. Example: width 535 gives (525 - 35) / 25 = 19.6.
		float width = (endWidth - startWidth) / 25;

		for (int i = 0; i < 25; i++) {
			paint.setColor(Color.parseColor("#EA4335"));
			paint.setStyle(Paint.Style.FILL);
			if (i < 24) {
			canvas.drawRect(startWidth + i * width, datatrue[i], startWidth
					+ (i + 1) * width - 15, heiht - 60, paint);
			}
			if (i == 0) {
			canvas.drawText("00:00", 15, heiht - 15, paint);
			} else if (i == 11) {
				canvas.drawText("12:00", startWidth + i * width, heiht - 15,
						paint);
			} else if (i == 22) {
				canvas.drawText("23:00", startWidth + i * width, heiht - 15,
						paint);
			}

		}

	}
	
	

}
