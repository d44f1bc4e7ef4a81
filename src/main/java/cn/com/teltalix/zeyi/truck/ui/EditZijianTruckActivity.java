/*
 * Edits the plate number, phone and remark of an existing truck that arrives in the launching
 * intent, and submits them through DataSync.truckCreate. initView prefills the inputs from the
 * serialized TruckInfo and seeds params with its length and carriage type codes. On confirm,
 * getEditParams adds the edited fields to that same map. The activity result is set only after a
 * successful response; it carries result 9 and the remark that was sent, so the caller can show
 * the new remark.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class EditZijianTruckActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private EditText etCarnum, etPhoneNumber,  etRemark;
	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private RelativeLayout layoutOftenCityChoose;
	private ImageButton optional, more;
	private TextView titleTv;
	private Button cancel, confirm;
	/**
	 * Seeded in initView and completed by getEditParams. Because it is the same map each time,
	 * keys from earlier confirms stay in it.
	 */
	private Map<String, String> params;
	private TruckInfo truckInfo;
	private String id;
	/**
	 * strRemark is kept as a field so the asynchronous success callback can return the value that
	 * was submitted.
	 */
	private String carnum, phoneNumber, strRemark;
	private List<SelectInfo> result = null;
	private List<City> cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_truck_zijian_edit);
		mContext = this;
		params = new HashMap<String, String>();
		getView();
		initView();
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
		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		layoutOftenCityChoose = (RelativeLayout) findViewById(R.id.layout_often_city_tab);
		etRemark = (EditText) findViewById(R.id.et_remark);
	}

	private void initView() {
		backLayout.setOnClickListener(backListener);
		titleTv.setText(R.string.edit_truck);
		titleTv.setTextSize(18);
		optional.setVisibility(View.INVISIBLE);
		more.setVisibility(View.INVISIBLE);

		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		int position = getIntent().getIntExtra("position", -1);
		// Requires a bundle extra "bundle" holding a serializable "truckInfo"; without it the
		// lookup yields null and this call throws.
		truckInfo = (TruckInfo) getIntent().getBundleExtra("bundle")
				.getSerializable("truckInfo");
		id = truckInfo.getId();
		etCarnum.setText(truckInfo.getCarnum());
		etPhoneNumber.setText(truckInfo.getPhone());
		etRemark.setText(truckInfo.getRemark());
		etPhoneNumber.setFilters(new InputFilter[]{new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// accept the input unchanged
				return null;
			}
		}});
		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		// Carries the truck's existing length and carriage type codes into the request, since this
		// screen has no picker that changes them.
		params.put("length", truckInfo.getLength_code());
		params.put("carriagetype", truckInfo.getCarriagetype_code());

	}
	protected void onDestroy(){
		super.onDestroy();
		finish();
	}
	public boolean onKeyDown(int keyCode,KeyEvent keyevent){
		return super.onKeyDown(keyCode, keyevent);
	}
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.bt_confirm:
			carnum = etCarnum.getEditableText().toString().trim();
			phoneNumber = etPhoneNumber.getEditableText().toString().trim();
			Log.e("confirm", "confirm");
			// getEditParams runs before the request is queued, so strRemark already holds the
			// submitted remark when the response arrives.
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
		switch (resultCode) {
		case RESULT_OK:
			// Stores the picked list only; no label or request field is updated from it here.
			result = (ArrayList<SelectInfo>) data
					.getSerializableExtra("result");
			
			break;
		default:
			break;
		}

	}

	private void getDataFromNetwork(Map<String, String> params) {

		// Every confirm creates a new DataSync call with the shared map. Code 0 with data "true"
		// returns RESULT_OK and finishes, code 2 shows the server message, and other codes or
		// parse errors leave the form open without feedback.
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
								
								Intent intent = new Intent();
								intent.putExtra("result", 9);
								// strRemark was filled by getEditParams before the request, so the
								// caller receives the remark that was actually sent.
								intent.putExtra("remark",strRemark);
								EditZijianTruckActivity.this.setResult(RESULT_OK, intent);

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
						// Failures only toast and keep the form, so no result is set and the
						// caller sees the platform default if the user then leaves.
						ToastUtils.show(mContext, R.string.error_net_failed);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Returns the shared params instance with id, the trimmed plate and phone, and the untrimmed
	 * remark added to the seeded codes.
	 */
	public Map<String, String> getEditParams() {
		carnum = etCarnum.getEditableText().toString().trim();
		phoneNumber = etPhoneNumber.getEditableText().toString().trim();
		strRemark = etRemark.getText().toString();
		params.put("id", id);
		params.put("carnum", carnum);
		params.put("phone", phoneNumber);
		params.put("remark", strRemark);
		return params;
	}
}
