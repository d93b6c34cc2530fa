/*
 * Draws a month chart of two daily value series on a fixed 0–200 scale with 31 day columns, and
 * shows the value of a tapped day. addValue stores the series and requests a redraw, and onMeasure
 * records the view size in X_axis and Y_axis. On each draw, initXY turns that size into plot
 * bounds and spacing, and drawData then positions the points. drawData rebuilds circleListA and
 * circleListB on every pass, and judgePosion reads those lists on touch to set the selection flags
 * and indices that the next drawData consumes.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

import java.util.ArrayList;

public class BpMonthView extends View {

	// 屏幕距离四周的边距
	private int margin = 10;

	// 两个点是否被选中
	private boolean isTouchA = false, isTouchB = false;
	// 被选中的点的下标
	private int posionA = 0, posionB = 0;

	private OnSelectListener listener;

	// 轴坐标
	private int X_axis;
	private int Y_axis;
	// 截距
	private int baseStarX;
	/**
	 * Plot rectangle in pixels: X runs from baseStarX to baseEndX, and Y from baseStarY (top,
	 * value 200) to baseEndY (bottom, value 0); initXY recomputes these on every draw.
	 */
	private int baseEndX;
	private int baseStarY;
	private int baseEndY;

	// 横纵坐标间距
	private float spacX;
	/**
	 * spacX is the pixel width of one day (31 columns, 30 gaps); spacY is one of the 8 equal gaps
	 * between the 9 horizontal grid lines, so each gap spans 25 units of value.
	 */
	private float spacY;

	// 坐标轴上的数字
	private String[] Xnum;
	private String[] Ynum;

	private Paint paint;

	/**
	 * Last day index drawn for both series, set by addValue from the last positive entry of its
	 * first argument.
	 */
	private int inDex;
	private float[] dataLarge = new float[31];
	private float[] dataSmall = new float[31];

	// 保存 每一个圆的坐标
	private ArrayList<Circle> circleListA = new ArrayList<Circle>();
	/**
	 * Each list holds one entry per drawn day, with null where the value was below 1, so a list
	 * index equals a day index into dataLarge or dataSmall.
	 */
	private ArrayList<Circle> circleListB = new ArrayList<Circle>();

	// 灰色
	private int color_gray = Color.parseColor("#bebfc2");

	public BpMonthView(Context context) {
		super(context);
		init();
	}

	public BpMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BpMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * array1 becomes dataSmall and array2 becomes dataLarge, and drawData indexes both up to
	 * inDex. Example: array1 {120,0,130,0,0} gives inDex 2, so days 1–3 are drawn; if no entry is
	 * positive, inDex stays at length-1.
	 */
	public void addValue(float array1[], float array2[]) {
		this.dataLarge = array2;
		this.dataSmall = array1;
		circleListA.clear();
		circleListB.clear();
		isTouchA = false;
		isTouchB = false;

		inDex = array1.length - 1;

		for (int i = array1.length - 1; i >= 0; i--) {
			if (array1[i] > 0) {
				inDex = i;
				break;
			}
		}

		// postInvalidate allows the redraw to be requested from a thread other than the UI thread.
		postInvalidate();
	}

	private void init() {
		paint = new Paint();

		Xnum = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
				"17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
		Ynum = new String[] { "200", "", "150", "", "100", "", "50", "", "0" };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Under AT_MOST the width is capped at 720 px while the height takes the full offered
		// size; UNSPECIFIED yields 0 in either direction.
		int widthSize;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width_Size = MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			// match_parent , accurate
			widthSize = width_Size;
		} else {
			if (widthMode == MeasureSpec.AT_MOST) {
				// wrap_content
				widthSize = Math.min(720, width_Size);
			} else {
				widthSize = 0;
			}
		}

		int heightSize;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int hrightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			// match_parent , accurate
			heightSize = hrightSize;

		} else {
			if (heightMode == MeasureSpec.AT_MOST) {
				// wrap_content
				heightSize = hrightSize;
			} else {
				heightSize = 0;
			}
		}
		// Saved for initXY, which derives the plot bounds from these values on every draw.
		X_axis = widthSize;
		Y_axis = heightSize;
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20.0f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		// initXY must run first, because it sets the bounds and spacing that drawData uses to
		// place points.
		initXY(canvas);
		drawData(canvas);
	}

	private void initXY(Canvas canvas) {

		// 画出坐标系
		baseStarX = (int) (dip2px(margin) * 2.5f);
		baseEndX = X_axis - dip2px(margin);
		baseStarY = (int) (dip2px(margin) * 1.5);
		baseEndY = Y_axis - dip2px(margin) * 2 ;

		paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		paint.setStrokeWidth(dip2px(1.5f));
		paint.setTextSize(dip2px( 8));
		paint.setTypeface(MyApplication.sRegular);
		canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);

		canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);

		paint.setStrokeWidth(dip2px( 1));

		// Separate half-transparent paint, so grid lines are fainter than the axes and ticks.
		Paint temPaint = new Paint();

		temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
		temPaint.setAntiAlias(true);
		temPaint.setAlpha(128);

		temPaint.setStyle(Paint.Style.STROKE);

		// Dividing by 30 puts day 1 on the Y axis and day 31 on the right edge.
		spacX = (baseEndX - baseStarX) / 30.0f;
		int i;

		// 纵坐标的线

		for (i = 0; i < 31; i++) {
			// 画出刻度
			canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5, paint);
			// 画出网格线
			canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY - 5, temPaint);

			// 显示刻度值
			if ((i % 3) == 0) {
				// Only every third day is labelled (1, 4, … 31), and each label is centred under
				// its tick.
				float fontHeight = paint.descent() - paint.ascent();
				float textWithd = paint.measureText(Xnum[i]);
				canvas.drawText(Xnum[i], baseStarX + i * spacX - textWithd / 2, baseEndY + fontHeight + dip2px( margin) / 2, paint);
			}
		}

		// 横坐标的线
		spacY = (baseEndY - baseStarY) / 8.0f;
		// Row 0 is the top line (label 200) and row 8 the bottom (0); the empty strings in Ynum
		// leave alternate lines unlabelled.
		for (i = 0; i < 9; i++) {
			// 画出网格线
			canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
			// 显示坐标值
			float fontHeight = paint.descent() - paint.ascent();
			float textWithd = paint.measureText(Ynum[i]);
			canvas.drawText(Ynum[i], baseStarX - textWithd - dip2px(margin) / 2, baseStarY + i * spacY + fontHeight / 2, paint);
		}

	}

	/**
	 * 画出数据点与折线
	 * 
	 * @param canvas
	 */
	private void drawData(Canvas canvas) {

		// The lists are rebuilt on every draw so their indices match the current inDex and view
		// size.
		circleListA.clear();
		circleListB.clear();
		int i;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dip2px( 1.5f));
		Circle circleTemp;
		float x, y, temp;

		for (i = 0; i < inDex + 1; i++) {
			temp = dataLarge[i];

			// A value below 1 counts as no reading. The null keeps the list aligned with day
			// indices, and the linking loop below skips over it.
			if (temp < 1) {
				circleListA.add(null);
			} else {
				if (temp > 200) {
					temp = 200;
				}

				// Maps 0–200 linearly onto baseEndY–baseStarY after clamping; for example, with
				// baseStarY 30 and baseEndY 430, a value of 100 lands at y 230.
				y = baseEndY - ((temp / 200) * (baseEndY - baseStarY));
				x = baseStarX + i * spacX;

				circleTemp = new Circle(x, y, dip2px(2));
				circleListA.add(circleTemp);

				paint.setColor(getResources().getColor(R.color.graph_green_light));

				canvas.drawCircle(x, y, dip2px(2), paint);
			}

		}

		// 画点与点的短虚线
		int lastPoint = -1;
		// lastPoint tracks the previous drawn day, so gaps are bridged: points on days 2 and 5,
		// with days 3–4 missing, are joined directly.
		for (i = 0; i < circleListA.size(); i++) {
			if (circleListA.get(i) != null) {
				if (lastPoint == -1) {
					lastPoint = i;
				} else {

					drawLineBetweenCirCLeDash(canvas, circleListA.get(lastPoint).getX(), circleListA.get(lastPoint).getY(), circleListA.get(lastPoint).getR(), circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA
							.get(i).getR());

					lastPoint = i;
				}
			}
		}
		paint.setStrokeWidth(dip2px(1.5f));
		// drawLineBetweenCirCLeDash leaves a dash effect on the shared paint; replacing it here
		// keeps the second series from inheriting the dashes.
		PathEffect linePathEffect = new PathEffect();
		paint.setPathEffect(linePathEffect);

		for (i = 0; i < inDex + 1; i++) {
			temp = dataSmall[i];

			if (temp < 1) {
				circleListB.add(null);
			} else {
				if (temp > 200) {
					temp = 200;
				}

				y = baseEndY - ((temp / 200) * (baseEndY - baseStarY));
				x = baseStarX + i * spacX;

				circleTemp = new Circle(x, y, dip2px(2));
				circleListB.add(circleTemp);
				paint.setColor(getResources().getColor(R.color.graph_green));
				canvas.drawCircle(x, y, dip2px(2), paint);
			}

		}

		// 画点与点的连续实线
		lastPoint = -1;
		for (i = 0; i < circleListB.size(); i++) {
			if (circleListB.get(i) != null) {
				if (lastPoint == -1) {
					lastPoint = i;
				} else {

					drawLineBetweenCirCLe(canvas, circleListB.get(lastPoint).getX(), circleListB.get(lastPoint).getY(), circleListB.get(lastPoint).getR(), circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i)
							.getR(), -1);
					lastPoint = i;
				}
			}
		}

		// 画点对应的数值
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.graph_green));
		paint.setTextSize(dip2px( 8));
		paint.setAntiAlias(true);
		paint.setTypeface(MyApplication.sRegular);

		// The flag is cleared as the label is drawn, so the value appears only on the redraw that
		// follows a touch, and a later redraw without a new touch omits it.
		if (isTouchA) {
			paint.setStrokeWidth(dip2px( 1));

			isTouchA = false;
			Circle circle = circleListA.get(posionA);

			float fontHeight = paint.descent() - paint.ascent();
			float textWithd = paint.measureText("" + (int) dataLarge[posionA]);
			// The label is centred horizontally on the point and raised one font height above it.
			canvas.drawText("" + (int) dataLarge[posionA], circle.getX() - textWithd / 2, circle.getY() - fontHeight, paint);
		}

		if (isTouchB) {
			paint.setStrokeWidth(dip2px( 1));

			isTouchB = false;
			Circle circle = circleListB.get(posionB);

			float fontHeight = paint.descent() - paint.ascent();
			float textWithd = paint.measureText("" + (int) dataSmall[posionB]);

			canvas.drawText("" + (int) dataSmall[posionB], circle.getX() - textWithd / 2, circle.getY() - fontHeight, paint);
		}

	}

	/**
	 * 画两点之间的连线,基于圆大小
	 * 
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param startR
	 * @param stopX
	 * @param stopY
	 * @param stopR
	 * @param color
	 */
	private void drawLineBetweenCirCLe(Canvas canvas, float startX, float startY, float startR, float stopX, float stopY, float stopR, int color) {
		// A local paint leaves the shared paint's state untouched.
		Paint paint = new Paint();
		paint.setStrokeWidth(dip2px( 1.5f));
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.graph_green));

		// The segment is shortened by each radius along the unit direction (X/hypot, Y/hypot), so
		// it runs from circle edge to circle edge. Example: from (0,0) to (30,40) with radii 2,
		// hypot is 50 and the line runs from (1.2,1.6) to (28.8,38.4).
		float X = stopX - startX;
		float Y = stopY - startY;

		double hypot = Math.hypot(X, Y);

		canvas.drawLine(startX + (float) (X * startR / hypot), startY + (float) (Y * startR / hypot), stopX - (float) (X * stopR / hypot), stopY - (float) (Y * stopR / hypot), paint);
	}

	/**
	 * 画两点之间的虚线，拟从小点里面起
	 * 
	 * @param canvas
	 */
	private void drawLineBetweenCirCLeDash(Canvas canvas, float startX, float startY, float startR, float stopX, float stopY, float stopR) {

		float X = stopX - startX;
		float Y = stopY - startY;

		double hypot = Math.hypot(X, Y);

		Path path = new Path();

		// The intervals alternate 5 px on and 5 px off, with the pattern starting 1 px in.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		paint.setStrokeWidth(dip2px( 1.5f));
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.graph_green_light));
		path.moveTo(startX + (float) (X * startR / hypot), startY + (float) (Y * startR / hypot));

		path.lineTo(stopX - (float) (X * stopR / hypot), stopY - (float) (Y * stopR / hypot));

		// The effect is set on the shared paint and stays there after this method returns.
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only ACTION_DOWN selects a point, and the X coordinate alone picks the day column.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 判断点击了那一个点

			float rawX = event.getX();

			event.getRawY();

			judgePosion(rawX);
			break;

		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * A touch hits a point whose X lies within half a column of it; with spacX 20, a touch at x
	 * 105 hits a point at x 100 (range 90–110). The two series are searched separately, so both
	 * can be selected on one touch, and within each the earliest match wins. The matched list is
	 * cleared, and drawData rebuilds it before reading posionA or posionB.
	 */
	private void judgePosion(float x) {

		Circle circle = null;

		if (!circleListA.isEmpty()) {
			for (int i = 0; i < circleListA.size(); i++) {
				circle = circleListA.get(i);
				if (circle != null) {
					if (x >= (circle.getX()) - spacX / 2 && x <= (circle.getX()) + spacX / 2) {
						isTouchA = true;
						posionA = i;
						circleListA.clear();
						invalidate();
						break;
					}
				}
			}
		}

		if (!circleListB.isEmpty()) {
			for (int i = 0; i < circleListB.size(); i++) {
				circle = circleListB.get(i);
				if (circle != null) {
					if (x >= (circle.getX()) - spacX / 2 && x <= (circle.getX()) + spacX / 2) {
						isTouchB = true;
						posionB = i;
						circleListB.clear();
						invalidate();
						break;
					}
				}
			}
		}

	}

	/**
	 * Replaces any earlier listener.
	 */
	public void setSelectListener(OnSelectListener selectListener) {
		this.listener = selectListener;
	}

	// 单位转换
	private int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 1.5 dp at
		// density 1.5 gives 2.25, which becomes 2.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Pixel centre and radius of one plotted point, used for the linking lines and for touch
	 * hit-testing.
	 */
	private class Circle {
		private float x;
		private float y;
		private float r;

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

	/**
	 * Callback type stored by setSelectListener, which receives an int position.
	 */
	public interface OnSelectListener {
		public void onSelect(int position);
	}

}
