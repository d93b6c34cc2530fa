/*
 * Stand-in for the SlidingMenu library, written from this app's calls; not the original.
 *
 * A FrameLayout that holds the menu (the "behind" view) under the content view. Showing the menu
 * slides the content to the right (translationX) so that the left part of the menu shows; the
 * content keeps a strip of mBehindOffset pixels on screen. The sub-screens switch the swipe off
 * with setTouchModeAbove(TOUCHMODE_NONE) and back on with TOUCHMODE_FULLSCREEN.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** A swipe opens the menu only when it starts near the left edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** A swipe on the content does nothing; the menu opens only from code. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int MARGIN_DP = 48;
	private static final int SLIDE_DURATION = 250;

	private View mMenu;
	private View mContent;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	private float mStartTranslation;
	private boolean mCanDrag;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Moves the activity's current content view (the one given to setContentView) into this
	 * menu, and puts the menu in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (root.getChildCount() > 0) {
			View content = root.getChildAt(0);
			root.removeView(content);
			setContent(content);
		}
		root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Sets the view shown behind the content. It replaces any earlier menu view. */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		addView(menu, 0, lp);
		menu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	/** Sets the view shown above the menu. It replaces any earlier content view. */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.setTranslationX(mMenuShowing ? openOffset() : 0);
	}

	/** Width in pixels of the strip of content that stays on screen while the menu shows. */
	public void setBehindOffset(int pixels) {
		mBehindOffset = pixels;
		if (mMenu != null) {
			LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
			lp.rightMargin = pixels;
			mMenu.setLayoutParams(lp);
		}
		if (mMenuShowing && mContent != null) {
			mContent.setTranslationX(openOffset());
		}
	}

	/** One of TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
		slideTo(openOffset());
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int openOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(final float x) {
		if (mContent == null) {
			return;
		}
		mContent.animate().cancel();
		mContent.animate().translationX(x).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mMenuShowing && mMenu != null) {
					mMenu.setVisibility(View.INVISIBLE);
				}
			}
		}).start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing && mContent != null) {
			mContent.animate().cancel();
			mContent.setTranslationX(openOffset());
		}
	}

	/** True when a touch going down at x on the content may start a swipe that opens the menu. */
	private boolean swipeAllowedAt(float x) {
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= mMarginWidth;
		default:
			return false;
		}
	}

	/** While the menu shows, the visible strip of content starts at the content's translation. */
	private boolean onVisibleContent(float x) {
		return mMenuShowing && mContent != null && x >= mContent.getTranslationX();
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mStartTranslation = mContent != null ? mContent.getTranslationX() : 0;
		mCanDrag = mContent != null && mMenu != null && (mMenuShowing || swipeAllowedAt(mDownX));
	}

	/** Starts a drag once the finger has moved past the touch slop, mostly sideways, the right way. */
	private boolean checkStartDrag(MotionEvent ev) {
		if (!mCanDrag || mDragging) {
			return mDragging;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
				&& (mMenuShowing ? dx < 0 : dx > 0)) {
			mDragging = true;
			mContent.animate().cancel();
			mMenu.setVisibility(View.VISIBLE);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// A touch on the strip of content left on screen belongs to the menu: it closes it.
			return onVisibleContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			return checkStartDrag(ev);
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return mCanDrag || onVisibleContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (checkStartDrag(ev)) {
				float x = mStartTranslation + ev.getX() - mDownX;
				mContent.setTranslationX(Math.max(0, Math.min(openOffset(), x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mContent.getTranslationX() > openOffset() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mMenuShowing
					&& mDownX >= mStartTranslation) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}
}
