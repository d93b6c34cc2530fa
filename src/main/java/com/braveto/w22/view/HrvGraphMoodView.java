/*
 * Draws a horizontal mood strip with three panels for low, calm and anxious, each topped by a
 * label on a stretched background image. A triangle and a vertical line mark the panel that
 * matches a numeric value. addValue stores the value and converts the dp margins to pixels, then
 * asks for a redraw. onMeasure saves the measured width in X_axis, and onDraw derives every
 * position from X_axis, the panel bitmap size, the text height and the margins. The marker is
 * skipped when the value is negative or when is_empty is set, and show mode 2 makes onDraw replace
 * the caller's margins and text size with a compact layout.
 */
package com.braveto.w22.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;

public class HrvGraphMoodView extends View {

	private Paint paint;

	private Bitmap srcBitLow;
	private Bitmap srcBitCalm;
	private Bitmap srcBitAnxious;
	private Bitmap srcTrangle;
	
	private RectF rectf = new RectF();
	private Rect srcBitRect = new Rect();

	/**
	 * Starts at -1 so that nothing is marked until addValue supplies a non-negative value.
	 */
	private float value = -1;

	private String strLow;
	private String strCalm;
	private String strAnxious;

	private Paint fontPaint;
	private Paint linePaint;

	private Context context;

	/**
	 * Band edges for choosing a panel, set in init: 25, about 41.67, about 58.33 and 75.
	 */
	private float limit1;
	private float limit2;
	private float limit3;
	private float limit4;

	/**
	 * Width in pixels saved by onMeasure; onDraw uses it to place the middle and right panels and
	 * to size the outline.
	 */
	private int X_axis;
	private int barwidth = 2;

	private int fonthmargin1;
	private int fonthmargin2;
	private int fonthmargin3;

	/**
	 * When true, onDraw still works out the marker rectangle but draws neither the triangle nor
	 * the line.
	 */
	public boolean is_empty;

	private int topmargin1;
	private int topmargin2;
	private int topmargin3;
	private int topmargin4;
	
	private int show_mode;
	/**
	 * Starts at 1 and is reassigned only in show mode 2, so it keeps its last mode-2 value
	 * afterwards.
	 */
	private float scale = 1;
	
	/**
	 * The margins arrive in dp and are stored in pixels; postInvalidate lets this be called off
	 * the UI thread. In show mode 2, onDraw overwrites all seven margins.
	 */
	public void addValue(float value, int show_mode, int topmargin1, int topmargin2, int topmargin3, int topmargin4,
			int fonthmargin1, int fonthmargin2, int fonthmargin3) {
		this.value = value;
		this.show_mode = show_mode;
		this.topmargin1 = dp2px(topmargin1);
		this.topmargin2 = dp2px(topmargin2);
		this.topmargin3 = dp2px(topmargin3);
		this.topmargin4 = dp2px(topmargin4);
		this.fonthmargin1 = dp2px(fonthmargin1);
		this.fonthmargin2 = dp2px(fonthmargin2);
		this.fonthmargin3 = dp2px(fonthmargin3);
		postInvalidate();
	}

	public void addValue(float value) {
		// Default layout: mode 1, top margins of 25, 15, 10 and 20 dp, and a font margin of 5 dp
		// on each label.
		addValue(value, 1,25, 15, 10, 20, 5,5,5);
	}
	
	private int textHeight;

	public HrvGraphMoodView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HrvGraphMoodView(Context context) {
		this(context, null);
	}

	public HrvGraphMoodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		this.context = context;

		limit1 = 25;
		limit4 = 75;
		// limit2 and limit3 split the 25–75 range into thirds: 25 + 50/3 ≈ 41.67 and 75 − 50/3 ≈
		// 58.33.
		limit2 = limit1 + (limit4 - limit1) / 3;
		limit3 = limit4 - (limit4 - limit1) / 3;

		srcBitLow = BitmapFactory.decodeResource(getResources(),
					R.drawable.low);
		srcBitCalm = BitmapFactory.decodeResource(getResources(),
					R.drawable.calm);
		srcBitAnxious = BitmapFactory.decodeResource(getResources(),
					R.drawable.anxious);

		srcTrangle = BitmapFactory.decodeResource(getResources(),
				R.drawable.sanjiaoxing);

		strLow = getResources().getString(R.string.main_Depression);
		strCalm = getResources().getString(R.string.main_Calm);
		strAnxious = getResources().getString(R.string.main_Excitement);

		paint = new Paint();
		paint.setColor(Color.WHITE);

		paint.setStyle(Paint.Style.STROKE);

		fontPaint = new Paint();
		fontPaint.setColor(Color.WHITE);
		fontPaint.setAntiAlias(true);
		fontPaint.setStyle(Paint.Style.STROKE);
		fontPaint.setTextSize(sp2px(18));
		fontPaint.setTypeface(MyApplication.sRegular);
		// The full line height from ascent to descent; it feeds the label baseline and the outline
		// height.
		textHeight = (int) (fontPaint.descent() - fontPaint.ascent());

		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(6);

	}
	
	private int dp2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	private int sp2px(int value) {
		float v = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (value * v + 0.5f); // 取整
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		if (widthSpecMode == MeasureSpec.EXACTLY) {
			width = widthSpecSize;
		} else if (widthSpecMode == MeasureSpec.AT_MOST) {
			// A wrap-content width is capped at 720 px. An UNSPECIFIED mode gives width 0, which
			// collapses the whole layout.
			width = Math.min(720, widthSpecSize);
		} else {
			width = 0;
		}

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			// AT_MOST takes all the height on offer, because no natural height is computed.
			height = heightSpecSize;
		} else {
			height = 0;
		}

		X_axis = width;

		setMeasuredDimension(width, height);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// drawbar
		int bitMapW = srcBitLow.getWidth();
		int bitMapH = srcBitLow.getHeight();

		srcBitRect.left = 0;
		srcBitRect.top = 0;
		srcBitRect.right = bitMapW;
		srcBitRect.bottom = bitMapH;
		
		// Compact mode scales the panels so that three fill the width exactly; for example, a
		// width of 720 with 300 px bitmaps gives a scale of 0.8 and 240 px panels. It also
		// switches to 12 sp text with fixed margins.
		if (show_mode == 2){
			scale = 1f*X_axis/(3*bitMapW);
			fontPaint.setColor(Color.WHITE);
			fontPaint.setAntiAlias(true);
			fontPaint.setStyle(Paint.Style.STROKE);
			fontPaint.setTextSize(sp2px(12));
			fontPaint.setTypeface(MyApplication.sRegular);
			textHeight = (int) (fontPaint.descent() - fontPaint.ascent());
			this.topmargin1 = dp2px(12);
			this.topmargin2 = dp2px(8);
			this.topmargin3 = dp2px(5);
			this.topmargin4 = dp2px(10);
			this.fonthmargin1 = dp2px(2);
			this.fonthmargin2 = dp2px(2);
			this.fonthmargin3 = dp2px(2);
		}
		
		// From here on, bitMapW and bitMapH are the scaled panel size, and every x position and
		// height uses them.
		bitMapW = (int) (scale*bitMapW);
		bitMapH = (int) (scale*bitMapH);
		int textWidth = (int) fontPaint.measureText(strLow);
		int startX = (bitMapW - textWidth) / 2 - fonthmargin1;
		// Label baseline: the outline starts at topmargin1, and the text sits topmargin2 plus one
		// line height below that.
		int startY = textHeight + topmargin1 + topmargin2;
		
		// The background is decoded on each draw and stretched to the label's size. Its top at
		// startY − h/2 − h/4 puts its centre a quarter of its height above the baseline, so it
		// surrounds the text.
		Bitmap dstbmp = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_verytired), strLow);
		canvas.drawBitmap(dstbmp, (bitMapW - barwidth) / 2 - dstbmp.getWidth()/2, startY - dstbmp.getHeight()/2-dstbmp.getHeight()/4, fontPaint);
		
		canvas.drawText(strLow, (bitMapW - barwidth) / 2
						- paint.measureText(strLow),
						startY, fontPaint);
		
		textWidth = (int) fontPaint.measureText(strCalm);
		// The left panel starts at 0, the right one at X_axis − W, and the middle one at (X_axis −
		// 3W)/2 + W. For example, with X_axis 720 and W 200, the middle panel starts at 60 + 200 =
		// 260 and the right one at 520.
		startX = (X_axis - bitMapW * 3) / 2 + bitMapW
				+ (bitMapW - textWidth) / 2 - fonthmargin2;
		
		dstbmp = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_tired), strCalm);
		canvas.drawBitmap(dstbmp, (X_axis - bitMapW * 3) / 2 + bitMapW + (bitMapW - barwidth) / 2 - dstbmp.getWidth()/2, startY - dstbmp.getHeight()/2-dstbmp.getHeight()/4, fontPaint);
		
		canvas.drawText(strCalm,
				(X_axis - bitMapW * 3) / 2 + bitMapW + (bitMapW - barwidth) / 2
						- paint.measureText(strCalm),
				startY, fontPaint);
		
		textWidth = (int) fontPaint.measureText(strAnxious);
		startX = X_axis - bitMapW + (bitMapW - textWidth) / 2 - fonthmargin3;
		
		dstbmp = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hrv_graph_normal), strAnxious);
		canvas.drawBitmap(dstbmp, X_axis - bitMapW + (bitMapW - barwidth) / 2 - dstbmp.getWidth()/2, startY - dstbmp.getHeight()/2-dstbmp.getHeight()/4, fontPaint);
		
		canvas.drawText(strAnxious, X_axis - bitMapW
				+ (bitMapW - barwidth) / 2 - paint.measureText(strAnxious),
				startY, fontPaint);

		// The outline runs from topmargin1 down through both label margins, the text, the panel
		// and its margins. That makes it the same height as barheight below.
		rectf.left = 0;
		rectf.top = topmargin1;
		rectf.right = X_axis;
		rectf.bottom = topmargin1 + topmargin2 + topmargin3 + topmargin4
				+ textHeight + bitMapH;
		canvas.drawRect(rectf, paint);

		// The panels sit topmargin3 below the label baseline, and each full source bitmap is
		// scaled into the destination rectangle.
		rectf.left = 0;
		rectf.top = topmargin3 + startY;
		rectf.right = bitMapW;
		rectf.bottom = bitMapH + rectf.top;
		canvas.drawBitmap(srcBitLow, srcBitRect, rectf, paint);

		rectf.left = (X_axis - bitMapW * 3) / 2 + bitMapW;
		rectf.right = rectf.left + bitMapW;
		canvas.drawBitmap(srcBitCalm, srcBitRect, rectf, paint);

		rectf.left = X_axis - bitMapW;
		rectf.right = rectf.left + bitMapW;
		canvas.drawBitmap(srcBitAnxious, srcBitRect, rectf, paint);

		// draw lines
		int bitMapW2 = srcTrangle.getWidth();
		int bitMapH2 = srcTrangle.getHeight();

		// srcBitRect is reused as the source rectangle for the triangle marker.
		srcBitRect.left = 0;
		srcBitRect.top = 0;
		srcBitRect.right = bitMapW2;
		srcBitRect.bottom = bitMapH2;

		int barheight = topmargin1 + topmargin2 + topmargin3 + topmargin4
				+ textHeight + bitMapH;
		
		// A negative value, such as the initial −1, draws no marker.
		if(value < 0){
			
		}else{
		
			if (value <= limit2) {

				// The triangle is centred over the panel with its bottom edge on the outline's
				// top. The line starts 1 px right of the panel centre and runs down to the
				// outline's bottom.
				rectf.left = (bitMapW - bitMapW2) / 2;
				rectf.top = topmargin1 - bitMapH2;
				rectf.right = rectf.left + bitMapW2;
				rectf.bottom = topmargin1;
				if (!is_empty) {
					canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);
					canvas.drawLine(1 + (bitMapW - barwidth) / 2, topmargin1,
							1 + (bitMapW - barwidth) / 2, barheight, linePaint);
				}
	
			} else if (value <= limit3) {
	
				rectf.left = (X_axis - bitMapW * 3) / 2 + bitMapW
						+ (bitMapW - bitMapW2) / 2;
				rectf.top = topmargin1 - bitMapH2;
				rectf.right = rectf.left + bitMapW2;
				rectf.bottom = topmargin1;
				if (!is_empty) {
					canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);
					canvas.drawLine(1 + (X_axis - bitMapW * 3) / 2 + bitMapW
							+ (bitMapW - barwidth) / 2, topmargin1,
							1 + (X_axis - bitMapW * 3) / 2 + bitMapW
									+ (bitMapW - barwidth) / 2, barheight,
							linePaint);
				}
	
			} else if (value <= limit4) {
	
				rectf.left = X_axis - bitMapW + (bitMapW - bitMapW2) / 2;
				rectf.top = topmargin1 - bitMapH2;
				rectf.right = rectf.left + bitMapW2;
				rectf.bottom = topmargin1;
				if (!is_empty) {
					canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);
					canvas.drawLine(1 + X_axis - bitMapW + (bitMapW - barwidth)
							/ 2, topmargin1, 1 + X_axis - bitMapW
							+ (bitMapW - barwidth) / 2, barheight, linePaint);
				}
	
			} else {
	
				rectf.left = X_axis - bitMapW + (bitMapW - bitMapW2) / 2;
				rectf.top = topmargin1 - bitMapH2;
				rectf.right = rectf.left + bitMapW2;
				rectf.bottom = topmargin1;
				if (!is_empty) {
					canvas.drawBitmap(srcTrangle, srcBitRect, rectf, paint);
	
					canvas.drawLine(1 + X_axis - bitMapW + (bitMapW - barwidth)
							/ 2, topmargin1, 1 + X_axis - bitMapW
							+ (bitMapW - barwidth) / 2, barheight, linePaint);
				}
			}
		}

	}

	/**
	 * The tight text bounds widened by 35 percent; for example, text 100 px wide becomes 100 + 35
	 * = 135.
	 */
	private int getTextWidth(String text) {
		Rect bounds = new Rect();
		fontPaint.getTextBounds(text, 0, text.length(), bounds);
		int width = bounds.width();

		int temp = percent(width, 35);
		width += temp;

		return width;
	}

	private int percent(int original, int percent) {
		// Truncates toward zero, so 35 percent of 10 px gives 3 px.
		return (int) (original * (percent / 100.0f));
	}

	/**
	 * The tight text bounds height plus a fixed 20 px of padding.
	 */
	private int getTexHeight(String text) {
		Rect bounds = new Rect();
		fontPaint.getTextBounds(text, 0, text.length(), bounds);
		int height = bounds.height();

		height += 20;

		return height;
	}

	/**
	 * Scales width and height separately to the padded text size, so the image's aspect ratio is
	 * not kept. createBitmap with the matrix returns a separate scaled bitmap.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, String text) {
		int newWidth = getTextWidth(text);
		int newHeight = getTexHeight(text);

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;
	}

}
