package com.braveto.w22.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text wheel: the centred item is large and opaque, the two above and below it shrink
 * and fade. Drag or fling it; on release it settles on the nearest item and reports that item
 * through onSelectListener. The wheel is endless: after the last item comes the first again.
 */
public class PickerView extends View {

    /** Items shown above and below the centred one. */
    private static final int SIDE_ITEMS = 2;

    private List<String> mData = new ArrayList<String>();
    private int mSelected;
    /** How far the items are dragged from their rest position, within half an item. */
    private float mMoveLen;
    private float mLastY;
    private VelocityTracker mTracker;
    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * selected is the index of the item to centre; an index outside the list centres the first
     * item.
     */
    public void setData(List<String> datas, int selected) {
        mData = datas;
        mSelected = selected >= 0 && selected < datas.size() ? selected : 0;
        mMoveLen = 0;
        invalidate();
    }

    private float itemHeight() {
        return getHeight() / (2f * SIDE_ITEMS + 1);
    }

    private int wrap(int index) {
        int n = mData.size();
        return ((index % n) + n) % n;
    }

    /** Moves the items by dy, stepping the centred item whenever one passes the middle. */
    private void moveBy(float dy) {
        float item = itemHeight();
        mMoveLen += dy;
        while (item > 0 && mMoveLen > item / 2) {
            mMoveLen -= item;
            mSelected = wrap(mSelected - 1);
        }
        while (item > 0 && mMoveLen < -item / 2) {
            mMoveLen += item;
            mSelected = wrap(mSelected + 1);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float item = itemHeight();
        float centreY = getHeight() / 2f;
        float maxText = item * 0.8f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = -SIDE_ITEMS - 1; i <= SIDE_ITEMS + 1; i++) {
            float y = centreY + i * item + mMoveLen;
            // 0 at the centre, 1 at the edge of the wheel
            float d = Math.min(1, Math.abs(y - centreY) / (centreY));
            float scale = 1 - d * d;
            mPaint.setTextSize(maxText * (0.5f + 0.5f * scale));
            mPaint.setColor(Color.argb((int) (60 + 195 * scale), 0x33, 0x33, 0x33));
            canvas.drawText(mData.get(wrap(mSelected + i)), getWidth() / 2f,
                    y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracker.computeCurrentVelocity(1000);
                float velocity = event.getActionMasked() == MotionEvent.ACTION_UP ? mTracker.getYVelocity() : 0;
                mTracker.recycle();
                mTracker = null;
                settle(velocity);
                break;
        }
        return true;
    }

    /**
     * Runs on by a fling's momentum (about a quarter of a second of its speed), ending exactly on
     * an item, then reports the centred item.
     */
    private void settle(float velocity) {
        float item = itemHeight();
        float target = item > 0 ? Math.round((mMoveLen + velocity * 0.25f) / item) * item : mMoveLen;
        mAnimator = ValueAnimator.ofFloat(mMoveLen, target);
        mAnimator.setDuration(Math.min(1000, 150 + (long) Math.abs(target - mMoveLen) / 2));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float last = mMoveLen;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                moveBy(value - last);
                last = value;
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) {
                    mSelectListener.onSelect(mData.get(mSelected));
                }
            }
        });
        mAnimator.start();
    }
}
