/*
 * A RelativeLayout that inflates the recommend-refresh header layout into itself. setTextView
 * changes the recommend-reason text shown inside that inflated view.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;

/**
 * 联系人页面下拉刷新头布局
 */
public class ContactRefreshHeaderView extends RelativeLayout {

	private static final String TAG = "DemoListHeaderView";
	private Context context;
	private TextView textView;

	public ContactRefreshHeaderView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(R.layout.contact_recommend_refresh_headerview, null);
		this.addView(view);
		// Kept so that setTextView can update the reason label after construction.
		textView = (TextView) view.findViewById(R.id.tv_recommend_reason);
	}
	
	public void setTextView(String reason) {
		textView.setText(reason);
	}
}
