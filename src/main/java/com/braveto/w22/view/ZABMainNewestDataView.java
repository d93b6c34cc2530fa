/*
 * Draws five picture tiles, three on a top row and two below, sized from the view's width and
 * height, and reports taps on eight rectangular regions to a registered listener. Each onDraw
 * first takes its values from MainContentFragment's static arrays. It then turns the sleep-minutes
 * entry into a sleep text with dealWithData, and decodes and scales one bitmap per tile through
 * insertImage. onTouchEvent times each press from down to up and, for presses longer than 10 ms,
 * passes the matching region number from 1 to 8 to the OnClickListener set by
 * setZABOnClickListener. setData stores its two arrays in fields and requests a redraw, while
 * onDraw reads the fragment's arrays.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.fragment.MainContentFragment;

public class ZABMainNewestDataView extends View {
    private String date_test = "21/10|07:32";
    private String[] time_test = {"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00"};
    /**
     * Replaced on every draw by MainContentFragment's array; index 6 is the entry dealWithData
     * converts.
     */
    private String[] data_test = {"124", "74", "85", "35", "Calm", "High", "Sufficient", "07:45", "12000", "988"};
    private final String[] color_two = {"#B40A0A", "#0A71B4"};
    private Paint paint;
    /**
     * Field initializers run after the View superclass constructor, so getResources already works
     * here.
     */
    private String[] title = {getResources().getString(R.string.main_Heartrate),
            getResources().getString(R.string.main_Bloodpressures),
            getResources().getString(R.string.main_Breathrate),
            getResources().getString(R.string.main_Mood),
            getResources().getString(R.string.measurefatigue),
            getResources().getString(R.string.measuresleep),
            getResources().getString(R.string.main_activity_eight_trangle_step),
            getResources().getString(R.string.mainclick_utils_distancetext),};

    private String[] data;
    private String[] date;

    private static final int DEFAULT_BORDER_COLOR = Color.RED;
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private int mBorderColor;
    private float mBorderWidth;

    /**
     * Millisecond timestamps of the last DOWN and UP, compared in onTouchEvent to tell a press
     * from a very short touch.
     */
    private long endTime = 0;
    private long startTime = 0;
    /**
     * Value returned by onTouchEvent; true from DOWN onward keeps the following MOVE and UP events
     * coming to this view.
     */
    private boolean isclick = false;
    private boolean isFriendHaveBP = true; // 友邻默认是显示血压

    public ZABMainNewestDataView(Context context) {
        super(context);
    }

    public ZABMainNewestDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the styled attributes; the one- and three-argument
        // constructors leave border color and width at 0. The recycle in finally runs even if a
        // read throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
        try {
            mBorderColor = attributes.getColor(0, DEFAULT_BORDER_COLOR);
            mBorderWidth = attributes.getDimension(1, DEFAULT_BORDER_WIDTH);
        } finally {
            attributes.recycle();
        }

    }

    public ZABMainNewestDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Keeps references to the caller's arrays, not copies, and schedules a redraw.
     */
    public void setData(String[] data, String[] date) {
        this.data = data;
        this.date = date;
        invalidate();
    }

    /**
     * Parses index 6 as minutes; null, "--" or text that is not a number leave get at -1, so no
     * band matches and the entry stays as it was. The bands are below 60, 60 up to 120, 120 up to
     * 180, and 180 or more; "95", for example, becomes the measure7 text. Because onDraw makes
     * data_test the fragment's own array, the text is written into that array, and on later draws
     * the entry no longer parses and is left unchanged.
     */
    private void dealWithData() {
        // 根据睡眠时长(分钟)把第七项转换为睡眠状态文字
        float get = -1;
        if (data_test[6] != null && !"--".equals(data_test[6])) {
            try {
                get = Float.parseFloat(data_test[6]);
            } catch (NumberFormatException e) {
            }
        }
        if (get >= 0 && get < 60) {
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure8);
        } else if (get >= 60 && get < 120) {
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure7);
        } else if (get >= 120 && get < 180) {
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure6);
        } else if (get >= 180) {
            data_test[6] = getResources().getString(R.string.text_detail_sleep_measure5);
        }

    }

    /**
     * Returns the largest text size between 60 and 10 whose text fits into the given box.
     */
    private int dealWithTextSize(Paint paint, String str, float w, float h) {
        // Tries sizes from 60 down to 10 and stops at the first whose measured width is under w -
        // 10 and whose ascent-plus-descent height is under h - 5. If none fits, it returns 10. The
        // paint keeps the last size tried, so it always ends set to the returned size.
        int MAX_SIZE_TEXT = 60;
        int MIN_SIZE_TEXT = 10;
        int fontSizePix = MIN_SIZE_TEXT;
        float textWidth, textHigh;
        for (int j = MAX_SIZE_TEXT; j >= MIN_SIZE_TEXT; j--) {
            paint.setTextSize(j);
            textWidth = paint.measureText(str);
            textHigh = Math.abs(paint.ascent()) + Math.abs(paint.descent());
            if (textWidth < (w - 10f) && textHigh < (h - 5f)) {
                fontSizePix = j;
                break;
            }
        }
        return fontSizePix;
    }

    private void insertImage(Canvas canvas, RectF oval3, Paint paint, int flag) {
        Bitmap bmp = null;
        // onDraw passes only flags 0 to 4, which select the heart-rate, blood-pressure,
        // breath-rate, mood and energy pictures; for flag 1, GlobalData.ENABLE_BP false selects
        // main_newest_helo instead.
        switch (flag) {
            case 0:// 心率
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_heart_rate_01);
                break;
            case 1:// 血压
                if (!GlobalData.ENABLE_BP) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_helo);
                } else {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_blood_pressure_01);
                }
                break;

            case 2:// 呼吸
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_breath_rate_01);

                break;
            case 3:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_mood_01);
                break;
            case 4:
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_newest_energy_01);
                break;

        }
        // A null source rectangle draws the whole bitmap stretched to fill oval3; a bitmap is
        // decoded on every call, so five per draw.
        canvas.drawBitmap(bmp, null, oval3, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Both arrays are taken by reference from the fragment's static fields on every draw, so
        // dealWithData converts whatever the fragment last stored.
        data_test = MainContentFragment.mainNewestArrayListString;
        time_test = MainContentFragment.mainNewestArrayTime;

        dealWithData();

        paint = new Paint();
        paint.setColor(mBorderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mBorderWidth);
        paint.setAntiAlias(true);
        paint.setTextSize(20);

        float heiht = getHeight();

        Log.d("ZABQQ", heiht + "heiht");

        float startWidth = 2;
        float f = getWidth() - 10;

        float midPaddingWidth = 10;
        // Tiles share the width less 22 pixels three ways and the height less 120 pixels two ways.
        // Example: width 622 and height 420 give tiles 200 by 150.
        float trangleWidth = (getWidth() - (startWidth + 2 * midPaddingWidth)) / 3;
        float trangleHeight = (heiht - 20 - 50 - 50) / 2;
        float paddingWidth = (getWidth() - 20) / 2;

        float textPadding = (float) (trangleHeight * 2.2 / 19);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        for (int i = 0; i < 5; i++) {

            if (i < 5) {
                int a = i;
                // 绘制背景
                paint.setColor(Color.parseColor("#206852"));
                float start_height_green = 20;
                float end_height_green = start_height_green + trangleHeight;
                // Tiles 3 and 4 move to a second row starting 10 pixels below the first and reuse
                // columns 0 and 1.
                if (i >= 3) {
                    a = i - 3;
                    start_height_green = end_height_green + 10;
                    end_height_green = start_height_green + trangleHeight;
                }
                // Column a starts at a * (tile width + 10); with the example above, columns span x
                // 0-200, 210-410 and 420-620, and rows span y 20-170 and 180-330.
                RectF oval3 = new RectF(a * trangleWidth + a * (10), start_height_green, (a + 1) * trangleWidth + a
                        * (10), end_height_green);
                insertImage(canvas, oval3, paint, i);
            }
            if (i < 6) {
                if (i < 3) {
                    if (i == 1 && !GlobalData.ENABLE_BP) {

                    } else if (i == 0) {

                    }
                } else {

                }
            }
            switch (i) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;

                case 3:

                    break;
                case 4:

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Maps a mood or energy value from the server to its display text.
     */
    private String dealWithMoodAndEnergy(String imag) {
        // Each value matching a str_ resource becomes the matching main_ text; anything else,
        // including null, comes back unchanged.
        if (getResources().getString(R.string.str_Depression).equals(imag)) {
            imag = getResources().getString(R.string.main_Depression);
        }
        if (getResources().getString(R.string.str_Calm).equals(imag)) {
            imag = getResources().getString(R.string.main_Calm);
        }
        if (getResources().getString(R.string.str_Normal).equals(imag)) {
            imag = getResources().getString(R.string.main_Normal);
        }
        if (getResources().getString(R.string.str_Excitement).equals(imag)) {
            imag = getResources().getString(R.string.main_Excitement);
        }
        if (getResources().getString(R.string.str_Tired).equals(imag)) {
            imag = getResources().getString(R.string.main_Tired);
        }
        if (getResources().getString(R.string.str_Verytired).equals(imag)) {
            imag = getResources().getString(R.string.main_Verytired);
        }
        return imag;
    }

    /**
     * Receives region numbers 1 to 8 from onTouchEvent.
     */
    public interface OnClickListener {
        void onClick(int index);
    }

    private OnClickListener listener;

    /**
     * Replaces any earlier listener; with none set, taps are still hit-tested and logged but
     * reported to no one.
     */
    public void setZABOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // 点击监听事件
        Log.d("sqs", "进入MainNewest点击事件.");
        // Returning true from DOWN keeps the gesture coming to this view; actions other than DOWN,
        // MOVE and UP return whatever isclick already held.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                isclick = true;
                startTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                System.out.println("执行顺序move");
                isclick = true;
                break;
            case MotionEvent.ACTION_UP:
                Log.d("sqs", "响应MainNewest UP抬起抬起！事件.");
                endTime = System.currentTimeMillis();
                // Presses of 10 ms or less clear isclick and report nothing. Regions use integer
                // arithmetic on W = width - 20 and H = height - 20: rows H/3 tall starting at y 30
                // with 10-pixel gaps, three columns of W/3 on the top two rows and two halves of
                // W/2 on the bottom. The ranges are disjoint, so at most one callback fires per
                // release, and a tap in a gap fires none.
                if (endTime - startTime > 10.0) {
                    isclick = true;
                    // 点击在第一块区域
                    if (x > 5 && x < 5 + (getWidth() - 20) / 3 && y > 30 && y < 30 + (getHeight() - 20) / 3) {
                        if (listener != null) {
                            listener.onClick(1);
                        }
                        Log.d("sqs", "点击在第一块区域.");
                    }
                    // 点击在第二块区域
                    if (x > 5 + (getWidth() - 20) / 3 + 10 && x < 5 + (getWidth() - 20) * 2 / 3 + 10 && y > 30
                            && y < 30 + (getHeight() - 20) / 3) {
                        if (listener != null) {
                            listener.onClick(2);
                        }
                        Log.d("sqs", "点击在第二块区域.");
                    }
                    // 点击在第三块区域
                    if (x > 5 + (getWidth() - 20) * 2 / 3 + 10 + 10 && x < 5 + (getWidth() - 20) * 3 / 3 + 10 + 10 && y > 30
                            && y < 30 + (getHeight() - 20) / 3) {
                        if (listener != null) {
                            listener.onClick(3);
                        }
                        Log.d("sqs", "点击在第三块区域.");
                    }
                    // 点击在第四块区域
                    if (x > 5 && x < 5 + (getWidth() - 20) / 3 && y > 30 + (getHeight() - 20) / 3 + 10 && y < 30
                            + (getHeight() - 20) * 2 / 3 + 10) {
                        if (listener != null) {
                            listener.onClick(4);
                        }
                        Log.d("sqs", "点击在第四块区域.");
                    }
                    // 点击在第五块区域
                    if (x > 5 + (getWidth() - 20) / 3 + 10 && x < 5 + (getWidth() - 20) * 2 / 3 + 10 && y > 30
                            + (getHeight() - 20) / 3 + 10 && y < 30 + (getHeight() - 20) * 2 / 3 + 10) {
                        if (listener != null) {
                            listener.onClick(5);
                        }
                        Log.d("sqs", "点击在第五块区域.");
                    }
                    // 点击在第六块区域
                    if (x > 5 + (getWidth() - 20) * 2 / 3 + 10 + 10 && x < 5 + (getWidth() - 20) * 3 / 3 + 10 + 10
                            && y > 30 + (getHeight() - 20) / 3 + 10 && y < 30 + (getHeight() - 20) * 2 / 3 + 10) {
                        if (listener != null) {
                            listener.onClick(6);
                        }
                        Log.d("sqs", "点击在第六块区域.");
                    }
                    // 点击在第七块区域
                    if (x > 5 && x < 5 + (getWidth() - 20) / 2 && y > 30 + (getHeight() - 20) * 2 / 3 + 10 + 10 && y < 30
                            + (getHeight() - 20) * 3 / 3 + 10 + 10) {
                        if (listener != null) {
                            listener.onClick(7);
                        }
                        Log.d("sqs", "点击在第七块区域.");
                    }
                    // 点击在第八块区域
                    if (x > 5 + (getWidth() - 20) / 2 + 10 && x < 5 + (getWidth() - 20) * 2 / 2 + 10
                            && y > 30 + (getHeight() - 20) * 2 / 3 + 10 + 10
                            && y < 30 + (getHeight() - 20) * 3 / 3 + 10 + 10) {
                        if (listener != null) {
                            listener.onClick(8);
                        }
                        Log.d("sqs", "点击在第八块区域.");
                    }

                } else {
                    isclick = false;
                }

                System.out.println("执行顺序up");
                break;

            default:

                break;
        }
        return isclick;
    }

}
