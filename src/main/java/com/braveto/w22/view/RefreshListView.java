package com.braveto.w22.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvotro.w22.R;

/**
 * ListView with pull-down-to-refresh and load-more at the bottom. Pulling the top of the list down
 * past the header's height and letting go calls onRefresh; a scroll that comes to rest on the
 * last row calls onLoadMore. Either stays pending, and no further call is made, until
 * onRefreshComplete. Item clicks report the position in the adapter's data (the header row is
 * not counted).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private OnRefreshListener mListener;
    private LinearLayout mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    /** Top padding of the header row when fully shown. */
    private int mPad;
    private LinearLayout mFooter;
    private int mState = IDLE;
    private boolean mLoadingMore;
    /** Set when a load-more found nothing; cleared by the next refresh. */
    private boolean mNoMore;
    private float mDownY = -1;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mPad = pad;
        mHeader = row(context, pad);
        mHeaderProgress = (ProgressBar) mHeader.getChildAt(0);
        mHeaderText = (TextView) mHeader.getChildAt(1);
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();
        setHeaderTop(0);
        addHeaderView(mHeader, null, false);

        mFooter = row(context, pad);
        ((TextView) mFooter.getChildAt(1)).setText(R.string.loading);
        mFooter.setVisibility(GONE);
        LinearLayout footerHolder = new LinearLayout(context);
        footerHolder.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footerHolder, null, false);

        super.setOnScrollListener(this);
    }

    /** A centred row holding a small spinner and a text. */
    private static LinearLayout row(Context context, int pad) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        row.addView(progress);
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        row.addView(text);
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends the pending refresh or load-more. success false after a load-more means there was
     * nothing more; load-more then stays off until the next refresh. Safe to call with nothing
     * pending, and from inside onRefresh or onLoadMore.
     */
    public void onRefreshComplete(boolean success) {
        if (mState == REFRESHING) {
            mNoMore = false;
            setState(IDLE);
        }
        if (mLoadingMore) {
            mLoadingMore = false;
            mFooter.setVisibility(GONE);
            if (!success) {
                mNoMore = true;
            }
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - getHeaderViewsCount();
                if (index >= 0 && index < dataCount()) {
                    listener.onItemClick(parent, view, index, id);
                }
            }
        });
    }

    private int dataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /** Shows the top `shown` pixels of the header (0 hides it, mHeaderHeight shows it all). */
    private void setHeaderTop(int shown) {
        mHeader.setPadding(mPad, mPad - mHeaderHeight + shown, mPad, mPad);
    }

    private void setState(int state) {
        mState = state;
        mHeaderProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case PULL:
                mHeaderText.setText("\u2193");
                break;
            case RELEASE:
                mHeaderText.setText("\u2191");
                break;
            case REFRESHING:
                mHeaderText.setText(R.string.loading);
                setHeaderTop(mHeaderHeight);
                break;
            default:
                setHeaderTop(0);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener == null || mState == REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0 && atTop()) {
                    mDownY = ev.getY();
                }
                // half the finger's travel, so the header follows with some resistance
                float pulled = mDownY < 0 ? 0 : (ev.getY() - mDownY) / 2;
                if (pulled > 0 && atTop()) {
                    if (mState == IDLE) {
                        // the list itself must not take this gesture as a tap or a scroll
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setHeaderTop((int) pulled);
                    setState(pulled >= mHeaderHeight ? RELEASE : PULL);
                    return true;
                } else if (mState != IDLE) {
                    setState(IDLE);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(REFRESHING);
                    mListener.onRefresh();
                    return true;
                } else if (mState != IDLE) {
                    setState(IDLE);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mListener != null && mState == IDLE && !mLoadingMore && !mNoMore
                && dataCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            mLoadingMore = true;
            mFooter.setVisibility(VISIBLE);
            setSelection(getCount() - 1);
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
