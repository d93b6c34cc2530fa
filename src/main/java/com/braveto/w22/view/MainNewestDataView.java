/*
 * Draws eight tiles in a 3-3-2 grid and reports taps on them. The tile titles come from string
 * resources: heart rate, blood pressure, breathing rate, mood, fatigue, sleep, step and distance.
 * Each onDraw re-reads the readings and timestamps from MainContentFragment's static arrays and
 * turns a numeric sleep value into a text label. For each tile it then draws an icon stretched to
 * the tile, a title, a timestamp, and value and unit text, each sized by dealWithTextSize's
 * largest-fit search. onTouchEvent times the press from down to up and matches the up point
 * against eight hit regions. It sends a 1-based tile number to the registered OnClickListener.
 */
package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.fragment.MainContentFragment;

import java.text.DecimalFormat;

/**
 * Keeps no copy of the readings between draws: every onDraw pulls them again from
 * MainContentFragment, so a change there shows on the next invalidate.
 */
public class MainNewestDataView extends View{
    
    private String date_test = "21/10|07:32";
    
    /**
     * Starting timestamps only: onDraw replaces this reference with
     * MainContentFragment.mainNewestArrayTime before anything is drawn. Tile j draws entry j,
     * except tiles 0 and 1, which draw entries 1 and 0.
     */
    private String time_test[] = {"00/00|00:00","00/00|00:00", "00/00|00:00","00/00|00:00","00/00|00:00",
            "00/00|00:00","00/00|00:00","00/00|00:00" };
    
    /**
     * onDraw replaces this reference with the fragment's array. Tiles read index 2 (tile 0),
     * indexes 0 and 1 (tile 1), 3, 4, 5 and 6 (tiles 2 to 5), 8 (tile 6) and 9 (tile 7). Index 7
     * is never drawn.
     */
    private String data_test[]= {"124","74","85","35","Calm","High","Sufficient","07:45","12000","988"};
    
    private final String color_two[] = new String[] {"#B40A0A","#0A71B4" };
    
    /**
     * Order must match tile index j in onDraw. The field initializer runs after View's constructor
     * has returned, so getResources() already has a context here.
     */
    private String title[] = new String[] {getResources().getString(R.string.main_Heartrate),
            getResources().getString(R.string.main_Bloodpressures),
            getResources().getString(R.string.main_Breathrate),
            getResources().getString(R.string.main_Mood),
            getResources().getString(R.string.measurefatigue),
            getResources().getString(R.string.measuresleep),
            getResources().getString(R.string.main_activity_eight_trangle_step),
            getResources().getString(R.string.mainclick_utils_distancetext)};
    
    /**
     * position is 1 to 8 as sent by onTouchEvent, one higher than the tile index j used while
     * drawing.
     */
    public interface OnClickListener{
        void onClick(int position);
    }
    
    private OnClickListener listener;

    /**
     * 按下和抬起的时间.
     */
    private long endTime = 0,startTime=0;
    /**
     * 点击标识.
     */
    private boolean isclick = false;
    private boolean isFriendHaveBP = true;

    private String[] data;
    private String[] date;

    private Paint paint;

    /**
     * Fallbacks used only by the two-argument constructor, when the layout gives no value for
     * attribute index 0 or 1.
     */
    private static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;
    private static final int DEFAULT_BORDER_WIDTH = 1;

    private int mBorderColor;
    private float mBorderWidth;

    /**
     * Reads index 0 as a colour and index 1 as a dimension from the MainCensusView styleable, then
     * recycles the TypedArray in finally so it is returned even if a read throws.
     */
    public MainNewestDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MainCensusView, 0, 0);

        try {
            mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Reads no attributes, so mBorderColor and mBorderWidth stay 0 here and in the one-argument
     * constructor.
     */
    public MainNewestDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainNewestDataView(Context context) {
        super(context);
    }

    /**
     * @param xData 显示的数据
     * @param date 显示的时间
     */
    public void setData( String[] xData, String[] date) {

        // invalidate() schedules onDraw, which then fetches the fragment's current arrays again.
        this.data = xData;
        this.date = date;

        invalidate();
    }

    /**
     * 对数据进行处理
     */
    private void dealWithData(){
        // Starts at -1 so that "--", null or unparsable text matches none of the ranges below and
        // data_test[6] is left as it is.
        float _data = -1.0f;
        if (data_test[6] != null && !"--".equals(data_test[6])) {
            try {
                _data = Float.parseFloat(data_test[6]);
            } catch (NumberFormatException e) {
                
            }
        }
        // The value is read as minutes in four bands. For example, "95" parses to 95, falls in
        // [60,120) and becomes the measure7 label. Because data_test is the fragment's own array,
        // the label is written back into that shared array, and the next draw sees the label
        // rather than a number.
        if (_data >= 0 && _data < 60) {
            data_test[6] =  getResources().getString(R.string.text_detail_sleep_measure8);
        }else if (_data >= 60 && _data < 120) {
            data_test[6] =  getResources().getString(R.string.text_detail_sleep_measure7);
        }else if (_data >= 120 && _data < 180) {
            data_test[6] =  getResources().getString(R.string.text_detail_sleep_measure6);
        }else if (_data >= 180) {
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure5);
        }
        
    }
    
    /**
     * 适配字体的大小.
     */
    private int dealWithTextSize(Paint paint,String text,float width,float height){
        // Returns the largest whole size from 60 down to 10 at which the text fits inside the box
        // with 10 px spare width and 5 px spare height. If even 10 does not fit, it returns 10.
        int MAX_SIZE_TEXT = 60;
        int MIN_SIZE_TEXT = 10;
        
        float widthPadding = 10.0f;
        float heightPadding = 5.0f;
        int textSize = MIN_SIZE_TEXT;
        // Counting down means the first size that fits is the largest one. Each try rewrites the
        // paint's size, so the caller's earlier setTextSize has no effect on the result.
        for (int i = MAX_SIZE_TEXT;i >= MIN_SIZE_TEXT;i--) {
            paint.setTextSize(i);
            float textWidth = paint.measureText(text);
            float textHigh = Math.abs(paint.ascent()) + Math.abs(paint.descent());
            // Height is ascent plus descent at this size. For a 220 × 30 box, the text needs a
            // width under 210 and a height under 25.
            if (textWidth < width - widthPadding && textHigh < height - heightPadding) {
                textSize = i;
                break;
            }
        }
        
        // The paint is left at the returned size: after a break it is i, and after a full loop it
        // is the last size tried, 10.
        return textSize;
    }

    /**
     * Decodes a fresh bitmap from resources on every call, one per tile per draw, so each onDraw
     * decodes eight bitmaps.
     */
    private void insertImage(Canvas canvas,RectF r, Paint p,int position){
        Bitmap mBitmap = null;
          switch (position) {
        case 0:
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_heart_rate_01);
            break;
        case 1:
            // With the blood-pressure flag off, tile 1 shows a different drawable, and onDraw also
            // skips that tile's title, timestamp and numbers.
            if (!GlobalData.ENABLE_BP) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_helo);
            }else {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_blood_pressure_01);
            }
            break;
        case 2:
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_breath_rate_01);
            break;
        case 3:
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_mood_01);
            break;
        case 4:
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_energy_01);
            break;
        case 5:
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_seep_01);
            break;
        case 6:
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_step_01);
            break;
        case 7:
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_distance_01);
            break;
        default:
            break;
        }
        
        // A null source rectangle scales the whole bitmap to fill r, so the icon stretches to the
        // tile's aspect ratio. A position outside 0 to 7 leaves mBitmap null.
        canvas.drawBitmap(mBitmap, null, r, p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // These assignments alias the fragment's static arrays and do not copy them. Any write
        // through data_test, as in dealWithData, changes the fragment's data.
        data_test = MainContentFragment.mainNewestArrayListString;
        time_test= MainContentFragment.mainNewestArrayTime;
        
        // Must follow the aliasing above so that the sleep conversion works on the freshly fetched
        // array before tile 5 draws it.
        dealWithData();
        
        // A new Paint each draw, so no size, typeface or alignment carries over from the last
        // frame. The border colour set here is replaced by the tile colours before any drawing.
        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
            
        paint.setTextSize(20);
        /**
         * 上下左右边界的确定.
         */
        float rectUp = 20.0f;
        float rectLeft = 2.0f;
        float rectMid = 10.0f;
        
        /**1.求取矩形背景.*/
        float getHeightContant = getHeight()-rectUp*3;
        // 60 px of height and 22 px of width are kept for margins and gaps before splitting into
        // thirds. Because getWidth() is an int, the bottom tile width (getWidth()-20)/2 is divided
        // as an integer before it becomes a float.
        float getWidthContant = getWidth()-(rectLeft+rectMid*2);
        // Example for a 682 × 600 view: rectW = 660/3 = 220, rectH = 540/3 = 180, rectLongW =
        // 662/2 = 331. The value/unit offset rectDistance is 2.2·180/19 ≈ 20.8.
        float rectH = getHeightContant/3;
        float rectW = getWidthContant/3;
        //底部大矩形宽度定义
        float rectLongW = (getWidth()-2*10)/2;
        //上部矩形高宽定义
        float rectUpH = rectH;
        float rectUpW = getWidthContant/3;
        
        //求取文字
        float rectPading = 60.0f;
        //底部预留高度
        float rectHeightDown = 0.0f;
        //数据与单位之间的间距
        float rectDistance = (float)(2.2*rectH/19.0);
        
        /**4.设置字体和字体的位置**/
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        
        // j is the tile index. Tiles 0 to 5 form two rows of three and tiles 6 and 7 form a bottom
        // row of two wide tiles. Each pass draws the icon, then the title and time, then the value
        // text.
        for (int j = 0; j < 8; j++) {
            
            RectF r = null;
            if (j < 6) {
                /*5.1绘制矩形*/
                paint.setColor(Color.parseColor("#206852"));
                if (j < 3) {
                    // Top row, 10 px apart: with rectW = 220, the tiles span x 0 to 220, 230 to
                    // 450 and 460 to 680, and y 20 to 200.
                    r = new RectF(j*rectW+j*rectMid, rectUp, (j+1)*rectW+j*rectMid, rectUp+rectUpH);
                }else if (j >= 3) {
                    // Middle row, same columns, 10 px below the top row: y 210 to 390 in the
                    // example.
                    r = new RectF((j-3)*rectW+(j-3)*rectMid, rectUp+rectUpH+rectMid, (j-2)*rectW+(j-3)*rectMid, rectUp+2*rectUpH+rectMid);
                }
                //绘制IMAGE
                insertImage(canvas, r, paint, j);
                
            }else {
                /*5.1绘制矩形*/
                paint.setColor(Color.parseColor("#1A465E"));
                // Bottom row starts at y = 2·rectH + 40. With rectLongW = 331 and rectH = 180 the
                // tiles span x 0 to 331 and 341 to 672, and y 400 to 590.
                r = new RectF((j-6)*rectLongW+(j-6)*rectMid, 2*rectUpH+40, (j-5)*rectLongW+(j-6)*rectMid, 3*rectUpH+40+rectMid);
                //绘制IMAGE
                insertImage(canvas, r, paint, j);
            }
            /*5.2绘制title*/
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setTextAlign(Paint.Align.CENTER);
            
            /*5.3绘制data*/
            paint.setTextSize(22);
            // Title size is fitted to a third of the content width and a sixth of the tile height.
            // The timestamp fit below then sets the paint again, leaving it at timeSize.
            int textSize = dealWithTextSize(paint, title[j], rectUpW, rectH/6);
            paint.setTextSize(textSize);
             //适配时间控件的大小
            int timeSize = dealWithTextSize(paint, time_test[j], rectW, rectH/7);

            // Top-row titles sit on a fixed baseline at y 60, with timestamps at y = rectUpH.
            // Horizontal centres step by rectW + rectMid, giving x ≈ 112, 342 and 572 in the
            // example.
            if (j < 6) {
                if (j < 3) {
                    // With blood pressure disabled, tile 1 gets neither title nor timestamp, but
                    // its icon has already been drawn.
                    if (j == 1 && !GlobalData.ENABLE_BP) {
                        
                    }else {
                        if(j==0){
                            canvas.drawText(title[j], rectW/2.0f+rectLeft+(rectW+rectMid)*j, rectPading, paint);
                            paint.setTextSize(18);
                            paint.setTextSize(timeSize);
                            // The heart-rate tile draws timestamp entry 1.
                            canvas.drawText(time_test[j+1], rectW/2.0f+rectLeft+(rectW+rectMid)*j, rectUpH, paint);
                        }else if (j==1) {
                            canvas.drawText(title[j], rectW/2.0f+rectLeft+(rectW+rectMid)*j, rectPading, paint);
                            paint.setTextSize(18);
                            paint.setTextSize(timeSize);
                            // The blood-pressure tile draws timestamp entry 0.
                            canvas.drawText(time_test[j-1], rectW/2.0f+rectLeft+(rectW+rectMid)*j, rectUpH, paint);
                        }else {
                            canvas.drawText(title[j], rectW/2.0f+rectLeft+(rectW+rectMid)*j, rectPading, paint);
                            paint.setTextSize(18);
                            paint.setTextSize(timeSize);
                            canvas.drawText(time_test[j], rectW/2.0f+rectLeft+(rectW+rectMid)*j, rectUpH, paint);
                        }
                    }
                }else {
                    // Middle-row title baseline is rectH + 70 and its timestamp baseline is
                    // 2·rectH + 20: 250 and 380 when rectH is 180.
                    canvas.drawText(title[j], rectW/2.0f+rectLeft+(rectW+rectMid)*(j-3), 30+rectUpH+rectMid+30, paint);
                    paint.setTextSize(18);
                    paint.setTextSize(timeSize);
                    canvas.drawText(time_test[j], rectW/2.0f+rectLeft+(rectW+rectMid)*(j-3), 30+rectUpH+rectMid+rectUpH-20, paint);
                }
            }else {
                // Centre of each bottom tile: a quarter of (width − 12) plus 2, then half of
                // (width − 22) plus 10 per step. In the example that is x = 169.5 and 509.5, with
                // the title baseline at 2·rectH + 80.
                canvas.drawText(title[j], (getWidth()-(rectLeft+rectMid))/2.0f/2.0f+rectLeft+(getWidth()-(rectLeft+2*rectMid))/2.0f*(j-6)+(j-6)*rectMid, 
                        rectUp+2*rectUpH+rectMid*3+rectPading/2.0f, paint);
                paint.setTextSize(20);
                paint.setTextSize(timeSize);
                canvas.drawText(time_test[j], (getWidth()-(rectLeft+rectMid))/2.0f/2.0f+rectLeft+(getWidth()-(rectLeft+2*rectMid))/2.0f*(j-6)+(j-6)*rectMid, 
                        3*rectUpH+30+rectMid+rectMid-20, paint);
            }
            //绘制数据
            paint.setTextSize(32);
            // Values are drawn bold. Each case switches back to the default typeface before
            // drawing its unit line.
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Each case fits its value into the tile width (half the width where two numbers share
            // a tile) and a third of its height. The value baseline sits rectDistance above the
            // tile's centre line and the unit rectDistance below it.
            switch (j) {
            case 0:
                int textSize2 = dealWithTextSize(paint, data_test[2],rectW,rectH/3); 
                paint.setTextSize(textSize2);
                // Top-row centre line is rectH/2 + 40. With rectH 180 the value baseline is about
                // 109.2 and the unit baseline about 150.8.
                canvas.drawText(data_test[2]+"", rectW/2.0f+rectLeft+rectMid, rectH/2.0f+rectHeightDown+40-rectDistance, paint);
                paint.setTextSize(22);
                paint.setTypeface(Typeface.DEFAULT);
                
                int textSize7 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_hr), rectW,rectH/6);
                paint.setTextSize(textSize7);
                
                canvas.drawText(getResources().getString(R.string.main_activity_eight_trangle_hr), rectW/2.0f+rectLeft+rectMid, rectH/2.0f+rectHeightDown+40+rectDistance, paint);
                break;
            case 1:
                // Systolic and diastolic share one size, fitted from data_test[0] into half a tile
                // width. They are centred at the tile's quarter points, 5·rectW/4 + 2 and
                // 7·rectW/4 + 2, which is 277 and 387 in the example.
                if(GlobalData.ENABLE_BP) {
                    int textSize3 = dealWithTextSize(paint, data_test[0], rectW/2, rectH/3);
                    paint.setTextSize(textSize3);
                    canvas.drawText(data_test[0]+"", 5.0f*rectW/4.0f+rectLeft, rectH/2.0f+rectHeightDown+40-rectDistance, paint);
                    canvas.drawText(data_test[1]+"", 7.0f*rectW/4.0f+rectLeft, rectH/2.0f+rectHeightDown+40-rectDistance, paint);
                    
                    paint.setTextSize(22);
                    paint.setTypeface(Typeface.DEFAULT);
                    
                    int textSize8 = dealWithTextSize(paint, getResources().getString(R.string.bp_new_systolic), rectW,rectH/6);
                    paint.setTextSize(textSize8);
                    canvas.drawText(getResources().getString(R.string.bp_new_systolic), 5.0f*rectW/4.0f+rectLeft, rectH/2.0f+rectHeightDown+40+rectDistance, paint);
                    
                    int textSize9 = dealWithTextSize(paint, getResources().getString(R.string.bp_new_diastolic), rectW,rectH/6);
                    paint.setTextSize(textSize9);
                    canvas.drawText(getResources().getString(R.string.bp_new_diastolic), 7.0f*rectW/4.0f+rectLeft, rectH/2.0f+rectHeightDown+40+rectDistance, paint);
                }
                break;
            case 2:
                int textSize4 = dealWithTextSize(paint, data_test[3], rectW, rectH/3);
                paint.setTextSize(textSize4);
                canvas.drawText(data_test[3]+"", 5.0f*rectW/2.0f+rectLeft+rectMid+rectMid, rectH/2.0f+rectHeightDown+40-rectDistance, paint);
                paint.setTextSize(22);
                paint.setTypeface(Typeface.DEFAULT);
                int textSize10 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_br), rectW,rectH/6);
                paint.setTextSize(textSize10);
                canvas.drawText(getResources().getString(R.string.main_activity_eight_trangle_br), 5.0f*rectW/2.0f+rectLeft+rectMid, rectH/2.0f+rectHeightDown+40+rectDistance, paint);
                break;
            case 3:
                String mood = dealWithMoodAndEnergy(data_test[4]);
                int textSize5= dealWithTextSize(paint, mood, rectW, rectH/3);
                paint.setTextSize(textSize5);
                canvas.drawText(mood+"", rectW/2.0f+rectLeft, 3.0f*rectH/2.0f+rectHeightDown+40+rectMid, paint);
                break;
            case 4:
                String energy = dealWithMoodAndEnergy(data_test[5]);
                int textSize6 = dealWithTextSize(paint, energy, rectW, rectH/3);
                paint.setTextSize(textSize6);
                canvas.drawText(energy+"", 3.0f*rectW/2.0f+rectLeft+rectMid, 3.0f*rectH/2.0f+rectHeightDown+40+rectMid, paint);
                break;
            case 5:
                // data_test[6] already holds the label chosen by dealWithData, or the raw text
                // when that text did not parse.
                int textSize11 = dealWithTextSize(paint, data_test[6], rectW, rectH/3);
                paint.setTextSize(textSize11);
                canvas.drawText(data_test[6]+"", 5.0f*rectW/2.0f+rectLeft+rectMid+rectMid, 3.0f*rectH/2.0f+rectHeightDown+40-rectDistance+rectMid, paint);
                paint.setTextSize(22);
                paint.setTypeface(Typeface.DEFAULT);
                int textSize12 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_sleep), rectW,rectH/6);
                paint.setTextSize(textSize12);
                // Takes the first five characters of MainContentFragment.mesureDate as a prefix,
                // so that string must be at least five characters long.
                canvas.drawText(MainContentFragment.mesureDate.subSequence(0, 5)+getResources().getString(R.string.main_activity_eight_trangle_sleep), 5.0f*rectW/2.0f+rectLeft+rectMid+rectMid, 3.0f*rectH/2.0f+rectHeightDown+40+rectDistance+rectMid, paint);
                break;
            case 6:
                int textSize13 = dealWithTextSize(paint, data_test[8], rectW,rectH/3);
                paint.setTextSize(textSize13);
                // Step value and unit are centred in the left bottom tile at x = (width − 12)/4 +
                // 2.
                canvas.drawText(data_test[8]+"", (getWidth()-(rectMid+rectLeft))/4.0f+rectLeft, 5.0f*rectH/2.0f+rectHeightDown+40-rectDistance+rectMid+rectMid, paint);
                paint.setTextSize(22);
                paint.setTypeface(Typeface.DEFAULT);
                
                int textSize15 = dealWithTextSize(paint, getResources().getString(R.string.main_activity_eight_trangle_steps), rectW,rectH/6);
                paint.setTextSize(textSize15);
                canvas.drawText(getResources().getString(R.string.main_activity_eight_trangle_steps), (getWidth()-(rectMid+rectLeft))/4.0f+rectLeft, 5.0f*rectH/2.0f+rectHeightDown+40+rectDistance+rectMid+rectMid, paint);
                break;
            case 7:
                paint.setTextSize(36);
                // With a null distance nothing is drawn for the value, and only the icon, title
                // and time appear.
                if(data_test[9] != null){
                    int textSize16 = dealWithTextSize(paint, data_test[9],rectW/2,rectH/3); 
                    paint.setTextSize(textSize16);
                    
                     // Any text other than null or "--" must parse as a float, since this branch
                     // does not catch the exception. The value is treated as metres.
                     if(!"--".equals(data_test[9])){
                         Log.d("sqs", "\u4f20\u8fc7\u6765\u7684\u8ba1\u6b65:"+data_test[9]);
                         // The cast truncates, so "850.7" gives 850 for the metre line while the
                         // feet below still use 850.7.
                         int step_num = (int)(Float.parseFloat(data_test[9]));
                         String miles = "";
                         double distance_miles = 0.0;
                         // Metres to miles: value / 1000 × 0.621. For "850" that is 0.52785 miles,
                         // which times 5280 gives 2787.048 feet.
                         double stream = Float.parseFloat(data_test[9])/1000*0.621;
                         distance_miles = stream*5280;
                         // 英尺 = 数据 / 1000 * 0.621 * 5280
                         if (step_num < 1000) {//英尺的步数.
                             //英尺的显示
                             canvas.drawText(step_num+"", (11*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid, (5.0f*rectH/2.0f-rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                             paint.setTextSize(22);
                             paint.setTypeface(Typeface.DEFAULT);
                             int textSize18 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_mtext), rectW,rectH/6);
                             paint.setTextSize(textSize18);
                             canvas.drawText(getResources().getString(R.string.mainclick_utils_mtext), (13*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid+15, (5.0f*rectH/2.0f-rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                             //设置英尺的文字和数据.
                             paint.setTypeface(Typeface.DEFAULT_BOLD);
                             // Feet are truncated to a whole number, so 2787.048 shows as "2787".
                             miles = (int)distance_miles+"";//设置里面的数据.
                             
                             int textSize19 = dealWithTextSize(paint, miles,rectW/2,rectH/3); 
                             paint.setTextSize(textSize19);
                             canvas.drawText(miles+"", (11*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid, (5.0f*rectH/2.0f+rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                             
                             paint.setTextSize(22);
                             paint.setTypeface(Typeface.DEFAULT);
                             
                             int textSize20 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_foot), rectW,rectH/6);
                             paint.setTextSize(textSize20);
                             canvas.drawText(getResources().getString(R.string.mainclick_utils_foot), (13*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid+15, (5.0f*rectH/2.0f+rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                         }else {//公里的步数
                             //公里的显示
                             DecimalFormat df = new DecimalFormat("0.0");
                             // Below 1000 m the tile shows metres and feet. Otherwise it shows km
                             // and miles, each to one decimal. For example 12000 becomes "12.0"
                             // km.
                             String kelometer = df.format(step_num/1000.0f);
                             Log.d("sqs", kelometer+":\u3000\u516c\u91cc\u6570\u636e");
                             
                             int textSize17= dealWithTextSize(paint, kelometer,rectW/2,rectH/3); 
                             paint.setTextSize(textSize17);
                             if(kelometer != null){
                                 canvas.drawText(kelometer+"", (11*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid, (5.0f*rectH/2.0f-rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                             }
                             
                             paint.setTextSize(22);
                             paint.setTypeface(Typeface.DEFAULT);
                             
                             int textSize21 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_kmtext), rectW,rectH/6);
                             paint.setTextSize(textSize21);
                             canvas.drawText(getResources().getString(R.string.mainclick_utils_kmtext), (13*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid+15, (5.0f*rectH/2.0f-rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                             
                             //英里的显示
                             paint.setTypeface(Typeface.DEFAULT_BOLD);
                             
                             DecimalFormat df1 = new DecimalFormat("0.0");
                             // 12000 m gives 12 × 0.621 = 7.452 miles, formatted "7.5".
                             // DecimalFormat's default half-even rounding applies.
                             miles = df1.format(stream);

                             int textSize22 = dealWithTextSize(paint, miles,rectW/2,rectH/3); 
                             paint.setTextSize(textSize22);
                             canvas.drawText(miles+"", (11*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid, (5.0f*rectH/2.0f+rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                             
                             paint.setTextSize(22);
                             paint.setTypeface(Typeface.DEFAULT);
                             int textSize23 = dealWithTextSize(paint, getResources().getString(R.string.mainclick_utils_miles), rectW,rectH/6);
                             paint.setTextSize(textSize23);
                             canvas.drawText(getResources().getString(R.string.mainclick_utils_miles), (13*(getWidth()-(rectMid+rectLeft))/16.0f)+40+rectMid+15, (5.0f*rectH/2.0f+rectDistance)+rectHeightDown+40+rectMid+rectMid, paint);
                         }
                    }else {
                        // The "--" placeholder is drawn further right, at three quarters of the
                        // width, with the metre unit below it.
                        canvas.drawText(data_test[9]+"", 3*(getWidth()-(rectMid+rectLeft))/4.0f+rectMid+rectLeft, (5.0f*rectH/2.0f)-rectDistance+rectHeightDown+40+rectMid+rectMid, paint);
                        paint.setTextSize(22);
                        paint.setTypeface(Typeface.DEFAULT);
                        canvas.drawText(getResources().getString(R.string.mainclick_utils_mtext), 3*(getWidth()-(rectMid+rectLeft))/4.0f+rectMid+rectLeft, (5.0f*rectH/2.0f)+rectDistance+rectHeightDown+40+rectMid+rectMid, paint);
                    }
                }
                break;
            }
        }
    }
    
    /**
     * 显示 情绪 和  活力的st条件
     * @param serverData  服务器传回的数据
     */
    private String dealWithMoodAndEnergy(String serverData) {
        // Maps each incoming str_ resource text to its main_ display text. The checks run in
        // sequence on the possibly replaced value. Text that matches none, including null, is
        // returned unchanged.
        if (getResources().getString(R.string.str_Depression).equals(serverData)) {//抑郁
            serverData = getResources().getString(R.string.main_Depression);
        }
        if (getResources().getString(R.string.str_Calm).equals(serverData)) {//　最安静
            serverData = getResources().getString(R.string.main_Calm);
        }
        if (getResources().getString(R.string.str_Normal).equals(serverData)) {//正常
            serverData = getResources().getString(R.string.main_Normal);
        }
        if (getResources().getString(R.string.str_Excitement).equals(serverData)) {//紧张
            serverData = getResources().getString(R.string.main_Excitement);
        }
        if (getResources().getString(R.string.str_Tired).equals(serverData)) {
            serverData = getResources().getString(R.string.main_Tired);
        }
        if (getResources().getString(R.string.str_Verytired).equals(serverData)) {//很累
            serverData = getResources().getString(R.string.main_Verytired);
        }
        return serverData;
    }

    /**
     * 对view注册点击.
     * @param listener
     */
    public void setOnClickListener(OnClickListener listener){
        // Overloads View's method with this class's own listener type. onTouchEvent never calls
        // super, so taps reach only this listener.
        this.listener = listener;
    }
   
    /**
     * A press longer than 10 ms counts as a tap on release. Release position alone picks the
     * region, and movement in between is ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        
        float x1 = event.getX();
        float y1 = event.getY();

        Log.d("sqs", "进入MainNewest点击事件.");
        
        switch(event.getAction()){

        case MotionEvent.ACTION_DOWN:

            // Returning true from ACTION_DOWN is what makes the framework deliver the rest of the
            // gesture to this view.
            isclick = true;
            /**
             * 只需要记录down和up差值。
             */
            startTime = System.currentTimeMillis();

            break;

        case MotionEvent.ACTION_UP:
            Log.d("sqs", "响应MainNewest UP抬起抬起！事件.");
            endTime = System.currentTimeMillis();//获取结束时间
            int dif = 5;
            // Uses wall-clock time. A release 10 ms or less after the press sends nothing and
            // returns false.
            if ((endTime - startTime) > 10) {//超过10毫秒认为是点击事件.
                isclick = true;
                // Hit regions use integer thirds of (width − 20) and (height − 20), not the drawn
                // tile rectangles. For a 682 × 600 view, region 1 is x 5 to 225 and y 30 to 223.
                // Region 2 starts at x 235 and region 3 at x 466.
                if (x1 > dif && x1 < (getWidth()-20)/3+dif && y1 > 30 && y1 < (getHeight()-20)/3+30) {
                    if (listener != null) {
                        listener.onClick(1);
                    }
                    Log.d("sqs", "点击在第一块区域.");
                }
                if (x1 > (getWidth()-20)/3+dif+10 && x1 < ((getWidth()-20)*2)/3+dif+10 && y1 > 30 && y1 < (getHeight()-20)/3+30) {
                    if (listener != null) {
                        listener.onClick(2);
                    }
                    Log.d("sqs", "点击在第二块区域.");
                }
                if (x1 > ((getWidth()-20)*2)/3+dif+10+10 && x1 < ((getWidth()-20)*3)/3+dif+10+10 && y1 > 30 && y1 < (getHeight()-20)/3+30) {
                    if (listener != null) {
                        listener.onClick(3);
                    }
                    Log.d("sqs", "点击在第三块区域.");
                }
                // Second row of regions is y 233 to 426 in the 682 × 600 example.
                if (x1 > dif && x1 < (getWidth()-20)/3+dif && y1 > (getHeight()-20)/3+30+10 && y1 < ((getHeight()-20)*2)/3+30+10) {
                    if (listener != null) {
                        listener.onClick(4);
                    }
                    Log.d("sqs", "点击在第四块区域.");
                }
                if (x1 > (getWidth()-20)/3+dif+10 && x1 < ((getWidth()-20)*2)/3+dif+10 && y1 > (getHeight()-20)/3+30+10 && y1 < ((getHeight()-20)*2)/3+30+10) {
                    if (listener != null) {
                        listener.onClick(5);
                    }
                    Log.d("sqs", "点击在第五块区域.");
                }
                if (x1 >((getWidth()-20)*2)/3+dif+10+10 && x1 < ((getWidth()-20)*3)/3+dif+10+10 && y1 > (getHeight()-20)/3+30+10 && y1 < ((getHeight()-20)*2)/3+30+10) {
                    if (listener != null) {
                        listener.onClick(6);
                    }
                    Log.d("sqs", "点击在第六块区域.");
                }
                // Bottom regions split (width − 20) in half: x 5 to 336 and 346 to 677, with y 436
                // to 630 in the example.
                if (x1 > dif && x1 < (getWidth()-20)/2+dif && y1 >((getHeight()-20)*2)/3+30+10+10 && y1 < ((getHeight()-20)*3)/3+30+10+10) {
                    if (listener != null) {
                        listener.onClick(7);
                    }
                    Log.d("sqs", "点击在第七块区域.");
                }
                if (x1 > (getWidth()-20)/2+dif+10 && x1 < ((getWidth()-20)*2)/2+dif+10 && y1 > ((getHeight()-20)*2)/3+30+10+10 && y1 < ((getHeight()-20)*3)/3+30+10+10) {
                    if (listener != null) {
                        listener.onClick(8);
                    }
                    Log.d("sqs", "点击在第八块区域.");
                }
            }else {//不超过10ms点击无效
                isclick = false;
            }
            System.out.println("执行顺序up");

            break;

        case MotionEvent.ACTION_MOVE:
            System.out.println("执行顺序move");
            // A move never cancels the tap, so dragging before release still counts as a tap where
            // the finger lifts.
            isclick = true;
            break;
        }
        
        // Actions not handled above, such as a cancel, return whatever the last handled event left
        // in isclick.
        return isclick;
    }
}
