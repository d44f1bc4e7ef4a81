/*
 * ListView adapter that shows each LineInfo as a row with its name and its select1 value, and
 * recycles rows through a ViewHolder stored in the view tag. It reads the caller's list live, so
 * the count and the rows always follow that list's current contents.
 */
package cn.com.teltalix.zeyi.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.task.entity.LineInfo;

import java.util.List;

/**
 * Rows of the line search: the line name and its line type.
 */
public class ChooseLineAdapter extends BaseAdapter {
    private Context mContext;
    private List<LineInfo> mList;

    /**
     * The list is kept by reference; the caller changes it and calls notifyDataSetChanged.
     */
    public ChooseLineAdapter(Context context, List<LineInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row, because a recycled row already
        // carries its holder in the tag, which saves the findViewById calls.
        if (convertView == null) {
            // Inflating with a null parent drops the root layout parameters from the layout file,
            // so the ListView applies its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_line, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_line_name);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_line_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LineInfo line = mList.get(position);
        holder.tvName.setText(line.getName());
        holder.tvType.setText(line.getSelect1());
        return convertView;
    }

    class ViewHolder {
        TextView tvName, tvType;
    }
}
