/*
 * Binds a list of QuickInput entries to input_item rows, showing each entry's text and, in delete
 * mode, a checkbox. A row is drawn highlighted with a checked box when select-all is on or the
 * entry is in the selected list passed in; otherwise it is plain. Both lists are held by
 * reference, so the caller can change the selection in place and then refresh the list.
 */
package cn.com.teltalix.zeyi.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.task.entity.QuickInput;

import java.util.List;

public class QuickInputAdapter extends BaseAdapter {
	private List<QuickInput> qiList;
	private List<QuickInput> selList;
	private Context mContext;
	private boolean isDeleteMode=false;
	private boolean isall=false;
	public QuickInputAdapter(Context con,List<QuickInput> upList,List<QuickInput> selectedList) {
		mContext = con;
		this.qiList=upList;
		this.selList=selectedList;
	}
	/**
	 * Only stores the flag; rows show or hide the checkbox after the list is redrawn, for example
	 * via notifyDataSetChanged.
	 */
	public void isDelete(boolean deleteMode){
		isDeleteMode=deleteMode;
	}
	/**
	 * Affects drawing only: it does not add entries to the selected list, and it also needs a
	 * redraw to show.
	 */
	public void isSelectedAll(boolean all){
			isall=all;
	}
	@Override
	public int getCount() {
		return qiList.size();
	}

	@Override
	public Object getItem(int position) {
		return qiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuickInput qi=qiList.get(position);
		InputViewHolder mHolder;
		if(convertView==null){
			mHolder = new InputViewHolder();
			convertView = View.inflate(mContext, R.layout.input_item, null );
			mHolder.isSelected= (ImageView) convertView.findViewById(R.id.isSelected);
			mHolder.inputText=(TextView) convertView.findViewById(R.id.input_text);
			mHolder.inputbg=(RelativeLayout) convertView.findViewById(R.id.input_bg);
			convertView.setTag(mHolder);
		}else{
			mHolder=(InputViewHolder) convertView.getTag();
		}
		//判断是否需要多选按钮
		if(isDeleteMode){
			mHolder.isSelected.setVisibility(View.VISIBLE);
		}else{
			mHolder.isSelected.setVisibility(View.GONE);
		}
		    mHolder.inputbg.setBackgroundResource(R.drawable.com_item_bai);
			//设置按钮未选中状态
			mHolder.isSelected.setImageResource(R.drawable.icon_checkbox_normal);
			//判断是否全部选中或该项已选中
		if(isall || selList.contains(qi)){
				mHolder.inputbg.setBackgroundResource(R.drawable.com_item_huang_);
				mHolder.isSelected.setImageResource(R.drawable.icon_checkbox_selected);
		}else{
				mHolder.inputbg.setBackgroundResource(R.drawable.com_item_bai);
				mHolder.isSelected.setImageResource(R.drawable.icon_checkbox_normal);
		}
		
		mHolder.inputText.setText(qi.getContext());
		return convertView;
	}

	public class InputViewHolder{
		public ImageView isSelected;
		public TextView inputText;
		public RelativeLayout inputbg;
	}

}
