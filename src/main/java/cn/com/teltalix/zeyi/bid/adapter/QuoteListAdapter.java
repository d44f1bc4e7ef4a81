/*
 * Shows one row per QuoteInfo. It inflates item_quote only when no recycled row is given, and
 * keeps the four TextViews in a ViewHolder stored as the tag. Each bind sets all four views, so a
 * reused row never keeps the text or the win mark of an earlier quote.
 */
package cn.com.teltalix.zeyi.bid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.QuoteInfo;

import java.util.List;

/**
 * 报价历史适配器: bidder (plate and company), price, time and a mark on the winning quote.
 */
public class QuoteListAdapter extends BaseAdapter {
    private Context mContext;
    private List<QuoteInfo> mList;

    /**
     * The list is kept by reference; the caller fills it and calls notifyDataSetChanged.
     */
    public QuoteListAdapter(Context context, List<QuoteInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // The size is read live from the shared list, so the count follows whatever the caller has
        // added.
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quote, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_quote_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_quote_price);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_quote_time);
            holder.tvWin = (TextView) convertView.findViewById(R.id.tv_quote_win);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuoteInfo quote = mList.get(position);
        // A truck quote shows its plate, a company quote its name; both when both are given.
        String name = TextUtils.isEmpty(quote.getCarnum()) ? "" : quote.getCarnum() + " ";
        holder.tvName.setText(name + (TextUtils.isEmpty(quote.getOrgname()) ? "" : quote.getOrgname()));
        holder.tvPrice.setText("出价：" + quote.getPrice() + "元");
        holder.tvTime.setText(quote.getDealtime());
        // isWinBid: 0 未中标, 1 已中标
        holder.tvWin.setVisibility("1".equals(quote.getIsWinBid()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvName, tvPrice, tvTime, tvWin;
    }
}
