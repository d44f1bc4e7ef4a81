/*
 * Binds a list of TruckInfo records to ListView rows, reusing inflated rows through a ViewHolder
 * kept in each row's tag. getView copies one record's fields into adapter fields and sets the row
 * from them: plate, unread badge, status colour, favourite icon, source icon, position text and
 * length text. Row buttons open the dialer, open the truck's map screen, or toggle the favourite
 * flag. A toggle changes the icon and the record at once, then posts to the server through
 * DataSync, and the reply only shows a toast. setListView must be called before any favourite
 * click, because the click path reads the ListView's first visible position.
 */
package cn.com.teltalix.zeyi.truck.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.util.common.LogUtils;
import cn.com.teltalix.zeyi.service.map.TruckMapActivity;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.chinaway.framework.swordfish.view.BadgeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: TruckLibAdapter
 */
@SuppressLint("ResourceAsColor")
public class TruckLibAdapter extends BaseAdapter {
    private List<TruckInfo> list;
    private Context mContext;
    private ProDialog proDialog;
    /**
     * One map reused by every favourite request. getFavouriteParams overwrites both keys on each
     * call, and the reply handler reads "favourite" back from this map when the reply arrives, not
     * from the request it answers.
     */
    private Map<String, String> favouriteParams = new HashMap<>();
    /**
     * Reused map for authorisation requests, filled with "truckid" and "message" just before
     * authFromNetwork is called.
     */
    private Map<String, String> authParams = new HashMap<>();
    private ListView truckListView;
    /**
     * Truck id of the record last clicked. The click listeners set it, and getFavouriteParams
     * reads it, so it must be assigned before that call.
     */
    private String id;
    private LinearLayout addressLayout;
    private LinearLayout joinLayout;
    private String status;
    /**
     * 是否已经收藏了
     */
    private String isCollect;
    /**
     * 收藏了 是1
     */
    private final String FAVOURITE_YES = "1";
    /**
     * 授权状态
     */
    private String isAuth;
    /**
     * 未授权
     */
    private final String AUTH_NO = "0";
    /**
     * 授权中
     */
    private final String AUTH_PROCESSING = "1";
    /**
     * 授权通过
     */
    private final String AUTH_YES = "2";
    /**
     * 车辆来源类型
     */
    private String fromType;

    private ImageView imageivZijian;
    /**
     * Scratch values overwritten on every getView call, so they only ever describe the row most
     * recently bound.
     */
    private String length;
    private String carriageType;
    private String address;
    private String gpstime_str;
    private String carNum;

    /**
     * 在线
     */
    private final String ONLINE = "1";
    /**
     * 离线
     */
    private final String OFFLINE = "0";

    /**
     * Stores the caller's list reference itself, so the favourite and auth flags changed by the
     * listeners are written into the caller's records.
     */
    public TruckLibAdapter(Context context, List<TruckInfo> list) {
        super();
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
        // The position doubles as the id, so ids follow list order and are not tied to a
        // particular truck.
        return position;
    }

    public void setListView(ListView listView) {
        this.truckListView = listView;
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        TruckInfo truckInfo = list.get(position);
        // A new listener per bind captures this position, so a recycled row's collect button acts
        // on the record the row now shows.
        MyListener lis = new MyListener(position);
        MyAuthListener authLis = new MyAuthListener(position);
        // Inflation and view lookups happen only when no recycled row is passed in; otherwise the
        // holder comes back from the row's tag.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_truck, null);
            vHolder.ivSponsorType = (ImageView) convertView.findViewById(R.id.iv_truck_sponsor_type);
            vHolder.tvSponsorType = (TextView) convertView.findViewById(R.id.tv_truck_sponsor_type);
            vHolder.ivPlate = (ImageView) convertView.findViewById(R.id.iv_plate);
            vHolder.ivPlate.setVisibility(View.INVISIBLE);
            vHolder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
            vHolder.tvLengthType = (TextView) convertView.findViewById(R.id.tv_length_type);
            vHolder.ivDingwei = (ImageView) convertView.findViewById(R.id.iv_dingwei);
            vHolder.ivCall = (ImageView) convertView.findViewById(R.id.iv_call);
            vHolder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect_truck);
            vHolder.tvTruckPosition = (TextView) convertView.findViewById(R.id.tv_truck_position);
            vHolder.tvPositionTime = (TextView) convertView.findViewById(R.id.tv_postion_time);
            vHolder.ivZijian = (ImageView) convertView.findViewById(R.id.iv_zijian);
            // The badge is created once per inflated row and is anchored to the sponsor-type text,
            // so recycled rows reuse it and only hide or show it.
            vHolder.bvCounter = new BadgeView(mContext, vHolder.tvSponsorType);
            convertView.setTag(vHolder);

        } else
            vHolder = (ViewHolder) convertView.getTag();
        // The collect button's tag and listener are reset on every bind, so a recycled row never
        // keeps the previous record's position.
        vHolder.ivCollect.setTag(position);
        vHolder.ivCollect.setOnClickListener(lis);
        final String phone = truckInfo.getPhone();
        length = truckInfo.getLength();
        fromType = truckInfo.getFromType();
        carriageType = truckInfo.getCarriagetype();
        status = truckInfo.getStatus();
        isCollect = truckInfo.getFavourite();
        isAuth = truckInfo.getIsauth();
        address = truckInfo.getAddress();
        gpstime_str = truckInfo.getGpstime_str();
        carNum = truckInfo.getCarnum();

        // Concatenating with "" turns a null plate into the text "null" rather than throwing.
        vHolder.tvPlate.setText("" + carNum);
        // 车牌
        if (carNum != null && carNum.length() > 2)
            vHolder.tvSponsorType.setText(carNum.substring(0, 2));
        else
            vHolder.tvSponsorType.setText("" + carNum);

        // 未读消息数量是否为0
        if ((truckInfo.getUnReadMsgNum() == null) || ("0".equals(truckInfo.getUnReadMsgNum()))) {
            vHolder.bvCounter.hide();
        } else {
            vHolder.bvCounter.setBackgroundResource(R.drawable.ic_counter);
            vHolder.bvCounter.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            vHolder.bvCounter.setGravity(Gravity.CENTER);
            vHolder.bvCounter.setBadgeMargin(0);
            vHolder.bvCounter.setText(truckInfo.getUnReadMsgNum());
            vHolder.bvCounter.show();
        }

        // 车辆状态
        if (!TextUtils.isEmpty(status)) {
            if (status.equals(OFFLINE)) {
                vHolder.ivSponsorType.setImageResource(R.color.truck_item_grey);
            } else if (status.equals(ONLINE)) {
                if (isAuth == null || AUTH_YES.equals(isAuth))
                    vHolder.ivSponsorType.setImageResource(R.color.trcuk_item_blue);
                else
                    vHolder.ivSponsorType.setImageResource(R.color.truck_item_orange);
            }
        } else {
            vHolder.ivSponsorType.setImageResource(R.color.truck_item_grey);
        }

        // 打电话
        vHolder.ivCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        //地址图钉
        vHolder.ivDingwei.setBackgroundResource(R.drawable.btn_location);
        // The map screen gets the truck id and phone as extras. CLEAR_TOP brings back an existing
        // instance in the task instead of stacking another on top.
        vHolder.ivDingwei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TruckMapActivity.class);
                intent.putExtra("id", truckInfo.getId());
                intent.putExtra("phone", phone);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);

            }

        });
        //收藏
        if (FAVOURITE_YES.equals(isCollect)) {
            vHolder.ivCollect.setBackgroundResource(R.drawable.com_list_collect);
        } else {
            vHolder.ivCollect.setBackgroundResource(R.drawable.com_list_collect_grey);
        }

        // Only the source values "1", "0" and "2" set an icon; null or other values leave whatever
        // icon the recycled row had.
        if (fromType != null) {
            if (fromType.equals("1"))
                vHolder.ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jiaru));
            else if (fromType.equals("0"))
                vHolder.ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.car_zijian));
            else if (fromType.equals("2"))
                vHolder.ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chedui));
        }
        // A null or "2" authorisation shows the address and a shortened fix time. For example,
        // "3小时20分" has 小时 and no 天, so it is cut after 时 and becomes "3小时前". "2天5小时" has 天, so it
        // becomes "2天前". Any other text is shown unchanged.
        if (isAuth == null || AUTH_YES.equals(isAuth)) {
            vHolder.tvTruckPosition.setTextColor(mContext.getResources().getColor(R.color.text_color));
            if (TextUtils.isEmpty(address))
                vHolder.tvTruckPosition.setText(R.string.no_location);
            else
                vHolder.tvTruckPosition.setText(address);

            if (gpstime_str != null) {
                if (gpstime_str.contains("小时") && !gpstime_str.contains("天"))
                    vHolder.tvPositionTime.setText(gpstime_str.substring(0, gpstime_str.indexOf("时") + 1) + "前");
                else if (gpstime_str.contains("天"))
                    vHolder.tvPositionTime.setText(gpstime_str.substring(0, gpstime_str.indexOf("天") + 1) + "前");
                else
                    vHolder.tvPositionTime.setText(gpstime_str);
            } else
                vHolder.tvPositionTime.setText("");
        } else {
            // For other authorisation values the fix time is cleared. "0" and "1" show the
            // no-location text in grey, while any other value leaves the recycled position text
            // and colour as they were.
            vHolder.tvPositionTime.setText(null);
            if (isAuth.equals(AUTH_NO)) {
                vHolder.tvTruckPosition.setText(R.string.no_location);
                vHolder.tvTruckPosition.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
            } else if (isAuth.equals(AUTH_PROCESSING)) {
                vHolder.tvTruckPosition.setText(R.string.no_location);
                vHolder.tvTruckPosition.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
            }
        }
        // A length of "9.6" with a carriage type "X" gives "9.6米,X". A null length prints as
        // "null米".
        if (!TextUtils.isEmpty(carriageType))
            vHolder.tvLengthType.setText(length + "米," + carriageType);
        else
            vHolder.tvLengthType.setText(length + "米");
        return convertView;
    }

    /**
     * 收藏按钮的监听器
     */
    private class MyListener implements View.OnClickListener {
        int mPosition;

        public MyListener(int inPosition) {
            mPosition = inPosition;
        }

        /**
         * With no network only a toast appears. Otherwise updateView runs before the flag flips,
         * because it draws the icon opposite to the current value. The record is then flipped, and
         * the new value, 0 or 1, is sent. Flags other than "0" or "1" do nothing. Icon and record
         * are not restored if the request fails.
         */
        @Override
        public void onClick(View v) {
            if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                int visiblePos = truckListView.getFirstVisiblePosition();
                LogUtils.e((mPosition + visiblePos) + "");
                id = list.get(mPosition).getId();
                if (FAVOURITE_YES.equals(list.get(mPosition).getFavourite())) {
                    updateView(mPosition);//直接调到反面去了
                    list.get(mPosition).setFavourite("0");//数据变了
                    // 变了以后，就应该反过来
                    CollectFromNetwork(getFavouriteParams(0));
                } else if ("0".equals(list.get(mPosition).getFavourite())) {
                    updateView(mPosition);//直接调到正面去了
                    list.get(mPosition).setFavourite("1");
                    CollectFromNetwork(getFavouriteParams(1));
                }
            } else {
                ToastUtils.show(mContext, R.string.tip_no_net);
            }
        }
    }

    /**
     * 获取收藏的标志
     */
    public Map<String, String> getFavouriteParams(int favourite) {
        favouriteParams.put("truckid", id);
        favouriteParams.put("favourite", Integer.toString(favourite));
        return favouriteParams;
    }

    /**
     * 刷新指定位置的收藏图标
     */
    private void updateView(int index) {
        // Turns the adapter index into a child index by subtracting the first visible position and
        // adding one. For example, index 5 with first visible 3 reads child 3. Because it runs
        // before the flag flips, a stored "1" draws the grey icon.
        int visiblePos = truckListView.getFirstVisiblePosition();
        if (index - visiblePos + 1 >= 0) {
            View view = truckListView.getChildAt(index - visiblePos + 1);
            ViewHolder vHolder = (ViewHolder) view.getTag();
            if (list.get(index).getFavourite().equals("1")) {
                vHolder.ivCollect.setBackgroundResource(R.drawable.com_list_collect_grey);
            } else if (list.get(index).getFavourite().equals("0")) {
                vHolder.ivCollect.setBackgroundResource(R.drawable.com_list_collect);
            }
        }
    }

    /**
     * 收藏
     */
    private void CollectFromNetwork(Map<String, String> params) {
        // The response is cast to String and parsed as JSON. Only code 0 gives a toast, worded
        // from the value in favouriteParams at reply time. Other codes are silent, and parse
        // errors are only printed.
        DataSync dataSync = new DataSync(mContext);
        dataSync.truckCollect(params, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {

                Log.v("TruckDetail", (String) response);
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (favouriteParams.get("favourite").equals("1"))
                            ToastUtils.show(mContext, "收藏车辆成功");
                        else if (favouriteParams.get("favourite").equals("0"))
                            ToastUtils.show(mContext, "取消收藏车辆成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(mContext, R.string.error_net_failed);
                error.printStackTrace();
            }
        });
    }

    /**
     * 发起授权
     */
    private void authFromNetwork(Map<String, String> params, final int currentPosition) {
        // currentPosition is a child index already computed by the caller. With code 0, a data
        // value other than "[]" shows success and sets that child's time text to 授权中 if the child
        // exists. A data value of "[]" shows the server's message instead.
        DataSync dataSync = new DataSync(mContext);
        dataSync.truckAuth(params, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {
                Log.v("TruckDetail", (String) response);
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (!data.equals("[]")) {
                            ToastUtils.show(mContext, "发起授权成功");
                            View view = truckListView.getChildAt(currentPosition);
                            if (view != null) {
                                ViewHolder vHolder = (ViewHolder) view.getTag();
                                vHolder.tvPositionTime.setText("授权中");
                            }
                        } else {
                            ToastUtils.show(mContext, jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(mContext, R.string.error_net_failed);
                error.printStackTrace();
            }
        });
    }

    /**
     * 发起授权的监听器
     */
    private class MyAuthListener implements View.OnClickListener {
        int mPosition;

        public MyAuthListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            // Uses the same child-index arithmetic as updateView. The record is marked "1" before
            // the request is sent and is not reverted on failure. The request carries the truck id
            // and a fixed message.
            int visiblePos = truckListView.getFirstVisiblePosition();
            if (mPosition - visiblePos + 1 >= 0) {
                int currentPosition = mPosition - visiblePos + 1;
                id = list.get(mPosition).getId();
                list.get(mPosition).setIsauth("1");
                authParams.put("truckid", id);
                authParams.put("message", "请和我建立合作");
                authFromNetwork(authParams, currentPosition);
            }
        }
    }

    /**
     * Caches one row's view lookups. It is stored as the row's tag and read back by getView,
     * updateView and authFromNetwork.
     */
    class ViewHolder {
        ImageView ivSponsorType;
        TextView tvSponsorType;
        // 车牌
        TextView tvPlate;
        ImageView ivPlate;
        // 车长类型
        TextView tvLengthType;
        // 卫星定位
        ImageView ivDingwei;
        // 打电话
        ImageView ivCall;
        //收藏
        ImageView ivCollect;
        // 定位
        TextView tvTruckPosition;
        // 定位时间
        TextView tvPositionTime;
        // 自建
        ImageView ivZijian;
        /**
         * 未读消息数
         */
        BadgeView bvCounter;
    }
}
