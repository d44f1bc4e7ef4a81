/*
 * Draws each TruckInfo in the shared list as a selectable row: the plate, a plate badge coloured
 * by status, source and favourite icons, length and carriage type, then the checked state. Rows
 * are recycled, so every view is set on every call. Skipping one would let a recycled row keep
 * another truck's text, icon or colour.
 */
package cn.com.teltalix.zeyi.truck.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

import java.util.List;

/**
 * Truck rows for multi-select (MessageActivity). The host toggles TruckInfo.checkStatus on a tap
 * and updates the row through the public ViewHolder (ivPlate check mark, itemTruck background);
 * getView draws the same state for recycled rows.
 */
public class MultipleSelectAdapter extends BaseAdapter {
    private Context mContext;
    private Handler mHandler;
    private List<TruckInfo> list;
    private ListView mListView;

    public MultipleSelectAdapter(Context mContext, Handler handler, List<TruckInfo> list) {
        this.mContext = mContext;
        this.mHandler = handler;
        this.list = list;
    }

    public void setListView(ListView listView) {
        mListView = listView;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_truck_select, null);
            holder = new ViewHolder();
            holder.itemTruck = convertView.findViewById(R.id.layout_truck_item);
            holder.btPlate = (TextView) convertView.findViewById(R.id.tv_plate);
            holder.ivPlate = (ImageView) convertView.findViewById(R.id.iv_plate);
            holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_carnum);
            holder.ivZijian = (ImageView) convertView.findViewById(R.id.iv_zijian);
            holder.tvLengthType = (TextView) convertView.findViewById(R.id.tv_length_type);
            holder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect_truck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TruckInfo truckInfo = list.get(position);
        // A null plate becomes an empty string, so the length check and substring below cannot
        // fail.
        String carnum = truckInfo.getCarnum() == null ? "" : truckInfo.getCarnum();
        holder.tvPlate.setText(carnum);
        // The badge shows the first two characters, or the whole plate when it is shorter. A
        // one-character plate shows itself, and an empty plate shows nothing.
        holder.btPlate.setText(carnum.length() < 2 ? carnum : carnum.substring(0, 2));
        // 在线且认证为蓝色，在线未认证为橙色，离线为灰色
        if ("1".equals(truckInfo.getStatus())) {
            // Only status "1" counts as online, and only isauth "2" counts as authenticated. Any
            // other value, null included, gives orange when online and grey otherwise.
            holder.btPlate.setBackgroundResource("2".equals(truckInfo.getIsauth()) ? R.color.trcuk_item_blue : R.color.truck_item_orange);
        } else {
            holder.btPlate.setBackgroundResource(R.color.truck_item_grey);
        }
        // 来源：0自建，1加入，2车队
        String fromType = truckInfo.getFromtype();
        // Any fromtype other than "1" or "2", null included, shows the self-built icon.
        holder.ivZijian.setImageResource("1".equals(fromType) ? R.drawable.jiaru : "2".equals(fromType) ? R.drawable.chedui : R.drawable.car_zijian);
        // Only favourite "1" shows the coloured mark, and every other value shows the grey one.
        holder.ivCollect.setBackgroundResource("1".equals(truckInfo.getFavourite()) ? R.drawable.com_list_collect : R.drawable.com_list_collect_grey);
        String length = truckInfo.getLength();
        // Length 12 with carriage type X gives "12米,X". A missing length hides the carriage type
        // as well, and an empty type drops the comma, giving "12米".
        holder.tvLengthType.setText(TextUtils.isEmpty(length) ? "" : length + "米"
                + (TextUtils.isEmpty(truckInfo.getCarriagetype()) ? "" : "," + truckInfo.getCarriagetype()));
        // Checked rows: check mark and yellow background, as MessageActivity sets them on a tap.
        boolean checked = truckInfo.getCheckStatus() == 1;
        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift when the mark toggles.
        holder.ivPlate.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        holder.itemTruck.setBackgroundResource(checked ? R.drawable.com_item_huang_ : R.drawable.com_item_bai);
        return convertView;
    }

    /**
     * Public so the host can reach a visible row's views through the row's tag.
     */
    public class ViewHolder {
        public ImageView ivPlate, ivZijian, ivCollect;
        public View itemTruck;
        public TextView btPlate, tvPlate, tvLengthType;
    }
}
