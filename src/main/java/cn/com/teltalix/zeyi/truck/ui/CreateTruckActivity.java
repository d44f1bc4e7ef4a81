/*
 * Collects a new truck's details in a form and sends them with DataSync.truckCreate. Picker
 * choices arrive in onActivityResult and go into params at once, keyed by the request code that
 * opened the picker. Text fields join the same map only when confirm passes the plate and phone
 * checks. The plate field cannot take focus, so only the PlateSelector overlay fills it: refresh
 * reports each change and dismissPlateSelector removes it. A reply with code 0 sets RESULT_OK and
 * closes the screen; any other code shows the server message and keeps the form open.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.HyrValidateUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.widget.selector.plate.PlateSelector;
import cn.com.teltalix.zeyi.widget.selector.plate.PlateSlectorCallback;

import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds a truck to the library through DataSync.truckCreate (no id), on the same form as
 * EditTruckActivity. The plate is typed on the PlateSelector keyboard. On success the caller gets
 * RESULT_OK and reloads its truck list.
 */
public class CreateTruckActivity extends Activity implements View.OnClickListener, PlateSlectorCallback {
    private static final String TAG = "CreateTruckActivity";
    /**
     * Request codes for the three pickers. onActivityResult treats any code other than
     * REQ_OFTEN_CITY as length or type, so a new picker needs its own branch there.
     */
    private static final int REQ_LENGTH = 12, REQ_TYPE = 13, REQ_OFTEN_CITY = 14;
    private Context mContext;
    private EditText etCarnum, etPhoneNumber, etVolume, etWeight, etDriverName, etIdCard, etName, etPhone;
    private TextView tvTruckLength, tvTruckType, tvOftenCity;
    /**
     * Non-null only while the plate keyboard is attached; showPlateSelector and onBackPressed test
     * it to tell whether the overlay is showing.
     */
    private PlateSelector plateSelector;
    /** Picker choices (length, carriagetype, oftencity); confirm adds the text fields. */
    private Map<String, String> params = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truck_create);
        mContext = this;
        // getView must run before initView, which attaches listeners to the views it looks up.
        getView();
        initView();
    }

    private void getView() {
        etCarnum = (EditText) findViewById(R.id.et_license_plate);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        tvTruckLength = (TextView) findViewById(R.id.tv_truck_length_choose);
        tvTruckType = (TextView) findViewById(R.id.tv_truck_type_choose);
        etVolume = (EditText) findViewById(R.id.et_volume);
        etWeight = (EditText) findViewById(R.id.et_weight);
        etDriverName = (EditText) findViewById(R.id.et_driver_name);
        etIdCard = (EditText) findViewById(R.id.et_id_card);
        etName = (EditText) findViewById(R.id.et_lianxiren);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvOftenCity = (TextView) findViewById(R.id.tv_often_city_choose);
    }

    private void initView() {
        View titleLayout = findViewById(R.id.layout_truck_create_title);
        TextView titleTv = (TextView) titleLayout.findViewById(R.id.tv_back);
        titleTv.setText("添加车辆");
        titleTv.setTextSize(18);
        titleLayout.findViewById(R.id.iv_optional).setVisibility(View.INVISIBLE);
        titleLayout.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.layout_often_city_tab).setOnClickListener(this);
        tvTruckLength.setOnClickListener(this);
        tvTruckType.setOnClickListener(this);
        // 车牌号只能用车牌键盘输入
        etCarnum.setFocusable(false);
        // The field cannot take focus, so a click is its only input; onClick routes that click to
        // showPlateSelector.
        etCarnum.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_license_plate:
                showPlateSelector();
                break;
            case R.id.tv_truck_length_choose:
                // The dictionary key and the trailing numbers go unchanged to
                // SelectActivity.dictIntent, and the reply comes back under REQ_LENGTH.
                startActivityForResult(SelectActivity.dictIntent(mContext, getString(R.string.choose_truck_length), "hyr_truck.length", null, 0, 3), REQ_LENGTH);
                break;
            case R.id.tv_truck_type_choose:
                startActivityForResult(SelectActivity.dictIntent(mContext, getString(R.string.choose_truck_type), "hyr_truck.carriagetype", null, 0, 2), REQ_TYPE);
                break;
            case R.id.layout_often_city_tab:
                Intent intent = new Intent(mContext, SelectActivity.class);
                // SelectActivity reads these extras. Its reply is an ArrayList of City under the
                // "result" extra, which onActivityResult reads.
                intent.putExtra("type", 0);
                intent.putExtra("mode", true);
                startActivityForResult(intent, REQ_OFTEN_CITY);
                break;
            case R.id.bt_confirm:
                confirm();
                break;
            default:// layout_back, bt_cancel
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a reply without data leaves the earlier choice in params and on
        // screen.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_OFTEN_CITY) {
            List<City> cities = (ArrayList<City>) data.getSerializableExtra("result");
            StringBuilder ids = new StringBuilder(), names = new StringBuilder();
            // The null check is in the loop condition, so a missing list gives empty strings and
            // clears any earlier oftencity choice. Cities with ids 3 and 7 named A and B give
            // "3,7" in params and "A,B" on the label.
            for (int i = 0; cities != null && i < cities.size(); i++) {
                ids.append(i > 0 ? "," : "").append(cities.get(i).getId());
                names.append(i > 0 ? "," : "").append(cities.get(i).getName());
            }
            params.put("oftencity", ids.toString());
            tvOftenCity.setText(names.toString());
            return;
        }
        List<SelectInfo> result = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
        if (result == null || result.size() == 0) {
            return;
        }
        // Only the first selected entry is used. Its id goes to params and its name to the
        // matching label, so the map holds ids while the screen shows names.
        params.put(requestCode == REQ_LENGTH ? "length" : "carriagetype", result.get(0).getId());
        (requestCode == REQ_LENGTH ? tvTruckLength : tvTruckType).setText(result.get(0).getName());
    }

    private void confirm() {
        String carnum = etCarnum.getText().toString().trim();
        String phone = etPhoneNumber.getText().toString().trim();
        // Each validator gets a label for its own message. The || stops at the first failure, so
        // only that field is reported and nothing is sent.
        if (!HyrValidateUtils.validateCarNo(mContext, "车牌号", carnum) || !HyrValidateUtils.validatePhone(mContext, "司机手机", phone)) {
            return;
        }
        // Text fields are written after validation and overwrite any earlier attempt. Picker keys
        // stay as onActivityResult set them, so an unpicked length, type or city is simply absent
        // from the map.
        params.put("carnum", carnum);
        params.put("phone", phone);
        params.put("volume", etVolume.getText().toString().trim());
        params.put("weight", etWeight.getText().toString().trim());
        params.put("drivername", etDriverName.getText().toString().trim());
        params.put("idcard", etIdCard.getText().toString().trim());
        params.put("truck_owner", etName.getText().toString().trim());
        params.put("truck_owner_phone", etPhone.getText().toString().trim());
        // The request is asynchronous: confirm returns at once, and the listener below handles the
        // outcome.
        new DataSync(mContext).truckCreate(params, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {
                Log.v(TAG, (String) response);
                try {
                    // The reply is parsed as a JSON string with an integer code and, on failure, a
                    // message. A parse error or missing key is only printed, so the user sees no
                    // toast then.
                    JSONObject json = new JSONObject((String) response);
                    if (json.getInt("code") == 0) {
                        ToastUtils.show(mContext, "添加车辆成功");
                        // setResult comes before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(mContext, json.getString("message"));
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
     * Shows the plate keyboard at the bottom of the screen, starting from the plate typed so far.
     */
    private void showPlateSelector() {
        // Stops repeated taps from stacking a second keyboard overlay.
        if (plateSelector != null) {
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etCarnum.getWindowToken(), 0);
        // The keyboard starts from the current plate text, so editing continues from it. It is
        // given this activity, which receives refresh and dismissPlateSelector.
        plateSelector = new PlateSelector(this, etCarnum.getText().toString());
        plateSelector.setBackgroundColor(Color.WHITE);
        // addContentView places the keyboard over the existing layout, and the FrameLayout gravity
        // pins it to the bottom edge.
        addContentView(plateSelector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void refresh(String strPlate) {
        // Each call replaces the whole plate text; nothing is appended.
        etCarnum.setText(strPlate);
    }

    @Override
    public void dismissPlateSelector() {
        if (plateSelector != null) {
            ((ViewGroup) plateSelector.getParent()).removeView(plateSelector);
            plateSelector = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the plate keyboard first.
        if (plateSelector != null) {
            dismissPlateSelector();
        } else {
            super.onBackPressed();
        }
    }
}
