/*
 * A header view for a contact list that inflates the contact_recommend_header layout into itself
 * and lets callers set the text of its single TextView through setTextView.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;

/**
 * 类作用描述 常用联系人顶部View
 */

public class ContactListHeaderView extends RelativeLayout {
	private static final String TAG = "DemoListHeaderView";
    private Context context;
    private TextView textView;

    public ContactListHeaderView(Context context) {
        super(context);
        this.context = context;
        // With a null parent, the layout root's own layout attributes are ignored, and addView
        // gives it default parameters.
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.contact_recommend_header, null);
        addView(view);
        textView = (TextView) view.findViewById(R.id.tv_recommend);
        
    }

    public void setTextView(String text) {
        textView.setText(text);
    }
}
