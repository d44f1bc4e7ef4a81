/*
 * Collects a hand-entered truck: three text fields, plus length and carriage type picked from
 * dictionaries through SelectActivity. Picks arrive in onActivityResult and are kept both as
 * SelectInfo objects and as the labels' text. confirm checks all five fields in order and stops at
 * the first failure with its toast; otherwise it builds the TruckInfo from the entered text and
 * the two picks and returns it. Back, or any unlisted click, finishes with no result.
 */
package cn.com.teltalix.zeyi.scramble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.HyrValidateUtils;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 指派未注册车辆: a truck that is not in the library, entered by hand (plate, driver name and
 * phone, length, carriage type). It returns RESULT_OK with the Serializable TruckInfo extra
 * "truck"; its uid stays null, so the dispatch sends these details instead of a driver id.
 */
public class AssignUnregisterTruckActivity extends Activity implements View.OnClickListener {
    /**
     * These tell onActivityResult which picker answered.
     */
    private static final int REQ_LENGTH = 1, REQ_TYPE = 2;
    private Context mContext;
    private EditText etCarnum, etDriverName, etDriverPhone;
    private TextView tvLength, tvType;
    /**
     * The last picked entries; null until chosen and read only in confirm.
     */
    private SelectInfo length, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_unregister_truck);
        mContext = this;
        initView();
    }

    private void initView() {
        etCarnum = (EditText) findViewById(R.id.et_unregister_carnum);
        etDriverName = (EditText) findViewById(R.id.et_unregister_driver_name);
        etDriverPhone = (EditText) findViewById(R.id.et_unregister_driver_phone);
        tvLength = (TextView) findViewById(R.id.tv_unregister_length);
        tvType = (TextView) findViewById(R.id.tv_unregister_type);
        tvLength.setOnClickListener(this);
        tvType.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.bt_unregister_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unregister_length:
                // Length and type open the same picker and differ only in title, dictionary key
                // and the last argument, 3 for length and 2 for type.
                startActivityForResult(SelectActivity.dictIntent(mContext, getString(R.string.choose_truck_length), "hyr_truck.length", null, 0, 3), REQ_LENGTH);
                break;
            case R.id.tv_unregister_type:
                startActivityForResult(SelectActivity.dictIntent(mContext, getString(R.string.choose_truck_type), "hyr_truck.carriagetype", null, 0, 2), REQ_TYPE);
                break;
            case R.id.bt_unregister_confirm:
                confirm();
                break;
            // Any other id, which here is the back view, closes the screen without a result.
            default:// tv_back
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick keeps the previous choice and its label.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The picker returns a list and only its first entry is used, so each choice is single.
        List<SelectInfo> result = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
        if (result == null || result.size() == 0) {
            return;
        }
        if (requestCode == REQ_LENGTH) {
            length = result.get(0);
            tvLength.setText(length.getName());
        } else if (requestCode == REQ_TYPE) {
            type = result.get(0);
            tvType.setText(type.getName());
        }
    }

    private void confirm() {
        // Upper-casing before the check lets plates typed with lower-case letters pass the
        // capitals-only pattern.
        String carnum = etCarnum.getText().toString().trim().toUpperCase();
        String driverName = etDriverName.getText().toString().trim();
        String driverPhone = etDriverPhone.getText().toString().trim();
        // Checks run left to right and || stops at the first failure, so only one toast shows.
        // validateEmpty returns true on failure, hence no negation on those calls. The length and
        // type checks read the label text, which onActivityResult sets together with the length
        // and type fields.
        if (!HyrValidateUtils.validateCarNo(mContext, "车牌号", carnum)
                || HyrValidateUtils.validateEmpty(mContext, "司机姓名", driverName)
                || !HyrValidateUtils.validatePhone(mContext, "司机手机", driverPhone)
                || HyrValidateUtils.validateEmpty(mContext, "车长", tvLength.getText().toString())
                || HyrValidateUtils.validateEmpty(mContext, "箱型", tvType.getText().toString())) {
            return;
        }
        // Length and carriage type are shown and sent by name, like a library truck's.
        TruckInfo truck = new TruckInfo();
        truck.setCarnum(carnum);
        truck.setDrivername(driverName);
        truck.setPhone(driverPhone);
        // Each pick supplies both its name and its id: the name goes into the display field, the
        // id into the matching _code field.
        truck.setLength(length.getName());
        truck.setLength_code(length.getId());
        truck.setCarriagetype(type.getName());
        truck.setCarriagetype_code(type.getId());
        Intent intent = new Intent();
        intent.putExtra("truck", truck);
        // RESULT_OK is set only here, after every check has passed.
        setResult(RESULT_OK, intent);
        finish();
    }
}
