/*
 * A LinearLayout that can be told to keep every touch gesture for itself instead of passing it to
 * its children. While the flag set through setInterceptTouch is true, onInterceptTouchEvent
 * returns true; otherwise it defers to the normal LinearLayout decision.
 */
package cn.com.teltalix.zeyi.scramble.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutFocus extends LinearLayout {

	private boolean isInterceptTouch = false;
	
	public LinearLayoutFocus(Context context) {
		super(context);
	}

	public LinearLayoutFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutFocus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isInterceptTouch ? true : super.onInterceptTouchEvent(ev); 
	}

	public boolean isInterceptTouch() {
		return isInterceptTouch;
	}

	public void setInterceptTouch(boolean isInterceptTouch) {
		this.isInterceptTouch = isInterceptTouch;
	}
}
