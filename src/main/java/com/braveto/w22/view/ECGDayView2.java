/*
 * Draws a 24-hour chart with an upper and a lower band, putting a marker in each hour column where
 * the large or small array holds a value of at least 1, and shows that value as a label when its
 * column is tapped. addValue stores the two arrays and asks for a redraw. onDraw calls initXY,
 * which fixes the plot bounds and column spacing, and then drawData, which places markers using
 * those bounds. drawData rebuilds circleListA and circleListB on every draw, and judgePosion reads
 * them to map a tap's x position to an hour. A tap sets a flag that the next draw consumes, so a
 * label appears for one draw only.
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

public class ECGDayView2 extends View {

    private Paint paint;
    /**
     * 视图宽度
     */
    private int X_axis;
    /**
     * 视图高度
     */
    private int Y_axis;
    /**
     * 上下左右的空间
     */
    private int margin = 10;

    /**
     *  X轴刻度
     */
    private String[] Xnum;
    /**
     * Y轴坐标
     */
    private String[] Ynum;
    /**
     * 初始点位置
     */
    private int baseStarX ;
    private int baseStarY ;
    /**
     * 结束位置
     */
    private int baseEndX ;
    private int baseEndY ;
    /**
     * X轴间距
     */
    private float spacX ;
    /**
     * Y轴间距
     */
    private float spacY ;


    /**
     * Set by a tap on an upper-row or lower-row column and cleared by drawData as soon as it draws
     * that column's value, so the label lasts for a single draw.
     */
    private boolean isTouchA = false;
    private boolean isTouchB = false;
    /**
     * Hour index of the last tapped column in each row; it indexes both the marker list and the
     * matching data array.
     */
    private int posionA = 0;
    private int posionB = 0;


    /**
     * Both arrays need at least 24 entries, because drawData reads indexes 0 to 23. Call it on the
     * UI thread, since it clears the marker lists that onDraw and taps use.
     */
    public void addValue(int[] dataLarge,int[] dataSmall){
        this.dataLarge = dataLarge;
        this.dataSmall = dataSmall;

        circleListB.clear();
        circleListA.clear();
        isTouchA = false;
        isTouchB = false;

        postInvalidate();
    }

    /**
     * Center and radius of one drawn marker; the tap test uses only x, and the connecting lines
     * use all three to stop at the dot's edge.
     */
    private class Circle{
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
    private int[] dataLarge = new int[24];


    private int[] dataSmall = new int[24];

    /**
     * One slot per hour, rebuilt in drawData, holding null where that hour has no marker, so a
     * list index equals an hour and can index dataLarge or dataSmall directly.
     */
    private ArrayList<Circle> circleListA = new ArrayList<>();
    private ArrayList<Circle> circleListB = new ArrayList<>();

    private OnSelectListener listener;

    private int color_gray = Color.parseColor("#bebfc2");

    /**
     * When true, drawData links consecutive markers in each row across empty hours, with dashed
     * gray segments in the upper row and solid white ones in the lower row.
     */
    private boolean isLined = false;
    public ECGDayView2(Context context) {
        super(context);
        init();
    }

    public ECGDayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGDayView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init(){
        paint=new Paint();
        Xnum = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
        Ynum = new String[] {"   ","","   ","","   ","","  ","", " " };

    }

    /**
     * Width follows an exact spec, is capped at 720 px under AT_MOST, and is 0 when unspecified.
     * Height takes the spec size for EXACTLY or AT_MOST and is 0 otherwise. Both are kept in
     * X_axis and Y_axis for initXY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        int height = 0;
        if (mode == MeasureSpec.EXACTLY) {
            width = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            width = Math.min(720, size);
        }

        mode = MeasureSpec.getMode(heightMeasureSpec);
        size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            height = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            height = size;
        }
        X_axis = width;
        Y_axis = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20f);
        //消除锯齿
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        // 1.  初始化设置X Y 坐标轴
        initXY(canvas);

        drawData(canvas);

    }
    private void initXY(Canvas canvas){
        // Bounds in pixels from the margin. With density 2, dip2px(10) is 20, so left is
        // 2.5*20-6=44, top is 30, right is width-20 and bottom is height-40, which leaves room for
        // labels on the left and below.
        baseStarX  = (int) (2.5F * dip2px(margin)) - 6 ;
        baseEndX = X_axis  - dip2px(margin);
        baseStarY  = (int) (1.5 * dip2px(margin));
        baseEndY = Y_axis - dip2px(margin)*2;

        paint.setColor(Color.rgb(233, 140, 115));
        paint.setStyle(Paint.Style.FILL);
        // The plot is split at half height: the upper half is filled reddish and the lower half
        // green, and the two marker rows sit in the middle of each.
        canvas.drawRect(baseStarX, baseStarY, baseEndX, baseStarY + (baseEndY - baseStarY) / 2.0f, paint);
        paint.setColor(Color.rgb(164, 221, 104));
        canvas.drawRect(baseStarX, baseStarY + (baseEndY - baseStarY) / 2.0f, baseEndX, baseEndY, paint);

        paint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        paint.setStrokeWidth(dip2px(1.5f));
        paint.setTextSize(dip2px(8));
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawLine(baseStarX, baseEndY, baseEndX, baseEndY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseEndX, baseStarY, paint);
        canvas.drawLine(baseStarX, baseStarY, baseStarX, baseEndY, paint);
        canvas.drawLine(baseEndX, baseStarY, baseEndX, baseEndY, paint);

        paint.setStrokeWidth(dip2px(1f));
        // Separate half-transparent paint for grid lines; setAlpha must come after setColor,
        // because setColor replaces the alpha.
        Paint temPaint = new Paint();
        temPaint.setColor(getResources().getColor(R.color.wgn_link_pressed));
        temPaint.setAntiAlias(true);
        temPaint.setAlpha(128);
        temPaint.setStyle(Paint.Style.STROKE);

        // Dividing by 23 puts the 24 hour columns on both borders, with column 0 on the left edge
        // and column 23 on the right. For a 720 px width at density 2, the span of 656 gives about
        // 28.5 px per hour.
        spacX = (baseEndX-baseStarX)/23f;
        for (int i = 0; i < 24 ; i++) {
            // Each column gets a 5 px tick on the bottom axis and a faint grid line that stops
            // just above the tick.
            canvas.drawLine(baseStarX + i * spacX, baseEndY, baseStarX + i * spacX, baseEndY- 5, paint);

            canvas.drawLine(baseStarX + i * spacX, baseStarY , baseStarX + i * spacX, baseEndY  - 5, temPaint);

            // Labels only every third hour (0, 3, ... 21), centered under the tick and set half a
            // margin plus one text height below the axis.
            if(i%3==0){
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Xnum[i]);
                canvas.drawText(Xnum[i],baseStarX + i * spacX - textWithd/2.0f ,baseEndY  + textHeight+dip2px(margin)/2, paint);
            }
        }

        // Eight equal steps, but only steps 0, 4 and 8 draw a line and a label, giving top, middle
        // and bottom; the middle line falls on the boundary between the two filled halves.
        spacY = (baseEndY - baseStarY)/8f;
        for (int i = 0; i < 9 ; i++) {
            if(i == 0 || i == 4 || i == 8){
                canvas.drawLine(baseStarX, baseStarY  + i * spacY , baseEndX, baseStarY  + i * spacY , temPaint);
                float textHeight = paint.descent() - paint.ascent();
                float textWithd = paint.measureText(Ynum[i]);
                canvas.drawText(Ynum[i],baseStarX - textWithd- dip2px(margin)/2 , baseStarY  + i * spacY+ textHeight/2.0f, paint);
            }

        }
    }

    private void drawData(Canvas canvas){
        // Cleared first because every draw appends 24 slots; without this the lists would keep
        // growing and indexes would no longer match hours.
        circleListA.clear();
        circleListB.clear();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(dip2px(2));
        for (int i = 0; i < 24; i++) {

            // Values below 1 get a null slot and no marker, which keeps later indexes aligned with
            // hours.
            if(dataLarge[i] < 1 ){
                circleListA.add(null);
            }else {

                // Upper-row markers sit three quarters of the height above the bottom, the center
                // of the upper band.
                float y = baseEndY - 0.75f*(baseEndY - baseStarY);
                float x = baseStarX+ i*spacX;
                // Stores radius dip2px(3), the filled dot, so connecting lines end at the dot's
                // edge inside the dip2px(4) ring.
                circleListA.add(new Circle(x,y,dip2px(3)));

                paint.setColor(Color.rgb(124, 174, 204));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dip2px(1));
                canvas.drawCircle(x,y,dip2px(4),paint);

                paint.setColor(Color.rgb(66, 92, 153));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x,y,dip2px(3),paint);
            }
        }

        if(isLined){
            // p1 holds the last non-null index, so each segment joins a marker to the next marker
            // in the row even across empty hours.
            int p1 = -1;
            for (int i = 0; i < circleListA.size(); i++) {
                if(circleListA.get(i)!=null){
                    if(p1 == -1){
                        p1 = i ;
                    }else {
                        drawLineBetweenCirCLeDash(canvas,circleListA.get(p1).getX(),circleListA.get(p1).getY(),circleListA.get(p1).getR(),
                                circleListA.get(i).getX(),circleListA.get(i).getY(),circleListA.get(i).getR());
                        p1 = i;
                    }
                }
            }
        }
        // Replaces any dash effect left on the shared paint by drawLineBetweenCirCLeDash, so the
        // lower-row rings draw solid.
        paint.setPathEffect(new PathEffect());
        for (int i = 0; i < 24; i++) {

            if(dataSmall[i] < 1 ){
                circleListB.add(null);
            }else {

                // Lower-row markers sit a quarter of the height above the bottom, the center of
                // the lower band.
                float y = baseEndY - 0.25f*(baseEndY - baseStarY);
                float x = baseStarX + i*spacX;
                circleListB.add(new Circle(x,y,dip2px(3)));

                paint.setColor(Color.rgb(124, 174, 204));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dip2px(1));
                canvas.drawCircle(x,y,dip2px(4),paint);

                paint.setColor(Color.rgb(66, 92, 153));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x,y,dip2px(3),paint);

            }
        }
        if(isLined){
            int p1 = -1;
            for (int i = 0; i < circleListB.size(); i++) {
                if(circleListB.get(i)!=null){
                    if(p1 == -1){
                        p1 = i ;
                    }else {

                        drawLineBetweenCirCLe(canvas,circleListB.get(p1).getX(),circleListB.get(p1).getY(),circleListB.get(p1).getR(),
                                circleListB.get(i).getX(),circleListB.get(i).getY(),circleListB.get(i).getR(),Color.WHITE);
                        p1 = i ;
                    }
                }
            }
        }

        // Reset drops the stroke widths and effects left by the marker drawing before the label
        // text is set up.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dip2px(8));
        paint.setAntiAlias(true);
        paint.setTypeface(MyApplication.sRegular);
        // posionA points at a non-null slot here, because judgePosion only picks slots that have a
        // marker and drawData has just rebuilt the list from the same data.
        if(isTouchA){
            paint.setStrokeWidth(dip2px(1));
            isTouchA = false;

            Circle rawA = circleListA.get(posionA);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(dataLarge[posionA]+"");
            // The value is centered over the marker and raised one text height above its center.
            canvas.drawText(dataLarge[posionA]+"",(rawA.getX() - textWithd/2.0f ),rawA.getY() - textHeight, paint);
        }
        if(isTouchB){
            paint.setStrokeWidth(dip2px(1));
            isTouchB = false;

            Circle rawB = circleListB.get(posionB);
            float textHeight = paint.descent() - paint.ascent();
            float textWithd = paint.measureText(dataSmall[posionB]+"");
            canvas.drawText(dataSmall[posionB]+"",(rawB.getX() - textWithd/2.0f ),rawB.getY() - textHeight, paint);
        }

    }

    /**
     * Moves each end inward along the segment by that circle's radius. For A at (0,0) and B at
     * (30,0) with radius 6, hypot is 30, so the line runs from (6,0) to (24,0).
     */
    private void drawLineBetweenCirCLe(Canvas canvas,float Ax,float Ay,float Ar ,float Bx,float By,float Br,int color){
        Paint linePaint= new Paint();
        linePaint.setStrokeWidth(dip2px(2));
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        float X = Bx - Ax;
        float Y = By - Ay;
        double hypot = Math.hypot(X, Y);
        canvas.drawLine(Ax + (float)(X*Ar/hypot),Ay+ (float)(Y*Ar/hypot),
                Bx - (float)(X*Br/hypot),By - (float)(Y*Br/hypot),linePaint);
    }

    /**
     * Same endpoint trimming as drawLineBetweenCirCLe, but it draws a path on the shared paint
     * with a 5 px dash and 5 px gap pattern and leaves that dash effect on the paint.
     */
    private void drawLineBetweenCirCLeDash(Canvas canvas,float Ax,float Ay,float Ar ,float Bx,float By,float Br){
        float X = Bx - Ax;
        float Y = By - Ay;
        double hypot = Math.hypot(X, Y);
        Path path = new Path();
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setStrokeWidth(dip2px(2));
        paint.setAntiAlias(true);
        paint.setColor(color_gray);
        path.moveTo(Ax + (float)(X*Ar/hypot),Ay+ (float)(Y*Ar/hypot));
        path.lineTo(Bx - (float)(X*Br/hypot),By - (float)(Y*Br/hypot));
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }



    /**
     * Only ACTION_DOWN is handled, and only its x picks the column. The return value comes from
     * View, so later events of the gesture reach this view only if the base class accepts the down
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                event.getRawY();

                judgePosion(downX);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Checks the upper row first, then the lower row. In each row, the first marker whose column
     * (half a spacing on either side of its x) contains touchX wins, so one tap can select both
     * rows. A matched list is cleared, so a second tap before the redraw finds nothing in that
     * row; invalidate makes onDraw rebuild the list and draw the label.
     */
    private void judgePosion(float touchX){
        if(!circleListA.isEmpty()){
            for (int i = 0; i <circleListA.size() ; i++) {
                Circle raw = circleListA.get(i);
                if(raw == null) continue;
                if(touchX >= (raw.getX() - spacX/2.0f) && touchX <= (raw.getX() + spacX/2.0f) ){
                    isTouchA = true;
                    posionA = i;
                    circleListA.clear();
                    invalidate();
                    break;
                }

            }
        }
        if(!circleListB.isEmpty()){
            for (int i = 0; i < circleListB.size() ; i++) {
                Circle raw = circleListB.get(i);
                if(raw == null ) continue;
                if(touchX >= (raw.getX() - spacX/2.0f) && touchX <= (raw.getX() + spacX/2.0f) ){
                    isTouchB = true;
                    posionB = i;
                    circleListB.clear();
                    invalidate();

                    return;
                }

            }
        }

    }

    public  void setSelectListener(OnSelectListener selectListener){
        listener = selectListener;
    }

    public interface OnSelectListener{
        void onSelect(int position);
    }

    /**
     * Rounds dp to the nearest pixel; with density 1.5, 1.5 dp gives 2.25 + 0.5, which truncates
     * to 2.
     */
    private  int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
