/*
 * Lets the user edit an existing truck: it reads a serialized TruckInfo from the launching intent,
 * fills the form with it, and sends the edited values through DataSync.truckCreate. A single
 * params map is shared by all steps. initView seeds it with the current length and carriage-type
 * codes, onActivityResult replaces those codes and the often-city ids after SelectActivity
 * returns, and getEditParams adds the typed fields just before submission. Picker choices come
 * back as list positions, so lengthList and typeList must still hold the same dictionary lists
 * that built the picker. On a successful reply the screen returns RESULT_OK with the remark and
 * closes.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.util.common.LogUtils;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditCheduiTruckActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout titleLayout;
    private TextView titleTv;
    private Button cancel, confirm;
    private ImageButton optional, more;
    private EditText etCarnum, etPhoneNumber, etVolume, etWeight, etDriverName, etIdCard, etRemark, etName, etPhone;
    private TextView tvTruckLength, tvTruckType, tvOftenCity;
    private RelativeLayout backLayout, layoutOftenCityChoose;
    private List<SelectInfo> result = null;
    private List<City> cityList;
    private String phoneNumber;
    private String id;
    private String strIdCard;
    private List<DictModel> lengthList;
    private List<DictModel> typeList;
    private String carnum, strDriverName;
    private TruckInfo truckInfo;
    private String remark, volume, weight;
    /**
     * Request parameters built up over the screen's life; entries set by pickers persist until
     * confirm, and getEditParams returns this same map rather than a copy.
     */
    private Map<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truck_edit);
        mContext = this;
        params = new HashMap<String, String>();
        getView();
        initView();
        // A RESULT_OK result carrying result 9 is set up front, so the caller receives RESULT_OK
        // even when the user leaves by back or cancel without saving; a successful save replaces
        // it with one that also carries the remark.
        Intent intent = new Intent();
        intent.putExtra("result", 9);
        setResult(RESULT_OK, intent);
    }

    /**
     * 获取界面控件
     */
    private void getView() {
        titleLayout = (RelativeLayout) findViewById(R.id.layout_truck_create_title);
        titleTv = (TextView) titleLayout.findViewById(R.id.tv_back);
        optional = (ImageButton) titleLayout.findViewById(R.id.iv_optional);
        more = (ImageButton) titleLayout.findViewById(R.id.iv_more);
        cancel = (Button) findViewById(R.id.bt_cancel);
        confirm = (Button) findViewById(R.id.bt_confirm);
        etCarnum = (EditText) findViewById(R.id.et_license_plate);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        tvTruckLength = (TextView) findViewById(R.id.tv_truck_length_choose);
        tvTruckType = (TextView) findViewById(R.id.tv_truck_type_choose);
        etVolume = (EditText) findViewById(R.id.et_volume);
        etWeight = (EditText) findViewById(R.id.et_weight);
        etDriverName = (EditText) findViewById(R.id.et_driver_name);
        etIdCard = (EditText) findViewById(R.id.et_id_card);
        etName = (EditText) findViewById(R.id.et_lianxiren);
        etRemark = (EditText) findViewById(R.id.et_remark);
        etPhone = (EditText) findViewById(R.id.et_phone);
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        layoutOftenCityChoose = (RelativeLayout) findViewById(R.id.layout_often_city_tab);
        tvOftenCity = (TextView) findViewById(R.id.tv_often_city_choose);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Of the views that onClick handles, only cancel and confirm are registered with this
        // activity as their listener here.
        backLayout.setOnClickListener(backListener);
        titleTv.setText(R.string.edit_truck);
        titleTv.setTextSize(18);
        optional.setVisibility(View.INVISIBLE);
        more.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        int position = getIntent().getIntExtra("position", -1);
        // The launcher must pass a Bundle under "bundle" holding a TruckInfo under "truckInfo"; if
        // either is absent, the value is null and the calls that follow throw.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        truckInfo = (TruckInfo) bundle.getSerializable("truckInfo");
        // 输入参数初始值
        id = truckInfo.getId();
        etCarnum.setText(truckInfo.getCarnum());
        etPhoneNumber.setText(truckInfo.getPhone());
        tvTruckLength.setText(truckInfo.getLength());
        tvTruckType.setText(truckInfo.getCarriagetype());
        etVolume.setText(truckInfo.getVolume());
        etWeight.setText(truckInfo.getWeight());
        etDriverName.setText(truckInfo.getDrivername());
        etIdCard.setText(truckInfo.getIdcard());
        etRemark.setText(truckInfo.getRemark());
        etName.setText(truckInfo.getTruck_owner());
        etPhone.setText(truckInfo.getTruck_owner_phone());
        // A filter that returns null accepts every edit unchanged, but setFilters replaces any
        // filters already on the field, such as a maximum length set in the layout.
        etPhoneNumber.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        }});
        tvTruckLength = (TextView) findViewById(R.id.tv_truck_length_choose);
        tvTruckType = (TextView) findViewById(R.id.tv_truck_type_choose);
        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        // Seeded with the stored codes so that, if the user never opens a picker, the request
        // still carries the truck's current length and carriage-type codes rather than the display
        // text shown in the labels.
        params.put("length", truckInfo.getLength_code());
        params.put("carriagetype", truckInfo.getCarriagetype_code());
        // Loaded here too, so a picker result that reaches a recreated screen finds its list.
        lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
        typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
    }

    /**
     * 返回上一页
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditCheduiTruckActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 按钮响应事件
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Request code 12 marks a length pick, 13 a carriage-type pick and 14 an often-city
            // pick; onActivityResult switches on these same values.
            case R.id.tv_truck_length_choose:
                intent = new Intent();
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_length));
                // The list is reloaded into the field, and onActivityResult indexes into that same
                // field, so the positions it gets back line up with the list that was shown.
                lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
                // The cast holds because getTruckTypeList builds an ArrayList.
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) getTruckTypeList(lengthList));
                intent.putExtra("mode", 0);
                startActivityForResult(intent, 12);
                break;
            case R.id.tv_truck_type_choose:
                intent = new Intent();
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_type));
                typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) getTruckTypeList(typeList));
                intent.putExtra("mode", 0);
                startActivityForResult(intent, 13);
                break;
            case R.id.bt_confirm:
                carnum = etCarnum.getEditableText().toString().trim();
                phoneNumber = etPhoneNumber.getEditableText().toString().trim();

                Log.e("confirm", "confirm");
                getDataFromNetwork(getEditParams());
                break;
            case R.id.layout_often_city_tab:
                intent = new Intent();
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 0);

                intent.putExtra("mode", false);
                startActivityForResult(intent, 14);
                break;
            case R.id.bt_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps each dictionary entry as a SelectInfo whose id is its position as a string and whose
     * name is the entry's value; for a three-entry list the ids are "0", "1" and "2".
     * onActivityResult parses these ids back into indexes, so they must stay positional rather
     * than dictionary ids. An empty list gives an empty picker list.
     */
    private List<SelectInfo> getTruckTypeList(List<DictModel> typeList) {
        List<SelectInfo> list = new ArrayList<SelectInfo>();
        for (int i = 0; i < typeList.size(); i++) {
            SelectInfo info = new SelectInfo();
            info.setId(Integer.toString(i));
            info.setName(typeList.get(i).getValue());
            list.add(info);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("执行了" + requestCode + "  " + resultCode);
        // The RESULT_OK branch has no break and continues into RESULT_CANCELED, which only breaks,
        // so the outcome is the same as if it stopped there.
        switch (resultCode) {
            case RESULT_OK:
                // On RESULT_OK, data must be non-null. The list is read as SelectInfo before the
                // request code is checked, and for request 14 the same extra is read again as City
                // objects.
                result = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                switch (requestCode) {
                    case 12:
                        StringBuilder sbLength = new StringBuilder();
                        StringBuilder sbLengthId = new StringBuilder();
                        // A null or empty selection leaves both the stored code and the label
                        // unchanged.
                        if (result != null && result.size() != 0) {
                            for (SelectInfo info : result) {
                                // Each returned id is a position that is mapped back to its
                                // dictionary id. Picking positions "0" and "2" stores
                                // lengthList.get(0).getId() + "," + lengthList.get(2).getId() +
                                // ",", keeping the trailing comma, while the label below has its
                                // last comma removed.
                                sbLengthId.append(lengthList.get(Integer.valueOf(info.getId())).getId() + ",");
                            }
                            params.put("length", sbLengthId.toString());
                            for (SelectInfo info : result) {
                                sbLength.append(info.getName() + ",");
                            }
                            tvTruckLength.setText(sbLength.deleteCharAt(sbLength.length() - 1).toString());
                        }
                        break;
                    case 13:
                        StringBuilder sbType = new StringBuilder();
                        StringBuilder sbTypeId = new StringBuilder();
                        if (result != null && result.size() != 0) {
                            for (SelectInfo info : result) {
                                // Same position-to-id mapping as for length, using typeList; the
                                // stored codes also keep a trailing comma.
                                sbTypeId.append(typeList.get(Integer.valueOf(info.getId())).getId() + ",");
                            }
                            params.put("carriagetype", sbTypeId.toString());
                            for (SelectInfo info : result) {
                                sbType.append(info.getName() + ",");
                            }
                            tvTruckType.setText(sbType.deleteCharAt(sbType.length() - 1).toString());
                        }
                        break;
                    case 14:
                        cityList = (ArrayList<City>) data.getSerializableExtra("result");
                        StringBuilder sbOftenCity = new StringBuilder();
                        StringBuilder sbOftenCityName = new StringBuilder();
                        // Clearing the selection drops oftencity from the request and restores the
                        // default text color, but leaves the label's previous text in place.
                        if (cityList == null || cityList.size() == 0) {
                            tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
                            params.remove("oftencity");
                        } else {
                            for (City city : cityList) {
                                sbOftenCity.append(city.getId() + ",");
                                sbOftenCityName.append(city.getName() + ",");
                            }
                            // Here the trailing comma is removed from both the id list and the
                            // names, unlike the length and type codes.
                            params.put("oftencity", sbOftenCity.deleteCharAt(sbOftenCity.length() - 1).toString());
                            tvOftenCity.setText(sbOftenCityName.deleteCharAt(sbOftenCityName.length() - 1).toString());
                        }
                        break;
                    default:
                        break;
                }
            case RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    /**
     * 提交编辑后的车辆信息
     */
    private void getDataFromNetwork(Map<String, String> params) {
        // Sends the whole params map, including id, through truckCreate; the reply arrives as a
        // JSON string in onResponse.
        new DataSync(mContext).truckCreate(params, new DataSync.DataSyncListener() {

            @Override
            public void onResponse(Object response) {
                Log.v("TruckFragment", (String) response);
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    int code = jsonObject.getInt("code");
                    String data = jsonObject.getString("data");
                    // 编辑成功
                    if (code == 0 && data.equals("true")) {
                        ToastUtils.show(mContext, "编辑车辆成功");
                        Intent intent = new Intent();
                        intent.putExtra("result", 9);
                        // remark was filled by getEditParams just before the request, so the
                        // caller gets the text that was submitted.
                        intent.putExtra("remark", remark);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (code == 2) {
                        ToastUtils.show(mContext, jsonObject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a toast and keeps the form open, so the user can press
                // confirm again with the same params.
                ToastUtils.show(mContext, R.string.error_net_failed);
                error.printStackTrace();
            }
        });

    }

    /**
     * Adds the typed fields to the shared params map and returns that same map, so it also carries
     * whatever length, carriagetype and oftencity entries were set earlier. Only carnum and phone
     * are trimmed; the other fields are sent as typed, and empty fields go out as empty strings.
     */
    public Map<String, String> getEditParams() {
        carnum = etCarnum.getEditableText().toString().trim();
        phoneNumber = etPhoneNumber.getEditableText().toString().trim();
        String tvTruckLengthStr = tvTruckLength.getText().toString();
        String tvTruckTypeStr = tvTruckType.getText().toString();
        volume = etVolume.getText().toString();
        weight = etWeight.getText().toString();
        strDriverName = etDriverName.getText().toString();
        strIdCard = etIdCard.getText().toString();
        remark = etRemark.getText().toString();
        params.put("id", id);
        params.put("carnum", carnum);
        params.put("phone", phoneNumber);
        params.put("volume", volume);
        params.put("weight", weight);
        params.put("drivername", strDriverName);
        params.put("idcard", strIdCard);
        params.put("remark",remark);
        params.put("truck_owner", etName.getText().toString());
        params.put("truck_owner_phone", etPhone.getText().toString());
        return params;
    }

}
