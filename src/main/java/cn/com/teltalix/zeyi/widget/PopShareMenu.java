/*
 * A fixed three-item PopMenu whose positions 0, 1 and 2 are the share modes. setSelected
 * highlights one, and -1 clears the highlight.
 */
package cn.com.teltalix.zeyi.widget;

import android.content.Context;

/**
 * 车辆共享方式菜单：0 全部共享，1 选择共享，2 停止共享
 */
public class PopShareMenu extends PopMenu {

    public PopShareMenu(Context context) {
        super(context);
        addItem("全部共享");
        addItem("选择共享");
        addItem("停止共享");
    }

    /**
     * 高亮当前选中的共享方式
     */
    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }
}
