/*
 * Binds a list of TruckInfo records to list rows, one truck per row, and reuses inflated rows
 * through a ViewHolder stored as each row's tag. getView turns each truck's status, source type,
 * favourite flag, length, carriage type, authentication and check status into the plate badge
 * colour, the source icon, the star background, the length text and the row background. The list
 * is held by reference, so the count and the rows follow whatever the caller's list holds when the
 * view asks again.
 */
package cn.com.teltalix.zeyi.main.selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class TruckSelectAdapter  extends BaseAdapter {
	private Context mContext;
	private List<TruckInfo> list;
	/**
	 * Shared by all getView calls and overwritten on each one; it only carries the current row's
	 * views within a single call.
	 */
	private ViewHolder holder = null;
	
	private final String ONLINE = "1";
	private final String OFFLINE= "0";
	private final String FAVOURITE_YES = "1";//已收藏
	private final String AUTH_YES = "2";//已认证
	
	public TruckSelectAdapter(Context context ,List<TruckInfo> list){
		this.mContext = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TruckInfo truckInfo = list.get(position);
		// This new holder is used only when a row is inflated; for a recycled row it is replaced
		// by the holder saved in that row's tag.
		holder = new ViewHolder();
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_truck_select, null);
			holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.layout_truck_item);
			holder.btPlate = (TextView) convertView.findViewById(R.id.tv_plate);
			holder.ivPlate = (ImageView) convertView.findViewById(R.id.iv_plate);
			holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_carnum);
			holder.ivZijian = (ImageView) convertView.findViewById(R.id.iv_zijian);
			holder.tvLengthType = (TextView) convertView.findViewById(R.id.tv_length_type);
			holder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect_truck);
			holder.ivCollect.setTag(position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String status = truckInfo.getStatus();//在线状态，0:离线,1:在线
		String fromType = truckInfo.getFromType(); //来源；0：自建，1：加入
		String carnum = truckInfo.getCarnum();//车牌号
		// carnum must be non-null and at least two characters long, or substring throws; for a
		// plate such as 粤B12345 the badge shows 粤B.
		String strPlate = carnum.substring(0, 2);//车牌标志
		holder.tvPlate.setText(carnum);
		holder.btPlate.setText(strPlate);
		// A null fromType, or a value other than 0, 1 or 2, sets no icon, so the view keeps
		// whatever it last showed.
		if(fromType!=null){
			if(fromType.equals("1"))//1.加入
				holder.ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jiaru));
			else if(fromType.equals("0"))//0自建
				holder.ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.car_zijian));
			else if(fromType.equals("2"))//2车队
				holder.ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chedui));
		}
		if(FAVOURITE_YES.equals(truckInfo.getFavourite()))
			holder.ivCollect.setBackgroundResource(R.drawable.com_list_collect);
		else
			holder.ivCollect.setBackgroundResource(R.drawable.com_list_collect_grey);//没有收藏
		
		String length = truckInfo.getLength();//长度
		// An empty or null length empties the text, so a reused row does not keep the last
		// truck's. Carriagetype must be non-null when a length is set.
		if(!TextUtils.isEmpty(length)){
			if(!truckInfo.getCarriagetype().equals("")){
				holder.tvLengthType.setText(length+"米,"+truckInfo.getCarriagetype());
			}else{
				holder.tvLengthType.setText(length+"米");
			}
		}else{
			holder.tvLengthType.setText("");
		}
		// status must be non-null. An online truck is blue when isauth is 2 and orange otherwise,
		// and isauth must then be non-null. An offline truck is grey, and any other status leaves
		// the colour unchanged.
		if(status.equals(ONLINE)){//在线
			if(truckInfo.getIsauth().equals(AUTH_YES))//认证
				holder.btPlate.setBackgroundResource(R.color.trcuk_item_blue);//蓝色
			else
				holder.btPlate.setBackgroundResource(R.color.truck_item_orange);//橙色
		}else if(status.equals(OFFLINE))
			holder.btPlate.setBackgroundResource(R.color.truck_item_grey);//灰色

		// A check status of 1 swaps the text badge for the image and marks the row yellow; every
		// other value restores the text badge on a white row.
		if(truckInfo.getCheckStatus()==1){
			holder.btPlate.setVisibility(View.GONE);
			holder.ivPlate.setVisibility(View.VISIBLE);
			holder.rlRoot.setBackgroundResource(R.drawable.com_item_huang_);
		}else{
			holder.ivPlate.setVisibility(View.GONE);
			holder.btPlate.setVisibility(View.VISIBLE);
			holder.rlRoot.setBackgroundResource(R.drawable.com_item_bai);//白色
		}
		return convertView;
	}
	private class ViewHolder{
		public TextView btPlate, tvPlate, tvLengthType;
		public ImageView ivPlate,ivCollect, ivZijian;
		public RelativeLayout rlRoot;
	}
}
