/*
 * Supplies Province rows to an Android list. getCount and getItem read directly from the list
 * given to the constructor. getView inflates a category_item row for the province name and
 * compares its index with the position stored by setSelectedPosition, so that one row gets the
 * selected colours and the rest get the default background.
 */
package cn.com.teltalix.zeyi.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.Province;

import java.util.List;

/**
 * 取运货范围适配器
 */
public class ProviceListAdapter extends BaseAdapter {
	private Context context;
	private List<Province> itemList;
	/**
	 * The value -1 matches no row, because positions start at 0, so no row is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition  = -1; 
			//选中的位置

	public ProviceListAdapter(Context context, List<Province> item) {
		this.context = context;
		this.itemList = item;

	}

	@Override
	public int getCount() {

		return itemList.size();
	}

	@Override
	public Object getItem(int position) {

		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are the positions themselves, so an item's id changes if rows are inserted or
		// removed ahead of it.
		return position;
	}

	/**
	 * Only stores the index and does not redraw anything; the list has to be refreshed (for
	 * example with notifyDataSetChanged) before getView shows the new highlight.
	 */
	public void setSelectedPosition(int position) {    
        selectedPosition = position;    
    }
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		holder = new ViewHolder();
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout defaults; that is why the unselected branch below does not reset the
		// text colour.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.category_item, null);
		LinearLayout listLayout=(LinearLayout)convertView.findViewById(R.id.listLayout);
		holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
		holder.mImage = (ImageView) convertView.findViewById(R.id.haschild);
		holder.iv_my = (ImageView) convertView.findViewById(R.id.iv_my);
		String name = itemList.get(position).getName().toString(); // 省份名称

		// 属性设置
		if("全国".equals(name)){
			holder.mImage.setVisibility(View.GONE);
		}else{
			holder.mImage.setVisibility(View.VISIBLE);
		}
		holder.mNameTextView.setText(name);
		if(selectedPosition==position){
			listLayout.setBackgroundColor(context.getResources().getColor(R.color.select_color));//选中项的背景色
			holder.mNameTextView.setTextColor(context.getResources().getColor(R.color.text_color_pressed));
		}else{
			listLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_slid_item));//未选中项的背景
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView mNameTextView;
		public ImageView mImage,iv_my;
	}
}
