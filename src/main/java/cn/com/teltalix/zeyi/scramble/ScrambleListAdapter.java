/*
 * Binds a list of Scramble records to rows of item_scramble. getView reuses a row's ViewHolder
 * when a recycled view is passed in, then fills the contact, route cities, truck requirements and
 * cargo. It picks a status badge from the record's status code, the value DateCompute.getTime
 * returns for expired_at, and the HyrApplication.isZeyi flag. refresh swaps in a new list, cancels
 * any timers held in mTimers and redraws. getTickStr formats a millisecond amount as minutes,
 * optionally with seconds, followed by a countdown suffix string.
 */
package cn.com.teltalix.zeyi.scramble;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.DateCompute;
import cn.com.teltalix.zeyi.task.entity.PassInfo;

import com.chinaway.framework.swordfish.view.BadgeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ScrambleListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private Resources mResource;
    /**
     * Held by reference, so a caller that changes this list must call refresh or
     * notifyDataSetChanged for the rows to update.
     */
    private List<Scramble> mList;
    /**
     * Every timer here is cancelled as a group whenever refresh replaces the list.
     */
    private List<CountDownTimer> mTimers = new ArrayList<CountDownTimer>();
    public ScrambleListAdapter(Context ctx, List<Scramble> data) {
        mContext = ctx;
        mResource = ctx.getResources();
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
        // The position serves as the id, so an id follows the row slot rather than the Scramble
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Scramble scramble = mList.get(position);
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are cached in a ViewHolder stored as the tag; later reuses then skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_scramble, null);
            holder.ivSponsorType = (ImageView) convertView.findViewById(R.id.iv_bid_sponsor_type);
            holder.tvSponsorType = (TextView) convertView.findViewById(R.id.tv_bid_sponsor_type);
            holder.bvCounter = new BadgeView(mContext, holder.tvSponsorType);
            holder.tvSponsor = (TextView) convertView.findViewById(R.id.tv_bid_sponsor);
            holder.tvFromCity = (TextView) convertView.findViewById(R.id.tv_bid_from_city);
            holder.tvPassCity = (TextView) convertView.findViewById(R.id.tv_bid_pass_city);
            holder.tvToCity = (TextView) convertView.findViewById(R.id.tv_bid_to_city);
            holder.tvTrunk = (TextView) convertView.findViewById(R.id.tv_bid_trunk_required);
            holder.tvCargo = (TextView) convertView.findViewById(R.id.tv_bid_cargo);
            holder.tvCountdown = (TextView) convertView.findViewById(R.id.tv_bid_countdown);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivSponsorType.setImageResource(R.color.company_type_color_chedui);
        // Both the sponsor-type label and the sponsor name display the contact value.
        holder.tvSponsorType.setText(scramble.getContact());
        holder.tvSponsor.setText(scramble.getContact());
        holder.tvFromCity.setText(scramble.getFrom_city());
        // When site_count is "2" the pass-city view holds only a line break. Otherwise passinfo is
        // parsed as a JSON array of PassInfo and the first city is shown, with the second on a new
        // line only when the array has exactly two entries; with three or more entries only the
        // first city appears.
        if ("2".equals(scramble.getSite_count())) {
            holder.tvPassCity.setText("\n");
        }else {
            // Cleared first because append adds to whatever text the recycled view already holds.
            holder.tvPassCity.setText(null);
            Gson gson = new Gson();
            List<PassInfo> passInfo = gson.fromJson(scramble.getPassinfo(), new TypeToken<List<PassInfo>>(){}.getType());
            holder.tvPassCity.append(passInfo.get(0).getCity());
            if (passInfo.size() == 2) {
                holder.tvPassCity.append("\n");
                holder.tvPassCity.append(passInfo.get(1).getCity());
            }
        }
        holder.tvToCity.setText(scramble.getTo_city());
        holder.tvTrunk.setText(scramble.getTruck_length() + "m, " + scramble.getTruck_type());
        holder.tvCargo.setText(scramble.getTruck_load()+"T, "+scramble.getTruck_volume()+"m³");
        String status = scramble.getStatus();

        // The sign and size of time, compared with 0 and 3600, choose the badge in the branches
        // below.
        long time = DateCompute.getTime(scramble.getExpired_at());

        // In isZeyi mode, status 10 shows jingxing when time is negative and liubiao otherwise.
        // Status 18 shows daipin when time is at most 3600, negatives included, and quxiao above
        // that. Status 19 shows daipin up to 3600 and quxiao above, and statuses 20 and 25 show
        // zhongbiao. Example: status 18 with time 4000 gives quxiao.
        if (HyrApplication.isZeyi) {
            if("10".equals(status)){//开放
                if (time < 0) {//竞价中
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_jingxing);
                }else{
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_liubiao);
                }
            }else if("18".equals(status)){//选择中标人
                if (time < 0) {
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_daipin);
                }else if(time<=3600){//待品
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_daipin);
                }else if(time>3600) {//已取消
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_quxiao);
                }
            }else if ("19".equals(status)) {//取消
                if(time<=3600){
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_daipin);
                }else{////弃标报价
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_quxiao);
                }
            }else if ("20".equals(status) || "25".equals(status)) {//中标和关闭
                holder.ivStatus.setBackgroundResource(R.drawable.triangle_zhongbiao);
            }
        }else {
            if("10".equals(status)){//开放
                if (time < 0) {//竞价中
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_jingxing);
                }else{
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_liubiao);
                }
            }else if("18".equals(status)) {//选择中标人

                // Here status 18 also depends on bid_id. With time negative, an empty bid_id shows
                // jingxing and a present one shows daipin. With time from 0 to 3600 only a present
                // bid_id shows daipin, and above 3600 quxiao is shown whatever bid_id holds.
                if(time < 0 && TextUtils.isEmpty(scramble.getBid_id())) {//可报价
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_jingxing);
                }else if(time < 0 && !TextUtils.isEmpty(scramble.getBid_id())) {//待品
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_daipin);
                }else if(time<=3600 && !TextUtils.isEmpty(scramble.getBid_id())){//待品
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_daipin);
                }else if(time>3600) {//已取消
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_quxiao);
                }
            }else if ("19".equals(status)) {//取消
                if(time<=3600){
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_daipin);
                }else{////弃标报价
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_quxiao);
                }
            }else if("20".equals(status) || "25".equals(status)){//中标
                // A bid_status of "1" shows zhongbiao; anything else, null included, shows
                // weizhong.
                if("1".equals(scramble.getBid_status())){
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_zhongbiao);
                }else{
                    holder.ivStatus.setBackgroundResource(R.drawable.triangle_weizhong);
                }
            }
            // This runs after the branches above and overrides them: any status other than "10"
            // or "18" whose bid_status is not "1" shows the not-won badge.
            if(!"10".equals(status) && !"18".equals(status) && !"1".equals(scramble.getBid_status())){
                holder.ivStatus.setBackgroundResource(R.drawable.triangle_weizhong);
            }
        }

        return convertView;
    }

    /**
     * get Count down prompt string
     */
    private String getTickStr(long mills, int type) {
        String leftStr = null;
        if (type == 1) {
            leftStr = mills / (60 * 1000) + mResource.getString(R.string.unit_minite) + mResource.getString(R.string.timer_countdown_suffix);
        }else {

            leftStr =
                    mills / (60 * 1000) + mResource.getString(R.string.unit_minite)
                            + (mills / 1000) % 60 + mResource.getString(R.string.unit_second)
                            + mResource.getString(R.string.timer_countdown_suffix);
        }
        return leftStr;
    }

    public  void refresh(List<Scramble> data) {
        mList = data;
        for (CountDownTimer timer : mTimers) {
            timer.cancel();
        }

        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one row; it is stored as the row's tag so getView can reuse them.
     */
    class ViewHolder {
        ImageView ivSponsorType;
        TextView tvSponsorType;
        BadgeView bvCounter;
        TextView tvCountdown;
        TextView tvSponsor;
        TextView tvFromCity;
        TextView tvPassCity;
        TextView tvToCity;
        TextView tvTrunk;
        TextView tvCargo;
        ImageView ivStatus;
    }

}
