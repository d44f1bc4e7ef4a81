/*
 * Shows one Exchange task as a detail screen: the task comes from the "exchange" extra or, failing
 * that, from the local database by "bid_id", and every later method reads and some mutate that one
 * object. initView binds the views, picks which bid and option controls are visible from the
 * status fields and HyrApplication.isZeyi, then calls setTopView to fill in the texts and the
 * state image. getLowest then asks the server for the bid count and the one bid in a money range
 * around the budget. Clicks either submit a price through DataSync, close the task, or open the
 * truck or bidder selection screens.
 */
package cn.com.teltalix.zeyi.bid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.Exchange;
import cn.com.teltalix.zeyi.common.DateCompute;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.scramble.Bidder;
import cn.com.teltalix.zeyi.scramble.DispatchingConfirmActivity;
import cn.com.teltalix.zeyi.scramble.IScrambleItemListener;
import cn.com.teltalix.zeyi.scramble.ResultShowActivity;
import cn.com.teltalix.zeyi.scramble.SelectBidderActivity;
import cn.com.teltalix.zeyi.scramble.SelectTruckActivity;
import cn.com.teltalix.zeyi.task.entity.PassInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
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

/**
 * 抢单任务详情
 */
public class BidDetailActivity extends Activity implements
		View.OnClickListener {
	private static final String Tag = "BidDetailActivity";
	private ProDialog mProDialog;
	private Context mContext;
	private static IScrambleItemListener mTaskItemListener;
	private static boolean isPhotoClickable = true;
	private ImageView ivState, ivSponsorType;
	private TextView tvSponsor, tvFromCity, tvPassCity, tvToCity,
			tvSponsorType, tvTrunk, tvCargo, tvCountdown;// top

	private TextView shipperName;
	private View shipperNameLine;

	private TextView lineAlias, lineClass, startAddr, passAddr, destination,
			runTime, totalMileage, stopTime, carLength, carClass, carLoad,
			carVolume, orderPrice, carnum, driver, driverPhone;
	private TextView carlength2;// 招标车长
	private TextView carClass2;// 招标车型

	private LinearLayout optionLayout;// 指派
	private LinearLayout bidLayout;// 抢单
	private Button optionBtn, mChoose;
	private BadgeView bvCounter;

	private TextView mPeopleNum, mLowestPrice;// 抢单人数， 最低价格

	private String driverteam = "";
	/**
	 * The task shown on this screen; it may be null if both the extra and the database lookup
	 * fail, and onActivityResult writes truck and driver fields back into it.
	 */
	private Exchange exchange;
	private EditText bidPrice;
	/**
	 * Reused by getParams, which clears it on each call, so a map it returned earlier changes on
	 * the next call.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_detail);
		// Drops the window's own background so only the layout's backgrounds are drawn.
		getWindow().setBackgroundDrawable(null);
		// One dialog is shown around each network request and dismissed in every response and
		// error callback.
		mProDialog = new ProDialog(this, "正在请求...");
		mContext = this;
		// The bid list starts the activity with a parcelable "exchange" extra; a bid notification
		// gives only its "bid_id", whose exchange is read from the bid list's local cache. Nearly
		// every method dereferences it without a null check.
		exchange = getIntent().getParcelableExtra("exchange");
		if (exchange == null) {
			try {
				// A DbException is only printed, so exchange can still be null after this.
				exchange = DbHelper.getDbUtils((short) 1).findById(Exchange.class, getIntent().getStringExtra("bid_id"));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// initView must run before getLowest, because getLowest's listener appends to mPeopleNum
		// and mLowestPrice, which initView looks up.
		initView();
		getLowest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close_task:
			mProDialog.show();
			// A local map, separate from the params field used by getParams.
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", exchange.getId());
			// The server's answer is only logged and parsed; apart from dismissing the dialog,
			// nothing on screen changes.
			new DataSync(this).taskFinish(params,
					new DataSync.DataSyncListener() {
						@Override
						public void onResponse(Object response) {
							mProDialog.dismiss();
							Log.v(Tag, (String) response);

							try {
								JSONObject jsonObject = new JSONObject(
										(String) response);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									// The "data" object is read but not used; if it is missing,
									// the JSONException is caught and printed below.
									jsonObject.getJSONObject("data");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onErrorResponse(VolleyError e) {
							mProDialog.dismiss();
							e.printStackTrace();
						}
					});
			break;
		case R.id.choose:
			confirm();
			break;
		case R.id.option_btn:
			// In Zeyi mode the option button does nothing here; initView hides it for status "18"
			// and shows mChoose instead.
			if (!HyrApplication.isZeyi) {
				// Uses the same test as initView: status "10" or "18" with no bid_id submits a
				// price, and anything else opens truck selection in MODE_BID.
				if (("10".equals(exchange.getStatus()) || "18".equals(exchange
						.getStatus())) && exchange.getBid_id() == null) {
					submitBid();
				} else {
					// 指派
					Intent intent = new Intent(this, SelectTruckActivity.class);
					intent.putExtra("task", exchange);
					intent.putExtra("mode", DispatchingConfirmActivity.MODE_BID);
					startActivity(intent);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 竞价报价
	 */
	private void submitBid() {
		// Only emptiness is checked; the trimmed text is sent as the money value without any
		// numeric check.
		final String price = bidPrice.getText().toString().trim();// 报价

		if (TextUtils.isEmpty(price)) {
			ToastUtils.show(this, "出价不能为空");
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("waybill_id", exchange.getId());
			param.put("money", price);
			mProDialog.show();
			// Both server outcomes open ResultShowActivity and close this screen; isTrue tells it
			// which, and on failure the text is the response's "message".
			new DataSync(this).submitBid(param,
					new DataSync.DataSyncListener() {

						@Override
						public void onResponse(Object response) {

							Log.v(Tag, (String) response);
							try {
								JSONObject jsonObject = new JSONObject(
										(String) response);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									Intent intent = new Intent(mContext,
											ResultShowActivity.class);
									intent.putExtra("title", "报价任务");
									intent.putExtra("isTrue", true);
									intent.putExtra("text", "报价成功!");
									intent.putExtra("ok", "返回");
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(mContext,
											ResultShowActivity.class);
									intent.putExtra("title", "报价任务");
									intent.putExtra("isTrue", false);
									intent.putExtra("text", jsonObject
											.getString("message"));
									intent.putExtra("ok", "返回");
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
								// If parsing fails, the screen stays open and only the dialog is
								// dismissed, in the finally block.
								e.printStackTrace();
							} finally {
								mProDialog.dismiss();
							}
						}

						@Override
						public void onErrorResponse(VolleyError e) {
							mProDialog.dismiss();
							e.printStackTrace();

							// On a network error the screen stays open so the user can retry.
							ToastUtils.show(mContext, R.string.error_net_failed);

						}

					});

		}

	}

	// 获取最低价格
	private void getLowest() {
		// Appends totalCount after the text already in mPeopleNum and, when exactly one bidder
		// comes back, that bidder's money after the text in mLowestPrice; with pageSize 1, an
		// empty result leaves the price blank.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.v("getLowest", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject dataObject = jsonObject
								.getJSONObject("data");

						String result = dataObject.getString("result");
						mPeopleNum.append(dataObject.getString("totalCount"));

						List<Bidder> bidders = new Gson().fromJson(result,
								new TypeToken<List<Bidder>>() {
								}.getType());

						if (bidders.size() == 1) {
							mLowestPrice.append(bidders.get(0).getMoney() == null ? ""
									: bidders.get(0).getMoney());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};

		// Asks for the first page with one entry for this waybill.
		Map<String, String> param = new HashMap<String, String>();
		param.put("waybill_id", exchange.getId());
		param.put("pageNo", "1");
		param.put("pageSize", "1");
		try {
			// For a budget of "1000" the range sent is moneyLT "1100.0" and moneyGT "500.0"; if
			// the budget is missing or not a number, both filters are left out and the request is
			// still sent.
			float budget = Float.parseFloat(exchange.getBudget());
			param.put("moneyLT", budget * 1.1 + "");// 小于
			param.put("moneyGT", budget * 0.5 + "");// 大于
		} catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		}
		// The listeners above are not tied to the activity's lifecycle, so they may run after the
		// screen has closed.
		new DataSync(mContext).sendRequest("hyr.mobile.getBidList", param,
				listener, errorListener);
	}

	// 招标任务选中司机
	private void confirm() {
		// Opens bidder selection in MODE_SELECT_BID without waiting for a result, so this screen
		// is not refreshed when it returns.
		Intent intent = new Intent(this, SelectBidderActivity.class);
		intent.putExtra("task", exchange);
		intent.putExtra("mode", DispatchingConfirmActivity.MODE_SELECT_BID);
		startActivity(intent);
	}

	/**
	 * Builds waybill_id plus result "true" or "false" into the shared params field and returns
	 * that same map.
	 */
	private Map<String, String> getParams(boolean isOk) {
		params.clear();
		params.put("waybill_id", exchange.getId());
		params.put("result", String.valueOf(isOk));
		return params;
	}

	/**
	 * Looks up every view, sets the visibility of the bid and option controls from the task state,
	 * then fills the texts; setTopView may hide these controls again for status "10".
	 */
	private void initView() {
		ivState = (ImageView) findViewById(R.id.iv_status);
		ivSponsorType = (ImageView) findViewById(R.id.iv_bid_sponsor_type);
		tvSponsorType = (TextView) findViewById(R.id.tv_bid_sponsor_type);
		bvCounter = new BadgeView(mContext, tvSponsorType);
		tvSponsor = (TextView) findViewById(R.id.tv_bid_sponsor);
		tvFromCity = (TextView) findViewById(R.id.tv_bid_from_city);
		tvPassCity = (TextView) findViewById(R.id.tv_bid_pass_city);
		tvToCity = (TextView) findViewById(R.id.tv_bid_to_city);
		tvTrunk = (TextView) findViewById(R.id.tv_bid_trunk_required);
		tvCargo = (TextView) findViewById(R.id.tv_bid_cargo);
		tvCountdown = (TextView) findViewById(R.id.tv_bid_countdown);

		shipperName = (TextView) findViewById(R.id.shipper_name);
		shipperNameLine = findViewById(R.id.shipper_name_line);
		// The shipper name row is always hidden on this screen.
		shipperName.setVisibility(View.GONE);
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
		optionLayout = (LinearLayout) findViewById(R.id.layout_option);

		mPeopleNum = (TextView) findViewById(R.id.people_num);
		mLowestPrice = (TextView) findViewById(R.id.lowest_price);

		// 抢单
		bidLayout = (LinearLayout) findViewById(R.id.layout_bid_option);
		// 快速抢单 / 指派
		optionBtn = (Button) findViewById(R.id.option_btn);
		// 报价
		bidPrice = (EditText) findViewById(R.id.bid_price);
		// 选中
		mChoose = (Button) findViewById(R.id.choose);

		optionBtn.setOnClickListener(this);
		mChoose.setOnClickListener(this);

		// In Zeyi mode only status "18" changes the controls, replacing the bid input and option
		// button with the choose button.
		if (HyrApplication.isZeyi) {
			lineAlias.setVisibility(View.VISIBLE);
			lineClass.setVisibility(View.VISIBLE);
			totalMileage.setVisibility(View.VISIBLE);

			if ("18".equals(exchange.getStatus())) {
				bidLayout.setVisibility(View.GONE);
				optionLayout.setVisibility(View.VISIBLE);
				optionBtn.setVisibility(View.GONE);
				mChoose.setVisibility(View.VISIBLE);
			}

		} else {
			// orderPrice is hidden here in every non-Zeyi case, even though setTopView still
			// appends the budget to it.
			orderPrice.setVisibility(View.GONE);
			optionLayout.setVisibility(View.GONE);
			// 状态控制
			if (("10".equals(exchange.getStatus()) || "18".equals(exchange
					.getStatus()))) {

				if (exchange.getBid_id() == null) {
					bidLayout.setVisibility(View.VISIBLE);
					optionBtn.setVisibility(View.VISIBLE);

				} else {
					bidLayout.setVisibility(View.GONE);
					if (exchange.getTruck_num() == null) {
						optionBtn.setText("指派车辆");
						optionBtn.setVisibility(View.VISIBLE);
					} else {
						optionBtn.setVisibility(View.GONE);
					}
				}

			} else if ("1".equals(exchange.getBid_status())) {

				// Status "20" offers vehicle assignment and "25" hides both controls; any other
				// status only hides the choose button.
				if ("20".equals(exchange.getStatus())) {
					bidLayout.setVisibility(View.GONE);
					optionBtn.setVisibility(View.VISIBLE);
					optionBtn.setText("指派车辆");
				} else if ("25".equals(exchange.getStatus())) {
					// 待出发
					bidLayout.setVisibility(View.GONE);
					optionBtn.setVisibility(View.GONE);
				} else {
					// 进行中，已完成 一类运输任务
					mChoose.setVisibility(View.GONE);
				}

			} else if ("63".equals(exchange.getStatus())) {
				if (exchange.getBid_id() == null) {
					// 没有中标
					bidLayout.setVisibility(View.GONE);
					optionBtn.setVisibility(View.GONE);
				} else {
					// 中标
					bidLayout.setVisibility(View.GONE);
					if (exchange.getTruck_num() == null) {
						optionBtn.setText("指派车辆");
						optionBtn.setVisibility(View.VISIBLE);
					} else {
						optionBtn.setVisibility(View.GONE);
					}
				}
			} else {
				// 其他状态
				bidLayout.setVisibility(View.GONE);
				optionBtn.setVisibility(View.GONE);
			}

		}

		setTopView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 1 is handled; other codes and results are
		// ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// truck_num is overwritten even when the "value" extra is absent, while phone,
				// name and team are kept unless a non-empty value comes back.
				exchange.setTruck_num(data.getStringExtra("value"));
				if (!TextUtils.isEmpty(data.getStringExtra("driverphone"))) {
					exchange.setDriver_phone(data.getStringExtra("driverphone"));
				}
				if (!TextUtils.isEmpty(data.getStringExtra("drivername"))) {
					exchange.setDriver_name(data.getStringExtra("drivername"));
				}
				if (!TextUtils.isEmpty(data.getStringExtra("driverteam"))) {
					driverteam = data.getStringExtra("driverteam");
				}

				if (TextUtils.isEmpty(exchange.getId())) {
					ToastUtils.show(this, "请选择派送车辆！");
				} else {

					// The map is built and logged but not sent anywhere.
					Map<String, String> params = new HashMap<String, String>();
					params.put("task_id", exchange.getId());

					LogUtils.e(params.toString());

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
	 * Appends the task's fields after each view's existing text, so calling this more than once
	 * would repeat them; it is only called once, from initView.
	 */
	private void setTopView() {
		lineAlias.append(exchange.getLine_name());
		lineClass.append(exchange.getLine_type());
		startAddr.append(exchange.getFrom_address());
		List<PassInfo> passInfos = new Gson().fromJson(exchange.getPassinfo(),
				new TypeToken<List<PassInfo>>() {
				}.getType());
		int i = 1;

		// A route with no stops may carry no passinfo, which Gson reads as null.
		for (PassInfo p : passInfos == null ? Collections.<PassInfo>emptyList() : passInfos) {
			// The first stop goes on the first line and each later stop gets a line break before
			// it, so stops A and B give "01：A" then a newline and "02：B"; a tenth stop would read
			// "010：".
			if (i == 2) {
				passAddr.append("\n");
			}
			passAddr.append("0" + i + "：" + p.getAddress());
			i++;
		}
		destination.append(exchange.getTo_address());
		runTime.append(exchange.getSchedule_time());
		totalMileage.append(exchange.getMileage());
		stopTime.append(exchange.getSchedule_depart_at());
		carLength.append(exchange.getTruck_length());
		carlength2.append(exchange.getBid_truck_length() == null ? "" : exchange
				.getBid_truck_length());
		carClass.append(exchange.getTruck_type());
		carClass2.append(exchange.getBid_carriage_type() == null ? ""
				: exchange.getBid_carriage_type());
		carLoad.append(exchange.getTruck_load());
		carVolume.append(exchange.getTruck_volume());
		// The budget is shown only when type is not "1" and a budget exists.
		if (!"1".equals(exchange.getType()) && exchange.getBudget() != null) {
			orderPrice.append(exchange.getBudget());
		} else {
			orderPrice.setVisibility(View.GONE);
		}

		carnum.append(exchange.getTruck_num() == null ? ""
				: exchange.getTruck_num());
		driver.append(exchange.getDriver_name() == null ? "" : exchange
				.getDriver_name());
		driverPhone.append(exchange.getDriver_phone() == null ? ""
				: exchange.getDriver_phone());

		ivSponsorType.setImageResource(R.color.company_type_color_chedui);
		tvSponsorType.setText(exchange.getContact());
		tvSponsor.setText(exchange.getContact());
		tvFromCity.setText(exchange.getFrom_city());

		// When site_count is not "2", passinfo is parsed again and must hold at least one stop,
		// because ps.get(0) is read without a check; only the first two cities are shown.
		if ("2".equals(exchange.getSite_count())) {
			tvPassCity.setText("\n");
		} else {
			tvPassCity.setText(null);

			List<PassInfo> ps = new Gson().fromJson(exchange.getPassinfo(),
					new TypeToken<List<PassInfo>>() {
					}.getType());
			tvPassCity.append(ps.get(0).getCity());
			if (ps.size() == 2) {
				tvPassCity.append("\n");
				tvPassCity.append(ps.get(1).getCity());
			}
		}

		tvToCity.setText(exchange.getTo_city());
		// Gives texts like "9.6m, " followed by the truck type; a null field is printed as "null".
		tvTrunk.setText(exchange.getTruck_length() + "m, "
				+ exchange.getTruck_type());
		tvCargo.setText(exchange.getTruck_load() + "T, "
				+ exchange.getTruck_volume() + "m³");

		String status = exchange.getStatus();
		// Only span's sign and the 3600 threshold are used below to pick the state image.
		long span = DateCompute.getTime(exchange.getExpired_at());

		if (HyrApplication.isZeyi) {
			// Status "10" with span of 0 or more also hides every action control, overriding what
			// initView set.
			if ("10".equals(status)) {
				if (span < 0) {
					ivState.setBackgroundResource(R.drawable.triangle_jingxing);
				} else {
					ivState.setBackgroundResource(R.drawable.triangle_liubiao);
					optionLayout.setVisibility(View.GONE);
					bidLayout.setVisibility(View.GONE);
					optionBtn.setVisibility(View.GONE);
				}
			} else if ("18".equals(status)) {
				// At exactly 3600 the image is triangle_daipin, and at 3601 it is triangle_quxiao.
				if (span <= 3600l) {
					ivState.setBackgroundResource(R.drawable.triangle_daipin);
				} else if (span > 3600l) {
					ivState.setBackgroundResource(R.drawable.triangle_quxiao);
				}
			} else if ("19".equals(status)) {
				// 流标
				if (span <= 3600l) {
					ivState.setBackgroundResource(R.drawable.triangle_daipin);
				} else {
					ivState.setBackgroundResource(R.drawable.triangle_quxiao);
				}

			} else if ("20".equals(status)|| "25".equals(status)) {
				// 中标
				ivState.setBackgroundResource(R.drawable.triangle_zhongbiao);
			} 

		} else {
			if ("10".equals(status)) {
				if (span < 0) {
					ivState.setBackgroundResource(R.drawable.triangle_jingxing);
				} else {
					ivState.setBackgroundResource(R.drawable.triangle_liubiao);
					optionLayout.setVisibility(View.GONE);
					bidLayout.setVisibility(View.GONE);
					optionBtn.setVisibility(View.GONE);
				}
			} else if ("18".equals(status)) {
				// Without a bid_id the sign of span decides; with a bid_id 3600 is the threshold.
				// With an empty bid_id and span exactly 0, no branch matches and the image is left
				// unchanged.
				if (span < 0
						&& TextUtils.isEmpty(exchange.getBid_id())) {
					ivState.setBackgroundResource(R.drawable.triangle_jingxing);
				} else if (span > 0
						&& TextUtils.isEmpty(exchange.getBid_id())) {
					ivState.setBackgroundResource(R.drawable.triangle_quxiao);
				} else if (span <= 3600l
						&& !TextUtils.isEmpty(exchange.getBid_id())) {
					ivState.setBackgroundResource(R.drawable.triangle_daipin);
				} else if (span > 3600l) {
					ivState.setBackgroundResource(R.drawable.triangle_quxiao);
				}
			} else if ("19".equals(status)) {
				// 流标
				if (span <= 3600l) {
					ivState.setBackgroundResource(R.drawable.triangle_daipin);
				} else {
					ivState.setBackgroundResource(R.drawable.triangle_quxiao);
				}

			} else if ("20".equals(status) || "25".equals(status)) {
				// 中标
				if ("1".equals(exchange.getBid_status())) {
					ivState.setBackgroundResource(R.drawable.triangle_zhongbiao);
				} else {
					ivState.setBackgroundResource(R.drawable.triangle_weizhong);
				}
			}
			// Runs after the branches above, so any status other than "10" or "18" whose
			// bid_status is not "1" ends up showing triangle_weizhong, which replaces the "19"
			// image and the "20"/"25" image chosen above.
			if (!"10".equals(status) && !"18".equals(status)
					&& !"1".equals(exchange.getBid_status())) {// 未中标
				ivState.setBackgroundResource(R.drawable.triangle_weizhong);
			}
		}

	}

	/**
	 * Closes the screen; it is public and takes a View, so it can serve as a layout onClick
	 * handler.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Only logs; no request or dialog is cancelled here.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.v(Tag, "onDestroy");
	}

}
