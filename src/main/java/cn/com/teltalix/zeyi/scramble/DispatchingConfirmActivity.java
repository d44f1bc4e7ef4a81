/*
 * Shows a task's route, its truck requirements and the chosen truck or bidder, then submits the
 * assignment to the server. The intent's "mode" extra picks the source: a scramble task plus a
 * TruckInfo, an exchange (bid) task plus a TruckInfo, or an exchange plus a selected Bidder whose
 * id is copied onto the exchange. initView reads these extras and fills the labels by appending
 * values to the text already in the layout. The confirm button then calls setBid for a selected
 * bidder and confirm otherwise. Both requests show a progress dialog, treat a JSON code of 0 as
 * success and return to MainActivity on a chosen tab.
 */
package cn.com.teltalix.zeyi.scramble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.Exchange;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.task.entity.PassInfo;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DispatchingConfirmActivity extends Activity implements View.OnClickListener {

	/**
	 * Values of the "mode" extra; any other value, including the -1 default, leaves every label
	 * unfilled.
	 */
	public static final int MODE_SCRAMBLE = 1;
	public static final int MODE_BID = 2;
	public static final int MODE_SELECT_BID = 3;
	private static final String Tag = "DispatchingConfirm";

	/**
	 * Only the objects that match the mode are set and the others stay null; confirm relies on a
	 * null scramble to tell bid mode from scramble mode.
	 */
	private Scramble scramble;
	private Exchange exchange;
	private TruckInfo truckInfo;
	private Bidder bidder;
	private TextView title;
	private TextView shipperName;
	private View shipperNameLine;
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
	private TextView money;
	private LinearLayout optionLayout;
	private Button mConfirm;
	private int mode;
	private ProDialog mProDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dispatching_confirm);
		// Created once and used by both submit paths; it is shown before a request and dismissed
		// in each callback.
		mProDialog = new ProDialog(this, "正在指定…");
		initView();
	}

	private void initView() {
		// A missing extra gives -1, which falls to the default branch below.
		mode = getIntent().getIntExtra("mode", -1);
		title = (TextView) findViewById(R.id.tv_description);
		shipperName = (TextView) findViewById(R.id.shipper_name);
		shipperNameLine = findViewById(R.id.shipper_name_line);
		shipperName.setVisibility(View.GONE);//暂不显示货主名称
		shipperNameLine.setVisibility(View.GONE);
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
		money = (TextView)findViewById(R.id.money);
		optionLayout = (LinearLayout) findViewById(R.id.layout_option);

		mConfirm = (Button) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		// These views and the confirm button are made visible only when this flag is set;
		// otherwise they keep the layout's visibility.
		if (HyrApplication.isZeyi) {
			lineAlias.setVisibility(View.VISIBLE);
			lineClass.setVisibility(View.VISIBLE);
			totalMileage.setVisibility(View.VISIBLE);
			mConfirm.setVisibility(View.VISIBLE);
			mConfirm.setText("确认中标");
		}

		switch (mode) {
		case MODE_SCRAMBLE:
			title.setText("抢单任务");
			scramble = getIntent().getParcelableExtra("task");
			truckInfo = (TruckInfo) getIntent().getSerializableExtra("truck");
			setScrambleView();
			break;

		case MODE_BID:
			title.setText("报价任务");
			exchange = getIntent().getParcelableExtra("task");
			truckInfo = (TruckInfo) getIntent().getSerializableExtra("truck");
			setBidView();
			break;
		case MODE_SELECT_BID:
			title.setText("报价任务");
			exchange = getIntent().getParcelableExtra("task");
			// In this mode the "truck" extra holds a Bidder, not a TruckInfo, so truckInfo stays
			// null.
			bidder = getIntent().getParcelableExtra("truck");
			// Stored on the exchange so that setBid can later send it as bid_id.
			exchange.setBid_id(bidder.getId());
			setBidView();
			break;
		default:
			break;
		}
	}

	private void setScrambleView() {
		// append adds to whatever text the layout already gives each view, so each view must be
		// filled only once.
		lineAlias.append(scramble.getLine_name());
		lineClass.append(scramble.getLine_type());
		startAddr.append(scramble.getFrom_city());
		// passinfo is a JSON array of stops, parsed into PassInfo objects.
		List<PassInfo> passInfoList = new Gson().fromJson(
				scramble.getPassinfo(), new TypeToken<List<PassInfo>>() {
				}.getType());
		int site = 1;
		// A route with no stops may carry no passinfo, which Gson reads as null.
		for (PassInfo passInfo : passInfoList == null ? Collections.<PassInfo>emptyList() : passInfoList) {
			// A line break goes in only before the second stop, so the first stop sits on its own
			// line and all later stops follow on the next line: stops A, B and C give "01：A", then
			// "02：B03：C".
			if (site == 2) {
				passAddr.append("\n");
			}
			// The "0" prefix gives two-digit labels only up to stop 9; stop 10 shows as "010".
			passAddr.append("0" + (site++) + "：" + passInfo.getAddress());
		}
		destination.append(scramble.getTo_city());
		runTime.append(scramble.getSchedule_time());
		totalMileage.append(scramble.getMileage());
		stopTime.append(scramble.getSchedule_depart_at());
		carLength.append(scramble.getTruck_length());
		// Null truck fields are replaced by an empty string, so nothing is appended for them.
		carlength2.append(truckInfo.getLength() == null ? "" : truckInfo
				.getLength());
		carClass.append(scramble.getTruck_type());
		carClass2.append(truckInfo.getCarriagetype() == null ? "" : truckInfo
				.getCarriagetype());
		carLoad.append(scramble.getTruck_load());
		carVolume.append(scramble.getTruck_volume());
		// 抢单费用
		if ("1".equals(scramble.getType()) || scramble.getBudget() == null) {
			orderPrice.setVisibility(View.GONE);
		} else {
			orderPrice.append(scramble.getBudget());
		}
		// 车辆信息
		carnum.append(truckInfo.getCarnum() == null ? "" : truckInfo
				.getCarnum());
		driver.append(truckInfo.getDrivername() == null ? "" : truckInfo
				.getDrivername());
		driverPhone.append(truckInfo.getPhone() == null ? "" : truckInfo
				.getPhone());
	}

	private void setBidView() {
		lineAlias.append(exchange.getLine_name());
		lineClass.append(exchange.getLine_type());
		startAddr.append(exchange.getFrom_city());
		List<PassInfo> passInfoList = new Gson().fromJson(
				exchange.getPassinfo(), new TypeToken<List<PassInfo>>() {
				}.getType());
		int site = 1;
		// A route with no stops may carry no passinfo, which Gson reads as null.
		for (PassInfo passInfo : passInfoList == null ? Collections.<PassInfo>emptyList() : passInfoList) {
			if (site == 2) {
				passAddr.append("\n");
			}
			passAddr.append("0" + (site++) + "：" + passInfo.getAddress());
		}
		destination.append(exchange.getTo_city());
		runTime.append(exchange.getSchedule_time());
		totalMileage.append(exchange.getMileage());
		stopTime.append(exchange.getSchedule_depart_at());
		carLength.append(exchange.getTruck_length());
		carClass.append(exchange.getTruck_type());
		carLoad.append(exchange.getTruck_load());
		carVolume.append(exchange.getTruck_volume());
		// 报价费用
		if ("1".equals(exchange.getType()) || exchange.getBudget() == null) {
			orderPrice.setVisibility(View.GONE);
		} else {
			orderPrice.append(exchange.getBudget());
		}

		// 车辆信息
		if (mode==MODE_SELECT_BID) {
			carlength2.append(bidder.getTruck_length()==null?"":bidder.getTruck_length());
			carClass2.append(bidder.getCarriage_type()==null?"":bidder
					.getCarriage_type());
			carnum.append(bidder.getTruck_num()==null?"":bidder.getTruck_num());
			driver.append(bidder.getDriver_name()==null?"":bidder.getDriver_name());
			driverPhone.append(bidder.getDriver_phone()==null?"":bidder.getDriver_phone());
			money.append(TextUtils.isEmpty(bidder.getMoney())?"0":bidder.getMoney());
			money.setVisibility(View.VISIBLE);
		} else {
			carlength2.append(truckInfo.getLength() == null ? "" : truckInfo
					.getLength());
			carClass2.append(truckInfo.getCarriagetype() == null ? "" : truckInfo
					.getCarriagetype());
			carnum.append(truckInfo.getCarnum() == null ? "" : truckInfo
					.getCarnum());
			driver.append(truckInfo.getDrivername() == null ? "" : truckInfo
					.getDrivername());
			driverPhone.append(truckInfo.getPhone() == null ? "" : truckInfo
					.getPhone());
			money.append(TextUtils.isEmpty(exchange.getMoney())?"0":exchange.getMoney());
			money.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Select mode posts the chosen bid; scramble and bid modes assign the truck.
			if (mode == MODE_SELECT_BID) {
				setBid();
			} else {
				confirm();
			}
			break;

		default:
			break;
		}

	}

	/** 确认派车 **/
	private void confirm() {
		// truckInfo is null when the "truck" extra was absent or the mode was unknown.
		if (truckInfo == null) {
			ToastUtils.show(this, "未找到车辆");

		} else {
			// There are six entries at most (waybill_id plus five driver fields), which fit a
			// capacity of 7 without resizing.
			Map<String, String> params = new HashMap<String, String>(7);
			params.put("waybill_id",
					scramble == null ? exchange.getId() : scramble.getId());

			// A truck with a uid is identified by that id alone; otherwise the driver and the
			// truck are described field by field.
			if (truckInfo.getUid() != null) {
				params.put("driver_id", truckInfo.getUid());
			} else {
				params.put("driver_name", truckInfo.getDrivername());
				params.put("driver_phone", truckInfo.getPhone());
				params.put("truck_num", truckInfo.getCarnum());
				params.put("truck_length", truckInfo.getLength());
				params.put("carriage_type", truckInfo.getCarriagetype());
			}
			mProDialog.show();

			DataSync dataSync = new DataSync(DispatchingConfirmActivity.this);
			dataSync.assignDriver(params, new DataSync.DataSyncListener() {

				@Override
				public void onResponse(Object response) {
					try {
						// The response is cast to String. A non-String or malformed body ends in
						// the catch, which only logs it, while finally still closes the dialog.
						JSONObject jsonObject = new JSONObject((String) response);
						Log.v(Tag, jsonObject.toString());
						int code = jsonObject.getInt("code");
						if (code == 0) {

							ToastUtils.show(DispatchingConfirmActivity.this,
									"派车成功");
							Intent intent = new Intent(
									DispatchingConfirmActivity.this,
									MainActivity.class);
							// CLEAR_TOP closes any activities above an existing MainActivity, so
							// the user lands back on the main screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Goes to tab 1 after a scramble assignment and to tab 2 after a bid.
							intent.putExtra("tab_index", scramble == null ? 2
									: 1);
							startActivity(intent);
						} else {
							ToastUtils.show(DispatchingConfirmActivity.this,
									jsonObject.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mProDialog.dismiss();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network failure the dialog is closed first, then a generic error toast
					// is shown.
					mProDialog.dismiss();
					ToastUtils.show(DispatchingConfirmActivity.this,
							R.string.error_net_failed);
					error.printStackTrace();
				}
			});
		}
	}

	// 选择竞标人
	private void setBid() {
		// Without a waybill id no request is sent, and the user is asked to try again.
		if (TextUtils.isEmpty(exchange.getId())) {
			ToastUtils.show(this, "数据加载错误，请重试一次");
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("waybill_id", exchange.getId());
			// bid_id was copied from the selected Bidder in initView.
			param.put("bid_id", exchange.getBid_id());

			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.v(Tag, response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// Handles the result the same way as confirm, but always returns to tab 2.
						int code = jsonObject.getInt("code");

						if (code == 0) {
							ToastUtils.show(DispatchingConfirmActivity.this,
									"已成功选择竞标人");
							Intent intent = new Intent(
									DispatchingConfirmActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("tab_index", 2);
							startActivity(intent);
						} else {
							ToastUtils.show(DispatchingConfirmActivity.this,
									jsonObject.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mProDialog.dismiss();
					}
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mProDialog.dismiss();
					ToastUtils.show(DispatchingConfirmActivity.this,
							R.string.error_net_failed);
					error.printStackTrace();
				}
			};
			// Shown just before the request is sent; both listeners dismiss it.
			mProDialog.show();

			DataSync dataSync = new DataSync(DispatchingConfirmActivity.this);
			// Sent as the hyr.mobile.setBid method through DataSync's generic request call.
			dataSync.sendRequest("hyr.mobile.setBid", param, listener,
					errorListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(Tag, "onDestroy");
	}
}
