/*
 * Draws a seven-day line chart on a grid. Values passed to addValue are plotted as small circles
 * on a 0–200 vertical scale, joined by lines, under day labels that start with Sunday. Each onDraw
 * first runs initXY, which draws the axes and stores the base coordinates and spacings; drawData
 * then uses those to place the points. A touch picks the nearest column: judgePosion records it
 * and requests a redraw, and the next drawData prints that point's value above it and passes the
 * value to the listener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrWeekView extends View {
	private int margin = 10;
	private String[] Ynum;
	private String[] Week;
	private int X_axis, Y_axis;
	private int baseStarX, baseEndX, baseStarY, baseEndY;
	private boolean isTouch = false;
	private int posion = 0;
	private float[] dataFloatArray = new float[8];
	/**
	 * Holds one slot per drawn index, with null where the value is below 1. It is rebuilt on every
	 * drawData, so touch hit-testing always matches the last drawing.
	 */
	private ArrayList<Circle> circleList = new ArrayList<Circle>();
	private float spacX, spacY;
	private OnSelectListener listener;
	private Paint paint;
	private int inDex;

	public interface OnSelectListener {
		public void onSelect(int pos);
	}

	public HrWeekView(Context context) {
		super(context);
		init();
	}

	public HrWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HrWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Keeps the caller's array by reference and finds inDex, the highest index at or below
	 * length-2 that holds a positive value, so trailing zeros are not plotted. The last element is
	 * never searched. Example: {60,72,0,80,0,0,0,0} gives inDex 3. If no searched value is
	 * positive, inDex stays length-2 and every slot becomes a gap. Any pending touch label is
	 * cancelled.
	 */
	public void addValue(float[] FloatArray) {
		// i从 sum -2中找 有值的位置, 0 ~ sum-2
		dataFloatArray = FloatArray;
		circleList.clear();
		isTouch = false;
		inDex = FloatArray.length - 2;
		for (int i = FloatArray.length - 2; i >= 0; i--) {
			if (FloatArray[i] > 0) {
				inDex = i;
				break;
			}
		}
		postInvalidate();
	}

	private void init() {
		paint = new Paint();
		Ynum = new String[] { "200", "", "150", "", "100", "", "50", "", "0" };
		Week = new String[] { getResources().getString(R.string.text_myreport_sunday), getResources().getString(R.string.text_myreport_monday),
				getResources().getString(R.string.text_myreport_tuesday), getResources().getString(R.string.text_myreport_wendesday),
				getResources().getString(R.string.text_myreport_thursday), getResources().getString(R.string.text_myreport_friday),
				getResources().getString(R.string.text_myreport_saturday) };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = 0;
		// AT_MOST caps the width at 720 px; UNSPECIFIED leaves width and height at 0.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(720, widthSize);
		}
		int heighMode = MeasureSpec.getMode(heightMeasureSpec);
		int heighSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = 0;
		if (heighMode == MeasureSpec.EXACTLY) {
			height = heighSize;
		} else if (heighMode == MeasureSpec.AT_MOST) {
			height = heighSize;
		}
		X_axis = width;
		Y_axis = height;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(-1);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		initXY(canvas);
		drawData(canvas);
	}

	private void initXY(Canvas canvas) {
		// 长轴
		baseStarX = (int) (2.5f * dip2px(margin));
		baseEndX = X_axis - dip2px(margin);
		// 短轴
		baseStarY = (int) (1.5 * dip2px(margin));
		baseEndY = Y_axis - dip2px(margin) * 2;
		// 渲染轴和数字
		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(dip2px(1.5f));
		paint.setTextSize(dip2px(8));
		paint.setTypeface(MyApplication.sRegular);
		// 基础线
		canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
		canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
		float textHeight = 0, textWithd;
		// X轴
		paint.setStrokeWidth(dip2px(1f));
		Paint temPaint = new Paint();
		temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		temPaint.setAntiAlias(true);
		temPaint.setAlpha(128);
		temPaint.setStyle(Paint.Style.STROKE);
		// Seven columns share six gaps, so Sunday sits on the left axis and Saturday on the right
		// edge; data index i uses the same horizontal position.
		spacX = (float) (baseEndX - baseStarX) / (7f - 1);
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, temPaint);

			textHeight = paint.descent() - paint.ascent();
			textWithd = paint.measureText(Week[i]);

			canvas.drawText(Week[i], baseStarX + spacX * i - textWithd / 2f, baseEndY + dip2px(margin) / 2 + textHeight, paint);
		}
		// y轴
		spacY = (float) (baseEndY - baseStarY) / 8;
		for (int i = 0; i < 9; i++) {
			canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, temPaint);

			textHeight = paint.descent() - paint.ascent();
			textWithd = paint.measureText(Ynum[i]);
			canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2, baseStarY + spacY * i + textHeight / 2, paint);

		}
	}

	private void drawData(Canvas canvas) {
		circleList.clear();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.graph_green));
		paint.setStrokeWidth(dip2px(2f));
		for (int i = 0; i < inDex + 1; i++) {
			float ftemp = dataFloatArray[i];
			// Values under 1 become gaps, and values above 200 clamp to the top line. Here x holds
			// the vertical pixel and y the horizontal one, so Circle is built as (horizontal,
			// vertical). Example: with the plot spanning 30 to 230 px, value 100 gives 230 -
			// 0.5*200 = 130.
			if (ftemp < 1)
				circleList.add(null);
			else {
				// 超出xy轴显示
				if (ftemp > 200)
					ftemp = 200;
				float x = baseEndY - (ftemp / 200) * (baseEndY - baseStarY);
				float y = baseStarX + i * spacX;
				circleList.add(new Circle(y, x, dip2px(3f)));
				canvas.drawCircle(y, x, dip2px(3f), paint);
			}
		}
		// p1 tracks the last non-null point, so a line bridges a gap and joins the points on
		// either side of it.
		int p1 = -1;
		for (int i = 0; i < circleList.size(); i++) {
			if (circleList.get(i) == null)
				continue;
			if (p1 == -1)
				p1 = i;
			else {
				drawLineBetweenCirCLe(canvas, circleList.get(p1).getX(), circleList.get(p1).getY(), circleList.get(p1).getR(), circleList.get(i)
						.getX(), circleList.get(i).getY(), circleList.get(i).getR());
				p1 = i;
			}
		}
		// 显示文字
		if (isTouch) {
			// The flag is cleared here so the label shows for a single draw. posion indexes the
			// list rebuilt just above with the same layout, so it still refers to the touched
			// circle. The listener receives the value truncated to int, not the index.
			paint.setStrokeWidth(dip2px(1f));
			isTouch = false;
			Circle raw = circleList.get(posion);
			float textHeight = paint.descent() - paint.ascent();
			float textWith = paint.measureText((int) dataFloatArray[posion] + "");
			canvas.drawText((int) dataFloatArray[posion] + "", raw.getX() - textWith / 2, raw.getY() - textHeight, paint);
			if (listener != null)
				listener.onSelect((int) dataFloatArray[posion]);
		}
	}

	// Connects two circles with a line that starts and ends at their edges
	private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {
		Paint tempP = new Paint();
		tempP.setStrokeWidth(dip2px(1f));
		tempP.setAntiAlias(true);
		tempP.setColor(getResources().getColor(R.color.graph_green));
		// Each endpoint is pulled in by its radius along the joining direction. Example: centers
		// (0,0) and (30,40) with radius 3 give distance 50 and offset (1.8, 2.4), so the line runs
		// from (1.8, 2.4) to (28.2, 37.6).
		float dx = x2 - x1;
		float dy = y2 - y1;
		double ds = Math.hypot(dx, dy);
		float X1 = (float) (dx * r1 / ds);
		float Y1 = (float) (dy * r1 / ds);
		float X2 = (float) (dx * r2 / ds);
		float Y2 = (float) (dy * r2 / ds);
		canvas.drawLine(x1 + X1, y1 + Y1, x2 - X2, y2 - Y2, tempP);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getRawY();
			judgePosion(x);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Picks the first plotted point whose column, half a spacing on either side, contains x; gaps
	 * cannot be picked. On a hit the list is cleared and a redraw is requested, and drawData
	 * rebuilds the list before it reads posion.
	 */
	private void judgePosion(float x) {
		if (!circleList.isEmpty())
			for (int j = 0; j < circleList.size(); j++) {
				Circle raw = circleList.get(j);
				if (raw != null) {
					if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
						isTouch = true;
						posion = (j);
						circleList.clear();
						invalidate();
						return;
					}
				}
			}
	}

	/**
	 * Stores the center and radius of one plotted point, in horizontal-then-vertical order.
	 */
	private class Circle {
		private float x, y, r;

		public Circle(float x, float y, float r) {
			super();
			this.x = x;
			this.y = y;
			this.r = r;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getR() {
			return r;
		}
	}

	public void setSelectListener(OnSelectListener selectListener) {
		this.listener = selectListener;
	}

	/**
	 * Converts dp to px, rounding to the nearest pixel: 1.5 dp at density 2 gives 3 px.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
