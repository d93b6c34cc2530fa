/*
 * Draws a one-night sleep chart as a custom Android view: a light-blue base band across the plot,
 * a green bar for each sleep period, a narrow light-green mark for each wake-up, three clock
 * labels along the bottom and two dashed edge lines. setData stores the periods, the wake-ups and
 * a start/end timestamp pair, then asks for a redraw. Each onDraw pass maps every "yyyy-MM-dd
 * HH:mm:ss" timestamp to an x offset in proportion to where it falls between start and end, and
 * rebuilds the offset arrays. The start/end pair is shared by both the x mapping and the labels,
 * so it must be set before the chart means anything.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.w22.constant.SleepDayCount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepDataView extends View {


    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;

    private float mBorderWidth;
    private int mBorderColor;
    private Paint paint;
    /**
     * Fixed y coordinates: data[0] = 200 is the top of the sleep-period bars and data[1] = 300 is
     * the top of the base band and wake-up marks, so period bars rise above the band.
     */
    private float[] data={200,300};

    private float[] databoo = {360, 415, 474, 476, 442, 440,360,380,395,394,476,392,500,490,410,445,434,476,422,510,410,352,431,364,360};

    /**
     * Chart bounds, start at index 0 and end at index 1; while either is empty, caculateTextTime
     * leaves the labels as "-".
     */
    private String[] starSleepToEndSleep=new String[]{"",""};

    private String[] wakeuptime = new String[10000];

    private String[] startDeepSleep;

    private String[] endDeepSleep;

    private float[]  wakeUptimeArray;

    /**
     * Labels for the start, midpoint and end clock times, in that order.
     */
    private String[] textTimeArray=new String[]{"-","-","-"};

    /**
     * X offsets from the plot's left edge, index-aligned with sleepDeeps; dealWithData rebuilds
     * them on each draw.
     */
    float[] startDeepSleepWidth;

    float[] endDeepSleepWidth;


    /**
     * Deep and light sleep periods list.
     */
    private List<SleepDayCount.SleepDeep> sleepDeeps =new ArrayList<>();
    /**
     *WakeUp times list.
     */
    private List<SleepDayCount.SleepWakeUp> wakeUpTimesOnDraw =new ArrayList<>();

    public SleepDataView(Context context) {
        super(context);
    }

    public SleepDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor reads styled attributes; the other two leave border color and width at
     * Java's default of zero.
     */
    public SleepDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MainCensusView,
                0, 0
        );
        try {
            // Indexes 0 and 1 follow the attribute order in the MainCensusView styleable;
            // getDimension yields pixels.
            mBorderColor = a.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = a.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            a.recycle();
        }
    }

    /**
     * Deal with various data.
     * @param width Drawing panel width.
     * @param listSleepDeep Deepsleep and lightsleep time list.
     */
    private void dealWithData(float width,List<SleepDayCount.SleepDeep> listSleepDeep){

        // Both offset arrays are sized from the list argument, but wakeUptimeArray below is sized
        // from the wakeUpTimesOnDraw field.
        startDeepSleep = new String[listSleepDeep.size()];
        endDeepSleep = new String[listSleepDeep.size()];

        startDeepSleepWidth=new float[listSleepDeep.size()];
        endDeepSleepWidth=new float[listSleepDeep.size()];

        wakeUptimeArray=new float[wakeUpTimesOnDraw.size()];
        for(int i=0;i<listSleepDeep.size();i++){
             startDeepSleep[i] = listSleepDeep.get(i).getStartdeepsleep();
             endDeepSleep[i] = listSleepDeep.get(i).getStopdeepsleep();
             //转换成长度宽度
            startDeepSleepWidth[i]=caculateWidth(width,startDeepSleep[i]);
            endDeepSleepWidth[i] = caculateWidth(width,endDeepSleep[i]);
        }
        /**
         * Convert the WakeUp time.
         */
        for (int j=0;j<wakeUpTimesOnDraw.size();j++){
            String wakeuptimeStr = wakeUpTimesOnDraw.get(j).getWakeuptime();
            wakeUptimeArray[j] = caculateWidth(width,wakeuptimeStr);

        }


    }

    /**
     * Set Data.
     * @param sleepShip List of periods of light and deep sleep.
     * @param wakeUpTimes WakeUp time list.
     * @param start2End Start time and end time.
     */
    public void setData(List<SleepDayCount.SleepDeep> sleepShip, List<SleepDayCount.SleepWakeUp> wakeUpTimes,String[] start2End){
        // Periods, the wake-up list and the bounds are all replaced on each call.
        sleepDeeps.clear();
        // Period entries are copied into this view's own list, while the wake-up list and bounds
        // array are kept as the caller's references, so later changes to those show on the next
        // draw.
        for (int i = 0; i <sleepShip.size() ; i++) {

            SleepDayCount.SleepDeep sleepDeep=sleepShip.get(i);
            sleepDeeps.add(sleepDeep);
        }
        wakeUpTimesOnDraw =wakeUpTimes;
        starSleepToEndSleep=start2End;
        // postInvalidate may be called off the UI thread; onDraw then recomputes every offset from
        // the new data.
        postInvalidate();
    }

    /**
     * Calculate width.
     * @param width Drawing panel width.
     * @param deepSleepStr Deepsleep and lightsleep time string.
     * @return float values which map to drawing.
     */
    private float caculateWidth(float width,String deepSleepStr){
        // Example: bounds 22:00:00 to 06:00:00 next day give b = 8 h; a timestamp at 00:00:00
        // gives a = 2 h, so with width 400 the offset is 2/8 × 400 = 100. If b is zero, the float
        // division yields NaN or infinity.
        float a=strParseDate(deepSleepStr)-strParseDate(starSleepToEndSleep[0]);
        float b=strParseDate(starSleepToEndSleep[1])-strParseDate(starSleepToEndSleep[0]);
        float c = a/b*width;
        return c;
    }

    /**
     * String to date.
     * @param str string
     * @return time in milliseconds, or 0 if parsing fails
     */
    private long strParseDate(String str){
        // Parsing uses the default locale and time zone; the formatter in caculateTextTime uses
        // the same zone, so round-tripping keeps clock times.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date strDate = null;
        long strSS = 0l;

        try {
            strDate = sdf.parse(str);
            strSS = strDate.getTime();
        }catch (ParseException e){
            e.printStackTrace();
        }
            return  strSS;
    }

    /**
     * 获取对应的时间.
     */
    private void caculateTextTime(){
        if(starSleepToEndSleep!=null&&!"".equals(starSleepToEndSleep[0])&&!"".equals(starSleepToEndSleep[1])){

            String strHH1 = starSleepToEndSleep[0].substring(11, 13);
            String strHH2 = starSleepToEndSleep[1].substring(11, 13);

            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            long startValue = strParseDate(starSleepToEndSleep[0]);

            textTimeArray[0] = sdf1.format(new Date(startValue));


            // Midpoint is start plus half the span: 22:00 to 06:00 gives a 4 h half, so the middle
            // label reads 02:00.
            long middleValue = (strParseDate(starSleepToEndSleep[1])-strParseDate(starSleepToEndSleep[0]))/2;
            long middleValue1 = strParseDate(starSleepToEndSleep[0])+middleValue;
            Date d=new Date(middleValue1);
            String middleStr= sdf1.format(d);
            textTimeArray[1] = middleStr;

            long endValue = strParseDate(starSleepToEndSleep[1]) ;
            textTimeArray[2] = sdf1.format(new Date(endValue));

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        super.onDraw(canvas);
        // A fresh Paint is built on every draw, so the dash effect set near the end never carries
        // over to the next pass.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        // Layout: 35 px left inset; the plot's right edge is endWidth - 35 = getWidth() - 45; the
        // plot bottom is at height - 60, leaving room for labels at height - 15.
        float heiht = getHeight();
        float startWidth=35;
        float endWidth=getWidth()-10;

        float f=(endWidth-startWidth + 10)/12;

        //画左右两侧竖线
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawLine(startWidth,20, startWidth,heiht-60,paint);
        canvas.drawLine(endWidth-35,20, endWidth-35,heiht-60,paint);

        paint.setColor(Color.parseColor("#96ace8"));
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(startWidth,data[1],endWidth-35,heiht-60,paint);

        // 画不同睡眠时间段
        dealWithData(endWidth - 35 - startWidth, sleepDeeps);

        caculateTextTime();

        paint.setColor(getResources().getColor(R.color.graph_green));
        paint.setStyle(Paint.Style.FILL);

        for (int i=0;i<sleepDeeps.size();i++){
            canvas.drawRect(startWidth + startDeepSleepWidth[i], data[0], startWidth + endDeepSleepWidth[i],heiht-60,paint);
        }
        paint.setColor(getResources().getColor(R.color.graph_green_light));
        paint.setStyle(Paint.Style.FILL);

        for (int j=0;j<wakeUpTimesOnDraw.size();j++){


            // Each wake-up is drawn as a fixed 10 px wide mark that starts at its mapped x.
            canvas.drawRect(startWidth + wakeUptimeArray[j], data[1], startWidth + wakeUptimeArray[j] + 10, heiht - 60, paint);
        }

        paint.setColor(getResources().getColor(R.color.graph_green_light));
        //显示不同的时间段
        canvas.drawText(textTimeArray[0],15,heiht-15,paint);
        canvas.drawText(textTimeArray[1],(endWidth-startWidth)/2,heiht-15,paint);
        canvas.drawText(textTimeArray[2],(endWidth-startWidth)-10,heiht-15,paint);


        //-------------------------------------------------------------虚线

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);

        Path path =new Path();
        // startWidth is reused here as a y value, so the left dashed line runs from y = 35 down to
        // the plot bottom; the right line runs up to y = 30.
        path.moveTo(startWidth,startWidth);
        path.lineTo(startWidth,  heiht-60);

        // Dash pattern is 5 px drawn then 5 px gap, with a phase of 1.
        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        Path path1 =new Path();
        path1.moveTo(endWidth-35,heiht-60);
        path1.lineTo(endWidth-35,  30);

        PathEffect effects1 = new DashPathEffect(new float[]{5,5,5,5},1);
        paint.setPathEffect(effects1);
        canvas.drawPath(path1, paint);

    }
}
