/*
 * Shows one Scramble record received in the launching Intent, fills the screen's route, truck,
 * price and driver views, picks a status icon, and lets the user act on the record through the
 * confirm and cancel buttons. onCreate reads the extra and calls initView. initView binds the
 * views, sets the button labels from HyrApplication.isZeyi and the Scramble status, and ends with
 * setTopView. Clicks go through onClick to submitBid, revokeWayBill or confirm. Each of these
 * shows mProDialog, sends a DataSync request and, when the response's "code" is 0, opens another
 * screen and finishes this one. revokeWayBill and getParams share the params field.
 */
package cn.com.teltalix.zeyi.scramble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.DateCompute;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.task.entity.PassInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.view.BadgeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ScrambleDetailActivity extends Activity implements View.OnClickListener{

    /**
     * Tag used by Log.v when it logs raw server responses and the onDestroy call.
     */
    private static final String Tag = "ScrambleDetailActivity";
    private Context mContext;
    /**
     * Starts empty and is replaced in onActivityResult only when the result carries a non-empty
     * "driverteam" extra.
     */
    private String driverteam = "";
    private TextView shipperName;
    private View shipperNameLine;
    /**
     * Static, so all instances share one listener and it outlives any single screen; it is called
     * only from the close-task branch of onClick.
     */
    private static IScrambleItemListener mTaskItemListener;
    private ProDialog mProDialog;
    private static boolean isPhotoClickable = true;

    /**
     * Read once in onCreate; initView, setTopView and every click handler dereference it without a
     * null check, so the launching Intent must carry the "scramble" extra.
     */
    private Scramble scramble;

    private Button mCancel;
    private Button mConfirm;

    /**
     * Each user clears it before filling it, so keys from an earlier request never travel with the
     * next one; onClick and onActivityResult declare local maps of the same name that shadow it.
     */
    private Map<String,String> params = new HashMap();
    private BadgeView bvCounter;

    /**
     * Passing null turns off the update callback, because onClick checks for null before calling
     * it.
     */
    public static void setTaskItemListener(IScrambleItemListener taskItemListener)
    {
        mTaskItemListener = taskItemListener;
    }

    public static IScrambleItemListener getTaskItemListener()
    {
        return mTaskItemListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scramble_detail);
        getWindow().setBackgroundDrawable(null);
        // Created before any click can arrive, so every request path can show it and every
        // callback can dismiss it.
        mProDialog = new ProDialog(this, "正在请求...");
        mContext = this;
        // Must run before initView, which reads the status to choose the button labels and then
        // calls setTopView.
        scramble = getIntent().getParcelableExtra("scramble");
        initView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends taskFinish with the record id and keeps this screen open. Only a code of 0
            // reaches the listener, and any other code or parse failure is only logged.
            case R.id.tv_close_task:
                mProDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put("id", scramble.getId());
                new DataSync(this).taskFinish(params, new DataSync.DataSyncListener() {
                    @Override
                    public void onResponse(Object responseString) {
                        mProDialog.dismiss();
                        Log.v(Tag, (String) responseString);
                        try {
                            JSONObject jsonObject = new JSONObject((String) responseString);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The result is discarded, but getJSONObject throws when "data" is
                                // missing or is not an object. The catch then swallows it, so in
                                // that case the listener is not told.
                                jsonObject.getJSONObject("data");
                                if (null != mTaskItemListener) {
                                    mTaskItemListener.update(scramble);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProDialog.dismiss();
                        error.printStackTrace();
                    }
                });
                break;
            case R.id.confirm:
                // In the Zeyi build, confirm always sends true whatever the status. Otherwise
                // status "19" or "20" opens truck selection in MODE_SCRAMBLE, "10" submits a bid,
                // and any other status does nothing here, since initView hides the button for
                // those.
                if(HyrApplication.isZeyi){
                    confirm(true);
                }else if("19".equals(scramble.getStatus())||"20".equals(scramble.getStatus())){
                    Intent intent = new Intent(this, SelectTruckActivity.class);
                    intent.putExtra("task", scramble);
                    intent.putExtra("mode", DispatchingConfirmActivity.MODE_SCRAMBLE);
                    startActivity(intent);
                }else if("10".equals(scramble.getStatus())){
                    submitBid();
                }

                break;
            // Status "10" revokes the waybill, and every other status, Zeyi builds included, sends
            // confirm(false).
            case R.id.cancel:
                if("10".equals(scramble.getStatus())){
                    revokeWayBill();
                }else{
                    confirm(false);
                }

                break;

        }
    }

    /**
     * Sends the waybill id, then builds one ResultShowActivity intent and adds success or failure
     * extras by the returned code. Either way this screen finishes, but only the success intent
     * carries the record under "task" for the next step. A parse failure leaves the screen open
     * after the dialog is dismissed. A network error shows a toast.
     */
    private void submitBid() {
        Map<String, String> param = new HashMap<>();
        param.put("waybill_id", scramble.getId());
        mProDialog.show();
        new DataSync(this).submitBid(param, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object responseString) {
                mProDialog.dismiss();
                Log.v(Tag, (String) responseString);
                try {
                    JSONObject jsonObject = new JSONObject((String) responseString);
                    int code = jsonObject.getInt("code");
                    // Title and type are set before the branch because both outcomes share them.
                    Intent intent = new Intent(mContext,ResultShowActivity.class);
                    intent.putExtra("title","抢单任务");
                    intent.putExtra("type",ResultShowActivity.SCRAMBLE_INFORMATION);

                    if (code == 0) {
                        intent.putExtra("isTrue",true);
                        intent.putExtra("text","抢单成功，未及时派车视为违约");
                        intent.putExtra("ok","去指派车辆");
                        intent.putExtra("task", scramble);
                        startActivity(intent);
                        finish();
                    } else {
                        intent.putExtra("isTrue",false);
                        intent.putExtra("text","抢单失败");
                        intent.putExtra("ok","返回");
                        startActivity(intent);
                        finish();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mProDialog.dismiss();
                error.printStackTrace();
                ToastUtils.show(mContext, R.string.error_net_failed);
            }
        });

    }

    /**
     * Uses the generic sendRequest with the method name "hyr.mobile.revokeWayBill" instead of a
     * dedicated DataSync method. On code 0 it shows a toast and returns to MainActivity, and on
     * another code it shows the server's "message". On a network error it only dismisses the
     * dialog, with no toast.
     */
    private void revokeWayBill() {
        params.clear();
        params.put("waybill_id",scramble.getId());
        mProDialog.show();
        new DataSync(this).sendRequest("hyr.mobile.revokeWayBill", params, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object responseString) {
                mProDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject((String) responseString);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtils.show(mContext,"该任务已撤销");
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // With CLEAR_TOP, if MainActivity is already in the task, the activities
                        // above it are closed rather than a second copy being stacked. "tab_index"
                        // 1 tells it which tab to open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("tab_index", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.show(mContext,jsonObject.getString("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mProDialog.dismiss();
            }
        });
    }

    /**
     * Sends the waybill id and the isOk decision. On code 0 it shows ResultShowActivity with type
     * SCRAMBLE_CONFIRM and finishes. On any other code it shows the server's "message" and keeps
     * the screen open so the user can retry.
     */
    private void confirm(final boolean isOk) {

        mProDialog.show();

        new DataSync(this).confirmPanicBill(getParams(isOk), new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object responseString) {
                mProDialog.dismiss();
                Log.v(Tag, (String) responseString);
                try {
                    JSONObject jsonObject = new JSONObject((String) responseString);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(mContext,ResultShowActivity.class);
                        intent.putExtra("title","抢单任务");
                        intent.putExtra("isTrue",true);
                        // isOk picks the text, so confirm(false) from the cancel button shows the
                        // second message while still marking the result as successful through
                        // isTrue.
                        intent.putExtra("text",isOk?"指派成功":"任务已取消");

                        intent.putExtra("ok","返回");
                        intent.putExtra("type",ResultShowActivity.SCRAMBLE_CONFIRM);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.show(mContext,jsonObject.getString("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mProDialog.dismiss();
                error.printStackTrace();
                ToastUtils.show(mContext,R.string.error_net_failed);
            }
        });

    }

    /**
     * Returns the shared field itself, not a new map. String.valueOf gives "true" or "false", so a
     * record with id "A" confirmed with true sends {waybill_id=A, result=true}.
     */
    private Map<String, String> getParams(boolean isOk) {
        params.clear();
        params.put("waybill_id", scramble.getId());
        params.put("result", String.valueOf(isOk));
        return params;
    }

    private ImageView ivState;
    private ImageView ivSponsorType;
    private TextView tvSponsorType;
    private TextView tvSponsor;
    private TextView tvFromCity;
    private TextView tvPassCity;
    private TextView tvToCity;
    private TextView tvTrunk;
    private TextView tvCargo;
    private TextView tvCountdown;

    private TextView lineAlias;
    private TextView lineClass;
    private TextView startAddr;
    private TextView passAddr;
    private TextView destination;
    private TextView runTime;
    private TextView totalMileage;
    private TextView stopTime;
    private TextView carLength;
    private TextView carlength2;
    private TextView carClass;
    private TextView carClass2;
    private TextView carLoad;
    private TextView carVolume;
    private TextView orderPrice;
    private TextView carnum;
    private TextView driver;
    private TextView driverPhone;
    private LinearLayout optionLayout;
    private TextView cooperationCount;
    private TextView badHistoryCount;

    /**
     * The layout views are bound here in order. In the Zeyi build the line, mileage and both
     * buttons are made visible and the confirm label is fixed. Otherwise the label follows the
     * status and the button is hidden for unlisted statuses, while cancel keeps its layout
     * visibility. setTopView runs last because it writes into these views.
     */
    private void initView() {
        // Top View
        ivState = (ImageView) findViewById(R.id.iv_status);
        ivSponsorType = (ImageView) findViewById(R.id.iv_bid_sponsor_type);
        tvSponsorType = (TextView) findViewById(R.id.tv_bid_sponsor_type);
        bvCounter = new BadgeView(mContext,tvSponsorType);
        tvSponsor = (TextView) findViewById(R.id.tv_bid_sponsor);
        tvFromCity = (TextView) findViewById(R.id.tv_bid_from_city);
        tvPassCity = (TextView) findViewById(R.id.tv_bid_pass_city);
        tvToCity = (TextView) findViewById(R.id.tv_bid_to_city);
        tvTrunk = (TextView) findViewById(R.id.tv_bid_trunk_required);
        tvCargo = (TextView) findViewById(R.id.tv_bid_cargo);
        tvCountdown = (TextView) findViewById(R.id.tv_bid_countdown);

        shipperName = (TextView) findViewById(R.id.shipper_name);
        shipperNameLine = findViewById(R.id.shipper_name_line);
        // Both shipper views are always hidden here, and nothing in this class shows them again.
        shipperName.setVisibility(View.GONE);
        shipperNameLine.setVisibility(View.GONE);
        // Bottom View

        lineAlias = (TextView) findViewById(R.id.line_alias);
        lineClass = (TextView) findViewById(R.id.line_class);
        startAddr = (TextView) findViewById(R.id.start_addr);
        passAddr = (TextView) findViewById(R.id.pass_addr);
        destination = (TextView) findViewById(R.id.destination);
        runTime = (TextView) findViewById(R.id.runtime);
        totalMileage = (TextView) findViewById(R.id.total_mileage);
        stopTime = (TextView) findViewById(R.id.stop_time);
        carLength = (TextView) findViewById(R.id.car_length);
        carlength2 = (TextView) findViewById(R.id.car_length2);
        carClass = (TextView) findViewById(R.id.car_class);
        carClass2 = (TextView) findViewById(R.id.car_class2);
        carLoad = (TextView) findViewById(R.id.car_load);
        carVolume = (TextView) findViewById(R.id.car_volume);
        orderPrice = (TextView) findViewById(R.id.order_price);
        carnum = (TextView) findViewById(R.id.carnum);
        driver = (TextView) findViewById(R.id.driver);
        driverPhone = (TextView) findViewById(R.id.driver_phone);
        optionLayout = (LinearLayout) findViewById(R.id.layout_option);
        cooperationCount = (TextView) findViewById(R.id.cooperation_count);
        badHistoryCount = (TextView) findViewById(R.id.bad_history_count);

        mCancel = (Button) findViewById(R.id.cancel);
        mConfirm = (Button) findViewById(R.id.confirm);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        if(HyrApplication.isZeyi){
            lineAlias.setVisibility(View.VISIBLE);
            lineClass.setVisibility(View.VISIBLE);
            totalMileage.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.VISIBLE);
            mConfirm.setText("确认");
        }else{
            if("19".equals(scramble.getStatus())||"20".equals(scramble.getStatus())){
                mConfirm.setText("中标派车");
            }else if("10".equals(scramble.getStatus())){
                mConfirm.setText("立即抢单");
            }else{
                mConfirm.setVisibility(View.GONE);
            }
        }

        setTopView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    scramble.setTruck_num(data.getStringExtra("value"));
                    if(!TextUtils.isEmpty(data.getStringExtra("driverphone")))
                        scramble.setDriver_phone(data.getStringExtra("driverphone"));
                    if(!TextUtils.isEmpty(data.getStringExtra("drivername")))
                        scramble.setDriver_name(data.getStringExtra("drivername"));
                    if(!TextUtils.isEmpty(data.getStringExtra("driverteam")))
                        driverteam = data.getStringExtra("driverteam");
                    // This tests the record id, not the truck number that was just set; with an id
                    // present the task_id map is only logged and no request is sent.
                    if(TextUtils.isEmpty(scramble.getId())){
                        ToastUtils.show(this, "请选择派送车辆！");
                    }else{
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("task_id",scramble.getId());
                        LogUtils.e(params.toString());

                    }
                    break;


            }
        }

    }

    /**
     * Fields are appended rather than set, so any text already in the layout stays in front as a
     * label; calling this a second time would append the values again.
     */
    private void setTopView() {
        lineAlias.append(scramble.getLine_name());
        lineClass.append(scramble.getLine_type());
        startAddr.append(scramble.getFrom_address());
        // passinfo is a JSON array of PassInfo. A route with no stops may carry none, which Gson
        // reads as null and the loop below takes as no stops.
        List<PassInfo> passInfoList = new Gson().fromJson(scramble.getPassinfo(), new TypeToken<List<PassInfo>>() {
        }.getType());

        // Numbered pass-through addresses: "01：...", "02：..." on separate lines
        int i = 1;
        for (PassInfo passInfo : passInfoList == null ? Collections.<PassInfo>emptyList() : passInfoList){
            // A newline is added only before the second stop. For stops A, B, C the text becomes
            // "01：A", a line break, then "02：B03：C", and a tenth stop would be written with the
            // prefix "010".
            passAddr.append(i==2?"\n":"");
            passAddr.append("0"+i+++"："+passInfo.getAddress());


        }
        destination.append(scramble.getTo_address());
        runTime.append(scramble.getSchedule_time());
        totalMileage.append(scramble.getMileage());
        stopTime.append(scramble.getSchedule_depart_at());
        carLength.append(scramble.getTruck_length());
        // Null bid values are swapped for an empty string, so nothing extra is appended for them.
        carlength2.append(scramble.getBid_truck_length()==null?"":scramble.getBid_truck_length());
        carClass.append(scramble.getTruck_type());
        carClass2.append(scramble.getBid_carriage_type()==null?"":scramble.getBid_carriage_type());
        carLoad.append(scramble.getTruck_load());
        carVolume.append(scramble.getTruck_volume());
        // The price is shown only when type is not "1" and a budget exists; otherwise the view is
        // hidden rather than left empty.
        if(!"1".equals(scramble.getType())&&scramble.getBudget()!=null)
            orderPrice.append(scramble.getBudget());
        else
            orderPrice.setVisibility(View.GONE);
        carnum.append(scramble.getTruck_num()==null?"":scramble.getTruck_num());
        driver.append(scramble.getDriver_name()==null?"":scramble.getDriver_name());
        driverPhone.append(scramble.getDriver_phone()==null?"":scramble.getDriver_phone());

        // Both the sponsor-type label and the sponsor label show the contact.
        ivSponsorType.setImageResource(R.color.company_type_color_chedui);
        tvSponsorType.setText(scramble.getContact());
        tvSponsor.setText(scramble.getContact());
        tvFromCity.setText(scramble.getFrom_city());
        // When site_count is "2", a bare newline keeps the city column's height. Any other value
        // parses passinfo again and reads index 0, so that branch expects at least one stop. With
        // three or more stops, only the first city is shown.
        if("2".equals(scramble.getSite_count())){
            tvPassCity.setText("\n");
        }else{
            tvPassCity.setText(null);
            List<PassInfo> passInfo = new Gson().fromJson(scramble.getPassinfo(), new TypeToken<List<PassInfo>>() {}.getType());
            tvPassCity.append(passInfo.get(0).getCity());
            if(passInfo.size()==2){
                tvPassCity.append("\n");
                tvPassCity.append(passInfo.get(1).getCity());
            }

        }

        tvToCity.setText(scramble.getTo_city());
        // Plain concatenation, so a length "9.6" and type "X" give "9.6m, X", and a null field
        // prints as "null".
        tvTrunk.setText(scramble.getTruck_length() + "m, " + scramble.getTruck_type());

        tvCargo.setText(scramble.getTruck_load() + "T, " + scramble.getTruck_volume() + "m³");
        String status = scramble.getStatus();
        // Only the sign of this value and how it compares with 3600 choose the icon below.
        long time = DateCompute.getTime(scramble.getExpired_at());
        // For status "18", any value up to 3600, negatives included, gives triangle_daipin, and a
        // larger one gives triangle_quxiao. Statuses other than 10, 18, 19, 20 and 25 leave the
        // icon unset. For example, status "19" with 5000 gives triangle_quxiao.
        if(HyrApplication.isZeyi){
            if("10".equals(status)){
                if(time<0)
                    ivState.setBackgroundResource(R.drawable.triangle_jingxing);
                else
                    ivState.setBackgroundResource(R.drawable.triangle_liubiao);
            }else if("18".equals(status)){
                if(time<0)
                    ivState.setBackgroundResource(R.drawable.triangle_daipin);
                else if(time<=3600)
                    ivState.setBackgroundResource(R.drawable.triangle_daipin);
                else if(time>3600)
                    ivState.setBackgroundResource(R.drawable.triangle_quxiao);

            }else if("19".equals(status)){
                if(time<=3600)
                    ivState.setBackgroundResource(R.drawable.triangle_daipin);
                else
                    ivState.setBackgroundResource(R.drawable.triangle_quxiao);
            }else if("20".equals(status)||"25".equals(status)){
                ivState.setBackgroundResource(R.drawable.triangle_zhongbiao);
            }

        }else{
            if("10".equals(status)){
                if(time<0)
                    ivState.setBackgroundResource(R.drawable.triangle_jingxing);
                else
                    ivState.setBackgroundResource(R.drawable.triangle_liubiao);
            }else if("18".equals(status)){
                // Which icon this branch picks depends also on whether bid_id is empty. A value
                // from 0 to 3600 with an empty bid_id matches none of the cases, so this branch
                // sets no icon.
                if(time<0&&TextUtils.isEmpty(scramble.getBid_id())){
                    ivState.setBackgroundResource(R.drawable.triangle_jingxing);
                }
                else if(time<0&&!TextUtils.isEmpty(scramble.getBid_id())){
                    ivState.setBackgroundResource(R.drawable.triangle_daipin);
                }
                else if(time<=3600&&!TextUtils.isEmpty(scramble.getBid_id())){
                    ivState.setBackgroundResource(R.drawable.triangle_daipin);
                }
                else if(time>3600)
                    ivState.setBackgroundResource(R.drawable.triangle_quxiao);

            }else if("19".equals(status)){
                if(time<=3600)
                    ivState.setBackgroundResource(R.drawable.triangle_daipin);
                else
                    ivState.setBackgroundResource(R.drawable.triangle_quxiao);
            }else if("20".equals(status)||"25".equals(status)){
                // bid_status "1" picks triangle_zhongbiao and anything else picks
                // triangle_weizhong, before the final check below runs.
                if("1".equals(scramble.getBid_status()))
                    ivState.setBackgroundResource(R.drawable.triangle_zhongbiao);
                else
                    ivState.setBackgroundResource(R.drawable.triangle_weizhong);

            }
            // For non-Zeyi builds this check runs after every branch above and overrides them.
            // Unless the status is "10" or "18" or bid_status is "1", the icon always ends up as
            // triangle_weizhong.
            if("10".equals(status)||"18".equals(status)||"1".equals(scramble.getBid_status())){

            }else
                ivState.setBackgroundResource(R.drawable.triangle_weizhong);
        }
    }

    /**
     * Public with a single View argument, the shape Android needs for a handler named in a
     * layout's onClick; it only closes the screen.
     */
    public void back(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(Tag,"onDestroy");
    }
}
