/*
 * Shows a four-page walkthrough inside QuickStart and turns horizontal swipes into page changes.
 * Touches on the body layout go through a GestureDetector, whose fling handler calls moveNext or
 * movePrev. Each of these keeps indexer between 0 and 3, swaps the single attached page view, then
 * refreshes the dots and QuickStart's bottom bar through setIndexerDot. All four page views are
 * inflated once and reused rather than inflated again.
 */
package com.braveto.w22.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvotro.w22.R;

public class QuickStartContentFramgment extends Fragment implements
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Page count. It sizes contentViews and the dot loop, the last index (3) is where start-now
	 * appears, and indexerLayout needs at least this many children.
	 */
	private static final int QUICKSTART_STEPS = 4;
	/**
	 * A fling must cover more than 50 pixels horizontally and move faster than 5 pixels per second
	 * along x to change page.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 5;
	private View view;
	private LayoutInflater layoutInflater;
	private LinearLayout bodyLayout;
	private LinearLayout indexerLayout;
	private View[] contentViews;
	/**
	 * Index of the page currently attached to bodyLayout. It starts at 0, matching contentViews[0]
	 * added in onCreateView.
	 */
	private int indexer;
	private ViewGroup mContainer;
	private boolean isSkip;



	/* gesture detector */
	private GestureDetector gestureDetector;
	private boolean isGesture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = container;
		view = inflater.inflate(R.layout.activity_quickstart_body, container,
				false);
		layoutInflater = LayoutInflater.from(view.getContext());
		bodyLayout = (LinearLayout) view.findViewById(R.id.bodylayout);
		indexerLayout = (LinearLayout) view.findViewById(R.id.qs_indexer);

		gestureDetector = new GestureDetector(bodyLayout.getContext(),
				mgListener);

		bodyLayout.setOnTouchListener(this);
		bodyLayout.setClickable(true);
		bodyLayout.setLongClickable(true);

		contentViews = new View[QUICKSTART_STEPS];
		// Inflated without a parent because each view is attached to bodyLayout only while its
		// page is shown.
		contentViews[0] = layoutInflater.inflate(
				R.layout.activity_quickstart_content1, null);
		contentViews[1] = layoutInflater.inflate(
				R.layout.activity_quickstart_content2, null);
		contentViews[2] = layoutInflater.inflate(
				R.layout.activity_quickstart_content3, null);
		contentViews[3] = layoutInflater.inflate(
				R.layout.activity_quickstart_content4, null);

		bodyLayout.addView(contentViews[0]);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_linkwizard:
					Toast.makeText(v.getContext(), "skip", Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
				}
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * @param curIndexer
	 *            从0开始
	 */
	private void setIndexerDot(int curIndexer) {
		// curIndexer counts from 0; only its dot gets the selected drawable.
		for (int i = 0; i < QUICKSTART_STEPS; i++) {
			if (i == curIndexer) {
				indexerLayout.getChildAt(i).setBackgroundResource(
						R.drawable.quickstart_dot_selected);
			} else {
				indexerLayout.getChildAt(i).setBackgroundResource(
						R.drawable.quickstart_dot_normal);
			}
		}

		// Page 0 restores the bottom-bar background and later pages clear it. Only the last page
		// swaps skip for start-now: moving from page 2 to 3 posts REMOVE_BACKGROUND and
		// SET_STARTNOW.
		if (curIndexer == 0) {
			QuickStart.updateBackground(true);
		} else {
			QuickStart.updateBackground(false);
		}

		if (curIndexer == QUICKSTART_STEPS - 1) {
			QuickStart.switchStartnow(true);
		} else {
			QuickStart.switchStartnow(false);
		}
	}

	private void moveNext() {
		// Increments first and undoes it at the end. On page 3 a further swipe makes indexer 4,
		// which is put back to 3 with nothing changed. Otherwise the old page is swapped out, so
		// going from 1 to 2 replaces contentViews[1] with contentViews[2].
		indexer++;
		if (indexer == QUICKSTART_STEPS) {
			indexer--;
		} else {
			bodyLayout.removeView(contentViews[indexer - 1]);
			bodyLayout.addView(contentViews[indexer]);
			setIndexerDot(indexer);
		}
	}

	private void movePrev() {
		// Same pattern going backward: from page 0, indexer becomes -1 and is reset to 0 with no
		// view change.
		indexer--;
		if (indexer == -1) {
			indexer = 0;
		} else {
			bodyLayout.removeView(contentViews[indexer + 1]);
			bodyLayout.addView(contentViews[indexer]);
			setIndexerDot(indexer);
		}
	}

	private GestureDetector.SimpleOnGestureListener mgListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.e("Quickstart", "starting");
			boolean moved = false;
			// e1 is the down event and e2 the current one, so a swipe from x 300 to x 200 gives
			// 100, which is over 50 and goes forward. The opposite direction goes back, and
			// vertical movement is ignored.
			if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				moveNext();
				moved = true;
			} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				movePrev();
				moved = true;
			}
			return moved;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When the detector does not consume the event, it is passed to the fragment's root view
		// instead.
		isGesture = gestureDetector.onTouchEvent(event);
		return isGesture ? true : view.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
	}
}
