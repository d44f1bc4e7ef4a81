/*
 * Binds a list of TruckInfo items to rows of a list view, showing each truck's plate, a
 * two-character tag from the plate, length and carriage type, location text and an unread-message
 * badge. getView reuses row views through a ViewHolder stored in the view tag and sets every view
 * on each bind. It attaches a dial action and a map action that capture the phone number and item
 * of the row being bound.
 */
package cn.com.teltalix.zeyi.scramble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.service.map.TruckMapActivity;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

import com.chinaway.framework.swordfish.view.BadgeView;

import java.util.List;

/**
 * 车辆选择列表Adapter
 */
@SuppressLint("ResourceAsColor")
public class TruckSelectAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored as the caller's reference. After changing the list, callers need
	 * notifyDataSetChanged, and the list must not be null because getCount calls size on it.
	 */
	private List<TruckInfo> list;

	public TruckSelectAdapter(Context context, List<TruckInfo> list) {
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
		// The item id is simply the position, so ids do not stay stable when the list is
		// reordered.
		return position;
	}


	/**
	 * These fields are overwritten on every getView call and hold only the row being bound. The
	 * click listeners instead capture the final locals phone and truckInfo.
	 */
	private String carNum;
	private String length;
	private String carriageType;
	private String address;

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final TruckInfo truckInfo = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_truck_2, null);
			holder.ivSponsorType = (ImageView) convertView
					.findViewById(R.id.iv_truck_sponsor_type);
			holder.tvSponsorType = (TextView) convertView
					.findViewById(R.id.tv_truck_sponsor_type);
			holder.ivPlate = (ImageView) convertView.findViewById(R.id.iv_plate);
			// Hidden only when a row is first inflated. Recycled rows keep that state because
			// nothing later changes it.
			holder.ivPlate.setVisibility(View.INVISIBLE);

			holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
			holder.tvLengthType = (TextView) convertView.findViewById(R.id.tv_length_type);
			holder.ivDingwei = (ImageView) convertView.findViewById(R.id.iv_dingwei);
			holder.ivCall = (ImageView) convertView.findViewById(R.id.iv_call);

			holder.tvTruckPosition = (TextView) convertView
					.findViewById(R.id.tv_truck_position);

			// One badge per row view, created once and then shown or hidden on each bind.
			holder.bvCounter = new BadgeView(mContext, holder.tvSponsorType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String phone = truckInfo.getPhone();
		length=truckInfo.getLength();
		carriageType=truckInfo.getCarriagetype();
		address=truckInfo.getAddress();
		carNum = truckInfo.getCarnum();
		// A null plate renders as the text "null", because concatenating a String with null
		// produces that text.
		holder.tvPlate.setText("" + carNum);
		// Plates longer than two characters show only their first two, so "AB1234" shows "AB". A
		// plate of exactly two characters, or a null plate, goes to the else branch unchanged.
		if (carNum!=null &&carNum.length()>2){

		holder.tvSponsorType.setText(carNum.substring(0, 2));}else {
			holder.tvSponsorType.setText("" + carNum);
		}

		// The badge is shown unless the count is null or "0". The explicit hide in the else branch
		// matters because a recycled row may still show the previous truck's badge.
		if ((truckInfo.getUnReadMsgNum())!=null &&!"0".equals(truckInfo.getUnReadMsgNum())) {
			holder.bvCounter.setBackgroundResource(R.drawable.ic_counter);
			holder.bvCounter.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			holder.bvCounter.setGravity(Gravity.CENTER);
			holder.bvCounter.setBadgeMargin(0);
			holder.bvCounter.setText(truckInfo.getUnReadMsgNum());

			holder.bvCounter.show();
		} else {
			holder.bvCounter.hide();
		}

		holder.ivCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				// NEW_TASK lets startActivity work when mContext is not an Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		holder.ivDingwei.setBackgroundResource(R.drawable.btn_location);
		// Listeners are set again on every bind so that a recycled row opens the map for the
		// current truck's id and phone.
		holder.ivDingwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TruckMapActivity.class);
				intent.putExtra("id", truckInfo.getId());
				intent.putExtra("phone", phone);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		if (TextUtils.isEmpty(address)) {
			holder.tvTruckPosition.setText(R.string.no_location);
		} else {
			holder.tvTruckPosition.setText(address);
		}

		if (!TextUtils.isEmpty(carriageType)) {
			// A null length shows as "null米". The carriage type is appended only when it is
			// non-empty.
			holder.tvLengthType.setText(length+"米,"+carriageType);
		}else {
			holder.tvLengthType.setText(length+"米");
		}


		return convertView;
	}

	class ViewHolder {
		ImageView ivSponsorType;
		TextView tvSponsorType;
		ImageView ivPlate;
		TextView tvPlate;
		TextView tvLengthType;
		TextView tvTruckPosition;
		ImageView ivDingwei;
		ImageView ivCall;
		BadgeView bvCounter;

	}

}
