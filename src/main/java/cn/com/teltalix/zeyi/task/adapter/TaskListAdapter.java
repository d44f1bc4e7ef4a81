/*
 * Shows a list of Task records as item_task rows and launches follow-up screens from each row.
 * setData swaps in a new list and refreshes. getView fills each row with a type label, a status
 * image, the line, truck number, driver and cities, and wires three tap targets. Phone and
 * location taps go to the adapter's own onClick, which reads the row's data from the view tag. The
 * photo tap fetches event photos from the server when the network is up, or reads cached PhotoInfo
 * paths from the local database otherwise, and opens ImagePagerActivity. The database handle and
 * the photo-tap guard are static and shared by all instances.
 */
package cn.com.teltalix.zeyi.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.service.map.TaskMapActivity;
import cn.com.teltalix.zeyi.task.entity.Event;
import cn.com.teltalix.zeyi.task.entity.PhotoInfo;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.task.ui.ImagePagerActivity;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 运单列表的adapter
 *
 */

public class TaskListAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<Task> tasks = null;
    /**
     * Static and reassigned by every constructor call; getCacheImages depends on it, so an adapter
     * must have been created before that method is used.
     */
    private static DbUtils mDbUtils;
    /**
     * Guard against repeated photo taps while a load runs: cleared on a tap, set back when the
     * response or error callback finishes or right after the offline path. Being static, a pending
     * load in one list also blocks photo taps in every other instance.
     */
    private static boolean isPhotoClickable = true;

    public TaskListAdapter(Context context){
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Starts empty so getCount is 0 before setData; setData may later pass null, which
        // getCount and getItem tolerate.
        tasks = new ArrayList<Task>();
        mDbUtils = DbHelper.getDbUtils((short) 1);
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks == null ? null : tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Keeps the caller's list by reference and redraws; later changes to that list show only after
     * another notifyDataSetChanged.
     */
    public void setData(List<Task> task) {
        tasks = task;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        final Task task = tasks.get(position);
        new MyListener(position);
        // Views are recycled: the holder caches child lookups so only a fresh inflate pays for
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_task, parent, false);
            holder.orderState = (ImageView) convertView.findViewById(R.id.order_state);

            holder.orderLine = (TextView) convertView.findViewById(R.id.order_line);
            holder.orderCarnum = (TextView) convertView.findViewById(R.id.order_carnum);
            holder.orderDriver = (TextView) convertView.findViewById(R.id.order_driver);
            holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.orderOrigin = (TextView) convertView.findViewById(R.id.order_origin);

            holder.rlPhoto = (LinearLayout) convertView.findViewById(R.id.photos);
            holder.rlAdress = (LinearLayout) convertView.findViewById(R.id.caraddress);
            holder.layoutTel = (LinearLayout) convertView.findViewById(R.id.layout_tel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type codes 1, 2 and 3 become the labels for dispatched, grabbed and quoted orders; any
        // other value, including null, shows the "other" label.
        if ("1".equals(task.getType())) {
            holder.orderOrigin.setText("派单");
        } else if ("2".equals(task.getType())) {
            holder.orderOrigin.setText("抢单");
        } else if ("3".equals(task.getType())) {
            holder.orderOrigin.setText("报价");
        } else {
            holder.orderOrigin.setText("其它");
        }

        // Each listed status code picks a corner image, and some codes share one: 19 and 20, 50
        // and 64, 61 and 62.
        if ("19".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_daipai);
        } else if ("20".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_daipai);
        } else if ("25".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_daifa);
        } else if ("30".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_zaitu);
        } else if ("50".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_wancheng);
        } else if ("60".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_zhongzhi);
        } else if ("61".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_quxiao);
        } else if ("62".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_quxiao);
        } else if ("63".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_chaoshi);
        } else if ("64".equals(task.getStatus())) {
            holder.orderState.setImageResource(R.drawable.triangle_wancheng);
        }
        holder.orderLine.setText("线   路："+task.getLine_name());
        // An empty or null truck number or driver name falls back to a "none" placeholder; line
        // and cities are concatenated as they are, so a null shows as the text null.
        holder.orderCarnum.setText("车牌号："+(TextUtils.isEmpty(task.getTruck_num())?"(无)":task.getTruck_num()));
        holder.orderDriver.setText("司   机："+(TextUtils.isEmpty(task.getDriver_name())?"(无)":task.getDriver_name()));
        holder.orderTime.setText("发："+task.getFrom_city()+" 至 "+task.getTo_city());
        // These tap targets carry their row data in tags and share this adapter as listener, so a
        // recycled view picks up the current row's phone and id on each bind.
        holder.layoutTel.setTag(task.getDriver_phone());
        holder.layoutTel.setOnClickListener(this);
        holder.rlAdress.setTag(task.getId());
        holder.rlAdress.setOnClickListener(this);

        // A new listener is attached on each bind so it captures this row's final task.
        holder.rlPhoto.setOnClickListener(new View.OnClickListener() { //现场图片
            @Override
            public void onClick(View v) {
                // Taps while the flag is false are dropped, so a second tap cannot start a
                // parallel load.
                if(isPhotoClickable){
                    isPhotoClickable = false;
                    final List<String> images = new ArrayList<String>();
                    final List<String> descriptions = new ArrayList<String>();
                    if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("id",task.getId());
                        DataSync mSync = new DataSync(mContext);
                        // The response is a JSON string; only code 0 is handled, reading
                        // data.events as a list of Event objects and collecting each photo URL.
                        // Any other code, or a parse failure, ends with no message.
                        mSync.taskImage(map, new DataSync.DataSyncListener() {
                            @Override
                            public void onResponse(Object response) {
                                Log.v("TaskFragment", (String) response);
                                try {
                                    JSONObject js = new JSONObject((String) response);
                                    int resCode = js.getInt("code");
                                    switch (resCode) {
                                        case 0:
                                            String json = js.getJSONObject("data").getString("events");
                                            List<Event> listEvent = new Gson().fromJson(json, new TypeToken<List<Event>>() {
                                            }.getType());

                                            // No events: show a "no photos" toast and stop; the
                                            // finally block still re-enables taps.
                                            if (listEvent == null || listEvent.size() == 0) {
                                                ToastUtils.show(mContext, "无照片");
                                                return ;
                                            }
                                            images.clear();
                                            for (Event event : listEvent) {
                                                images.add(event.getPhotourl());
                                            }
                                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                            intent.putExtra("images", images.toArray(new String[images.size()]));
                                            // NEW_TASK lets the start succeed when mContext is not
                                            // an Activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            mContext.startActivity(intent);
                                            return ;
                                    }
                                } catch (Exception e) {
                                    // 解析失败时忽略
                                } finally {
                                    // Runs after every return above, including the early ones, so
                                    // the guard is released once a response arrives.
                                    isPhotoClickable = true;
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or server failure: log it and release the guard, with no
                                // message to the user.
                                error.printStackTrace();
                                isPhotoClickable = true;
                            }
                        });
                    } else {

                        // Offline: use photo paths cached in the database for this task; when none
                        // exist nothing opens and no message is shown.
                        images.addAll(getCacheImages(task.getId()));
                        if (images.size() > 0) {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("images", images.toArray(new String[images.size()]));
                            // The descriptions list is never filled here, so this array is sent
                            // empty.
                            intent.putExtra("descriptions", descriptions.toArray(new String[descriptions.size()]));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        }
                        isPhotoClickable = true;
                    }
                }
            }

        });
        return convertView;
    }

    /**
     * Looks up PhotoInfo rows whose taskid equals id and returns their paths. A DbException is
     * printed and leaves the list empty, and a null result from findAll also gives an empty list,
     * so callers never get null.
     */
    public static List<String> getCacheImages(String id){
        List<String>  images = new ArrayList<String>();
        Selector selector = Selector.from(PhotoInfo.class).where("taskid", "=" , id);
        List<PhotoInfo> list = new ArrayList<PhotoInfo>() ;
        try {
            list = mDbUtils.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(list!=null && list.size()>0){
            for(PhotoInfo photo : list){
                images.add(photo.getPath());
            }
        }

        return images;
    }

    class ViewHolder {
        ImageView orderState;  //状态
        TextView orderLine;  //路线 线路
        TextView orderCarnum;  //车牌号
        TextView orderDriver; //司机姓名
        TextView orderTime; //发：出发城市 至 到达城市
        TextView orderOrigin; //派单 抢单 报价 其它

        LinearLayout layoutTel; //电话
        LinearLayout rlAdress;  //定位
        LinearLayout rlPhoto; // 现场图片

    }

    private class MyListener implements View.OnClickListener {

        int mPosition;

        public MyListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Handles the phone and location tap targets; each finds its data in the view tag set by
     * getView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_tel: { //tag 是电话号码
                String phone=(String) v.getTag();
                // An empty or missing number tells the user the contact left no mobile number
                // instead of opening the dialer.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(mContext, "联系人未留下手机号");
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    Intent intent_tel = new Intent(Intent.ACTION_DIAL);
                    intent_tel.setData(Uri.parse("tel:"+phone));
                    intent_tel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent_tel);
                }
                break;
            }

            case R.id.caraddress: { //地图定位，tag 是运单ID
                // Opens TaskMapActivity for the task whose id getView stored in the tag, passed as
                // the taskid extra.
                Intent map = new Intent(mContext, TaskMapActivity.class);
                map.putExtra("taskid",v.getTag().toString());
                map.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(map);
                break;
            }

        }
    }
}
