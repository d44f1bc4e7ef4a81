// Stand-in for Android-PullToRefresh's PullToRefreshBase: a view that refreshes on a drag past its top or bottom.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical drag that starts at the top (bottom) of the content and goes past a threshold starts a
 * refresh from the start (end), as the mode allows; setRefreshing(true) starts one in the current
 * mode. The listener is called on the main looper right after; onRefreshComplete() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /** Old name of PULL_FROM_START. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private Mode mPulling;
    private float mDownY;
    private CharSequence mLastUpdatedLabel;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release point is fixed at 60 dp in this stub, while Android-PullToRefresh uses the
        // height of its loading layout.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** The loading row of the start (true) or end (false) side. */
    protected abstract TextView getLoadingView(boolean start);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        if (!mRefreshing) {
            mCurrentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        }
    }

    /** PULL_FROM_START or PULL_FROM_END: the side of the running (or next) refresh. */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh in the current mode (not when DISABLED). */
    public final void setRefreshing(boolean doScroll) {
        // This stub ignores doScroll, unlike Android-PullToRefresh, where true scrolls the loading
        // row into view for the refresh.
        if (!mRefreshing && mMode != Mode.DISABLED) {
            startRefresh(mCurrentMode);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        showState(null, null);
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mLastUpdatedLabel = label;
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRefreshing || !(mMode.allowsStart() || mMode.allowsEnd())) {
            return super.dispatchTouchEvent(ev);
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == null) {
                    if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
                        mPulling = Mode.PULL_FROM_START;
                    } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                        mPulling = Mode.PULL_FROM_END;
                    } else {
                        break;
                    }
                    // The content stops following this touch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                float pulled = mPulling == Mode.PULL_FROM_START ? Math.max(dy, 0) : Math.max(-dy, 0);
                mRefreshableView.setTranslationY((mPulling == Mode.PULL_FROM_START ? pulled : -pulled) / 2);
                // These labels are fixed strings in this stub, while Android-PullToRefresh reads
                // its pull, release and refreshing labels from its string resources.
                showState(mPulling, pulled >= mThreshold ? "松开刷新" : mPulling == Mode.PULL_FROM_START ? "下拉刷新" : "上拉加载更多");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != null) {
                    Mode from = mPulling;
                    mPulling = null;
                    mRefreshableView.setTranslationY(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mThreshold) {
                        startRefresh(from);
                    } else {
                        showState(null, null);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh(final Mode from) {
        mRefreshing = true;
        mCurrentMode = from;
        showState(from, from == Mode.PULL_FROM_START ? "正在刷新…" : "正在加载…");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshing && mCurrentMode == from && mListener != null) {
                    if (from == Mode.PULL_FROM_END) {
                        mListener.onPullUpToRefresh(PullToRefreshBase.this);
                    } else {
                        mListener.onPullDownToRefresh(PullToRefreshBase.this);
                    }
                }
            }
        });
    }

    /** Shows the text in the loading row of the given side, and hides both rows for null. */
    private void showState(Mode side, String text) {
        for (int i = 0; i < 2; i++) {
            TextView view = getLoadingView(i == 0);
            boolean shown = side != null && (side == Mode.PULL_FROM_START) == (i == 0);
            view.setVisibility(shown ? VISIBLE : GONE);
            if (shown) {
                view.setText(mLastUpdatedLabel == null ? text : text + "\n" + "最后更新：" + mLastUpdatedLabel);
            }
        }
    }
}
