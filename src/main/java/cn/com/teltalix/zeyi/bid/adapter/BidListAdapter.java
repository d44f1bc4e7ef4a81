/*
 * Turns each Exchange into one row. A new row inflates item_scramble and keeps its views in a
 * ViewHolder stored as the view's tag, while a recycled row reuses those views. Every field is set
 * again on each bind. The status badge comes from getStatusBadge, which combines status,
 * bid_status, whether a bid_id exists, and the seconds since expired_at as measured by
 * DateCompute.getTime.
 */
package cn.com.teltalix.zeyi.bid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.Exchange;
import cn.com.teltalix.zeyi.common.DateCompute;
import cn.com.teltalix.zeyi.task.entity.PassInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Binds Exchange (报价任务) rows in the item_scramble layout. The status badge follows the rules
 * of BidDetailActivity's header, so a row and its detail show the same badge.
 */
public class BidListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Exchange> mList;

    public BidListAdapter(Context ctx, List<Exchange> data) {
        mList = data;
        mInflater = LayoutInflater.from(ctx);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Exchange exchange = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_scramble, null);
            holder.ivSponsorType = (ImageView) convertView.findViewById(R.id.iv_bid_sponsor_type);
            holder.tvSponsorType = (TextView) convertView.findViewById(R.id.tv_bid_sponsor_type);
            holder.tvSponsor = (TextView) convertView.findViewById(R.id.tv_bid_sponsor);
            holder.tvFromCity = (TextView) convertView.findViewById(R.id.tv_bid_from_city);
            holder.tvPassCity = (TextView) convertView.findViewById(R.id.tv_bid_pass_city);
            holder.tvToCity = (TextView) convertView.findViewById(R.id.tv_bid_to_city);
            holder.tvTrunk = (TextView) convertView.findViewById(R.id.tv_bid_trunk_required);
            holder.tvCargo = (TextView) convertView.findViewById(R.id.tv_bid_cargo);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        } else {
            // convertView is a row this adapter built earlier, so its tag is the ViewHolder
            // attached when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivSponsorType.setImageResource(R.color.company_type_color_chedui);
        holder.tvSponsorType.setText(exchange.getContact());
        holder.tvSponsor.setText(exchange.getContact());
        holder.tvFromCity.setText(exchange.getFrom_city());
        // As in the scramble rows: with two sites there is no pass city, otherwise the first one or
        // two pass cities are shown, one a line.
        holder.tvPassCity.setText("2".equals(exchange.getSite_count()) ? "\n" : null);
        if (!"2".equals(exchange.getSite_count()) && !TextUtils.isEmpty(exchange.getPassinfo())) {
            // passinfo holds a JSON array of PassInfo. For example, three entries A, B and C give
            // the text "A\nB" and the third is dropped. A null parse result leaves the view empty.
            List<PassInfo> passInfo = new Gson().fromJson(exchange.getPassinfo(), new TypeToken<List<PassInfo>>(){}.getType());
            for (int i = 0; passInfo != null && i < passInfo.size() && i < 2; i++) {
                holder.tvPassCity.append((i > 0 ? "\n" : "") + passInfo.get(i).getCity());
            }
        }
        holder.tvToCity.setText(exchange.getTo_city());
        holder.tvTrunk.setText(exchange.getTruck_length() + "m, " + exchange.getTruck_type());
        holder.tvCargo.setText(exchange.getTruck_load() + "T, " + exchange.getTruck_volume() + "m³");
        // 0 clears the badge a recycled row may still show.
        holder.ivStatus.setBackgroundResource(getStatusBadge(exchange));
        return convertView;
    }

    /**
     * A negative time means the bid is still open; 3600 is the cut-off between 待品 and 已取消.
     */
    private int getStatusBadge(Exchange exchange) {
        String status = exchange.getStatus();
        // span is the number of seconds since expired_at. -600 means ten minutes are left, 1800
        // means it ended half an hour ago, and an empty or unreadable time gives 0.
        long span = DateCompute.getTime(exchange.getExpired_at());
        boolean noBid = TextUtils.isEmpty(exchange.getBid_id());
        if ("10".equals(status)) {//开放
            // Status 10 with span -600 gives triangle_jingxing. Once the time has passed, or when
            // it cannot be read (span 0), it gives triangle_liubiao.
            return span < 0 ? R.drawable.triangle_jingxing : R.drawable.triangle_liubiao;
        }
        // For Zeyi accounts bid_id and bid_status are never consulted. Statuses 18 and 19 go by
        // time only, 20 and 25 give triangle_zhongbiao, and any other status gives no badge.
        if (HyrApplication.isZeyi) {
            if ("18".equals(status) || "19".equals(status)) {//选择中标人、流标
                // Worked example: span 1800 gives triangle_daipin and span 7200 gives
                // triangle_quxiao. A time still ahead (a negative span) also gives
                // triangle_daipin.
                return span <= 3600 ? R.drawable.triangle_daipin : R.drawable.triangle_quxiao;
            }
            return "20".equals(status) || "25".equals(status) ? R.drawable.triangle_zhongbiao : 0;
        }
        if ("18".equals(status)) {
            if (noBid) {// 未报价只看是否过期
                // Without a bid_id, a span of exactly 0 (expiry at this second, or an unreadable
                // time) matches neither branch and leaves no badge.
                return span < 0 ? R.drawable.triangle_jingxing : span > 0 ? R.drawable.triangle_quxiao : 0;
            }
            return span <= 3600 ? R.drawable.triangle_daipin : R.drawable.triangle_quxiao;
        }
        // Any other status whose bid status is not "1" is 未中标.
        if (!"1".equals(exchange.getBid_status())) {
            return R.drawable.triangle_weizhong;
        }
        if ("19".equals(status)) {
            return span <= 3600 ? R.drawable.triangle_daipin : R.drawable.triangle_quxiao;
        }
        return "20".equals(status) || "25".equals(status) ? R.drawable.triangle_zhongbiao : 0;
    }

    /**
     * Keeps the caller's list reference and redraws.
     */
    public void refresh(List<Exchange> data) {
        // getCount and getView read this list directly. Later changes the caller makes to it
        // appear on the next notifyDataSetChanged.
        mList = data;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ivSponsorType;
        TextView tvSponsorType;
        TextView tvSponsor;
        TextView tvFromCity;
        TextView tvPassCity;
        TextView tvToCity;
        TextView tvTrunk;
        TextView tvCargo;
        ImageView ivStatus;
    }
}
