// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView that refreshes on a pull down or up.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The ListView holds one header row (the pull-down loading row, so item positions start at 1) and
 * one footer row (the pull-up loading row).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView mHeaderLoading;
    private TextView mFooterLoading;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        mHeaderLoading = loadingRow(context);
        mFooterLoading = loadingRow(context);
        listView.addHeaderView((FrameLayout) mHeaderLoading.getParent(), null, false);
        listView.addFooterView((FrameLayout) mFooterLoading.getParent(), null, false);
        return listView;
    }

    /** A text in a frame, so the row collapses when the text is hidden. */
    private static TextView loadingRow(Context context) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding, 0, padding);
        text.setVisibility(GONE);
        new FrameLayout(context).addView(text, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    protected TextView getLoadingView(boolean start) {
        return start ? mHeaderLoading : mFooterLoading;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        return count == 0 || list.getLastVisiblePosition() >= list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
