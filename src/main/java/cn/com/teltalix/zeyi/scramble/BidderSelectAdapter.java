/*
 * Shows one list row per Bidder for a task, recycling row views through a ViewHolder kept in the
 * view's tag. A bidder with no company name is shown as a truck, with its plate, length and
 * carriage type, and a locate icon that opens TruckMapActivity with the bidder's id and driver
 * phone. A bidder with a company shows the company name and hides those truck parts. Every row has
 * a dial button for the driver phone, and refresh replaces the whole list and redraws it.
 */
package cn.com.teltalix.zeyi.scramble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.service.map.TruckMapActivity;

import java.util.List;

/**
 * 报价选择适配器
 */
@SuppressLint("ResourceAsColor")
public class BidderSelectAdapter extends BaseAdapter {
	/**
	 * Backing data, replaced wholesale by refresh and read by getCount, getItem and getView, so it
	 * must not be null.
	 */
	private List<Bidder> list;
	private Context mContext;
	private String carNum;
	private String length;
	private String carriageType;
	private String address;

	public BidderSelectAdapter(Context context, List<Bidder> list) {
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
		// The row position doubles as the id, so an item's id changes when refresh reorders the
		// data.
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Bidder bidder = list.get(position);
		ViewHolder holder;
		// Views are inflated and looked up once per new row; a recycled convertView brings its
		// holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bidder, null);
			holder.ivSponsorType = (ImageView) convertView
					.findViewById(R.id.iv_truck_sponsor_type);
			holder.tvSponsorType = (TextView) convertView
					.findViewById(R.id.tv_truck_sponsor_type);
			holder.ivPlate = (ImageView) convertView
					.findViewById(R.id.iv_plate);
			// The plate icon is hidden once at inflation and never touched again, so recycled rows
			// keep it hidden.
			holder.ivPlate.setVisibility(View.INVISIBLE);
			holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
			holder.tvLengthType = (TextView) convertView
					.findViewById(R.id.tv_length_type);
			holder.ivDingwei = (ImageView) convertView
					.findViewById(R.id.iv_dingwei);
			holder.ivCall = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility of the length text and the locate icon, so a recycled
		// row that switches between truck and company mode shows the right parts.
		if (TextUtils.isEmpty(bidder.getBid_company())) {
			// The badge takes the first two characters of the plate, so the plate must have at
			// least two characters.
			holder.tvSponsorType.setText(bidder.getTruck_num().substring(0, 2));
			holder.tvPlate.setText(bidder.getTruck_num());
			holder.tvLengthType.setText(bidder.getTruck_length() + "米,"
					+ bidder.getCarriage_type());
			holder.tvLengthType.setVisibility(View.VISIBLE);
			holder.ivDingwei.setVisibility(View.VISIBLE);
			holder.ivDingwei.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TruckMapActivity.class);
					intent.putExtra("id", bidder.getId());
					intent.putExtra("phone", bidder.getDriver_phone());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);

				}
			});

		} else {
			// Same two-character rule as the truck branch, applied to the company name.
			holder.tvSponsorType.setText(bidder.getBid_company().substring(0, 2));
			holder.tvPlate.setText(bidder.getBid_company());
			holder.tvLengthType.setVisibility(View.INVISIBLE);
			holder.ivDingwei.setVisibility(View.GONE);
		}
		holder.money.setText("出价："+bidder.getMoney());

		// Listeners are rebound on each call so they capture this row's bidder rather than the one
		// the recycled view showed before.
		holder.ivCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				intent.setData(Uri.parse("tel:" + bidder.getDriver_phone()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * 更新数据
	 * 
	 * @param data
	 *            新数据集
	 */
	public void refresh(List<Bidder> data) {
		// The new list replaces the old reference rather than being copied into it, and
		// notifyDataSetChanged makes the list view call getView again.
		list = data;
		notifyDataSetChanged();
	}

	class ViewHolder {

		ImageView ivSponsorType, ivPlate, ivDingwei, ivCall;
		TextView tvSponsorType, tvPlate, tvLengthType, money;

	}
}
