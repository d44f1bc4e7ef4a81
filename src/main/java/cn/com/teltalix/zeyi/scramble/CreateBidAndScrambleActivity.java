/*
 * Shows a form for creating a bid or grab-order waybill task, collects route, truck, price and
 * contact fields, and posts them to the server. onCreate reads the task type and binds the views.
 * onClick opens pickers with request codes, and onActivityResult writes each chosen name into a
 * TextView and its code into that view's tag. Picking a saved line calls getLineDetail, whose
 * lineInfo fills the route rows and locks the line panel. onOK runs validate, which rebuilds the
 * shared params map, then sendNormalTask posts that map and returns to MainActivity on success.
 */
package cn.com.teltalix.zeyi.scramble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.BidInfo;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.entity.District;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.scramble.view.LinearLayoutFocus;
import cn.com.teltalix.zeyi.task.entity.LineInfo;
import cn.com.teltalix.zeyi.task.entity.PassInfo;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.task.ui.ChooseLineActivity;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.TimeUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建竞价抢单Activity
 */
public class CreateBidAndScrambleActivity extends Activity implements View.OnClickListener {

	private static final String Tag = "CreateBidAndScramble";
	private EditText clientName, line_name, from_address, pass_address01,
			pass_address02, to_address, runTime, mileage, validTime,contactName,contactPhone,carLoad,carVolume;
	private TextView line_type, from_province, from_city, from_district,
			pass_province01, pass_city01, pass_district01, pass_province02,
			pass_city02, pass_district02, to_province, to_city, to_district,tvEndDate,tvTruckType,tvTruckLength;
	private EditText tvBid;
	private ImageView ivLine;
	private TextView tvLine;
	private RelativeLayout layoutLine, rlBid,rlEndDate;
	private LinearLayoutFocus layoutG7line;
	private LinearLayout layoutPass02, layoutPassAddr02, layoutAddPass;
	private Context mContext;
	private Intent intent;
	private ArrayList<City> cities = null;
	/**
	 * Selection list from SelectActivity for every request code except 4 and 100–110. Cases 20 and
	 * 111–114 read only its first element.
	 */
	private ArrayList<SelectInfo> result;

	/**
	 * The four address codes are read from the district tags inside validate. truckType and length
	 * hold the dictionary id of the last item selected in cases 13 and 12.
	 */
	private String from_addr_code,pass_addr_code01,pass_addr_code02,to_addr_code,truckType,length;
	/**
	 * Line picked in ChooseLineActivity, later replaced by the parsed detail from getLineDetail.
	 * The line-name watcher compares the typed name against it, and validate reads its ids.
	 */
	private LineInfo line;
	private BidInfo bidInfo = null;
	private ProDialog mProDialog;

	/**
	 * Filled each time a length or type picker opens. The picker ids are positions in these lists,
	 * so the lists must stay the same between opening a picker and handling its result.
	 */
	private List<DictModel> typeList,lengthList;

	// 用于提交的参数
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * JSON array of the stops between start and end. lineInfo writes it, and validate overwrites
	 * it from the form before putting it in params.
	 */
	private String passInfoStr = "";


	/**
	 * Defaults to 1 when the launching intent has no type extra. It is sent to the server as
	 * type+1 and passed back to MainActivity as tab_index.
	 */
	private int type;//判断是竞价还是抢单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_and_scramble_create);
		// Drops the window background so nothing is drawn beneath the layout.
		getWindow().setBackgroundDrawable(null);
		this.mContext = this;
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		type = getIntent().getIntExtra("type",1);
	}

	/**
	 * 初始化视图相关
	 */
	private void initView(){

		// The text and the icon of the line row both open ChooseLineActivity with request code 10.
		layoutLine = (RelativeLayout)findViewById(R.id.layout_line);
		tvLine = (TextView)findViewById(R.id.tv_line);
		ivLine = (ImageView)findViewById(R.id.iv_line);
		tvLine.setOnClickListener(this);
		ivLine.setOnClickListener(this);

		tvTruckLength = (TextView)findViewById(R.id.tv_truck_length_choose);
		tvTruckLength.setOnClickListener(this);
		tvTruckType = (TextView)findViewById(R.id.tv_truck_type_choose);
		tvTruckType.setOnClickListener(this);
		carLoad = (EditText)findViewById(R.id.truck_load);//载重
		carVolume = (EditText)findViewById(R.id.truck_volume);//体积

		rlEndDate = (RelativeLayout)findViewById(R.id.layout_start_end_time);
		rlEndDate.setOnClickListener(this);
		tvEndDate = (TextView) findViewById(R.id.tv_date_end);

		// A single progress dialog is shared by task creation, district loading and line-detail
		// loading.
		mProDialog = new ProDialog(mContext, mContext.getResources().getString(R.string.create_task));
		tvBid = (EditText)findViewById(R.id.tv_bid);
		rlBid = (RelativeLayout)findViewById(R.id.rl_bid);
		// Panel whose intercept flag records whether a loaded line is in use. validate reads this
		// flag to decide whether to send the line and site ids.
		layoutG7line = (LinearLayoutFocus) findViewById(R.id.layout_g7line);
		clientName = (EditText) findViewById(R.id.client_name);
		line_type = (TextView) findViewById(R.id.line_type);
		line_name = (EditText) findViewById(R.id.line_name);
		from_province = (TextView) findViewById(R.id.province);
		from_city = (TextView) findViewById(R.id.city);
		from_district = (TextView) findViewById(R.id.district);
		from_address = (EditText) findViewById(R.id.start_address);
		pass_province01 = (TextView) findViewById(R.id.province01);
		pass_city01 = (TextView) findViewById(R.id.city01);
		pass_district01 = (TextView) findViewById(R.id.district01);
		pass_address01 = (EditText) findViewById(R.id.pass_address01);
		pass_province02 = (TextView) findViewById(R.id.province02);
		pass_city02 = (TextView) findViewById(R.id.city02);
		pass_district02 = (TextView) findViewById(R.id.district02);
		pass_address02 = (EditText) findViewById(R.id.pass_address02);
		layoutPass02 = (LinearLayout) findViewById(R.id.layout_pass02);
		layoutPassAddr02 = (LinearLayout) findViewById(R.id.layout_pass_addr02);
		layoutAddPass = (LinearLayout) findViewById(R.id.layout_add_pass);
		to_province = (TextView) findViewById(R.id.province_end);
		to_city = (TextView) findViewById(R.id.city_end);
		to_district = (TextView) findViewById(R.id.district_end);
		to_address = (EditText) findViewById(R.id.pass_address_end);
		runTime = (EditText) findViewById(R.id.runtime);
		mileage = (EditText) findViewById(R.id.total_mileage);
		validTime = (EditText) findViewById(R.id.valid_time);
		contactName = (EditText)findViewById(R.id.contact);
		contactPhone = (EditText)findViewById(R.id.contact_phone);
		// Contact name and phone are prefilled from the current user and stay editable.
		contactName.setText(HyrApplication.getApplication().getCurrentUser().getRealname());
		contactPhone.setText(HyrApplication.getApplication().getCurrentUser().getPhone());


		// 线路名称与所选线路一致时锁定线路面板
		line_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			// Interception is on only while the typed name equals the chosen line's name. Editing
			// the name turns it off, so validate then stops sending line_id, from_site_id and
			// to_site_id.
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				if (line != null
						&& name.equals(line.getName())) {
					layoutG7line.setInterceptTouch(true);
				} else {
					layoutG7line.setInterceptTouch(false);
				}
			}
		});

		line_type.setOnClickListener(this);
		// Each of the four address groups (start, two stops, end) has province, city and district
		// rows. Province and city rows open the city picker, each with its own request code, while
		// district rows first load a list from the server.
		findViewById(R.id.layout_province).setOnClickListener(this);
		findViewById(R.id.layout_city).setOnClickListener(this);
		findViewById(R.id.layout_district).setOnClickListener(this);

		findViewById(R.id.layout_province01).setOnClickListener(this);
		findViewById(R.id.layout_city01).setOnClickListener(this);
		findViewById(R.id.layout_district01).setOnClickListener(this);

		findViewById(R.id.layout_province02).setOnClickListener(this);
		findViewById(R.id.layout_city02).setOnClickListener(this);
		findViewById(R.id.layout_district02).setOnClickListener(this);

		findViewById(R.id.layout_province_end).setOnClickListener(this);
		findViewById(R.id.layout_city_end).setOnClickListener(this);
		findViewById(R.id.layout_district_end).setOnClickListener(this);

	}

	/**
	 * 表单验证
	 */
	private boolean validate(){

		// Cleared first so a failed check leaves no keys from an earlier attempt. The checks stop
		// at the first empty required field and show a toast for it.
		params.clear();

		// 客户名称
		String clientNameStr = clientName.getText().toString().trim();
		if (TextUtils.isEmpty(clientNameStr)) {
			ToastUtils.show(mContext, "请填写客户名称");
			return false;
		}

		String lineNameStr = line_name.getText().toString();
		if (TextUtils.isEmpty(lineNameStr)) {
			ToastUtils.show(mContext, "请填写线路名称");
			return false;
		}

		String lineTypeStr = line_type.getText().toString().trim();
		if (TextUtils.isEmpty(lineTypeStr)) {
			ToastUtils.show(mContext, "线路类型不能为空");
			return false;
		}

		// 出发地
		String provinceStr = from_province.getText().toString().trim();
		String cityStr = from_city.getText().toString().trim();
		String districtStr = from_district.getText().toString();
		if (TextUtils.isEmpty(provinceStr)
				|| TextUtils.isEmpty(cityStr)
				|| TextUtils.isEmpty(districtStr)) {
			ToastUtils.show(mContext, "出发省市区不能为空");
			return false;
		}

		String address = from_address.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			ToastUtils.show(mContext, "请填写详细出发地址");
			return false;
		}

		String toprovinceStr = to_province.getText().toString().trim();
		String tocityStr = to_city.getText().toString().trim();
		String todistrict = to_district.getText().toString();
		if (TextUtils.isEmpty(toprovinceStr)
				|| TextUtils.isEmpty(tocityStr)
				|| TextUtils.isEmpty(todistrict)) {
			ToastUtils.show(mContext, "目的省市区不能为空");
			return false;
		}

		String toaddress = to_address.getText().toString().trim();
		if (TextUtils.isEmpty(toaddress)) {
			ToastUtils.show(mContext, "请填写详细目的地址");
			return false;
		}

		String runtime = runTime.getText().toString().trim();
		if (TextUtils.isEmpty(runtime)) {
			ToastUtils.show(mContext, "请填写运行时间");
			return false;
		}

		String totalMileage = mileage.getText().toString().trim();
		if (TextUtils.isEmpty(totalMileage)) {
			ToastUtils.show(mContext, "请填写计划总里程");
			return false;
		}
		// 靠站时间
		String startTime = tvEndDate.getText().toString().trim();
		// tvEndDate only gets text when onActivityResult case 4 accepts a date later than today.
		if(TextUtils.isEmpty(startTime)){
			ToastUtils.show(mContext,"请选择靠站时间");
			return false;
		}
		String carLength = tvTruckLength.getText().toString().trim();
		if(TextUtils.isEmpty(carLength)){
			ToastUtils.show(mContext,"请选择车长");
			return false;
		}
		String carType = tvTruckType.getText().toString().trim();
		if(TextUtils.isEmpty(carType)){
			ToastUtils.show(mContext,"请选择箱型");
			return false;
		}

		String carLoad = this.carLoad.getText().toString().trim();
		if(TextUtils.isEmpty(carLoad)){
			ToastUtils.show(mContext,"请填写载重");
			return false;
		}
		String carVolume = this.carVolume.getText().toString().trim();
		if(TextUtils.isEmpty(carVolume)){
			ToastUtils.show(mContext,"请填写体积");
			return false;
		}

		//参考基价
		String price = tvBid.getText().toString().trim();
		if(TextUtils.isEmpty(price)){
			ToastUtils.show(mContext,"请填写参考基价");
			return false;
		}

		if(TextUtils.isEmpty(validTime.getText().toString().trim())){
			ToastUtils.show(mContext,"请填写报价有效期");
			return false;
		}
		// The validity field is parsed as a whole number of minutes. Long.valueOf throws
		// NumberFormatException for text that is not an integer.
		long expired_at = Long.valueOf(validTime.getText().toString().trim());

		String contact = contactName.getText().toString().trim();
		if(TextUtils.isEmpty(contact)){
			ToastUtils.show(mContext,"请填写联系人姓名");
			return false;
		}
		String contactPhone = this.contactPhone.getText().toString().trim();
		if(TextUtils.isEmpty(contactPhone)){
			ToastUtils.show(mContext,"请填写联系人手机号");
			return false;
		}

		// These codes come from tags set when a district is picked or a line is loaded, and any of
		// them can be null. Null start and end codes are sent as empty strings, while stop codes
		// go into the PassInfo objects unchanged.
		from_addr_code = (String)from_district.getTag();
		pass_addr_code01 = (String)pass_district01.getTag();
		pass_addr_code02 = (String)pass_district02.getTag();
		to_addr_code = (String)to_district.getTag();

		// A stop is added only when all four of its texts are non-empty. For example, if stop 1 is
		// fully filled and stop 2 is blank, the list has one element; if neither stop is complete,
		// Gson writes "[]".
		List<PassInfo> pass = new ArrayList<PassInfo>(2);
		PassInfo pass1 = new PassInfo();
		pass1.setProvince(pass_province01.getText().toString());
		pass1.setCity(pass_city01.getText().toString());
		pass1.setDistrict(pass_district01.getText().toString());
		pass1.setAddress(pass_address01.getText().toString());
		pass1.setAddr_code(pass_addr_code01);
		PassInfo pass2 = new PassInfo();
		pass2.setProvince(pass_province02.getText().toString());
		pass2.setCity(pass_city02.getText().toString());
		pass2.setDistrict(pass_district02.getText().toString());
		pass2.setAddress(pass_address02.getText().toString());
		pass2.setAddr_code(pass_addr_code02);
		if (!TextUtils.isEmpty(pass1.getProvince())
				&& !TextUtils.isEmpty(pass1.getCity())
				&& !TextUtils.isEmpty(pass1.getDistrict())
				&& !TextUtils.isEmpty(pass1.getAddress())) {

			pass.add(pass1);
		}
		if (!TextUtils.isEmpty(pass2.getProvince())
				&& !TextUtils.isEmpty(pass2.getCity())
				&& !TextUtils.isEmpty(pass2.getDistrict())
				&& !TextUtils.isEmpty(pass2.getAddress())) {

			pass.add(pass2);
		}
		passInfoStr = new Gson().toJson(pass);

		// In this file interception is switched on only after line has been assigned, so line is
		// non-null when its ids are read here.
		if (layoutG7line.isInterceptTouch()) {
			params.put("line_id", line.getId());
			params.put("from_site_id", line.getStartsiteid());
			params.put("to_site_id", line.getEndsiteid());
		}
		// With the default type of 1, the server receives "2".
		params.put("type",String.valueOf(type+1));
		params.put("line_name", lineNameStr);
		params.put("line_type", lineTypeStr);
		params.put("from_province", provinceStr);
		params.put("from_city", cityStr);
		params.put("from_district", districtStr);
		params.put("from_address", address);
		params.put("from_addr_code",from_addr_code == null ? "" : from_addr_code);
		params.put("to_province", toprovinceStr);
		params.put("to_city", tocityStr);
		params.put("to_district", todistrict);
		params.put("to_address",toaddress);
		params.put("to_addr_code",to_addr_code == null ? "" : to_addr_code);
		params.put("schedule_time", runtime);
		params.put("mileage", totalMileage);
		params.put("schedule_depart_at", startTime);
		params.put("truck_length",carLength);
		params.put("truck_type",carType);
		params.put("truck_load",carLoad);
		params.put("truck_volume",carVolume);
		params.put("budget",price);
		params.put("expired_at", getExpired(expired_at));
		params.put("contact",contact);
		params.put("contact_phone",contactPhone);
		params.put("customer_name",clientNameStr);
		params.put("passinfo",passInfoStr);

		return true;
	}

	/**
	 * Adds expired_at minutes to the current device time. For example, 30 adds 1,800,000 ms. The
	 * result is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
	 */
	private String getExpired(long expired_at) {
		Date now = new Date();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(now.getTime() + expired_at * 60 * 1000));
	}

	/**
	 * 返回
	 */
	public void back(View v){
		finish();
	}

	/**
	 * 重置
	 */
	public void reset(View v){

		finish();

	}

	/**
	 * 确定 提交表单
	 */
	public void onOK(View v){

		// Submission depends on validate returning true, because sendNormalTask posts the params
		// that validate fills.
		if(validate()){
			sendNormalTask();
		}

	}


	/**
	 * 创建任务
	 */
	public void sendNormalTask(){

		mProDialog.show();

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mProDialog.dismiss();

				try {
					// Only code 0 counts as success; any other code shows the server's message.
					// Unparseable JSON or a missing code or message field lands in the catch and
					// shows the failure toast.
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						ToastUtils.show(mContext, "任务创建成功！");

						// 完成后退出
						Intent intent = new Intent(mContext, MainActivity.class);
						// CLEAR_TOP returns to an existing MainActivity and removes the activities
						// above it. finish() also closes this screen directly.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("tab_index", type);
						startActivity(intent);
						finish();
					} else {
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(mContext, "任务创建失败！");
				}

			}

		};

		// 错误回调
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();
			}
		};

		// Posts the params map under the method name hyr.mobile.createWayBill. Both the success
		// and error callbacks dismiss the dialog first.
		new DataSync(this).taskCreate(params, "hyr.mobile.createWayBill", listener, errorListener);
	}


	@Override
	public void onClick(View v) {
		// Request codes tie each picker to its branch in onActivityResult: 4 is the docking time,
		// 10 the line, 12 the truck length, 13 the box type, 20 the line type, 100–110 provinces
		// and cities, and 111–114 districts.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_truck_length_choose:           /* 选择车长 */
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_length));
			// 获取车长列表
			lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
			intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) getTruckTypeList(lengthList));
			intent.putExtra("mode", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 12);
			break;
		case R.id.tv_truck_type_choose:             /* 选择箱型 */
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_type));
			typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
			intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) getTruckTypeList(typeList));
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
		case R.id.line_type:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", "线路类型");
			intent.putParcelableArrayListExtra("list", getLineType());
			intent.putExtra("mode", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 20);
			break;

		case R.id.layout_province:
			selectCitys(100, null, SelectActivity.CityType.PROVINCE);
			break;
		case R.id.layout_city:
			// The city picker gets the province code from the province row's tag. If no province
			// has been chosen, selectCitys leaves pid out.
			selectCitys(101, (String) from_province.getTag(), SelectActivity.CityType.CITY);
			break;
		case R.id.layout_district:
			// District rows pass both parent codes, and getDistrict refuses to load until both are
			// set.
			getDistrict((String) from_province.getTag(), (String) from_city.getTag(), 111);
			break;
		case R.id.layout_province01:
			selectCitys(103, null, SelectActivity.CityType.PROVINCE);
			break;
		case R.id.layout_city01:
			selectCitys(104, (String) pass_province01.getTag(), SelectActivity.CityType.CITY);
			break;
		case R.id.layout_district01:
			getDistrict((String) pass_province01.getTag(), (String) pass_city01.getTag(),112);
			break;
		case R.id.layout_province02:
			selectCitys(106, null, SelectActivity.CityType.PROVINCE);
			break;
		case R.id.layout_city02:
			selectCitys(107, (String) pass_province02.getTag(), SelectActivity.CityType.CITY);
			break;
		case R.id.layout_district02:
			getDistrict((String) pass_province02.getTag(), (String) pass_city02.getTag(),113);
			break;
		case R.id.layout_province_end:
			selectCitys(109, null, SelectActivity.CityType.PROVINCE);
			break;
		case R.id.layout_city_end:
			selectCitys(110, (String) to_province.getTag(), SelectActivity.CityType.CITY);
			break;
		case R.id.layout_district_end:
			getDistrict((String) to_province.getTag(), (String) to_city.getTag(),114);
			break;
		case R.id.layout_start_end_time:    /* 靠站时间 */
			intent.setClass(this, SelectActivity.class);
			intent.putExtra("type",2);
			startActivityForResult(intent,4);
			break;
			default:
				break;
		}

	}

	/**
	 * Opens SelectActivity in city mode (type 0) at the given level. The title is "省" for both
	 * province and city levels, and pid is added only when it is non-empty.
	 */
	private void selectCitys(int requestCode, String mProvinceCode, SelectActivity.CityType cityType) {
		Intent intent = new Intent(mContext, SelectActivity.class);
		intent.putExtra("title", "省");
		intent.putExtra("type", 0);
		intent.putExtra("mode", false);
		intent.putExtra("cityType", cityType);
		if (!TextUtils.isEmpty(mProvinceCode))
			intent.putExtra("pid", mProvinceCode);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 获取区
	 */
	private void getDistrict(String mProvinceCode, String mCityCode,final int requestCode) {

		// Stops with a toast unless both the province and city codes are present, so a district
		// can only be chosen after its province and city.
		if (TextUtils.isEmpty(mProvinceCode) || TextUtils.isEmpty(mCityCode)) {
			ToastUtils.show(mContext, "请先选择省市");
			return;
		}

		// Changes the shared dialog's message before showing it.
		mProDialog.setMsg("正在获取区");
		mProDialog.show();

		// 成功回调
		DataSync.DataSyncListener listener = new DataSync.DataSyncListener() {
			@Override
			public void onResponse(Object response) {
				Log.v("CreateBidAndScramble",(String) response);
				mProDialog.dismiss();
				try {
					JSONObject responseJson = new JSONObject((String) response);
					int code = responseJson.getInt("code");

					if (code == 0) {
						String data = responseJson.getString("data");
						List<District> dist = new Gson().fromJson(data,
								new TypeToken<List<District>>() {
								}.getType());
						List<SelectInfo> list = new ArrayList<SelectInfo>();
						// Each district becomes a SelectInfo built from its list position,
						// district id and name. The id of the returned item is what cases 111–114
						// store as the district tag.
						for (int i = 0; i < dist.size(); i++) {
							list.add(new SelectInfo(i, dist.get(i).getId(), dist.get(i).getName(), 0));
						}

						Intent intent = new Intent(mContext, SelectActivity.class);
						intent.putExtra("title", "选择区");
						intent.putExtra("type", 1);
						intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
						intent.putExtra("mode", 0);
						// The caller's request code is passed through so the result reaches the
						// matching district row.
						startActivityForResult(intent, requestCode);

					} else {
						ToastUtils.show(mContext, responseJson.getString("message"));
					}
				} catch (Exception e) {
					// Parse errors are only printed, since the dialog has already been dismissed
					// above.
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();
			}
		};

		// Districts are requested by city code only.
		new DataSync(mContext).getDistricts(mCityCode, listener);
	}

	/**
	 * 将list<DictModel>类型装换为 List<SelectInfo>
	 */
	private List<SelectInfo> getTruckTypeList (List<DictModel> typeList) {

		// Ids are list positions as strings; for example, the third item gets "2".
		// onActivityResult turns them back into indexes to read the dictionary id.
		List<SelectInfo> list = new ArrayList<SelectInfo>();

		for (int i = 0; i < typeList.size(); i++) {
			SelectInfo info = new SelectInfo();
			info.setId(Integer.toString(i));
			info.setName(typeList.get(i).getValue());
			list.add(info);
		}

		return list;
	}

	/**
	 * 线路类型装换
	 */
	private ArrayList<SelectInfo> getLineType() {
		// Line types come from a string array resource and use position ids. Case 20 uses only the
		// chosen name.
		String[] type = getResources().getStringArray(R.array.lineType);
		ArrayList<SelectInfo> list = new ArrayList<SelectInfo>();
		SelectInfo info;
		for (int i = 0; i < type.length; i++) {
			info = new SelectInfo();
			info.setId(Integer.toString(i));
			info.setName(type[i]);
			list.add(info);
		}
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		City selectedCity = null;
		if (data != null) {
			// Codes 100–110 return a list of City objects, and only the first is used. Code 4
			// returns a plain string, so it is kept out of the SelectInfo read, while every other
			// code overwrites the result field.
			if (requestCode >= 100 && requestCode <= 110) {
				ArrayList<City> citys = (ArrayList<City>) data.getSerializableExtra("result");
				// An empty city list leaves the form unchanged. A null list leaves selectedCity null.
				if (citys != null && citys.isEmpty()) {
					return;
				}
				selectedCity = citys == null ? null : citys.get(0);

			} else if(requestCode != 4){
				result = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
			}
		}
		// Nothing is filled in unless the picker returned RESULT_OK.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 2:
				cities = (ArrayList<City>) data.getSerializableExtra("result");
				if (cities != null) {
					for (City city : cities) {

					}
				}
				break;
			case 4:     /* 靠站时间 */
				String endDate = data.getStringExtra("result");
				// The date strings are compared ignoring case against TimeUtils.getCurrentDay(). A
				// date equal to or earlier than that string is rejected and the field keeps its
				// old text.
				if(endDate.compareToIgnoreCase(TimeUtils.getCurrentDay()) <= 0){
					ToastUtils.show(this, "到达时间不能早于出发时间！");
					tvEndDate.setHint("请选择到达时间");
				}else {
					tvEndDate.setText(endDate);
				}
				break;
			case 9:
				if (data == null) {
					ToastUtils.show(mContext, "车辆数据获取失败，请重试一次");
					return;
				}

				intent.putExtra("carnum", data.getStringExtra("value"));
				intent.putExtra("uid", data.getStringExtra("uid"));
				intent.putExtra("truckLength", data.getStringExtra("truckLength"));
				intent.putExtra("truckType", data.getStringExtra("truckType"));
				intent.putExtra("driverphone", data.getStringExtra("driverphone"));
				intent.putExtra("drivername", data.getStringExtra("drivername"));
				startActivity(intent);
				break;
			case 10:
				// The picked summary is shown at once and then replaced by the detail that
				// getLineDetail loads.
				line = data.getParcelableExtra("line");
				tvLine.setText(line.getName());
				tvLine.setTag(line.getId());
				getLineDetail();
				break;
			case 12:
				List<SelectInfo> result = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
				StringBuilder sbLength = new StringBuilder();
				StringBuilder sbLengthId = new StringBuilder();
				// An empty or missing result leaves the current text unchanged.
				if (result == null || result.size() == 0) {
				} else {
					for (SelectInfo info : result) {    // 存储选择ID
						sbLengthId.append(lengthList.get(Integer.valueOf(info.getId())).getId() + ",");
					}

					for (SelectInfo info : result) {        // 存储选择name
						// length ends up as the dictionary id of the last selected item, and the
						// display joins all names with commas. For example, picks A and B build
						// "A,B," and the trailing comma is removed to show "A,B".
						length = lengthList.get(Integer.valueOf(info.getId())).getId();
						sbLength.append(info.getName() + ",");
					}

					tvTruckLength.setText(sbLength.deleteCharAt(sbLength.length() - 1).toString());
				}

				break;
			case 13:
				List<SelectInfo> typeResult = (ArrayList<SelectInfo>)data.getSerializableExtra("result");
				StringBuilder sbType = new StringBuilder();
				StringBuilder sbTypeId = new StringBuilder();
				if(typeResult == null || typeResult.size() == 0){

				}else {
					for (SelectInfo info : typeResult){    // 存储选择ID
						sbTypeId.append(typeList.get(Integer.valueOf(info.getId())).getId()+",");
					}

					for (SelectInfo info : typeResult){        // 存储选择name
						// Same approach as length: truckType keeps the last selected id, and the
						// box-type names are shown comma-joined.
						truckType = typeList.get(Integer.valueOf(info.getId())).getId();
						sbType.append(info.getName()+",");
					}

					tvTruckType.setText(sbType.deleteCharAt(sbType.length()-1).toString());
				}
				break;
			case 20:
				// Uses the first item of the result field filled above.
				line_type.setText(this.result.get(0).getName());
				break;
			case 100:
				// The province id stored as the tag is read later by the city and district pickers
				// for this group.
				from_province.setText(selectedCity.province.getName());
				from_province.setTag(selectedCity.province.getId());
				break;
			case 101:
				// The city id stored as the tag is the second code getDistrict requires.
				from_city.setText(selectedCity.getName());
				from_city.setTag(selectedCity.getId());
				break;
			case 103:
				pass_province01.setText(selectedCity.province.getName());
				pass_province01.setTag(selectedCity.province.getId());
				break;
			case 104:
				pass_city01.setText(selectedCity.getName());
				pass_city01.setTag(selectedCity.getId());
				break;
			case 106:
				pass_province02.setText(selectedCity.province.getName());
				pass_province02.setTag(selectedCity.province.getId());
				break;
			case 107:
				pass_city02.setText(selectedCity.getName());
				pass_city02.setTag(selectedCity.getId());
				break;
			case 109:
				to_province.setText(selectedCity.province.getName());
				to_province.setTag(selectedCity.province.getId());
				break;
			case 110:
				to_city.setText(selectedCity.getName());
				to_city.setTag(selectedCity.getId());
				break;
			case 111:   		// 出发地区
				// Only the first selected district is used. An empty, missing or null-first list
				// leaves the row unchanged.
				if (this.result == null || this.result.size() == 0) {
					break;
				}

				SelectInfo dist = this.result.get(0);
				if (dist == null) {
					break;
				}
				from_district.setText(dist.getName());
				from_district.setTag(dist.getId());
				break;
			case 112:
				if (this.result == null || this.result.size() == 0) {
					break;
				}

				SelectInfo firstPassDistrict = this.result.get(0);
				if (firstPassDistrict == null) {
					break;
				}
				pass_district01.setText(firstPassDistrict.getName());
				pass_district01.setTag(firstPassDistrict.getId());
				break;
			case 113:
				if (this.result == null || this.result.size() == 0) {
					break;
				}

				SelectInfo secondPassDistrict = this.result.get(0);
				if (secondPassDistrict == null) {
					break;
				}
				pass_district02.setText(secondPassDistrict.getName());
				pass_district02.setTag(secondPassDistrict.getId());
				break;
			case 114:
				if (this.result == null || this.result.size() == 0) {
					break;
				}

				SelectInfo to = this.result.get(0);
				if (to == null) {
					break;
				}
				to_district.setText(to.getName());
				to_district.setTag(to.getId());
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取线路详细信息
	 */
	public void getLineDetail() {
		// Needs a line with an id, and that id is the only request parameter.
		if (line == null || line.getId() == null) {
			ToastUtils.show(mContext, "未找到班线信息");
			return;
		}
		mProDialog.show();

		// 成功回调
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mProDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// Gson skips every field whose name contains "passinfo" and every class
						// whose name contains "Bean". passinfo is copied from the raw JSON below
						// as a string instead.
						Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
							// 过滤字段：
							@Override
							public boolean shouldSkipField(FieldAttributes f) {
								return (f.getName().contains("passinfo"));
							}

							// 过滤类
							@Override
							public boolean shouldSkipClass(Class<?> classes) {
								return (classes.getName().contains("Bean"));
							}
						}).create();
						line = gson.fromJson(data, new TypeToken<LineInfo>() {
						}.getType());

						// Defaults to "[]" when data has no passinfo array, so lineInfo always
						// gets a parseable array string.
						String passinfo = "[]";
						try {
							passinfo = jsonObject.getJSONObject("data").getJSONArray("passinfo").toString();
						} catch (JSONException e) {
						}

						line.setPassinfo(passinfo);

						// lineInfo sets line_name to the line's name, which makes the watcher turn
						// interception on. The next line sets it on explicitly as well.
						lineInfo();
						layoutG7line.setInterceptTouch(true);

					} else {
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					// Parse or fill errors are only printed, and the dialog is already dismissed.
					e.printStackTrace();
				}

			}

		};

		// 错误回调
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", line.getId());
		// 获取详细信息
		new DataSync(this).getPostLinesInfo(params, listener, errorListener);
	}

	private void fillView() {
	}


	/**
	 * Builds an ordered list of start, stops and end from the line's markers. Each site id is
	 * matched against the markers, and only the first matching marker is taken.
	 */
	private void lineInfo() {
		if (line != null) {
			line_type.setText(line.getSelect1());
			line_name.setText(line.getName());
			List<PassInfo> passInfoList = new ArrayList<PassInfo>(2);

			// 起点
			for (LineInfo.Markers markers : line.getMarkers()) {
				if (!markers.getSiteid().equals(line.getStartsiteid()))
					continue;
				PassInfo passinfo = new PassInfo();
				passinfo.setAddr_code(markers.getAddressComponent().getAdcode());
				passinfo.setAddress(markers.getAddressComponent().getAddress());
				passinfo.setCity(markers.getAddressComponent().getCity());
				passinfo.setDistrict(markers.getAddressComponent().getDistrict());
				passinfo.setProvince(markers.getAddressComponent().getProvince());
				passinfo.setSiteid(markers.getSiteid());
				passInfoList.add(passinfo);
				break;
			}

			if (line != null && line.getPassinfo() != null) {
				try {
					// Stops follow the order of the passinfo array, and a stop whose siteid
					// matches no marker is left out.
					JSONArray jsonArray = new JSONArray(line.getPassinfo());
					for (int i = 0; i < jsonArray.length(); i++) {
						for (LineInfo.Markers markers : line.getMarkers()) {
							if (!jsonArray.getJSONObject(i).getString("siteid").equals(markers.getSiteid()))
								continue;
							PassInfo passinfo = new PassInfo();
							passinfo.setAddr_code(markers.getAddressComponent().getAdcode());
							passinfo.setAddress(markers.getAddressComponent().getAddress());
							passinfo.setCity(markers.getAddressComponent().getCity());
							passinfo.setDistrict(markers.getAddressComponent().getDistrict());
							passinfo.setProvince(markers.getAddressComponent().getProvince());
							passinfo.setSiteid(markers.getSiteid());
							passInfoList.add(passinfo);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 目的
			for (LineInfo.Markers markers : line.getMarkers()) {
				if (!markers.getSiteid().equals(line.getEndsiteid()))
					continue;
				PassInfo passinfo = new PassInfo();
				passinfo.setAddr_code(markers.getAddressComponent().getAdcode());
				passinfo.setAddress(markers.getAddressComponent().getAddress());
				passinfo.setCity(markers.getAddressComponent().getCity());
				passinfo.setDistrict(markers.getAddressComponent().getDistrict());
				passinfo.setProvince(markers.getAddressComponent().getProvince());
				passinfo.setSiteid(markers.getSiteid());
				passInfoList.add(passinfo);
				break;
			}

			// Index 0 is the start only if a marker matched the start site id. Otherwise the first
			// stop, or the end, fills these start rows.
			from_province.setText(passInfoList.get(0).getProvince());
			from_city.setText(passInfoList.get(0).getCity());
			from_district.setText(passInfoList.get(0).getDistrict());
			from_address.setText(passInfoList.get(0).getAddress());
			from_district.setTag(passInfoList.get(0).getAddr_code());

			// Stop rows and their tags are cleared before refilling so a previous line's stops and
			// codes do not remain.
			clearSite();
			// A size of 3 means one stop and 4 means two stops. With 2 entries, or with 5 or more,
			// no stop rows are filled.
			if (passInfoList.size() == 3) {// 起点与终点间有一个记录点
				pass_province01.setText(passInfoList.get(1).getProvince());
				pass_city01.setText(passInfoList.get(1).getCity());
				pass_district01.setText(passInfoList.get(1).getDistrict());
				pass_address01.setText(passInfoList.get(1).getAddress());
				pass_district01.setTag(passInfoList.get(1).getAddr_code());
			} else if (passInfoList.size() == 4) {// 起点与终点间有两个记录点
				layoutPass02.setVisibility(View.VISIBLE);
				layoutPassAddr02.setVisibility(View.VISIBLE);
				layoutAddPass.setVisibility(View.GONE);

				pass_province01.setText(passInfoList.get(1).getProvince());
				pass_city01.setText(passInfoList.get(1).getCity());
				pass_district01.setText(passInfoList.get(1).getDistrict());
				pass_address01.setText(passInfoList.get(1).getAddress());
				pass_district01.setTag(passInfoList.get(1).getAddr_code());

				pass_province02.setText(passInfoList.get(2).getProvince());
				pass_city02.setText(passInfoList.get(2).getCity());
				pass_district02.setText(passInfoList.get(2).getDistrict());
				pass_address02.setText(passInfoList.get(2).getAddress());
				pass_district02.setTag(passInfoList.get(2).getAddr_code());
			}

			// 终点
			to_province.setText(passInfoList.get(passInfoList.size() - 1).getProvince());
			// The last entry fills the end rows. For example, with one stop the list has 3 entries
			// and index 2 is used.
			to_city.setText(passInfoList.get(passInfoList.size() - 1).getCity());
			to_district.setText(passInfoList.get(passInfoList.size() - 1).getDistrict());
			to_address.setText(passInfoList.get(passInfoList.size() - 1).getAddress());
			to_district.setTag(passInfoList.get(passInfoList.size() - 1).getAddr_code());

			// The line's runtime is divided by 60 for the schedule field, so "90" becomes "1.5". A
			// non-numeric runtime throws, and getLineDetail's catch prints it.
			runTime.setText(String.valueOf(Float.parseFloat(line.getRuntime()) / 60));
			mileage.setText(line.getTotalmileage());

			// Removing the first and last entries leaves only the stops for passInfoStr. With
			// fewer than two entries the second remove throws.
			passInfoList.remove(0);
			passInfoList.remove(passInfoList.size() - 1);
			passInfoStr = new Gson().toJson(passInfoList);
		}
	}

	// 清空途经地信息
	private void clearSite() {
		pass_province01.setText(null);
		pass_city01.setText(null);
		pass_district01.setText(null);
		pass_address01.setText(null);
		// The tag is cleared too, because validate reads the district tag as the stop's address
		// code.
		pass_district01.setTag(null);

		pass_province02.setText(null);
		pass_city02.setText(null);
		pass_district02.setText(null);
		pass_address02.setText(null);
		pass_district02.setTag(null);
	}

	/**
	 * Shows the second stop's rows and hides the add row, the same visibility that lineInfo sets
	 * when a line has two stops.
	 */
	public void onAddPass(View view) {
		layoutAddPass.setVisibility(View.GONE);
		layoutPass02.setVisibility(View.VISIBLE);
		layoutPassAddr02.setVisibility(View.VISIBLE);
	}

}
