/*
 * Edits an existing truck record that arrives in the launching intent and submits the edited
 * record through DataSync. The form is prefilled from the serialized TruckInfo. Length and
 * carriage type are picked in SelectActivity, and confirm sends everything collected. The shared
 * params map holds the request state: initView seeds the length and carriage type codes,
 * onActivityResult overwrites them after each pick and adds or removes oftencity, and
 * getEditParams adds the typed fields just before the request. Picker results are positions into
 * lengthList or typeList, which onClick fills just before launching the picker, so a result can
 * only be resolved after its own picker was opened.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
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

public class EditTruckActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private EditText etCarnum, etPhoneNumber, etVolume, etWeight,
			etDriverName, etIdCard, etName, etPhone;
	private TextView tvTruckLength, tvTruckType, tvOftenCity;
	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private RelativeLayout layoutOftenCityChoose;
	private ImageButton optional, more;
	private TextView titleTv;
	private Button cancel, confirm;
	/**
	 * Request body built up over the screen's life; values are overwritten per key, and only
	 * oftencity is ever removed.
	 */
	private Map<String, String> params;
	private TruckInfo truckInfo;
	private String id;
	private String carnum, phoneNumber, volume, weight, strDriverName, strIdCard;
	/**
	 * Last selection list returned by SelectActivity, read again on each OK result.
	 */
	private List<SelectInfo> result = null;
	private List<City> cityList;
	/**
	 * Dictionary lists captured when a picker opens; the SelectInfo ids that come back from the
	 * picker index into these lists.
	 */
	private List<DictModel> typeList,lengthList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_truck_create);
		mContext = this;
		params = new HashMap<String, String>();
		getView();
		initView();
		// Setting the result here means the caller gets RESULT_OK with result 9 however the screen
		// closes (back, cancel or after a successful save), since nothing else in this class sets
		// a result.
		Intent intent = new Intent();
		intent.putExtra("result", 9);
		this.setResult(RESULT_OK, intent);
	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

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
		etPhone = (EditText) findViewById(R.id.et_phone);
		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		layoutOftenCityChoose = (RelativeLayout) findViewById(R.id.layout_often_city_tab);
		tvOftenCity = (TextView) findViewById(R.id.tv_often_city_choose);
	}

	private void initView() {
		backLayout.setOnClickListener(backListener);
		titleTv.setText(R.string.edit_truck);
		titleTv.setTextSize(18);
		optional.setVisibility(View.INVISIBLE);
		more.setVisibility(View.INVISIBLE);

		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		layoutOftenCityChoose.setOnClickListener(this);
		int position = getIntent().getIntExtra("position", -1);
		// Requires a bundle extra "bundle" holding a serializable "truckInfo"; without it
		// getBundleExtra yields null and this call throws.
		truckInfo = (TruckInfo) getIntent().getBundleExtra("bundle")
				.getSerializable("truckInfo");
		id = truckInfo.getId();
		etCarnum.setText(truckInfo.getCarnum());
		etPhoneNumber.setText(truckInfo.getPhone());
		tvTruckLength.setText(truckInfo.getLength());
		tvTruckType.setText(truckInfo.getCarriagetype());
		etVolume.setText(truckInfo.getVolume());
		etWeight.setText(truckInfo.getWeight());
		etDriverName.setText(truckInfo.getDrivername());
		etIdCard.setText(truckInfo.getIdcard());
		etName.setText(truckInfo.getTruck_owner());
		etPhone.setText(truckInfo.getTruck_owner_phone());
		tvTruckLength = (TextView) findViewById(R.id.tv_truck_length_choose);
		tvTruckType = (TextView) findViewById(R.id.tv_truck_type_choose);
		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		tvTruckLength.setOnClickListener(this);
		tvTruckType.setOnClickListener(this);
		// Seeds the stored codes so that confirming without reopening either picker still sends
		// codes rather than the display text shown in the labels.
		params.put("length", truckInfo.getLength_code());
		params.put("carriagetype", truckInfo.getCarriagetype_code());

	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		// Request code 12 routes the picked items to the length branch of onActivityResult; type 1
		// and mode 0 configure SelectActivity.
		case R.id.tv_truck_length_choose:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("title", mContext.getResources().getString(
					R.string.choose_truck_length));
			// Reloaded on every open and kept in lengthList, because the returned positions are
			// resolved against this same list.
			lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
			intent.putParcelableArrayListExtra("list",
					(ArrayList<? extends Parcelable>) getTruckTypeList(lengthList));
			intent.putExtra("mode", 0);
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
			startActivityForResult(intent, 13);
			break;
		case R.id.bt_confirm:
			carnum = etCarnum.getEditableText().toString().trim();
			phoneNumber = etPhoneNumber.getEditableText().toString().trim();
			Log.e("confirm", "confirm");
			// getEditParams adds the typed fields to params, which already hold the length and
			// type codes from initView or from the latest picks.
			getDataFromNetwork(getEditParams());
			break;
		case R.id.layout_often_city_tab:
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
	 * Wraps each dictionary entry as a SelectInfo whose id is its list position as a string and
	 * whose name is the entry value, so a three-entry list gets ids "0", "1" and "2"; the picker
	 * hands back these positions, not dictionary ids.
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e("执行了" + requestCode + "  " + resultCode);
		// Only RESULT_OK is handled, so a cancelled pick leaves params and labels as they were.
		switch (resultCode) {
		case RESULT_OK:
			result = (ArrayList<SelectInfo>) data
					.getSerializableExtra("result");
			switch (requestCode) {
			case 12:
				StringBuilder sbLength = new StringBuilder();
				StringBuilder sbLengthId = new StringBuilder();
				if (result != null && result.size() != 0) {
					for (SelectInfo info : result) {
						// Maps each returned position back to its dictionary id. For example,
						// picks at positions 0 and 2 give "idA,idB," with the trailing comma left
						// in the value stored under length.
						sbLengthId.append(lengthList.get(Integer.valueOf(info.getId()))
								.getId() + ",");
					}
					params.put("length", sbLengthId.toString());

					for (SelectInfo info : result) {
						sbLength.append(info.getName() + ",");
					}
						// The non-empty check above guarantees at least one appended comma, so
						// removing the last character strips exactly that separator.
						tvTruckLength.setText(sbLength.deleteCharAt(
								sbLength.length() - 1).toString());

					} 
				break;
			case 13:
				StringBuilder sbType = new StringBuilder();
				StringBuilder sbTypeId = new StringBuilder();
				if (result != null && result.size() != 0) {
					for (SelectInfo info : result) {
						// Same resolution as the length branch, but against typeList, which was
						// captured when request 13 was launched.
						sbTypeId.append(typeList.get(
								Integer.valueOf(info.getId())).getId() + ",");
					}

					params.put("carriagetype", sbTypeId.toString());

					for (SelectInfo info : result) {
						sbType.append(info.getName() + ",");
					}

					tvTruckType.setText(sbType
							.deleteCharAt(sbType.length() - 1).toString());

				}
				break;
			case 14:
				// Request 14 returns City objects under the same "result" key, so the extra is
				// read again with that type.
				cityList = (ArrayList<City>) data
						.getSerializableExtra("result");
				StringBuilder sbOftenCity = new StringBuilder();
				StringBuilder sbOftenCityName = new StringBuilder();
				if (cityList != null && cityList.size() != 0) {

					for (City city : cityList) {
						sbOftenCity.append(city.getId() + ",");
						sbOftenCityName.append(city.getName() + ",");
					}
					// City ids are joined without a trailing comma; cities with ids 3 and 7 give
					// "3,7".
					params.put("oftencity", sbOftenCity.deleteCharAt(
							sbOftenCity.length() - 1).toString());
					tvOftenCity.setText(sbOftenCityName.deleteCharAt(
							sbOftenCityName.length() - 1).toString());
				} else {
					// An empty or null pick clears oftencity from the request and resets the label
					// colour.
					tvOftenCity.setTextColor(getResources().getColor(
							R.color.text_color));
					params.remove("oftencity");
				}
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
	 * Parses the response as a JSON string. Code 0 with data "true" shows a toast and finishes,
	 * returning the result preset in onCreate. Code 2 shows the server's message and keeps the
	 * form open. Other codes give no feedback, and parse failures are only printed.
	 */
	private void getDataFromNetwork(Map<String, String> params) {

		new DataSync(mContext).truckCreate(params,
				new DataSync.DataSyncListener() {

					@Override
					public void onResponse(Object response) {
						Log.v("TruckFragment", (String) response);
						try {
							JSONObject jsonObject = new JSONObject(
									(String) response);
							int code = jsonObject.getInt("code");
							String data = jsonObject.getString("data");
							if (code == 0 && data.equals("true")) {
								ToastUtils.show(mContext,"编辑车辆成功");
								finish();

							} else if (code == 2) {
								ToastUtils.show(mContext, jsonObject
										.getString("message"));
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures only toast; params keep their values, so pressing
						// confirm again resends the same map.
						ToastUtils.show(mContext, R.string.error_net_failed);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Returns the shared params instance itself, so the request also carries the codes and
	 * oftencity placed earlier. Plate and phone are trimmed, while volume, weight, driver name and
	 * ID card are sent as typed.
	 */
	public Map<String, String> getEditParams() {
		carnum = etCarnum.getEditableText().toString().trim();
		phoneNumber = etPhoneNumber.getEditableText().toString().trim();
		String length = tvTruckLength.getText().toString();
		String type = tvTruckType.getText().toString();
		volume = etVolume.getText().toString();
		weight = etWeight.getText().toString();
		strDriverName = etDriverName.getText().toString();
		strIdCard = etIdCard.getText().toString();
		params.put("id", id);
		params.put("carnum", carnum);
		params.put("phone", phoneNumber);
		params.put("volume", volume);
		params.put("weight", weight);
		params.put("drivername", strDriverName);
		params.put("idcard", strIdCard);
		return params;
	}
}
