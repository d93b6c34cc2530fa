/*
 * Draws a 24-bar chart on a fixed 0 to 50 scale with hour and value labels, and prints a bar's
 * value when its slot is tapped. setData stores the values and requests a redraw. Each onDraw
 * passes the values through dealWithData into bar-top y coordinates in datatrue, then draws the
 * axis, bars and labels. onTouchEvent marks one entry of text as selected, and the next onDraw
 * prints that value above its bar.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;

public class BreathRateDataView extends View {

	private Paint paint;
	private float[] databoo = { 360, 415, 474, 476, 442, 440, 360, 380, 395,
			394, 476, 392, 500, 490, 410, 445, 434, 476, 422, 510, 410, 352,
			431, 364, 360 };
	private float[] datatemp = new float[24];
	private float[] datatrue = new float[24];
	/**
	 * Selection flags indexed like the bars; an entry equal to TRUE prints that bar's value above
	 * it, and touch sets only indices 0 to 23.
	 */
	private int[] text = new int[25];
	private final int TRUE = 1;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private static final int DEFAULT_BORDER_COLOR = Color.RED;
	private int mBorderColor;
	private float mBorderWidth;

	public BreathRateDataView(final Context context) {
		super(context);
	}

	public BreathRateDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BreathRateDataView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Index 0 supplies the border color, red when absent, and index 1 the stroke width, 1 when
		// absent; the other constructors leave both at 0.
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			a.recycle();
		}
	}

	public void setData(float[] databoo) {
		this.datatemp = databoo;
		this.invalidate();
	}

	/**
	 * Converts values to bar-top y coordinates over a baseline at getHeight - 50. A value of 0
	 * lies on the baseline, values above 50 are pinned to the top, and others scale linearly, so
	 * with a height of 450 a value of 25 gives (1 - 0.5) * 400 = 200. The array may hold at most
	 * the 24 entries of datatrue.
	 */
	public void dealWithData(float[] data, float getHeight) {
		for (int k = 0; k < data.length; k++) {

			if (data[k] == 0) {
				datatrue[k] = getHeight - 50;
			} else if (data[k] > 50) {
				datatrue[k] = 0;
			} else {
				datatrue[k] = (1 - data[k] / 50) * (getHeight - 50);
				Log.i("datatrue[i]", "" + datatrue[k]);
				Log.i("data[i]", "" + data[k]);
			}
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		final float heiht = getHeight();

		float startWidth = 70;
		final float endWidth = getWidth() - 10;
		dealWithData(datatemp, heiht);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		final Path path = new Path();
		path.moveTo(startWidth - 25, 0);
		path.lineTo(startWidth - 25, heiht - 40);

		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);

		// Splits the area right of x = 70 into 25 equal slots for 24 bars, each bar leaving 15 px
		// free at its right; a 580 px wide view gives 20 px slots, so bar 0 spans x 70 to 75.
		float width = (endWidth - startWidth) / 25;
		for (int i = 0; i < 25; i++) {
			paint.setColor(Color.parseColor("#D31C68"));
			paint.setStyle(Paint.Style.FILL);
			if (i < 24) {
				canvas.drawRect(startWidth + i * width, datatrue[i], (i + 1)
						* width + startWidth - 15, heiht - 50,
						paint);
			}
			paint.setColor(Color.parseColor("#79797C"));
			if (text[i] == TRUE) {
				canvas.drawText("" + (int) datatemp[i], (i + 1) * width
						+ startWidth - 35, datatrue[i] - 7, paint);
			}
			// Axis labels are drawn on the first pass only; the y labels step by fifths of height
			// - 25, and the hour labels sit under slots 0, 11 and 22.
			if (i == 0) {
				canvas.drawText("00:00", 40, heiht - 15, paint);
				canvas.drawText("0", 25, heiht - 45, paint);
				canvas.drawText("10", 14, 4 * (heiht - 25) / 5,
						paint);
				canvas.drawText("20", 14, 3 * (heiht - 25) / 5,
						paint);
				canvas.drawText("30", 14, 2 * (heiht - 25) / 5,
						paint);
				canvas.drawText("40", 14, (heiht - 25) / 5, paint);
				canvas.drawText("50", 14, 20, paint);
			} else if (i == 11) {
				canvas.drawText("12:00", i * width + startWidth, heiht
						- 15, paint);
			} else if (i == 22) {
				canvas.drawText("23:00", i * width + startWidth, heiht
						- 15, paint);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This step equals the drawing slot width, so hit zones line up with the bars.
		// Each zone is (70 + i*step, 70 + (i+1)*step - 15). A match clears the other indices.
		final float step = (getWidth() - 10 - 70) / 25f;
		int x = (int) event.getX();
		for (int i = 0; i < 24; i++) {
			if (x >= 70 + i * step
					&& x <= 70 + (i + 1) * step - 15) {
				text[i] = TRUE;
				for (int j = 0; j < 24; j++) {
					if (i != j) {
						text[j] = 0;
					}

				}
				// invalidate needs the main thread; from any other thread postInvalidate queues
				// the redraw.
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
	 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
	 * 0.5, so 28.
	 */
	private int dp2px(int dpValue) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		return (int) (dpValue * dm.density + 0.5f);
	}

	private int sp2px(int spValue) {
		float scaledDensity = getContext().getResources()
				.getDisplayMetrics().scaledDensity;
		return (int) (spValue * scaledDensity + 0.5f);
	}

}
