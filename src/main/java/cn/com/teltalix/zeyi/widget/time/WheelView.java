/*
 * Draws a vertical wheel of adapter items with the current one on a highlighted band in the
 * middle, and lets the user drag or fling it. Movement builds up in mScrollOffset. scrollBy turns
 * each whole row height of offset into a change of mCurrentItem, wrapping when cyclic and clamping
 * otherwise, so the offset stays under one row. Drags come from the GestureDetector and flings
 * from the Scroller through computeScroll; when either stops, finishScrolling snaps to the nearest
 * item. Item changes go to OnWheelChangedListener, and scroll start and end go to
 * OnWheelScrollListener.
 */
package cn.com.teltalix.zeyi.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑轮：上下拖动或快速滑动选择条目，当前条目显示在中间的高亮带上
 */
public class WheelView extends View {

    /**
     * Rows allowed for in the measured height; onDraw draws one more above and below so rows can
     * slide in while scrolling.
     */
    private static final int VISIBLE_ITEMS = 5;
    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    /**
     * 条目相对静止位置的偏移像素，正数为向下
     */
    private int mScrollOffset;
    private boolean mScrolling;
    private int mLastFlingY;
    /**
     * Row height of 36 dp in pixels, used both for drawing and for turning offset into item steps.
     */
    private final int mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(18 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (36 * density);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling so the finger takes over from the current
                // position.
                mScroller.forceFinished(true);
                startScrolling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, so it is negated to make a
                // downward drag positive, matching mScrollOffset.
                scrollBy((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // computeScroll reads fling deltas against mLastFlingY and the fling starts at y
                // 0, so the last fling's position must be reset.
                mLastFlingY = 0;
                // The bounds are so wide that only velocity limits the fling; computeScroll passes
                // each change in y to scrollBy.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mScrollOffset = 0;
        // Reapplying the index clamps it to the new item count, which may notify listeners.
        setCurrentItem(mCurrentItem);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 超出范围时取最近的条目；条目改变时通知OnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        // With no items this gives max(0, min(index, -1)) = 0, so the index is 0 even when empty.
        index = Math.max(0, Math.min(index, count - 1));
        // An unchanged index does nothing, so listeners hear only real changes.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void scrollBy(int dy) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollOffset += dy;
        // Division truncates toward zero, so only whole rows move the item. With 72 px rows an
        // offset of 150 gives 2 steps, the index drops by two, and 6 px stays in the offset.
        int steps = mScrollOffset / mItemHeight;
        int pos = mCurrentItem - steps;
        if (mCyclic) {
            // The double modulo keeps a negative position in range: -1 with 12 items becomes 11.
            pos = ((pos % count) + count) % count;
        } else {
            pos = Math.max(0, Math.min(pos, count - 1));
            // Steps are recomputed from the clamped position, so only rows that actually moved
            // leave the offset.
            steps = mCurrentItem - pos;
        }
        mScrollOffset -= steps * mItemHeight;
        // At either end of a non-cyclic wheel, offset pulling past the end is dropped, so the
        // wheel cannot be dragged beyond its first or last item.
        if (!mCyclic && ((pos == 0 && mScrollOffset > 0) || (pos == count - 1 && mScrollOffset < 0))) {
            mScrollOffset = 0;
        }
        setCurrentItem(pos);
        invalidate();
    }

    /**
     * 停下后对齐到最近的条目
     */
    private void finishScrolling() {
        // More than half a row finishes the move to the next row: with 72 px rows and offset 40,
        // scrollBy adds 32, reaching 72, one whole step. Less than half is dropped and the wheel
        // springs back.
        if (Math.abs(mScrollOffset) > mItemHeight / 2) {
            scrollBy((mScrollOffset > 0 ? mItemHeight : -mItemHeight) - mScrollOffset);
        }
        // After the snap the remainder is zero either way, so the item sits exactly on the band.
        mScrollOffset = 0;
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter touches are consumed and ignored.
        if (mAdapter == null) {
            return true;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // During a fling the scroller is still running, so the snap waits until computeScroll sees
        // it finish.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            finishScrolling();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // The scroller reports an absolute position, so only the change since the last frame
            // is applied.
            scrollBy(y - mLastFlingY);
            mLastFlingY = y;
            if (mScroller.isFinished()) {
                finishScrolling();
            } else {
                // Requests another frame, which calls computeScroll again until the fling ends.
                postInvalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest label's length plus two, counted in widths of the digit 0, so never
        // less than four digits.
        int length = mAdapter == null ? 2 : Math.max(2, mAdapter.getMaximumLength());
        int width = (int) (mPaint.measureText("0") * (length + 2));
        // Asks for five rows of height; resolveSize gives way to an exact or smaller limit from
        // the parent.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        mPaint.setColor(Color.rgb(0xFF, 0xE0, 0xB2));
        canvas.drawRect(0, centerY - mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        // Ascent is negative, so half of ascent plus descent moves the baseline to center the text
        // on a y position.
        float textOffset = (mPaint.ascent() + mPaint.descent()) / 2;
        // Draws rows -3 to 3 around the current item, one past each visible edge, each shifted by
        // mScrollOffset so rows mid-scroll show.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // A non-cyclic wheel leaves blank rows before its first and after its last item.
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text != null) {
                // Only row 0 is black; mid-scroll it keeps that color while moving off the band.
                mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(text, getWidth() / 2f, centerY + i * mItemHeight + mScrollOffset - textOffset, mPaint);
            }
        }
    }
}
