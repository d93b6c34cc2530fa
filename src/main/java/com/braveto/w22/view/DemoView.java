/*
 * Draws a line graph of up to 1200 samples, each clamped to 0 to 1200 and scaled so that 1200
 * reaches the top of the view. setData supplies the samples and the count of horizontal steps
 * across the width, then redraws. onDraw joins each pair of neighboring samples with a straight
 * segment.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;

import java.util.ArrayList;

public class DemoView extends View {

	private static final String TAG = DemoView.class.getSimpleName();
	private int mBorderColor;
	private float mBorderWidth;
	private int flags = 0;
	private float heightpoint = 1200;
	float scale = 1;

	private ArrayList<Float> dataList = new ArrayList<Float>();
	private int widthcom;
	private Paint paint;

	public DemoView(final Context context) {
		super(context);
	}
	public DemoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MainCensusView, 0, 0);
		try {
			mBorderColor = a.getColor(0, 0);
			mBorderWidth = a.getDimension(1, 0);
		} finally {
			a.recycle();
		}
		dataList = new ArrayList<Float>();
	}
	public DemoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	/**
	 * dataWidth divides the view width into steps and must be positive before drawing; the
	 * constructors leave it 0, which makes the float step infinite or NaN.
	 */
	public void setData(final ArrayList<Float> datas, final int dataWidth) {
		this.dataList = datas;
		this.widthcom = dataWidth;
		invalidate();
	}

	/**
	 * Returns true only when (nu + 5000) / 8 lies strictly between 0 and 1200, which holds for nu
	 * strictly between -5000 and 4600.
	 */
	private boolean jug(final float nu) {
		boolean temp = true;
		final float bb = (nu + 5000) / 8;
		if (bb < 1200 && bb > 0) {
			temp = true;
		} else {
			temp = false;
		}
		return temp;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Pixels per data unit: a 600 px tall view gives 0.5, so a sample of 300 lands at y = 600
		// - 150 = 450.
		final float height = getHeight() / heightpoint;
		final float width = (float) getWidth() / widthcom;
		float data1 = 0;
		float data2 = 0;
		paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStrokeWidth(mBorderWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		// Fewer than two samples give no segment, so only a zero-length line at the origin is
		// issued.
		if (dataList == null || dataList.size()<=1) {
			canvas.drawLine(0, 0, 0, 0, paint);
		} else {
			// Longer lists are cut to their first 1200 samples, giving 1199 segments.
			if (dataList.size() > 1200) {
				for (int i = 1; i < 1200; i++) {
					if (dataList.get(i - 1) > 1200
							|| dataList.get(i - 1) == 1200) {
						data1 = 1200;
					} else if (dataList.get(i - 1) < 0
							|| dataList.get(i - 1) == 0) {
						data1 = 0;
					} else if (dataList.get(i - 1) > 0
							&& dataList.get(i - 1) < 1200) {
						data1 = dataList.get(i - 1);
					}
					if (dataList.get(i) > 1200 || dataList.get(i) == 1200) {
						data2 = 1200;
					} else if (dataList.get(i) < 0 || dataList.get(i) == 0) {
						data2 = 0;
					} else if (dataList.get(i) > 0 && dataList.get(i) < 1200) {
						data2 = dataList.get(i);
					}
					// Segment i starts at x = i * width, so the first sample sits one step in from
					// the left edge.
					final float x1 = (i) * (width);
					final float x2 = (i + 1) * (width);
					final float y1 = getHeight() - data1 * height;
					final float y2 = getHeight() - data2 * height;
					canvas.drawLine(x1, y1, x2, y2, paint);
				}
			} else {
				for (int i = 1; i < dataList.size(); i++) {
					if (dataList.get(i - 1) > 1200
							|| dataList.get(i - 1) == 1200) {
						data1 = 1200;
					} else if (dataList.get(i - 1) < 0
							|| dataList.get(i - 1) == 0) {
						data1 = 0;
					} else if (dataList.get(i - 1) > 0
							&& dataList.get(i - 1) < 1200) {
						data1 = dataList.get(i - 1);
					}
					if (dataList.get(i) > 1200 || dataList.get(i) == 1200) {
						data2 = 1200;
					} else if (dataList.get(i) < 0 || dataList.get(i) == 0) {
						data2 = 0;
					} else if (dataList.get(i) > 0 && dataList.get(i) < 1200) {
						data2 = dataList.get(i);
					}
					final float x1 = (i) * (width);
					final float x2 = (i + 1) * (width);
					final float y1 = getHeight() - data1 * height;
					final float y2 = getHeight() - data2 * height;
					canvas.drawLine(x1, y1, x2, y2, paint);
				}
			}
		}
	}

}
