/*
 * Contract for an indicator that is also a ViewPager page-change listener: it binds to a
 * HackyViewPager, optionally at a start page, sets the current item, takes a further page-change
 * listener and has a data-changed hook.
 */
package cn.com.teltalix.zeyi.widget.gallery;

import android.support.v4.view.ViewPager;

/**
 * Page indicator bound to a {@link HackyViewPager}.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	public void setViewPager(HackyViewPager view);
	
	public void setViewPager(HackyViewPager view, int initialPosition);
	
	public void setCurrentItem(int item);
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	public void notifyDataSetChanged();
	
	
}
