package com.braveto.w22.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvotro.w22.R;

/**
 * Breath-rate detail chart in the style of MoodDetailDataView: on the left, the bands of the
 * 0-50 breaths/min scale (below 12, normal, above 20) with the band holding the value
 * highlighted; on the right, the value as a bar on the same scale. A value of 0 means "no value":
 * no band is highlighted and no bar is drawn.
 * BpDetailDataView and HRVDetailDataView draw their values with the same chart and set their own
 * scale, bands and bars through configure.
 */
public class BrDetailDataView extends View {

	private static final int DEFAULT_BORDER_COLOR = Color.DKGRAY;
	private static final int DEFAULT_BORDER_WIDTH = 1;
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private float mBorderWidth = DEFAULT_BORDER_WIDTH;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Top of the scale. */
	private float max;
	/** Band edges inside 0..max, lowest first: n edges make n + 1 bands. */
	private float[] edges;
	/** One label per band, lowest band first. */
	private String[] labels;
	/** One colour per bar. */
	private int[] barColors;
	/** The values drawn as bars, one per colour. */
	private float[] values;
	/** Band to highlight, -1 for none. */
	private int band = -1;

	public BrDetailDataView(Context context) {
		super(context);
		configureBr();
	}

	public BrDetailDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureBr();
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainCensusView, 0, 0);
		try {
			// index 0: colour of the dashed dividers, index 1: their width
			mBorderColor = typedArray.getColor(0, DEFAULT_BORDER_COLOR);
			mBorderWidth = typedArray.getDimension(1, DEFAULT_BORDER_WIDTH);
		} finally {
			typedArray.recycle();
		}
	}

	public BrDetailDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureBr();
	}

	private void configureBr() {
		configure(50, new float[]{12, 20},
				new String[]{"< 12", getResources().getString(R.string.text_detail_br_measure3), "> 20"},
				Color.parseColor("#10af23"));
	}

	/**
	 * Sets the scale 0..max, the band edges and labels, and one bar per colour; the bars start
	 * empty.
	 */
	protected void configure(float max, float[] edges, String[] labels, int... barColors) {
		this.max = max;
		this.edges = edges;
		this.labels = labels;
		this.barColors = barColors;
		this.values = new float[barColors.length];
		this.band = -1;
	}

	/**
	 * br in breaths per minute; 0 is "no value".
	 */
	public void setData(float br) {
		show(br > 0 ? bandOf(br, edges) : -1, br);
	}

	/** Shows the values as bars and highlights the given band (-1 for none). */
	protected void show(int band, float... values) {
		this.band = band;
		this.values = values;
		postInvalidate();
	}

	/** Index of the band of v for the given edges: 0 below edges[0], edges.length at the top. */
	protected static int bandOf(float v, float[] edges) {
		int b = 0;
		while (b < edges.length && v >= edges[b]) {
			b++;
		}
		return b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = getHeight();
		float top = 20, bottom = height - 25;
		float left = 50, split = 2 * getWidth() / 3f, right = getWidth() - 10;

		// dashed dividers left of the bands and left of the bar scale
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mBorderColor);
		paint.setStrokeWidth(mBorderWidth);
		paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
		canvas.drawLine(left, 0, left, height - 30, paint);
		canvas.drawLine(split, 0, split, height - 30, paint);
		paint.setPathEffect(null);

		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i <= edges.length; i++) {
			float bandBottom = toY(i == 0 ? 0 : edges[i - 1], top, bottom);
			float bandTop = toY(i == edges.length ? max : edges[i], top, bottom);
			if (i == band) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#d4f1d7"));
				canvas.drawRect(left + 2, bandTop, split - 20, bandBottom, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor(i == band ? "#10af23" : "#D3D3D3"));
			paint.setTextSize(Math.max(12, Math.min(40, (bandBottom - bandTop) * 0.6f)));
			canvas.drawText(labels[i], (left + split - 20) / 2, (bandTop + bandBottom) / 2 - (paint.ascent() + paint.descent()) / 2, paint);
			// band edge, drawn across both halves
			paint.setColor(Color.parseColor("#D3D3D3"));
			canvas.drawLine(left, bandTop, split - 20, bandTop, paint);
			canvas.drawLine(split + 20, bandTop, right, bandTop, paint);
		}
		paint.setColor(Color.parseColor("#D3D3D3"));
		canvas.drawLine(left, bottom, split - 20, bottom, paint);
		canvas.drawLine(split + 20, bottom, right, bottom, paint);

		// scale numbers at 0, at each edge and at the top
		paint.setTextSize(18);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.parseColor("#949599"));
		canvas.drawText("0", split - 2, bottom, paint);
		for (float edge : edges) {
			canvas.drawText(format(edge), split - 2, toY(edge, top, bottom) + 6, paint);
		}
		canvas.drawText(format(max), split - 2, top + 6, paint);

		// one bar per value, with the value above it
		float slot = (right - split - 20) / (2 * values.length + 1);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int k = 0; k < values.length; k++) {
			if (values[k] <= 0) {
				continue;
			}
			float x = split + 20 + (2 * k + 1) * slot;
			float y = toY(values[k], top, bottom);
			paint.setColor(barColors[k]);
			canvas.drawRect(x, y, x + slot, bottom, paint);
			canvas.drawText(format(values[k]), x + slot / 2, Math.max(18, y - 6), paint);
		}
	}

	private float toY(float v, float top, float bottom) {
		return bottom - Math.min(v, max) / max * (bottom - top);
	}

	private static String format(float v) {
		return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.valueOf(v);
	}
}
