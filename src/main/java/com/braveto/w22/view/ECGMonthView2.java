/*
 * Draws a month chart in which each of two daily series is a row of dots across 31 day columns,
 * over a two-colour banded background with a grid. addValue supplies the arrays and requests a
 * redraw. onMeasure stores the view size, and onDraw uses it to lay out the grid in initXY and
 * then the dots in drawData. drawData rebuilds the per-day dot lists on every pass. A touch down
 * is matched against those lists by x in judgePosion, which flags a row and day so that the next
 * draw prints that day's value above its dot.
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

/**
 * ECG
 */

public class ECGMonthView2 extends View {

    /**
     * Measured width and height in pixels, set by onMeasure and read by initXY to place the plot
     * bounds.
     */
    private int X_axis;
    private int Y_axis;
    /**
     * Margin in dp, always converted with dip2px before use.
     */
    private int margin = 10;

    /**
     * The four base fields are the pixel bounds of the plot area that initXY recomputes on every
     * draw; drawData and the touch code depend on them having been set first.
     */
    private int baseEndY;

    private int baseEndX;

    private int baseStarX;

    private int baseStarY;

    private float spacY;

    /**
     * Horizontal distance between day columns: the plot width divided by 30 gaps, so that day 1
     * sits on the left edge and day 31 on the right edge.
     */
    private float spacX;
    private Paint paint;
    private String[] Xnum;
    private String[] Ynum;

    /**
     * One-shot label requests: set by a tap and cleared again by the next drawData after it prints
     * the label, so a label stays only until the next redraw.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;

    private int posionA = 0;
    private int posionB = 0;
    /**
     * Daily values indexed by day minus one; drawData and initXY read indices 0 to 30, so arrays
     * passed in must have at least 31 entries.
     */
    private int[] dataLarge = new int[31];
    private int[] dataSmall = new int[31];

    /**
     * Rebuilt by every drawData with exactly 31 entries, a Circle per day with a value of at least
     * 1 and null otherwise; judgePosion hit-tests against the list left by the last draw.
     */
    private ArrayList<Circle> circleListA = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();
    private int color_gray = Color.parseColor("#bebfc2");

    /**
     * When true, drawData joins consecutive present days in each row; it starts false and nothing
     * shown sets it.
     */
    private boolean isLined = false;

    /**
     * Stores the given array references as they are, without copying. It empties both dot lists so
     * that no tap is matched against stale positions before the redraw that postInvalidate
     * schedules.
     */
    public void addValue(int[] valuesLarge,int[] valuesSmall){

        dataLarge = valuesLarge;
        dataSmall = valuesSmall;
         circleListB.clear();
         circleListA.clear();
        postInvalidate();

    }

    public ECGMonthView2(Context context) {
        super(context);
        init();
    }

    public ECGMonthView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGMonthView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Xnum holds the day labels 1 to 31 by column index; Ynum is indexed only at 0, 4 and 8 by
     * initXY.
     */
    private void init() {
        paint = new Paint();
        Xnum = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29",
        "30","31"};
        Ynum = new String[]{"   ", "", "   ", "", "   ", "", "  ", "", " "};
    }

    /**
     * Width: exact size, or at most 720 px under AT_MOST. Height: the given size under EXACTLY or
     * AT_MOST. Either dimension stays 0 under UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int wDestSize = 0;
        int hDestSize = 0;

        if (wMode == MeasureSpec.EXACTLY) {
            wDestSize = wSize;
        } else if (wMode == MeasureSpec.AT_MOST) {
            wDestSize = Math.min(720, wSize);
        }

        wMode = MeasureSpec.getMode(heightMeasureSpec);
        wSize = MeasureSpec.getSize(heightMeasureSpec);

        if (wMode == MeasureSpec.EXACTLY) {
            hDestSize = wSize;
        } else if (wMode == MeasureSpec.AT_MOST) {
            hDestSize = wSize;
        }
        X_axis = wDestSize;
        Y_axis = hDestSize;
        setMeasuredDimension(wDestSize, hDestSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Order matters: initXY sets the bounds and spacX that drawData uses to position the dots.
        initXY(canvas);
        drawData(canvas);
    }

    private void initXY(Canvas canvas) {
        // Example at density 2: dip2px(10) is 20, so the left edge is 50 - 6 = 44 px and the top
        // edge is 30 px; the right edge is width - 20 and the bottom edge is height - 40.
        baseStarX = (int)(dip2px(margin) * 2.5)- 6;
        baseEndX = X_axis - dip2px(margin);
        baseStarY = (int) (dip2px(margin) * 1.5);
        baseEndY = Y_axis - dip2px(margin) * 2;

        paint.setColor(Color.rgb(233,140,115));
        paint.setStyle(Paint.Style.FILL);
        // Fills the upper half of the plot in one colour and the lower half in another, so each
        // dot row falls in the middle of its own band.
        canvas.drawRect(baseStarX, baseStarY, baseEndX, (baseEndY - baseStarY) / 2f + baseStarY,paint);

        paint.setColor(Color.rgb(164,221,104));
        canvas.drawRect(baseStarX, (baseEndY - baseStarY) / 2f + baseStarY, baseEndX, baseEndY,paint);
        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8f));
        paint.setTypeface(MyApplication.sRegular);

        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseEndX, baseStarY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        canvas.drawLine(baseEndX, baseStarY, baseEndX, baseEndY, paint);

        paint.setStrokeWidth(dip2px(1));
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);
        spacX = (baseEndX - baseStarX) / 30f;
        for (int i = 0; i < 31; i++) {
            canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY - 5, paint);
            canvas.drawLine(baseStarX + i * spacX, baseStarY, baseStarX + i * spacX, baseEndY - 5, temPaint);
            // Labels only every third column (days 1, 4, 7 … 31), centred on the column by half
            // the text width.
            if ( i % 3 == 0){
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i],   baseStarX + i * spacX - textWithd / 2 ,  baseEndY + textHeight + dip2px(margin) / 2, paint);
            }

        }

        // Splits the height into 8 rows but draws lines and labels only at rows 0, 4 and 8: the
        // top, the middle and the bottom.
        spacY = (baseEndY - baseStarY) / 8f;
        for (int i = 0; i < 9; i++) {
            if( i == 0 || i == 4 || i == 8){
                canvas.drawLine(baseStarX, baseStarY + i * spacY, baseEndX, baseStarY + i * spacY, temPaint);
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Ynum[i]);
                canvas.drawText(Ynum[i], baseStarX   - textWithd - dip2px(margin) / 2, baseStarY + i * spacY + textHeight  / 2, paint);
            }

        }
    }



    /**
     * Draws the dataLarge row at three quarters of the plot height and the dataSmall row at one
     * quarter, optionally joins the dots, then prints any requested value label.
     */
    private void drawData(Canvas canvas) {
        circleListA.clear();
        circleListB.clear();

        // 画圆
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(dip2px(2));
        for (int i = 0; i < 31; i++) {
            // Values below 1 get a null placeholder, so list index i still equals day index i and
            // judgePosion can map a hit back to the data.
            if(dataLarge[i] <1)
                circleListA.add(null);
            else {
            // A dot is a 4 dp stroked ring with a filled 3 dp disc inside it; the stored Circle
            // keeps the 3 dp radius that the joining lines use.
            float y = baseEndY - 3 * (baseEndY - baseStarY) / 4f;
            float x = baseStarX + i * spacX;
            circleListA.add(new Circle(x, y, dip2px(3)));
                paint.setColor(Color.rgb(124,174,204));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dip2px(1));
                canvas.drawCircle(x, y, dip2px(4), paint);
                paint.setColor(Color.rgb(66,92,153));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, dip2px(3), paint);
        }

    }
            // Pairs each present day with the previous present day, skipping the null days, so a
            // gap in the data is bridged by one dashed segment.
            if(isLined){
                int position = -1;
                for (int i = 0; i < circleListA.size(); i++) {
                    if (circleListA.get(i)==null) continue;
                        if(position == -1) {
                            position = i;
                        } else {
                        drawLineBetweenCirCLeDash(canvas, circleListA.get(position).getX(), circleListA.get(position).getY(), circleListA.get(position).getR(),
                                circleListA.get(i).getX(), circleListA.get(i).getY(), circleListA.get(i).getR());
                            position = i;
                    }
                }
            }
        // The dashed helper leaves its DashPathEffect on the shared paint, so the effect is
        // replaced here before the second row is drawn.
        paint.setPathEffect(new PathEffect());
        for (int i = 0; i < 31; i++) {
            if(dataSmall[i] <1)
                circleListB.add(null);
            else {
            float y = baseEndY - (baseEndY - baseStarY) / 4f;
            float x = baseStarX + i * spacX;
            circleListB.add(new Circle(x, y, dip2px(3)));
            paint.setColor(Color.rgb(124,174,204));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dip2px(1));

            canvas.drawCircle(x, y, dip2px(4), paint);
            paint.setColor(Color.rgb(66,92,153));
            paint.setStyle(Paint.Style.FILL);
             canvas.drawCircle(x, y, dip2px(3), paint);
        }

    }

        // Joins the dataSmall dots with solid lines drawn by the helper's own paint; the colour -1
        // is the ARGB value of opaque white.
        if(isLined) {
            int position = -1;
            for (int i = 0; i < circleListB.size(); i++) {
                if (circleListB.get(i) == null) continue;
                if (position == -1)
                    position = i;
                else {
                    drawLineBetweenCirCLe(canvas, circleListB.get(position).getX(), circleListB.get(position).getY(), circleListB.get(position).getR(),
                            circleListB.get(i).getX(), circleListB.get(i).getY(), circleListB.get(i).getR(),-1
                    );
                    position = i;
                }
            }
        }
        // Resets the shared paint, because the dot drawing left a stroke width, a style and a path
        // effect that would change the label text.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        // Drops the request if the tapped day has no dot; the flag is cleared once the label is
        // drawn, so a later redraw without a new tap hides it.
        if (isTouchA && circleListA.get(posionA) == null) isTouchA = false;
        if (isTouchA) {
            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;
            Circle raw = circleListA.get(posionA);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(dataLarge[posionA] + "");
            canvas.drawText(dataLarge[posionA] + "", raw.getX() - textWithd / 2, raw.getY() - textHeight , paint);

        }
        if (isTouchB && circleListB.get(posionB) == null) isTouchB = false;
        if (isTouchB) {
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;
            Circle raw = circleListB.get(posionB);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(dataSmall[posionB] + "");
            canvas.drawText(dataSmall[posionB] + "", raw.getX() - textWithd / 2, raw.getY() - textHeight , paint);

        }

    }
    /**
     * 绘制圆心相连的线
     *
     * @param canvas
     * @param sx     起点X
     * @param sy     起点Y
     * @param sr     半径
     * @param ex     终点X
     * @param ey     终点Y
     * @param er     半径
     */
    private void drawLineBetweenCirCLe(Canvas canvas, float sx, float sy, float sr, float ex, float ey, float er, int color) {
        Paint paint = new Paint();
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Moves each end inward along the segment by its circle's radius, so the line stops at the
        // dot edges. Example: (0,0) r=3 to (30,40) r=3 gives a length of 50 and offsets of (1.8,
        // 2.4), so the line runs from (1.8, 2.4) to (28.2, 37.6).
        float tx = ex - sx;
        float ty = ey - sy;
        double v = Math.hypot(tx, ty);
        float dx = (float) (tx * sr / v);
        float dy = (float) (ty * sr / v);
        float dex = (float) (tx * er / v);
        float dey = (float) (ty * er / v);
        canvas.drawLine(sx + dx, sy + dy, ex - dex, ey - dey, paint);
    }

    /**
     * 绘制圆心相连的线
     *
     * @param canvas
     * @param sx     起点X
     * @param sy     起点Y
     * @param sr     半径
     * @param ex     终点X
     * @param ey     终点Y
     * @param er     半径
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas, float sx, float sy, float sr, float ex, float ey, float er) {

        // Uses the same edge-to-edge trimming as the solid version, but draws with the shared
        // paint and sets a 5-on, 5-off dash on it that stays there after the call.
        float tx = ex - sx;
        float ty = ey - sy;
        double v = Math.hypot(tx, ty);
        float dx = (float) (tx * sr / v);
        float dy = (float) (ty * sr / v);
        float dex = (float) (tx * er / v);
        float dey = (float) (ty * er / v);
        Path dottedLine = new Path();
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        dottedLine.moveTo(sx + dx, sy + dy);
        dottedLine.lineTo(ex - dex, ey - dey);
        //给路径添加上面设置的非实线效果
        paint.setPathEffect(effects);
        //画出点线
        canvas.drawPath(dottedLine, paint);
    }

    /**
     * Reacts only to ACTION_DOWN and uses only its x, because each hit test covers a whole column.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float rawX = event.getX();
                event.getRawY();
                judgePosion(rawX);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scans each row separately with the same x, so one tap can select a day in both rows. It
     * clears a row's list on a hit, and the invalidated draw rebuilds it.
     */
    private void judgePosion(float x) {
        if (!circleListA.isEmpty()) {
            for (int i = 0; i < circleListA.size(); i++) {
                Circle raw = circleListA.get(i);
                if(raw != null) {
                    // A hit is any x within half a column of the dot's centre. For example, with
                    // spacX 20 a dot at 104 accepts 94 to 114; on a shared boundary the lower
                    // index wins because of the break.
                    if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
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
                if(raw != null) {
                    if (x >= raw.getX() - spacX / 2 && x <= raw.getX() + spacX / 2) {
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

    private OnSelectListener listener;

    /**
     * Stores the listener and replaces any earlier one.
     */
    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Immutable centre and radius of a drawn dot, in pixels.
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

    /**
     * Scales by the display density and adds 0.5 before truncating, which rounds positive values
     * to the nearest pixel: 1.5 dp at density 2 gives 3.5, truncated to 3.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public interface OnSelectListener {
        void onSelect(int index);
    }
}
