/*
 * Collects a task form (client name, line, arrival date, truck length and carriage type, load and
 * volume) and hands it on to ShowInfoForCreateTaskActivity through one Intent field that several
 * methods fill in turn. Pickers are launched from onClick with their own request codes, and
 * onActivityResult writes their results back into views or fields. send runs validate, which
 * checks the form and copies it into that intent. When launched with from "Truck", the truck
 * extras were already copied in initData and the form opens directly; otherwise
 * SelectTruckActivity is launched for request 9, and its result adds the chosen truck and opens
 * the form.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.BidInfo;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.scramble.SelectTruckActivity;
import cn.com.teltalix.zeyi.task.entity.LineInfo;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateTaskActivity extends Activity implements View.OnClickListener {

    /**
     * Sent as the "mode" extra when send launches SelectTruckActivity.
     */
    public static final int MARKER_INPUT_MODEL = 10;
    /**
     * Only SHIPPER and CARRIER change behaviour, in validate, where they skip all field checks;
     * NORMAL, TRUNK and any other value take the full validation path.
     */
    public static final int MODE_TASK_CREATE_NORMAL = 0;
    public static final int MODE_TASK_CREATE_SHIPPER = 1;
    public static final int MODE_TASK_CREATE_CARRIER = 2;
    public static final int MODE_TASK_CREATE_TRUNK = 3;

    private TextView tvEndDate;
    private TextView tvTruckLength;
    private TextView tvTruckType;
    private EditText carLoad;
    private EditText carVolume;
    private TextView clientName;
    private TextView tvLine;
    private ImageView ivLine;
    private RelativeLayout layoutLine;
    private RelativeLayout rlEndDate;
    private Context mContext;
    private List<DictModel> lengthList; // 车长lengthList
    private List<DictModel> typeList;
    /**
     * The outgoing intent for ShowInfoForCreateTaskActivity, built up across calls: initData adds
     * truck extras on the "Truck" path, validate adds the form fields, and request 9 adds the
     * chosen truck before starting it.
     */
    private Intent intent;
    private String truckType; // 箱型id
    /**
     * Launch extra; only the value "Truck" is checked, to bypass the truck picker in send.
     */
    private String from;
    /**
     * Dictionary id of the last length picked, not the label shown in tvTruckLength; null until a
     * pick, and passed as is to SelectTruckActivity. truckType above holds the same for carriage
     * type.
     */
    private String length;
    private ProDialog mProDailog;
    private Task task = new Task();
    private ArrayList<City> cities = null;
    private BidInfo bidInfo = null;

    private int mode = MODE_TASK_CREATE_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create);
        getWindow().setBackgroundDrawable(null);
        mContext = this;
        initData();
        initView();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        from = getIntent().getStringExtra("from");
        if (extras != null) {
            // Bundle.getInt gives 0 for a missing key, so a launch without "mode" runs as
            // MODE_TASK_CREATE_NORMAL.
            mode = extras.getInt("mode");
            bidInfo = extras.getParcelable("bidInfo");
        }
        // Loaded here too, so a picker result that reaches a recreated form finds its list.
        lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
        typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
        // On the "Truck" path the truck is already known from the launch intent, so its six extras
        // are copied into the outgoing intent now and send can start the form without picking a
        // truck.
        if ("Truck".equals(from)) {
            if (intent == null) {
                intent = new Intent(this, ShowInfoForCreateTaskActivity.class);
            }
            intent.putExtra("carnum", getIntent().getStringExtra("carnum"));
            intent.putExtra("uid", getIntent().getStringExtra("uid"));
            intent.putExtra("truckLength",
                    getIntent().getStringExtra("truckLength"));
            intent.putExtra("truckType",
                    getIntent().getStringExtra("truckType"));
            intent.putExtra("driverphone",
                    getIntent().getStringExtra("driverphone"));

            intent.putExtra("drivername",
                    getIntent().getStringExtra("drivername"));
        }
    }

    private void initView() {
        layoutLine = (RelativeLayout) findViewById(R.id.layout_line);
        tvLine = (TextView) findViewById(R.id.tv_line);
        ivLine = (ImageView) findViewById(R.id.iv_line);
        // Both the line text and its icon open ChooseLineActivity.
        tvLine.setOnClickListener(this);
        ivLine.setOnClickListener(this);

        tvTruckLength = (TextView) findViewById(R.id.tv_truck_length_choose);
        tvTruckLength.setOnClickListener(this);
        tvTruckType = (TextView) findViewById(R.id.tv_truck_type_choose);
        tvTruckType.setOnClickListener(this);

        carLoad = (EditText) findViewById(R.id.truck_load);
        carVolume = (EditText) findViewById(R.id.truck_volume);

        rlEndDate = (RelativeLayout) findViewById(R.id.layout_start_end_time);
        rlEndDate.setOnClickListener(this);
        tvEndDate = (TextView) findViewById(R.id.tv_date_end);

        mProDailog = new ProDialog(mContext, mContext.getResources().getString(
                R.string.create_task));
        clientName = (EditText) findViewById(R.id.client_name);


    }

    /**
     * Checks fields in a fixed order (client, line, arrival date, length, type, load, volume),
     * shows a toast for the first empty one and returns false at once, so later fields are not
     * checked until earlier ones are filled. True means the intent exists and, outside shipper and
     * carrier modes, carries the form values.
     */
    private boolean validate() {
        boolean flag;

        // Shipper and carrier modes skip every field check and add nothing to the intent, but the
        // intent is still made for the truck that request 9 adds.
        if (mode == MODE_TASK_CREATE_SHIPPER
                || mode == MODE_TASK_CREATE_CARRIER) {
            if (intent == null) {
                intent = new Intent(this, ShowInfoForCreateTaskActivity.class);
            }
            flag = true;
        } else {
            String clientNameStr = clientName.getText().toString().trim();
            if (TextUtils.isEmpty(clientNameStr)) {
                ToastUtils.show(mContext, "请填写客户名称");
                return false;
            } else if(TextUtils.isEmpty((String)tvLine.getTag())) {
                ToastUtils.show(mContext, "请选择线路");
                return false;
            }
            String lineID = (String)tvLine.getTag();

            String endTime = tvEndDate.getText().toString().trim();
            if (TextUtils.isEmpty(endTime)) {
                ToastUtils.show(mContext, "靠站时间不能为空");
                return false;
            }

            // These labels are the comma-joined names written by requests 12 and 13; the names,
            // not the dictionary ids, go into the intent.
            String carLength = tvTruckLength.getText().toString().trim();
            if (TextUtils.isEmpty(carLength)) {
                ToastUtils.show(mContext, "请选择车长");
                return false;
            }

            String carType = tvTruckType.getText().toString().trim();
            if (TextUtils.isEmpty(carType)) {
                ToastUtils.show(mContext, "请选择箱型");
                return false;
            }

            String carLoad = this.carLoad.getText().toString().trim();
            if (TextUtils.isEmpty(carLoad)) {
                ToastUtils.show(mContext, "请填写载重");
                return false;
            }

            String carVolume = this.carVolume.getText().toString().trim();
            if (TextUtils.isEmpty(carVolume)) {
                ToastUtils.show(mContext, "请填写体积");
                return false;
            }

            if (intent == null) {
                intent = new Intent(this, ShowInfoForCreateTaskActivity.class);
            }
            // Extras with the same key overwrite, so pressing send again after edits replaces the
            // earlier values.
            intent.putExtra("lineID", lineID);
            intent.putExtra("endTime", endTime);
            intent.putExtra("carLength", carLength);
            intent.putExtra("carType", carType);
            intent.putExtra("carLoad", carLoad);
            intent.putExtra("carVolume", carVolume);
            intent.putExtra("customer_name", clientNameStr);

            flag = true;
        }
        return flag;
    }

    public void back(View v) {
        finish();
    }

    public void reset(View v) {
        finish();
    }

    public void send(View v) {
        if (validate()) {

            if ("Truck".equals(from)) {
                startActivity(intent);
            } else {
                // A local intent that shadows the field: the field keeps the form data while
                // SelectTruckActivity is shown, and its result under request 9 completes and
                // starts it.
                Intent intent = new Intent(this, SelectTruckActivity.class);
                intent.putExtra("mode", MARKER_INPUT_MODEL);
                intent.putExtra("length", length);
                intent.putExtra("carriagetype", truckType);// 箱型
                startActivityForResult(intent, 9);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each picker has its own request code (4 date, 12 length, 13 type, 10 line), which
        // onActivityResult switches on.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_start_end_time:
                // 选择到达日期
                intent.setClass(this, SelectActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 4);
                break;
            case R.id.tv_truck_length_choose:
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", mContext.getResources().getString(
                        R.string.choose_truck_length));
                // Reloaded right before launch because the picker returns positions into this
                // list; onActivityResult resolves them against the same lengthList, so the two
                // must stay in step.
                lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
                intent.putParcelableArrayListExtra("list",
                        (ArrayList<? extends Parcelable>) getTruckTypeList(lengthList));
                intent.putExtra("mode", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 12);
                break;
            case R.id.tv_truck_type_choose:
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", mContext.getResources().getString(
                        R.string.choose_truck_type));
                typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
                intent.putParcelableArrayListExtra("list",
                        (ArrayList<? extends Parcelable>) getTruckTypeList(typeList));
                intent.putExtra("mode", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("column", 2);
                startActivityForResult(intent, 13);
                break;
            case R.id.tv_line:
            case R.id.iv_line:
                intent.setClass(this, ChooseLineActivity.class);
                startActivityForResult(intent, 10);
                break;

            default:
                break;
        }
    }

    /**
     * Wraps each dictionary entry as a SelectInfo whose id is its position as text and whose name
     * is its value; for three entries the ids are "0", "1" and "2". Picker results are turned back
     * into dictionary ids by parsing that position.
     */
    private List<SelectInfo> getTruckTypeList(List<DictModel> typeList) {
        List<SelectInfo> list = new ArrayList<SelectInfo>();
        for (int i = 0; i < typeList.size(); i++) {
            SelectInfo selectInfo = new SelectInfo();
            selectInfo.setId(Integer.toString(i));
            selectInfo.setName(typeList.get(i).getValue());
            list.add(selectInfo);
        }

        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker leaves every field and view as it was.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 2:
                        cities = (ArrayList<City>) data
                                .getSerializableExtra("result");
                        if (cities != null) {
                            for (City city : cities) {
                            }
                        }
                        break;
                    case 4:
                        String endDate = data.getStringExtra("result");
                        // The picked date is compared as text with the current day; an equal
                        // string is rejected too, so only a later date is accepted, and otherwise
                        // the hint is set while the shown text stays as it was.
                        if (endDate.compareToIgnoreCase(TimeUtils.getCurrentDay()) <= 0) {
                            ToastUtils.show(this, "到达时间不能早于出发时间！");
                            tvEndDate.setHint("请选择到达时间");
                            break;
                        }
                        else {
                            tvEndDate.setText(endDate);
                        }
                        break;
                    case 9:
                        // The field intent is non-null here because request 9 is started only
                        // after validate returned true, and each such return creates it; the truck
                        // extras are added and the form is opened.
                        if (data == null) {
                            ToastUtils.show(mContext, "车辆数据获取失败，请重试一次");
                        } else {
                            intent.putExtra("carnum",
                                    data.getStringExtra("carnum"));
                            intent.putExtra("uid", data.getStringExtra("uid"));
                            intent.putExtra("truckLength",
                                    data.getStringExtra("truckLength"));
                            intent.putExtra("truckType",
                                    data.getStringExtra("truckType"));
                            intent.putExtra("driverphone",
                                    data.getStringExtra("driverphone"));

                            intent.putExtra("drivername",
                                    data.getStringExtra("drivername"));
                            startActivity(intent);
                        }
                        break;
                    case 10:
                        LineInfo line = data.getParcelableExtra("line");
                        tvLine.setText(line.getName());
                        // The id goes into the tag that validate reads; the name is only shown.
                        tvLine.setTag(line.getId());
                        break;
                    case 12:
                        List<SelectInfo> result = (ArrayList<SelectInfo>) data
                                .getSerializableExtra("result");
                        StringBuilder str = new StringBuilder();
                        StringBuilder ids = new StringBuilder();
                        // Each returned id is a position in lengthList. For picks with ids "0" and
                        // "2", length ends as entry 2's dictionary id because the loop keeps the
                        // last one, and the labels become the names of entries 0 and 2, each
                        // followed by a comma; deleteCharAt drops the trailing comma, which is
                        // safe here because the list is non-empty. An empty or missing result
                        // leaves the view unchanged.
                        if (result != null && result.size() != 0) {
                            for (SelectInfo info : result) {
                                String indexNumber = info.getId();
                                ids.append(lengthList.get(
                                        Integer.valueOf(indexNumber)).getId()
                                        + ",");
                            }
                            for (SelectInfo info : result) {
                                String indexNumber = info.getId();
                                length = lengthList
                                        .get(Integer.valueOf(indexNumber))
                                        .getId();
                                str.append(info.getName() + ",");
                            }
                            tvTruckLength.setText(str.deleteCharAt(
                                    str.length() - 1).toString());
                        }
                        break;
                    case 13:
                        List<SelectInfo> typeResult = (ArrayList<SelectInfo>) data
                                .getSerializableExtra("result");
                        StringBuilder typeStr = new StringBuilder();
                        StringBuilder typeIds = new StringBuilder();
                        // Same steps as request 12, against typeList, setting truckType and
                        // tvTruckType.
                        if (typeResult != null && typeResult.size() != 0) {
                            for (SelectInfo info : typeResult) {
                                String index = info.getId();
                                typeIds.append(typeList.get(
                                        Integer.valueOf(index)).getId()
                                        + ",");
                            }
                            for (SelectInfo info : typeResult) {
                                String index = info.getId();
                                truckType = typeList.get(Integer.valueOf(index))
                                        .getId();
                                typeStr.append(info.getName() + ",");
                            }
                            tvTruckType
                                    .setText(typeStr.deleteCharAt(
                                            typeStr.length() - 1).toString());
                        }
                        break;
                }
                break;
        }
    }
}
