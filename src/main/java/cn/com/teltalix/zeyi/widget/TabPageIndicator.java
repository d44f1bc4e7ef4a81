/*
 * Turns a ViewPager's page titles into a row of equal-width tabs and keeps the selected tab
 * highlighted. setViewPager must be called after the pager has its adapter: it registers itself as
 * the pager's listener, builds one tab per page and marks the current one. Since the pager holds
 * only this listener, page events reach other code through setOnPageChangeListener, which this
 * class forwards to.
 */
package cn.com.teltalix.zeyi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏，标签文字取自adapter的getPageTitle，点击标签切换页面
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int COLOR_SELECTED = Color.rgb(0xFF, 0x88, 0x00);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Replaces any listener already on the pager, so outside listeners must be set on this
        // indicator instead.
        viewPager.setOnPageChangeListener(this);
        // Clears tabs from a previous call so a second call rebuilds the row.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy per iteration gives each click listener its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager then calls onPageSelected, which moves the highlight; the tab does
                    // not highlight itself.
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Highlights the starting page without waiting for a page change event.
        select(viewPager.getCurrentItem());
    }

    /**
     * 页面切换事件由标签栏转发给此监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private void select(int position) {
        // Every tab is repainted, so exactly one is orange with white text, or none if position is
        // out of range.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
            tab.setBackgroundColor(i == position ? COLOR_SELECTED : Color.WHITE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        // Forwarded only after the highlight has moved.
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
