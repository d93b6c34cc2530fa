/*
 * Stand-in for the DotProgressBar library, written from this app's calls; not the original.
 *
 * A "waiting" indicator: a row of dots in which one dot after the other grows and takes the
 * active colour, over and over, for as long as the view is shown. The app only declares it in a
 * layout and shows or hides it (RunFragment), so it has no setters.
 */
package com.github.silvestrpredko.dotprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {

	private static final int DOT_AMOUNT = 5;
	/** Time for one dot to swell and shrink again; the next dot starts when it is at its peak. */
	private static final long DOT_DURATION = 600;
	private static final int INACTIVE_COLOR = 0xFFBDBDBD;
	private static final int ACTIVE_COLOR = 0xFF4A90E2;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public DotProgressBar(Context context) {
		this(context, null);
	}

	public DotProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wished size: 16dp per dot cell, 16dp high.
		int cell = (int) (16 * mDensity + 0.5f);
		setMeasuredDimension(resolveSize(cell * DOT_AMOUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(cell + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cell = (float) w / DOT_AMOUNT;
		// A dot at rest takes 60% of the space it may grow into.
		float maxRadius = Math.min(cell, h) / 2f;
		float restRadius = maxRadius * 0.6f;
		float cy = getPaddingTop() + h / 2f;

		// Position in the cycle, counted in half dot durations (one step per dot).
		float step = (SystemClock.uptimeMillis() % (DOT_DURATION / 2 * DOT_AMOUNT)) / (DOT_DURATION / 2f);
		for (int i = 0; i < DOT_AMOUNT; i++) {
			// The dot's own phase, 0..2 while it is swelling and shrinking, else at rest.
			float phase = step - i;
			if (phase < 0) {
				phase += DOT_AMOUNT;
			}
			float swell = phase < 2 ? (float) Math.sin(Math.PI * phase / 2) : 0f;
			mPaint.setColor(blend(INACTIVE_COLOR, ACTIVE_COLOR, swell));
			float cx = getPaddingLeft() + cell * i + cell / 2f;
			canvas.drawCircle(cx, cy, restRadius + (maxRadius - restRadius) * swell, mPaint);
		}
		// Keep animating while shown; drawing stops by itself when hidden or detached.
		postInvalidateOnAnimation();
	}

	private static int blend(int from, int to, float f) {
		return Color.argb(
				(int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
				(int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
				(int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
				(int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
	}
}
