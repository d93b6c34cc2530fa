/*
 * Draws a 24-hour chart with two series on a 0–100 vertical scale. The first series is plotted as
 * light green circles and the second as dark green circles with a white diamond marker; each
 * series is joined by lines that bridge gaps. Each onDraw runs initXY, which draws the grid, hour
 * labels every third hour and three colored dots on the left, and stores the base coordinates and
 * spacings that drawData uses. A touch picks a column in each series through judgePosion, and the
 * next draw prints the touched values above their points.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class HrvDayView extends View {
	private int margin = 10;
	private String[] Ynum;
	private String[] Xnum;
	private int X_axis, Y_axis;
	private int baseStarX, baseEndX, baseStarY, baseEndY;
	private boolean isTouchA = false;
	private boolean isTouchB = false;
	private int posionA = 0;
	private int posionB = 0;
	/**
	 * Replaced in addValue. Only indices 0 through inDex are read, so both arrays must have at
	 * least inDex+1 entries.
	 */
	private float[] dataLarge = new float[24];
	private float[] dataSmall = new float[24];
	/**
	 * These lists parallel the two data arrays, with one slot per drawn index and null where the
	 * value is below 1. Both are rebuilt on each draw.
	 */
	private ArrayList<Circle> circleListA = new ArrayList<Circle>();
	private ArrayList<Circle> circleListB = new ArrayList<Circle>();
	private float spacX, spacY;
	private OnSelectListener listener;
	private Paint paint;
	/**
	 * Last index drawn, shared by both series.
	 */
	private int inDex;
	private int color_gray = Color.parseColor("#bebfc2");
	public interface OnSelectListener {
		public void onSelect(int pos);
	}


	public HrvDayView(Context context) {
		super(context);
		init();
	}

	public HrvDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HrvDayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The first argument is stored as dataSmall, which is drawn second with diamond markers. The
	 * second argument is stored as dataLarge, which is drawn first in light green. inDex is the
	 * last index with a positive value in the first argument, so that argument alone decides how
	 * far both series reach. Example: positive values ending at hour 14 give inDex 14. With no
	 * positive value, inDex stays length-1. Any pending touch labels are cancelled.
	 */
	public void addValue(float[] llarge, float[] lsmall) {
		dataLarge = lsmall;
		dataSmall = llarge;
		circleListB.clear();
		circleListA.clear();
		isTouchA = false;
		isTouchB = false;
		inDex = llarge.length - 1;
		for (int i = llarge.length - 1; i >= 0; i--) {
			if (llarge[i] > 0) {
				inDex = i;
				break;
			}
		}
		postInvalidate();
	}

	private void init() {
		paint = new Paint();

		// Holds one label per hour; initXY prints only the hours divisible by 3.
		Xnum = new String[24];
		Xnum[0] = "0";
		Xnum[1] = "1";
		Xnum[2] = "2";
		Xnum[3] = "3";
		Xnum[4] = "4";
		Xnum[5] = "5";
		Xnum[6] = "6";
		Xnum[7] = "7";
		Xnum[8] = "8";
		Xnum[9] = "9";
		Xnum[10] = "10";
		Xnum[11] = "11";
		Xnum[12] = "12";
		Xnum[13] = "13";
		Xnum[14] = "14";
		Xnum[15] = "15";
		Xnum[16] = "16";
		Xnum[17] = "17";
		Xnum[18] = "18";
		Xnum[19] = "19";
		Xnum[20] = "20";
		Xnum[21] = "21";
		Xnum[22] = "22";
		Xnum[23] = "23";

		// Only the bottom grid line gets a label.
		Ynum = new String[] { "", "", "", "", "", "", "", "", "0" };

		// Builds an 8x8 diamond path. PathShape scales it to the bounds the drawable is given, so
		// the 16 px bounds set in drawData draw it at twice that size.
		Path p = new Path();
		p.moveTo(4, 0);
		p.lineTo(0, 4);
		p.lineTo(4, 8);
		p.lineTo(8, 4);
		p.close();
		ms = new ShapeDrawable(new PathShape(p, 8, 8));
		Paint pt = ms.getPaint();
		pt.setColor(Color.WHITE);
		pt.setStyle(Paint.Style.STROKE);
		pt.setStrokeWidth(dip2px(1f));
	}

	private ShapeDrawable ms;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = 0;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// AT_MOST caps the width at 720 px. UNSPECIFIED gives width 0 but height 250.
			width = Math.min(720, widthSize);
		}
		int heighMode = MeasureSpec.getMode(heightMeasureSpec);
		int heighSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = 0;
		if (heighMode == MeasureSpec.EXACTLY) {
			height = heighSize;
		} else if (heighMode == MeasureSpec.AT_MOST) {
			height = heighSize;
		} else {
			height = 250;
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
		baseEndY = (Y_axis - dip2px(margin) * 2);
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
		// Twenty-four hours share 23 gaps, so hour 0 sits on the left axis and hour 23 on the
		// right edge.
		spacX = (float) (baseEndX - baseStarX) / (24f - 1);
		for (int i = 0; i < 24; i++) {
			canvas.drawLine(baseStarX + spacX * i, baseEndY, baseStarX + spacX * i, baseEndY - 5, paint);
			canvas.drawLine(baseStarX + spacX * i, baseStarY, baseStarX + spacX * i, baseEndY - 5, temPaint);
			if (i % 3 == 0) {
				textHeight = paint.descent() - paint.ascent();
				textWithd = paint.measureText(Xnum[i]);
				canvas.drawText(Xnum[i], baseStarX + spacX * i - textWithd / 2f, baseEndY + textHeight + dip2px(margin) / 2, paint);
			}
		}
		// y轴
		spacY = (float) (baseEndY - baseStarY) / 8;
		for (int i = 0; i < 9; i++) {
			canvas.drawLine(baseStarX, baseStarY + spacY * i, baseEndX, baseStarY + spacY * i, temPaint);
			textHeight = paint.descent() - paint.ascent();
			textWithd = paint.measureText(Ynum[i]);
			canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2, baseStarY + spacY * i + textHeight / 2, paint);

			Log.e("info", "i%2------" + Ynum[i]);
			Paint p = new Paint();
			if (i == 2) {
				p.setARGB(255, 24, 96, 58);
				p.setAntiAlias(true);
				canvas.drawCircle(baseStarX - textWithd - dip2px(margin), baseStarY + spacY * i + textHeight / 4, 20, p);
			}
			if (i == 4) {
				p.setARGB(255, 187, 176, 12);
				p.setAntiAlias(true);
				canvas.drawCircle(baseStarX - textWithd - dip2px(margin), baseStarY + spacY * i + textHeight / 4, 20, p);
			}
			if (i == 6) {
				p.setARGB(255, 255, 0, 10);
				p.setAntiAlias(true);
				canvas.drawCircle(baseStarX - textWithd - dip2px(margin), baseStarY + spacY * i + textHeight / 4, 20, p);
				p.reset();
			}
		}

	}

	private void drawData(Canvas canvas) {
		circleListA.clear();
		circleListB.clear();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dip2px(2f));

		// Values below 1 become gaps, and values above 100 clamp to the top. Here x holds the
		// vertical pixel and y the horizontal one, so Circle gets (horizontal, vertical). Example:
		// with the plot spanning 30 to 230 px, value 75 gives 230 - 0.75*200 = 80.
		for (int i = 0; i < inDex + 1; i++) {
			float ftemp = dataLarge[i];
			if (ftemp < 1)
				circleListA.add(null);
			else {
				if (ftemp > 100)
					ftemp = 100;
				float x = baseEndY - (ftemp / 100) * (baseEndY - baseStarY);
				float y = baseStarX + i * spacX;
				circleListA.add(new Circle(y, x, dip2px(3f)));
				paint.setColor(getResources().getColor(R.color.graph_green_light));
				canvas.drawCircle(y, x, dip2px(3f), paint);
			}
		}
		// p1 tracks the last non-null point, so each line bridges gaps between plotted points.
		int p1 = -1;
		for (int i = 0; i < circleListA.size(); i++) {
			if (circleListA.get(i) == null)
				continue;
			if (p1 == -1)
				p1 = i;
			else {
				drawLineBetweenCirCLe(canvas, circleListA.get(p1).getX(), circleListA.get(p1).getY(), circleListA.get(p1).getR(),
						circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR(), getResources().getColor(
								R.color.graph_green_light));
				p1 = i;
			}
		}

		// Replaces any path effect left on paint with a plain one before the second series is
		// drawn.
		paint.setPathEffect(new PathEffect());
		for (int i = 0; i < inDex + 1; i++) {
			float ftemp = dataSmall[i];
			if (ftemp < 1)
				circleListB.add(null);
			else {

				if (ftemp > 100)
					ftemp = 100;
				float x = baseEndY - (ftemp / 100) * (baseEndY - baseStarY);
				float y = baseStarX + i * spacX;
				circleListB.add(new Circle(y, x, dip2px(3f)));
				paint.setColor(getResources().getColor(R.color.graph_green));
				canvas.drawCircle(y, x, dip2px(3f), paint);
				// Centers the diamond on the point, 8 px in each direction. It is drawn after the
				// circle, so it lies on top.
				ms.setBounds((int) y - 8, (int) x - 8, (int) y + 8, (int) x + 8);
				ms.draw(canvas);
			}
		}

		p1 = -1;
		for (int i = 0; i < circleListB.size(); i++) {
			if (circleListB.get(i) == null)
				continue;
			if (p1 == -1)
				p1 = i;
			else {
				drawLineBetweenCirCLe(canvas, circleListB.get(p1).getX(), circleListB.get(p1).getY(), circleListB.get(p1).getR(),
						circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(), getResources().getColor(R.color.graph_green));
				p1 = i;
			}
		}
		// The reset clears the stroke width, color and path effect set above. The paint is then
		// rebuilt for text at the same size and typeface as the axis labels.
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.graph_green));
		paint.setTextSize(dip2px(8));
		paint.setAntiAlias(true);
		paint.setTypeface(MyApplication.sRegular);
		// 显示文字
		if (isTouchA) {
			paint.setStrokeWidth(dip2px(1f));
			isTouchA = false;
			Circle raw = circleListA.get(posionA);
			float textHeightA = paint.descent() - paint.ascent();
			float textWithA = paint.measureText((int) dataLarge[posionA] + "");
			canvas.drawText((int) dataLarge[posionA] + "", raw.getX() - textWithA / 2, raw.getY() - textHeightA, paint);

		}
		if (isTouchB) {
			paint.setStrokeWidth(dip2px(1f));
			isTouchB = false;
			Circle raw = circleListB.get(posionB);
			float textHeightB = paint.descent() - paint.ascent();
			float textWithB = paint.measureText((int) dataSmall[posionB] + "");
			canvas.drawText((int) dataSmall[posionB] + "", raw.getX() - textWithB / 2, raw.getY() - textHeightB, paint);
		}
	}

	// Connects two circles with a line that starts and ends at their edges
	private void drawLineBetweenCirCLe(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2, int color) {
		Paint tempP = new Paint();
		tempP.setStrokeWidth(dip2px(2f));
		tempP.setAntiAlias(true);
		tempP.setColor(color);
		// Each endpoint is moved toward the other by its radius, and the stroke here is 2 dp.
		// Example: centers (10,10) and (16,18) with radius 3 give distance 10 and offset (1.8,
		// 2.4), so the line runs from (11.8, 12.4) to (14.2, 15.6).
		float dx = x2 - x1;
		float dy = y2 - y1;
		double ds = Math.hypot(dx, dy);
		float X1 = (float) (dx * r1 / ds);
		float Y1 = (float) (dy * r1 / ds);
		float X2 = (float) (dx * r2 / ds);
		float Y2 = (float) (dy * r2 / ds);
		canvas.drawLine(x1 + X1, y1 + Y1, x2 - X2, y2 - Y2, tempP);
	}

	private void drawLineBetweenCirCLeDash(Canvas canvas, float x1, float y1, float r1, float x2, float y2, float r2) {

		float dx = x2 - x1;
		float dy = y2 - y1;
		double ds = Math.hypot(dx, dy);
		float X1 = (float) (dx * r1 / ds);
		float Y1 = (float) (dy * r1 / ds);
		float X2 = (float) (dx * r2 / ds);
		float Y2 = (float) (dy * r2 / ds);
		Path path = new Path();
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		paint.setStrokeWidth(dip2px(2f));
		paint.setAntiAlias(true);
		paint.setColor(color_gray);
		path.moveTo(x1 + X1, y1 + Y1);
		path.lineTo(x2 - X2, y2 - Y2);
		paint.setPathEffect(effects);

		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the horizontal position is used to pick a column.
			float x = event.getX();
			float y = event.getY();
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
	 * Checks the first series, then the second, with the same rule: x must lie within half a
	 * spacing of a plotted point. The first loop breaks rather than returns, so one touch can
	 * select both series and show both labels on the next draw. Each hit clears its list and
	 * requests a redraw, which rebuilds the list before the index is read.
	 */
	private void judgePosion(float x) {
		if (!circleListA.isEmpty())
			for (int j = 0; j < circleListA.size(); j++) {
				Circle raw = circleListA.get(j);
				if (raw != null) {
					if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
						isTouchA = true;
						posionA = (j);
						circleListA.clear();
						invalidate();
						break;
					}
				}
			}
		if (!circleListB.isEmpty())
			for (int j = 0; j < circleListB.size(); j++) {
				Circle raw = circleListB.get(j);
				if (raw != null) {
					if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
						isTouchB = true;
						posionB = (j);
						circleListB.clear();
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
	 * Converts dp to px, rounding to the nearest pixel: 8 dp at density 1.5 gives 12.5, which
	 * truncates to 12.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
