/*
 * Shows City names in rows of the category_item layout and marks the one row whose index was set
 * through setSelectedPosition. Every getView call builds a new row and writes the city name into
 * it. The marked row also gets the pressed text colour.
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
import cn.com.teltalix.zeyi.common.entity.City;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
	private Context mContext;
	private List<City> cityList;
	/**
	 * -1 marks no row, since positions start at 0.
	 */
	private int selectedPosition = -1;

	public CityListAdapter(Context context, List<City> cityList) {
		this.mContext = context;
		this.cityList = cityList;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not refresh the list itself; the caller must call notifyDataSetChanged for the mark to
	 * move.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder is local to this call and is never stored as a tag.
		final Datalist dataList = new Datalist();

		// A fresh row is inflated every time; convertView is not reused
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.category_item, null);
		final LinearLayout listLayout = (LinearLayout) convertView
				.findViewById(R.id.listLayout);
		dataList.mNameTextView = (TextView) convertView
				.findViewById(R.id.name);
		dataList.mImage = (ImageView) convertView
				.findViewById(R.id.haschild);
		dataList.iv_my = (ImageView) convertView.findViewById(R.id.iv_my);

		String city = cityList.get(position).getName().toString();

		dataList.mNameTextView.setText(city);
		// The child indicator is always hidden for cities.
		dataList.mImage.setVisibility(View.GONE);
		// Both branches set the same background, so only the text colour tells the selected row
		// apart; because each row is freshly inflated, the other rows keep the layout's default
		// colour.
		if (selectedPosition == position) {
			listLayout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shape_slid));
			dataList.mNameTextView.setTextColor(mContext.getResources()
					.getColor(R.color.text_color_pressed));
		} else {
			listLayout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.shape_slid));
		}

		return convertView;
	}

	/**
	 * Groups the views of one row for the current getView call only.
	 */
	private class Datalist {
		public TextView mNameTextView;
		public ImageView iv_my;
		public ImageView mImage;
	}
}
