/*
 * Draws a fatigue gauge: one of three level images picked from an energy value, with a triangle
 * marker and a white bar at that level's height, and three text labels on width-stretched
 * backgrounds to their right. setData stores the energy and dp margins and redraws, onMeasure
 * stores the measured width in X_axis, and onDraw maps energy to a level before draw123 lays
 * everything out centred in that width. rectf and the bitmap sizes are shared fields that the
 * drawing code rewrites step by step.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

public class HrvGraphFatigueView extends View {
    private Paint paint;
    private Paint fontPaint, linePaint;

    private String str1;
    private String str2;
    private String str3;

    /**
     * Energy bands: at or below limit2 is level 1, at or below limit3 is level 2, above that is
     * level 3, and a negative value draws nothing.
     */
    private float energy = 30.0f;
    private float limit1, limit2, limit3, limit4;

    private Bitmap srcBit1;
    private Bitmap srcBit2;
    private Bitmap srcBit3;
    private Bitmap srcTrangle;

    private int X_axis;
    private int textWidth;
    private int textHeight;
    /**
     * Size of srcBit1, used for all three level images; onDraw multiplies it by scale before each
     * draw.
     */
    private int bitMapW;
    private int bitMapH;
    private int bitMapW2;
    private int bitMapH2;
    /**
     * Bar thickness in px, used only to centre the drawn line on the marker height.
     */
    private int barHeight = 2;

    private float scale = 1.0f;

    /**
     * When true, only the triangle marker is hidden; the bar and labels are still drawn.
     */
    public boolean is_empty;
    private RectF rectf = new RectF();
    private Rect srcBitRect = new Rect();
    private int show_mode;
    private int leftmargin1;
    private int leftmargin2;
    private int topmargin1;
    private int topmargin2;
    private int topmargin3;


    String tag = "MyTag";

    private Context context;

    public HrvGraphFatigueView(Context context) {
        this(context, null);
    }

    public HrvGraphFatigueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HrvGraphFatigueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setData(float energy) {
        // Default layout: normal mode 1 with margins of 40, 8, 40, 10 and -2 dp.
        setData(energy, 1, 40, 8, 40, 10, -2);
        invalidate();
    }

    public void setData(float energy, int show_mode, int leftmargin1_dp, int leftmargin2_dp,
                        int topmargin1_dp, int topmargin2_dp, int topmargin3_dp) {
        this.energy = energy;
        this.show_mode = show_mode;
        this.leftmargin1 = dp2px(leftmargin1_dp);
        this.leftmargin2 = dp2px(leftmargin2_dp);
        this.topmargin1 = dp2px(topmargin1_dp);
        this.topmargin2 = dp2px(topmargin2_dp);
        this.topmargin3 = dp2px(topmargin3_dp);
        invalidate();
    }

    private void init(Context context) {
        this.context = context;

        limit1 = 25;
        limit4 = 75;

        // limit2 and limit3 split the range between limit1 and limit4 into thirds
        limit2 = limit1 + (limit4 - limit1) / 3;
        // With 25 and 75, each third is 50 / 3 ≈ 16.67, so limit2 ≈ 41.67 and limit3 ≈ 58.33;
        // energy 30 gives level 1 and 50 gives level 2.
        limit3 = limit4 - (limit4 - limit1) / 3;

        srcBit1 = BitmapFactory.decodeResource(getResources(), R.drawable.dainci3);
        srcBit2 = BitmapFactory.decodeResource(getResources(), R.drawable.dainci2);
        srcBit3 = BitmapFactory.decodeResource(getResources(), R.drawable.dainci1);
        srcTrangle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sanjiao);

        str1 = getResources().getString(R.string.main_Normal);
        str2 = getResources().getString(R.string.main_Tired);
        str3 = getResources().getString(R.string.main_Verytired);

        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);

        fontPaint = new Paint();
        fontPaint.setColor(0xFFFFFFFF);
        fontPaint.setAntiAlias(true);
        fontPaint.setStyle(Paint.Style.STROKE);
        fontPaint.setTextSize(sp2px(18));
        fontPaint.setTypeface(MyApplication.sRegular);
        Log.e("info", "" + fontPaint.getXfermode());
        // Full line height from ascent to descent, used to place label baselines below the marker
        // centres.
        textHeight = (int) (fontPaint.descent() - fontPaint.ascent());


        linePaint = new Paint();
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);// set style
        linePaint.setStrokeWidth(6); // set line width

        bitMapW = srcBit1.getWidth();
        bitMapH = srcBit1.getHeight();

        bitMapW2 = srcTrangle.getWidth();
        bitMapH2 = srcTrangle.getHeight();

        // The source rectangle keeps the unscaled pixel size, so the whole image is drawn into the
        // scaled destination in draw123.
        srcBitRect.left = 0;
        srcBitRect.top = 0;
        srcBitRect.right = bitMapW;
        srcBitRect.bottom = bitMapH;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int screenH = 0;
        int screenW = 0;
        int canvasW = 0;
        int canvasH = 0;

        // EXACTLY takes the given width, AT_MOST caps it at 720 px, and UNSPECIFIED leaves it at
        // 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            screenW = widthSize;
            canvasW = screenW;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            screenW = 720;
            canvasW = Math.min(screenW, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            screenH = heightSize;
            canvasH = screenH;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            screenH = heightSize;
            canvasH = heightSize;
        }

        // Kept for draw123, which centres the gauge within this width.
        X_axis = canvasW;

        setMeasuredDimension(canvasW, canvasH);// call this method to setting

    }

    /**
     * Level 1, 2 and 3 select type 1, 3 and 5, so the marker and bar sit at 1/6, 3/6 or 5/6 of the
     * image height, the middle of its top, centre or bottom third. For example, bitMapH 120 with
     * type 3 gives 120 * 3 / 6 = 60.
     */
    private synchronized void draw123(Canvas canvas, int level) {

        String str = str3;
        Bitmap bitmap = srcBit3;
        int type = 5;

        if (level == 1) {
            str = str1;
            bitmap = srcBit1;
            type = 1;
        } else if (level == 2) {
            str = str2;
            bitmap = srcBit2;
            type = 3;
        }

        // The layout width always uses the first label's text, whatever level is shown.
        textWidth = (int) fontPaint.measureText(str1);

        // Centres the image, a second image width, the marker, the gap and the text, then moves
        // right by leftmargin1. With X_axis 720, bitMapW 100, marker 20, gap 16 and text 80, this
        // gives (720 - 200 - 20 - 16 - 80) / 2 = 202 plus leftmargin1.
        int startX = (X_axis - bitMapW - bitMapW - bitMapW2 - leftmargin2 - textWidth) / 2 + leftmargin1;

        rectf.left = startX;
        rectf.top = topmargin1;
        rectf.right = rectf.left + bitMapW;
        rectf.bottom = rectf.top + bitMapH;
        canvas.drawBitmap(bitmap, srcBitRect, rectf, paint);

        rectf.left = bitMapW + startX;
        rectf.top = topmargin1 + topmargin2 + bitMapH * type / 6 - bitMapH2 / 2;
        rectf.right = rectf.left + bitMapW2;
        rectf.bottom = rectf.top + bitMapH2;
        if (!is_empty)
            canvas.drawBitmap(srcTrangle, null, rectf, paint);

        // The line runs across the image at the same height as the marker centre.
        rectf.top = topmargin1 + topmargin2 + bitMapH * type / 6 - barHeight / 2;
        canvas.drawLine(startX, rectf.top, startX + bitMapW, rectf.top, linePaint);

        rectf.left = rectf.left + bitMapW2 + leftmargin2;
        rectf.top = topmargin1 + topmargin2 + bitMapH * 1 / 6 + textHeight / 2 + topmargin3;


        // Repeats the layout for type 1 to get the labels' shared x and the first label's centre
        // height, whatever level was drawn above.
        type = 1;
        startX = (X_axis - bitMapW - bitMapW - bitMapW2 - leftmargin2 - textWidth) / 2 + leftmargin1;

        rectf.left = startX;
        rectf.top = topmargin1;
        rectf.right = rectf.left + bitMapW;
        rectf.bottom = rectf.top + bitMapH;
        rectf.left = bitMapW + startX;
        rectf.top = topmargin1 + topmargin2 + bitMapH * type / 6 - bitMapH2 / 2;
        rectf.right = rectf.left + bitMapW2;
        rectf.bottom = rectf.top + bitMapH2;

        int y = topmargin1 + topmargin2 + bitMapH * type / 6 - barHeight / 2;

        rectf.left = rectf.left + bitMapW2 + leftmargin2;
        rectf.top = topmargin1 + topmargin2 + bitMapH * 1 / 6 + textHeight / 2 + topmargin3;

        Bitmap dstbmp = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_normal), getTextWidth(str1));
        Rect rect = new Rect();
        RectF rect2 = new RectF();

        rect2.left = rectf.left;
        rect2.top = y - dstbmp.getHeight() / 2;
        rect2.right = rectf.left + dstbmp.getWidth();
        rect2.bottom = rectf.top + dstbmp.getHeight() / 2;

        rect.left = 0;
        rect.top = 0;
        rect.right = dstbmp.getWidth();
        rect.bottom = dstbmp.getHeight();

        // all labels share the height of the first label background
        float h = rect2.bottom - rect2.top;
        drawTextWithBitmap(canvas, dstbmp, rect, rect2, str1, rectf, h, fontPaint);


        // The second baseline is set at the middle third, in the same way as the marker.
        rectf.top = topmargin1 + topmargin2 + bitMapH * 3 / 6 + textHeight / 2 + topmargin3;

        Bitmap dstbmp2 = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_tired), getTextWidth(str2));

        rect2.left = rectf.left;
        // drawTextWithBitmap places the background from rect2.bottom and h, so the vertical
        // position comes from rect2.bottom.
        rect2.top = rect2.top + topmargin1 + topmargin2 + topmargin3 * 2;
        rect2.right = rectf.left + dstbmp2.getWidth();
        rect2.bottom = rectf.top + dstbmp2.getHeight() / 2;

        rect.left = 0;
        rect.top = 0;
        rect.right = dstbmp2.getWidth();
        rect.bottom = dstbmp2.getHeight();

        drawTextWithBitmap(canvas, dstbmp2, rect, rect2, str2, rectf, h, fontPaint);


        rectf.top = topmargin1 + topmargin2 + bitMapH * 5 / 6 + textHeight / 2 + topmargin3;

        Bitmap dstbmp3 = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_verytired), getTextWidth(str3));

        rect2.top = rect2.top + topmargin1 + topmargin2 + topmargin3;
        rect2.left = rectf.left;
        rect2.right = rectf.left + dstbmp3.getWidth();
        rect2.bottom = rectf.top + dstbmp3.getHeight() / 2;

        rect.left = 0;
        rect.top = 0;
        rect.right = dstbmp3.getWidth();
        rect.bottom = dstbmp3.getHeight();

        drawTextWithBitmap(canvas, dstbmp3, rect, rect2, str3, rectf, h, fontPaint);

    }


    private int getTextWidth(String arg){
        // Adds 15 px of padding; the text starts 10 px in, which leaves 5 px after it.
        return (int) fontPaint.measureText(arg) + 15;
    }


    /**
     * Only the width changes: the height factor is height / height, which is 1. For example, 200
     * px stretched to 95 px gives scaleWidth 0.475.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) height) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    private void drawTextWithBitmap(Canvas canvas, Bitmap dstbmp, Rect rect, RectF rect2, String str1, RectF rectf, float h, Paint fontPaint) {
        // The background bottom lines up with rect2.bottom, and the rectangle extends up by h.
        float top = rect2.bottom - h;
        RectF temp = new RectF(rect2.left, top, rect2.right, top + h);
        canvas.drawBitmap(dstbmp, rect, temp, fontPaint);
        // rectf.top is used as the text baseline, not as a box edge.
        canvas.drawText(str1, rect2.left + 10, rectf.top, fontPaint);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Mini mode sizes each image to a third of the width, uses 12 sp text and its own fixed
        // margins, replacing those given to setData.
        if (show_mode == 2) { //for mini display
            scale = ((float) X_axis) / (bitMapW * 3);
            fontPaint.setColor(0xFFFFFFFF);
            fontPaint.setAntiAlias(true);
            fontPaint.setStyle(Paint.Style.STROKE);
            fontPaint.setTextSize(sp2px(12));
            fontPaint.setTypeface(MyApplication.sRegular);
            textHeight = (int) (fontPaint.descent() - fontPaint.ascent());
            leftmargin1 = dp2px(20);
            leftmargin2 = dp2px(4);
            topmargin1 = dp2px(20);
            topmargin2 = dp2px(5);
            topmargin3 = dp2px(-1);
        }

        // These shared sizes are multiplied by scale here, and draw123 reads the results.
        bitMapW = (int) (bitMapW * scale);
        bitMapH = (int) (bitMapH * scale);

        // NaN passes this test and fails every comparison below, so it draws level 3.
        if (!(energy < 0)) {
            if (energy <= limit2) {
                draw123(canvas, 1);
            } else if (energy <= limit3) {
                draw123(canvas, 2);
            } else if (energy <= limit4) {
                draw123(canvas, 3);
            } else {
                draw123(canvas, 3);
            }
        }
    }

    private int dp2px(int dv) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest px, for example 40 dp at density 2.75 becomes 110.
        return (int) (dv * scale + 0.5f);
    }

    private int sp2px(int spValue) {
        // Uses scaledDensity, so text follows the user's font size setting.
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
