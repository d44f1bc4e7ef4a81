/*
 * A popup list of strings added in order, so an item's position equals its insertion index. The
 * adapter wraps mItems itself, so addItem only has to append and notify. Subclasses set mSelected
 * and call notifyDataSetChanged to redraw one item in orange.
 */
package cn.com.teltalix.zeyi.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 下拉菜单，条目位置即添加顺序
 */
public class PopMenu extends PopupWindow {

    private ArrayList<String> mItems = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    /**
     * 高亮显示的条目，-1为没有
     */
    protected int mSelected = -1;

    public PopMenu(Context context) {
        super(context);
        // The adapter holds mItems itself, not a copy, so list changes show after
        // notifyDataSetChanged.
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // The color is set on every call because rows are recycled; a reused row would
                // otherwise keep an old highlight.
                tv.setTextColor(position == mSelected ? Color.rgb(0xFF, 0x88, 0x00) : Color.DKGRAY);
                return tv;
            }
        };
        mListView = new ListView(context);
        mListView.setAdapter(mAdapter);
        mListView.setBackgroundColor(Color.WHITE);
        setContentView(mListView);
        // 150 dp wide, e.g. 300 px at density 2.0.
        setWidth((int) (150 * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Along with outside touchable, the background drawable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable gives the list key input, so back also closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addItem(String item) {
        mItems.add(item);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    protected void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
