/*
 * Shows the pager position as one-based text over the page count and forwards page events to an
 * outside listener. setViewPager registers this view as the pager's only listener. It must come
 * before setCurrentItem and notifyDataSetChanged, which both use mViewPager.
 */
package cn.com.teltalix.zeyi.widget.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Page indicator that shows the current page as text, e.g. "2/5".
 */
public class TextPageIndicator extends TextView implements PageIndicator {
	private HackyViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TextPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(HackyViewPager view) {
		setViewPager(view, view.getCurrentItem());
	}

	@Override
	public void setViewPager(HackyViewPager view, int initialPosition) {
		mViewPager = view;
		// Takes over the pager's listener, so other code must register through
		// setOnPageChangeListener.
		view.setOnPageChangeListener(this);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The text is also set here directly, as the pager may not fire onPageSelected when the
		// page does not change.
		showPage(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		showPage(mViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		showPage(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private void showPage(int position) {
		// A missing or empty adapter shows no text; otherwise position 1 of 5 pages shows "2/5".
		int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		setText(count == 0 ? "" : (position + 1) + "/" + count);
	}
}
