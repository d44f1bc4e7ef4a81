/*
 * Supplies a list widget with one row per UserInfo, each row built from the item_contact_select
 * layout. getView takes the contact at the given position. It reuses a recycled row's ViewHolder
 * from the view tag, or inflates a new row and caches its child views. It then rebinds the row's
 * views from that contact. setList only swaps the list reference without notifying observers, so
 * the caller has to call notifyDataSetChanged for rows to redraw.
 */
package cn.com.teltalix.zeyi.main.selector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;

import java.util.List;

public class ContactSelectAdapter extends BaseAdapter {
	private List<UserInfo>  mContacts;
	private Context			mContext;
	
	public ContactSelectAdapter(Context context, List<UserInfo> list) {
		super();
		this.mContext = context;
		this.mContacts = list;
	}
	
	public void setList(List<UserInfo> list){
		this.mContacts = list;
	}

	@Override
	public int getCount() {
		// A null list passed to the constructor or to setList makes this throw
		// NullPointerException.
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay attached to a contact when the list
		// changes.
		return position;
	}
    
    /**
     * Caches the child views found once per inflated row, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
    	RelativeLayout rlRoot;
    	TextView btnPlate;
        TextView tvPlate;//公司名称
        ImageView ivPlate;//邀请
        ImageView ivRelation;//是否可以一键下单
        TextView tvCity;//城市
        TextView tvSubheading;//子名称
        ImageView ivCollect;
        ImageView isAuth;
        
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo userInfo = mContacts.get(position);
		ViewHolder viewHolder = null;
		if(convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_contact_select, null);
			viewHolder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.layout_contact_item);
			viewHolder.btnPlate = (TextView) convertView.findViewById(R.id.plate_button);
			viewHolder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
			viewHolder.ivPlate = (ImageView) convertView.findViewById(R.id.iv_plate);
			viewHolder.ivRelation = (ImageView) convertView.findViewById(R.id.iv_relation);
			viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
			viewHolder.tvSubheading = (TextView) convertView.findViewById(R.id.tv_subheading);
			viewHolder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect);
			viewHolder.isAuth = (ImageView) convertView.findViewById(R.id.renzhengis);
			convertView.setTag(viewHolder);
		}
		
		// Both the label text and its background colour are derived from the same company_type
		// value.
		viewHolder.btnPlate.setText(CompanyTypeHelper.getCompanyType(mContext,userInfo.getCompany_type()));
		viewHolder.btnPlate.setBackgroundResource(CompanyTypeHelper.getCompanyTypeColor(userInfo.getCompany_type()));
		viewHolder.tvPlate.setText(userInfo.getOrgname());
		
		// Only the exact string "1" shows the badge; null or any other value hides it. Both
		// branches set visibility because a recycled row may still show the previous contact's
		// state.
		if("1".equals(userInfo.getIsauth())){
			viewHolder.isAuth.setVisibility(View.VISIBLE);
		}else {
			viewHolder.isAuth.setVisibility(View.GONE);
		}
		
		// Only "0" gives the grey icon; any other value, null included, gives the filled icon.
		if("0".equals(userInfo.getIs_favourite())) {
			viewHolder.ivCollect.setImageResource(R.drawable.com_list_collect_grey);
		} else {
			viewHolder.ivCollect.setImageResource(R.drawable.com_list_collect);
		}
		// Rows with no cooperation and cooperated rows show the sign and city. An applying row
		// shows the waiting text, and a new-cooperation row shows the message. The relation icon
		// appears only for cooperated rows.
		if(Constants.RELATION_STATUS_NO_COOPERATION.equals(userInfo.getStatus())){
			//未建立合作关系
			viewHolder.tvSubheading.setText(userInfo.getSign());
			viewHolder.tvCity.setVisibility(View.VISIBLE);
			viewHolder.tvCity.setText(userInfo.getCity_name());
			viewHolder.ivRelation.setVisibility(View.GONE);
		}else if(Constants.RELATION_STATUS_APPLYING.equals(userInfo.getStatus())){
			//正在申请成为合作伙伴
			viewHolder.tvSubheading.setText(mContext.getString(R.string.waiting_for_agreement));
			viewHolder.tvCity.setVisibility(View.GONE);
			viewHolder.ivRelation.setVisibility(View.GONE);
		}else if(Constants.RELATION_STATUS_NEW_COOPERATION.equals(userInfo.getStatus())){
			//新建立合作关系
			viewHolder.tvSubheading.setText(userInfo.getMessage());
			viewHolder.tvCity.setVisibility(View.GONE);
			viewHolder.ivRelation.setVisibility(View.GONE);
		}else if(Constants.RELATION_STATUS_COOPERATED.equals(userInfo.getStatus())){
			//已建立合作关系
			viewHolder.tvSubheading.setText(userInfo.getSign());
			viewHolder.tvCity.setVisibility(View.VISIBLE);
			viewHolder.tvCity.setText(userInfo.getCity_name());
			viewHolder.ivRelation.setVisibility(View.VISIBLE);
		}
		
		// A value of 1 swaps the type label for ivPlate and gives a yellow row. Any other value
		// restores the label and the white background, again undoing recycled state.
		if(userInfo.getCheckstatus()==1){//审核中
			viewHolder.btnPlate.setVisibility(View.GONE);
			viewHolder.ivPlate.setVisibility(View.VISIBLE);
			viewHolder.rlRoot.setBackgroundResource(R.drawable.com_item_huang_);
		}else{
			viewHolder.btnPlate.setVisibility(View.VISIBLE);
			viewHolder.ivPlate.setVisibility(View.GONE);
			viewHolder.rlRoot.setBackgroundResource(R.drawable.com_item_bai);
		}
		return convertView;
	}
}
