package com.braveto.w22.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with a pinned group header: once a group's own row has scrolled off the
 * top, a copy of its header (the view given to setHeaderView, filled by the adapter's
 * configureTreeHeader) stays at the top over its child rows, and the next group's row pushes it
 * up as it arrives. A tap on the pinned header or on a group row opens or closes that group.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Feeds the pinned header; IphoneTreeViewAdapter implements it.
     */
    public interface IphoneTreeHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * State of the header while the given row is at the top; childPosition is -1 for a group
         * row.
         */
        int getTreeHeaderState(int groupPosition, int childPosition);

        /** Fills the header for the group; alpha (0-255) fades it while it is pushed up. */
        void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

        /** Records a group's click status: 1 open, 0 closed. */
        void onHeadViewClick(int groupPosition, int status);

        /** A group's recorded click status, 0 if never recorded. */
        int getHeadViewClickStatus(int groupPosition);
    }

    private IphoneTreeHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;
    private boolean mHeaderDown;

    public IphoneTreeView(Context context) {
        super(context);
        init();
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * The header is kept out of the list's children: it is measured, laid out and drawn here.
     */
    public void setHeaderView(View header) {
        mHeaderView = header;
        if (header != null && header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
    }

    /**
     * Records the click status (1 open, 0 closed) of the group at the top of the list, the one the
     * pinned header stands for.
     */
    public void setGroupClickStatus(int status) {
        int group = mAdapter == null ? -1 : topGroup();
        if (group >= 0) {
            mAdapter.onHeadViewClick(group, status);
        }
    }

    private int topGroup() {
        if (getExpandableListAdapter() == null) {
            return -1;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        return packed == PACKED_POSITION_VALUE_NULL ? -1 : getPackedPositionGroup(packed);
    }

    private boolean validGroup(int groupPosition) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        return adapter != null && groupPosition >= 0 && groupPosition < adapter.getGroupCount();
    }

    /** Positions saved for an older data set may be out of range; those are ignored. */
    @Override
    public boolean expandGroup(int groupPos, boolean animate) {
        return validGroup(groupPos) && super.expandGroup(groupPos, animate);
    }

    /**
     * A child position below 0 selects the group row itself; positions out of range are ignored.
     */
    @Override
    public boolean setSelectedChild(int groupPosition, int childPosition, boolean shouldExpandGroup) {
        if (!validGroup(groupPosition)) {
            return false;
        }
        if (childPosition < 0 || childPosition >= getExpandableListAdapter().getChildrenCount(groupPosition)) {
            setSelectedGroup(groupPosition);
            return true;
        }
        return super.setSelectedChild(groupPosition, childPosition, shouldExpandGroup);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        toggleGroup(groupPosition);
        return true;
    }

    private void toggleGroup(int groupPosition) {
        int status;
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            status = 0;
        } else {
            expandGroup(groupPosition);
            status = 1;
        }
        if (mAdapter != null) {
            mAdapter.onHeadViewClick(groupPosition, status);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeaderView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /** Places the pinned header for the row now at the top. */
    private void configureHeaderView() {
        if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
        // a group row at the top shows the group itself, so the copy is only needed over children
        if (packed == PACKED_POSITION_VALUE_NULL || child < 0) {
            mHeaderVisible = false;
            return;
        }
        int state = mAdapter.getTreeHeaderState(group, child);
        if (state == IphoneTreeHeaderAdapter.PINNED_HEADER_GONE) {
            mHeaderVisible = false;
            return;
        }
        int y = 0;
        int alpha = 255;
        if (state == IphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP) {
            int bottom = getChildAt(0).getBottom();
            if (bottom < mHeaderHeight) {
                y = bottom - mHeaderHeight;
                alpha = 255 * (mHeaderHeight + y) / Math.max(1, mHeaderHeight);
            }
        }
        mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
        if (mHeaderView.getTop() != y || mHeaderView.isLayoutRequested()) {
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
            mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
        }
        mHeaderVisible = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean onHeader = mHeaderVisible && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onHeader) {
                    mHeaderDown = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHeaderDown) {
                    mHeaderDown = false;
                    if (onHeader) {
                        headerClicked();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderDown) {
                    mHeaderDown = false;
                    return true;
                }
                break;
            default:
                if (mHeaderDown) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Closes (or opens) the group of the pinned header and brings its row back to the top. */
    private void headerClicked() {
        int group = topGroup();
        if (group < 0) {
            return;
        }
        toggleGroup(group);
        setSelectedGroup(group);
        configureHeaderView();
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView();
    }
}
