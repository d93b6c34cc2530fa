/*
 * Plots two series of up to 24 hourly readings as points on a grid scaled from 0 to 200. addValue
 * stores both series and the last index to plot, then requests a redraw. Each onDraw first runs
 * initXY, which draws the axes and grid and sets the pixel bounds and spacing that drawData then
 * uses to place points. drawData rebuilds one list of point positions per series, with null for
 * gaps, and joins neighbouring points: dashed for the first series, solid for the second. A touch
 * down picks the point whose column holds the touch x, and the next draw labels that point with
 * its value.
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

public class BpDayView extends View {

  private Paint paint;

  /**
   * Measured width and height saved by onMeasure; initXY derives the plot bounds from them.
   */
  private int X_axis;
  private int Y_axis;
  /**
   * In dp; dip2px converts it to pixels for the padding around the plot.
   */
  private int margin = 10;
  private String[] Xnum;
  private String[] Ynum;
  /**
   * Plot bounds in pixels, recomputed by each initXY call before drawData reads them.
   */
  private int baseStarX;
  private int baseEndX;
  private int baseStarY;
  private int baseEndY;
  /**
   * Pixel distance between neighbouring hour columns (spacX) and between horizontal grid lines
   * (spacY).
   */
  private float spacX;
  private float spacY;
  /**
   * Set by judgePosion and read, then cleared, by drawData, so a value label lasts for one draw
   * only.
   */
  private boolean isTouchA = false;
  private boolean isTouchB = false;
  private int posionA = 0;
  private int posionB = 0;
  private float[] dataLarge = new float[24];
  private float[] dataSmall = new float[24];
  /**
   * One entry per plotted hour, null where a value is below 1, so an index here is also an index
   * into the data arrays.
   */
  private ArrayList<Circle> circleListA = new ArrayList<Circle>();
  private ArrayList<Circle> circleListB = new ArrayList<Circle>();
  private int color_gray = Color.parseColor("#bebfc2");
  /**
   * Last hour index drawData plots. It starts at 0, so only index 0 is plotted until addValue
   * runs.
   */
  private int inDex;

  public interface OnSelectListener {
    void onSelect(int position);
  }

  private OnSelectListener listener;

  public BpDayView(Context context) {
    super(context);
    init();
  }

  public BpDayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BpDayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * The field dataLarge receives the second argument and dataSmall the first. inDex is the last
   * index where the first argument is above 0, or its last index if none is. For example,
   * positives only up to index 15 give inDex 15, and drawData plots indices 0 to 15 of both
   * series. Both arrays need at least inDex + 1 entries. A zero-length first argument gives inDex
   * -1, so nothing is plotted.
   */
  public void addValue(float[] dataLarge, float[] dataSmall) {
    this.dataLarge = dataSmall;
    this.dataSmall = dataLarge;
    circleListB.clear();
    circleListA.clear();
    isTouchA = false;
    isTouchB = false;
    inDex = dataLarge.length - 1;
    for (int i = dataLarge.length - 1; i >= 0; i--) {
      if (dataLarge[i] > 0) {
        inDex = i;
        break;
      }
    }
    postInvalidate();
  }

  private void init() {
    paint = new Paint();
    Xnum = new String[] {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
        "17", "18", "19", "20", "21", "22", "23"
    };
    // Nine labels for nine grid lines, from top (200) to bottom (0), matching the 200 cap in
    // drawData. Blank entries leave the in-between lines unlabelled.
    Ynum = new String[] {
        "200", "", "150", "", "100", "", "50", "", "0"
    };
  }

  /**
   * Under AT_MOST the width is capped at 720 px, while the height takes the full offered size.
   * UNSPECIFIED leaves either dimension at 0.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int X_axis = 0;
    int Y_axis = 0;
    int mMode = MeasureSpec.getMode(widthMeasureSpec);
    int mSize = MeasureSpec.getSize(widthMeasureSpec);
    switch (mMode) {
      case MeasureSpec.UNSPECIFIED:
        break;
      case MeasureSpec.AT_MOST:
        X_axis = Math.min(720, mSize);
        break;
      case MeasureSpec.EXACTLY:
        X_axis = mSize;
        break;
    }

    mMode = MeasureSpec.getMode(heightMeasureSpec);
    mSize = MeasureSpec.getSize(heightMeasureSpec);

    switch (mMode) {
      case MeasureSpec.UNSPECIFIED:
        break;
      case MeasureSpec.AT_MOST:
        Y_axis = mSize;
        break;
      case MeasureSpec.EXACTLY:
        Y_axis = mSize;
        break;
    }
    this.X_axis = X_axis;
    this.Y_axis = Y_axis;
    setMeasuredDimension(X_axis, Y_axis);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setColor(Color.WHITE);
    paint.setTextSize(20);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    initXY(canvas);
    drawData(canvas);
  }

  private void initXY(Canvas canvas) {
    // Left padding of 2.5 margins leaves room for the Y labels, and bottom padding of 2 margins
    // for the X labels. At density 2, margin is 20 px, so baseStarX is 50, baseStarY is 30 and
    // baseEndY is height minus 40.
    baseStarX = (int) (dip2px(margin) * 2.5f);
    baseEndX = X_axis - dip2px(margin);
    baseStarY = (int) (dip2px(margin) * 1.5);
    baseEndY = Y_axis - dip2px(margin) * 2;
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
    temPaint.setStyle(Paint.Style.STROKE);

    // 23 gaps for 24 ticks, so hour 0 sits on the left axis and hour 23 on baseEndX.
    spacX = (baseEndX - baseStarX) / 23.0f;
    for (int i = 0; i < 24; i++) {
      canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5, paint);
      canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY - 5,
          temPaint);
      // Only hours 0, 3, 6 and so on up to 21 get a label, each centred under its tick.
      if (i % 3 == 0) {
        float dscent = paint.descent() - paint.ascent();
        float wid = paint.measureText(Xnum[i]);
        canvas.drawText(Xnum[i], baseStarX + i * spacX - wid / 2.0f, baseEndY + dscent + dip2px(
            margin) / 2, paint);
      }
    }
    spacY = (baseEndY - baseStarY) / 8.0f;
    for (int i = 0; i < 9; i++) {
      canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
      float dscent = paint.descent() - paint.ascent();
      float wid = paint.measureText(Ynum[i]);
      // Labels are right-aligned half a margin left of the axis and shifted down by half a text
      // height.
      canvas.drawText(Ynum[i], baseStarX - wid - dip2px(margin) / 2, baseStarY + i * spacY
          + dscent / 2.0f, paint);
    }
  }

  /**
   * Relies on initXY having run earlier in the same onDraw, so the bounds and spacing match the
   * current size.
   */
  private void drawData(Canvas canvas) {

    circleListA.clear();
    circleListB.clear();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(dip2px(2));
    for (int i = 0; i < inDex + 1; i++) {
      float temp = dataLarge[i];
      if (temp < 1) {
        circleListA.add(null);
      } else {
        if (temp > 200) {
          temp = 200;
        }
        // Example: with baseStarY 30 and baseEndY 360, a value of 100 gives y = 360 - 0.5 * 330 =
        // 195. Values above 200 were clipped to the top line just above.
        float y = baseEndY - temp / 200 * (baseEndY - baseStarY);
        float x = baseStarX + i * spacX;
        circleListA.add(new Circle(x, y, dip2px(3)));
        paint.setColor(getResources().getColor(R.color.graph_green_light));
        canvas.drawCircle(x, y, dip2px(3), paint);
      }
    }
    // p1 holds the previous non-null point, so lines bridge gaps: points at indices 2 and 5 with
    // nulls between are joined directly.
    int p1 = -1;
    for (int i = 0; i < circleListA.size(); i++) {
      if (circleListA.get(i) != null) {
        if (p1 == -1) {
          p1 = i;
        } else {
          drawLineBetweenCirCLeDash(canvas, circleListA.get(p1).getX(), circleListA.get(p1).getY(),
              circleListA.get(p1).getR(), circleListA.get(i).getX(), circleListA.get(i).getY(),
              circleListA.get(i).getR());
          p1 = i;
        }
      }
    }
    // Replaces the dash effect left on the shared paint by drawLineBetweenCirCLeDash before the
    // second series' circles are stroked.
    paint.setPathEffect(new PathEffect());
    for (int i = 0; i < inDex + 1; i++) {
      float temp = dataSmall[i];
      if (temp < 1) {
        circleListB.add(null);
      } else {
        if (temp > 200) {
          temp = 200;
        }
        float y = baseEndY - temp / 200 * (baseEndY - baseStarY);
        float x = baseStarX + i * spacX;
        circleListB.add(new Circle(x, y, dip2px(3)));
        paint.setColor(getResources().getColor(R.color.graph_green));
        canvas.drawCircle(x, y, dip2px(3), paint);
      }
    }
    int p = -1;
    for (int i = 0; i < circleListB.size(); i++) {
      if (circleListB.get(i) != null) {
        if (p == -1) {
          p = i;
        } else {
          drawLineBetweenCirCLe(canvas, circleListB.get(p).getX(), circleListB.get(p).getY(),
              circleListB.get(p).getR(), circleListB.get(i).getX(), circleListB.get(i).getY(),
              circleListB.get(i).getR(), -1);
          p = i;
        }
      }
    }

    // Reset drops the path effect and stroke settings before the labels are drawn.
    paint.reset();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(getResources().getColor(R.color.graph_green));
    paint.setTextSize(dip2px(8));
    paint.setAntiAlias(true);
    paint.setTypeface(MyApplication.sRegular);
    // posionA came from a non-null entry, and the rebuilt list has a point at the same index
    // unless the data changed; addValue clears both flags when it does.
    if (isTouchA) {
      paint.setStrokeWidth(dip2px(1));
      isTouchA = false;
      Circle raw = circleListA.get(posionA);
      float dscent = paint.descent() - paint.ascent();
      float wid = paint.measureText("" + (int) dataLarge[posionA]);
      // The label is centred on the point horizontally and sits one text height above it.
      canvas.drawText("" + (int) dataLarge[posionA], raw.getX() - wid / 2.0f, raw.getY() - dscent, paint);
    }
    if (isTouchB) {
      paint.setStrokeWidth(dip2px(1));
      isTouchB = false;
      Circle raw = circleListB.get(posionB);
      float dscent = paint.descent() - paint.ascent();
      float wid = paint.measureText("" + (int) dataSmall[posionB]);
      canvas.drawText("" + (int) dataSmall[posionB], raw.getX() - wid / 2.0f, raw.getY() - dscent, paint);
    }
  }

  /**
   * Pulls each end inward by its circle's radius along the line, so the segment meets the circle
   * edges. Example: centres (0,0) and (30,40) with radii 3 give hypot 50, start (1.8,2.4) and end
   * (28.2,37.6).
   */
  private void drawLineBetweenCirCLe(Canvas canvas, float X1, float Y1, float R1, float X2,
      float Y2, float R2, int color) {
    Paint paint2 = new Paint();
    paint2.setStrokeWidth(dip2px(1));
    paint2.setAntiAlias(true);
    paint2.setColor(getResources().getColor(R.color.graph_green));
    float c = X2 - X1;
    float k = Y2 - Y1;
    double hypot = Math.hypot(c, k);
    float x1 = X1 + (float) (c * R1 / hypot);
    float y1 = Y1 + (float) (k * R1 / hypot);

    float x2 = X2 - (float) (c * R2 / hypot);
    float y2 = Y2 - (float) (k * R2 / hypot);

    canvas.drawLine(x1, y1, x2, y2, paint2);
  }

  /**
   * Ends are trimmed as in drawLineBetweenCirCLe, but the path is drawn with a 5 px on, 5 px off
   * dash on the shared paint. The dash stays on that paint, which is why drawData replaces it
   * afterwards.
   */
  private void drawLineBetweenCirCLeDash(Canvas canvas, float X1, float Y1, float R1, float X2,
      float Y2, float R2) {

    float c = X2 - X1;
    float k = Y2 - Y1;
    double hypot = Math.hypot(c, k);

    float x1 = X1 + (float) (c * R1 / hypot);
    float y1 = Y1 + (float) (k * R1 / hypot);

    float x2 = X2 - (float) (c * R2 / hypot);
    float y2 = Y2 - (float) (k * R2 / hypot);
    Path path = new Path();
    PathEffect effects = new DashPathEffect(new float[] {
        5, 5, 5, 5
    }, 1);

    paint.setStrokeWidth(dip2px(2));
    paint.setAntiAlias(true);
    paint.setColor(getResources().getColor(R.color.graph_green_light));
    path.moveTo(x1, y1);
    path.lineTo(x2, y2);
    paint.setPathEffect(effects);
    canvas.drawPath(path, paint);
  }

  /**
   * Only ACTION_DOWN is examined, and the superclass decides the return value.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        float x = event.getX();
        event.getRawY();
        judgePosion(x);
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * Hit testing uses x alone: a point matches when x lies within half a column of its centre. For
   * example, with spacX 40, a point at 200 matches x from 180 to 220. Each series is searched on
   * its own, so both may flag the same column. Clearing the list after a match stops further
   * matches until drawData rebuilds it. Empty lists, as before the first draw, match nothing.
   */
  private void judgePosion(float x) {
    if (!circleListA.isEmpty()) {

      for (int i = 0; i < circleListA.size(); i++) {
        Circle raw = circleListA.get(i);
        if (raw != null) {
          if (x >= raw.getX() - (spacX / 2.0f) && x <= raw.getX() + (spacX / 2.0f)) {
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
        Circle raw = circleListB.get(i);
        if (raw != null) {
          if (x >= raw.getX() - (spacX / 2.0f) && x <= raw.getX() + (spacX / 2.0f)) {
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
   * Holds the centre and radius of a plotted point, used for hit testing and for trimming the
   * connecting lines.
   */
  private class Circle {

    private float x;
    private float y;
    private float r;

    public Circle(float x, float y, float r) {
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
    listener = selectListener;
  }

  /**
   * Rounds to the nearest pixel: 1.5 dp at density 3 gives 4.5 + 0.5, which is 5.
   */
  private int dip2px(float dpValue) {
    float scale = getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

}
