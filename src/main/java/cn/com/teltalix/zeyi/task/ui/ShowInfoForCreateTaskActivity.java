/*
 * Shows a route's details together with truck and driver values passed in the intent, then creates
 * a waybill and assigns it. onCreate binds the views, and fillView appends intent extras to the
 * labels and seeds the shared params map. getLineDetail then fetches the line, and its response
 * goes through lineInfo, which shows the route and adds the route fields to the same map.
 * onOkClick posts that map to create the waybill; on success dispatchWayBill assigns the returned
 * id to the intent's uid and returns to MainActivity's first tab. Every request shows the progress
 * dialog, and each of its callbacks dismisses it.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.task.entity.LineInfo;
import cn.com.teltalix.zeyi.task.entity.PassInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowInfoForCreateTaskActivity extends Activity {
	private Context mContext;
	private ProDialog mProDialog;
	/**
	 * Body of the create-waybill request, filled in two steps: fillView adds truck, contact and
	 * time fields, and lineInfo adds the route fields. The route fields are present only after the
	 * line detail response has been handled.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private TextView clientName, lineName, lineType, startAddr, passAddr,
			destination, runTime, totalMileage, stopTime, carLength, truckLength,
			carClass, truckClass, carLoad, carVolume, carnum, driver, driverPhone,
			orderPrice;
	/**
	 * Used both to fetch the line detail and as line_id in the waybill.
	 */
	private String lineID;
	/**
	 * Assignee sent with the waybill id in dispatchWayBill.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_info_for_create_task);
		mContext = this;
		mProDialog = new ProDialog(this, "正在处理…");
		lineID = getIntent().getStringExtra("lineID");
		uid = getIntent().getStringExtra("uid");
		initView();
		fillView();
		getLineDetail();
	}

	private void initView() {
		clientName = (TextView) findViewById(R.id.client_name);
		lineName = (TextView) findViewById(R.id.line_name);
		lineType = (TextView) findViewById(R.id.line_type);
		startAddr = (TextView) findViewById(R.id.start_addr);
		passAddr = (TextView) findViewById(R.id.pass_addr);
		destination = (TextView) findViewById(R.id.destination);
		runTime = (TextView) findViewById(R.id.runtime);
		totalMileage = (TextView) findViewById(R.id.total_mileage);
		stopTime = (TextView) findViewById(R.id.stop_time);
		carLength = (TextView) findViewById(R.id.car_length);
		truckLength = (TextView) findViewById(R.id.car_length2);
		carClass = (TextView) findViewById(R.id.car_class);
		truckClass = (TextView) findViewById(R.id.car_class2);
		carLoad = (TextView) findViewById(R.id.car_load);
		carVolume = (TextView) findViewById(R.id.car_volume);
		carnum = (TextView) findViewById(R.id.carnum);
		driver = (TextView) findViewById(R.id.driver);
		driverPhone = (TextView) findViewById(R.id.driver_phone);
	}

	private void fillView() {
		// append adds the value after whatever text the label already holds from the layout.
		stopTime.append(getIntent().getStringExtra("endTime"));
		carLength.append(getIntent().getStringExtra("carLength"));
		truckLength.append(getIntent().getStringExtra("truckLength"));
		carClass.append(getIntent().getStringExtra("carType"));
		truckClass.append(getIntent().getStringExtra("truckType"));
		carLoad.append(getIntent().getStringExtra("carLoad"));
		carVolume.append(getIntent().getStringExtra("carVolume"));
		carnum.append(getIntent().getStringExtra("carnum"));
		driver.append(getIntent().getStringExtra("drivername"));
		driverPhone.append(getIntent().getStringExtra("driverphone"));
		clientName.append(getIntent().getStringExtra("customer_name"));
		params.put("truck_length", getIntent().getStringExtra("carLength"));
		params.put("truck_type", getIntent().getStringExtra("carType"));
		params.put("truck_load", getIntent().getStringExtra("carLoad"));
		params.put("truck_volume", getIntent().getStringExtra("carVolume"));
		// budget is sent as the two-character text of a pair of quotes, not as an empty string.
		params.put("budget", "\"\"");
		// The expiry is computed once here, during onCreate, so it is ten minutes after the screen
		// opened, not after OK is pressed.
		params.put("expired_at", getExpired());
		params.put("contact", HyrApplication.getApplication().getCurrentUser().getRealname());
		params.put("contact_phone", HyrApplication.getApplication().getCurrentUser().getPhone());
		params.put("customer_name", getIntent().getStringExtra("customer_name"));
		// The departure time reuses the same endTime extra that is shown as the stop time.
		params.put("schedule_depart_at", getIntent().getStringExtra("endTime"));
		params.put("type", "1");
	}

	/**
	 * Builds an ordered stop list in three passes: first the marker whose siteid equals the start
	 * site, then one marker for each passinfo entry in array order, then the end marker. Each pass
	 * takes only the first matching marker, and passinfo ids with no matching marker are skipped.
	 */
	private void lineInfo(LineInfo line) {
		if (line != null) {
			lineName.append(line.getName());
			lineType.append(line.getSelect1());
			List<PassInfo> passInfoList = new ArrayList<PassInfo>(2);
			for (LineInfo.Markers markers : line.getMarkers()) {
				if (markers.getSiteid().equals(line.getStartsiteid())) {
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
			// passinfo is the raw JSON array text set by getLineDetail; its default "[]" adds no
			// stops.
			if (line != null && line.getPassinfo() != null) {
				try {
					JSONArray jsonArray = new JSONArray(line.getPassinfo());
					for (int i = 0; i < jsonArray.length(); i++) {
						for (LineInfo.Markers markers : line.getMarkers()) {
							// An entry without "siteid" makes getString throw. The catch below
							// then drops that entry and every later one, but the end marker is
							// still appended afterwards.
							if (jsonArray.getJSONObject(i).getString("siteid").equals(markers.getSiteid())) {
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
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			for (LineInfo.Markers markers : line.getMarkers()) {
				if (markers.getSiteid().equals(line.getEndsiteid())) {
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
			// Index 0 is the start and the last index is the end only when both markers were
			// found. An empty list throws here, and getLineDetail's handler catches it, tells the
			// user and leaves the later fields unset.
			startAddr.append(passInfoList.get(0).getAddress());
			destination.append(passInfoList.get(passInfoList.size() - 1).getAddress());
			// The runtime text is divided by 60 and shown as a float; for example, "150" shows as
			// "2.5". A null or non-numeric runtime throws, and the response handler catches it.
			runTime.append(String.valueOf(Float.parseFloat(line.getRuntime()) / 60));
			totalMileage.append(line.getTotalmileage());

			// 参数整理
			params.put("line_id", lineID);
			params.put("line_type", line.getSelect1());
			params.put("line_name", line.getName());
			params.put("from_province", passInfoList.get(0).getProvince());
			params.put("from_city", passInfoList.get(0).getCity());
			params.put("from_district", passInfoList.get(0).getDistrict());
			params.put("from_address", passInfoList.get(0).getAddress());
			params.put("from_addr_code", passInfoList.get(0).getAddr_code());
			params.put("from_site_id", line.getStartsiteid());
			params.put("to_province", passInfoList.get(passInfoList.size() - 1).getProvince());
			params.put("to_city", passInfoList.get(passInfoList.size() - 1).getCity());
			params.put("to_district", passInfoList.get(passInfoList.size() - 1).getDistrict());
			params.put("to_address", passInfoList.get(passInfoList.size() - 1).getAddress());
			params.put("to_addr_code", passInfoList.get(passInfoList.size() - 1).getAddr_code());
			params.put("to_site_id", line.getEndsiteid());
			// only the intermediate stops remain after dropping start and end
			passInfoList.remove(0);
			// The list needs at least two entries here. With one entry, the first remove empties
			// it and this call gets index -1 and throws, which the response handler catches.
			passInfoList.remove(passInfoList.size() - 1);
			// Serialized as a JSON array of the intermediate stops, "[]" when there are none.
			params.put("passinfo", new Gson().toJson(passInfoList));
			// Same value as the run time shown on screen.
			params.put("schedule_time", String.valueOf(Float.parseFloat(line.getRuntime()) / 60));
			params.put("mileage", line.getTotalmileage());

			// Labels are "0" followed by the counter, so stops 1 to 9 read 01 to 09 and stop 10
			// reads 010.
			int site = 1;
			for (PassInfo passInfo : passInfoList) {
                passAddr.append("0" + site++ + "："
						+ passInfo.getAddress() + "\n");
			}
		}
	}

	/**
	 * Sends params as they stand at that moment, so a press before the line detail has been
	 * handled sends no route fields.
	 */
	public void onOkClick(View view) {
		sendNormalTask();
	}

	public void onBackClick(View view) {
		finish();
	}

	public void getLineDetail() {
		mProDialog.show();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mProDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// passinfo is read separately as raw JSON below
						Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
							@Override
							public boolean shouldSkipField(FieldAttributes f) {
								return f.getName().contains("passinfo");
							}

							@Override
							public boolean shouldSkipClass(Class<?> clazz) {
								return clazz.getName().contains("Bean");
							}
						}).create();
						LineInfo line = gson.fromJson(data, new TypeToken<LineInfo>() {
						}.getType());
						// Falls back to "[]" when data has no passinfo array, so lineInfo's
						// JSONArray parse still succeeds.
						String passinfo = "[]";
						try {
							passinfo = jsonObject.getJSONObject("data").getJSONArray("passinfo").toString();
						} catch (JSONException e) {
						}
						line.setPassinfo(passinfo);
						lineInfo(line);
					} else {
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(mContext, "获取数据异常");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();
			}
		};

		// This local map shadows the params field, and only the line id is sent.
		Map<String, String> params = new HashMap<>();
		params.put("id", lineID);
		new DataSync(this).getPostLinesInfo(params, listener, errorListener);
	}

	// 1.创建运单
	public void sendNormalTask() {
		mProDialog.show();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mProDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						// On success, the new waybill id goes straight into the dispatch request,
						// which shows the dialog again.
						dispatchWayBill(data.getString("id"));
					} else {
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(mContext, "任务创建失败！");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();
			}
		};
		// The method name string is passed to taskCreate together with the accumulated params.
		new DataSync(this).taskCreate(params, "hyr.mobile.createWayBill", listener, errorListener);
	}

	public void dispatchWayBill(String waybill_id) {
		mProDialog.show();
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mProDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// The result is discarded, but the call throws if data is missing or not
						// an object. The catch below then only prints, so no toast appears and the
						// screen stays open.
						jsonObject.getJSONObject("data");
						ToastUtils.show(mContext, "任务创建并指派成功！");
						Intent intent = new Intent(mContext, MainActivity.class);
						// CLEAR_TOP removes the activities above an existing MainActivity, and
						// tab_index 0 asks it to show its first tab.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("tab_index", 0);
						startActivity(intent);
						finish();
					} else {
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();
			}
		};
		Map<String, String> dispatchParams = new HashMap<String, String>();
		dispatchParams.put("waybill_id", waybill_id);
		dispatchParams.put("uid", uid);
		new DataSync(this).dispatchTask(dispatchParams, listener, errorListener);
	}

	/**
	 * Returns the local time plus ten minutes as "yyyy-MM-dd HH:mm". Calendar carries the
	 * overflow, so 23:55 on one day becomes 00:05 on the next.
	 */
	private String getExpired() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar nowTime = Calendar.getInstance();// 系统当前时间
		nowTime.add(Calendar.MINUTE, 10);
		return sdf.format(nowTime.getTime());
	}
}
