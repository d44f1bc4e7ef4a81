/*
 * Collects a freight bid form (route cities, load date, truck length, box type, temperature, goods
 * type, weight, volume, transit time, validity minutes and contact) and posts it to the server as
 * the hyr.mobile.exchangeCreate call. Each picker field launches SelectActivity with its own
 * request code, and onActivityResult stores the chosen item's id in one of the m...Id fields and
 * its name in the matching TextView. Both send buttons first run validateForm. Sending to all goes
 * straight to a confirmation dialog, while sending to chosen receivers opens SelectMainActivity
 * and shows the dialog only when a non-empty receiver list comes back. Confirming calls
 * requestCreateBid, which builds the parameters from the views and stored ids; a reply with code 0
 * closes the screen with RESULT_OK.
 */
package cn.com.teltalix.zeyi.bid.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.Exchange;
import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.common.utils.HyrValidateUtils;
import cn.com.teltalix.zeyi.common.utils.RequestUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.selector.SelectMainActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.task.ui.QuickInputActivity;
import cn.com.teltalix.zeyi.widget.CustomDialog;
import cn.com.teltalix.zeyi.widget.ProDialog;
import cn.com.teltalix.zeyi.widget.TimeDialog;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布竞价
 */
public class CreateBidActivity extends Activity implements View.OnClickListener {

	/** 标志输入的是发布竞价*/
	public static final int MARKER_INPUT_MODEL_BID = 10;

	/**
	 * Request code for the receiver picker; the list it returns is kept in mSendList until the
	 * confirm button reads it.
	 */
	private static final int REQUEST_CODE_SEND_TO = 3101;

	/**
	 * Values sent as sendmode: requestCreateBid gets SEND_MODE_SOME together with mSendList, and
	 * SEND_MODE_ALL with a null list, in which case no sendlist parameter is added.
	 */
	private static final String SEND_MODE_SOME = "0",
			SEND_MODE_ALL = "1";

	/**
	 * Shown when the user confirms a send and dismissed by both the success and the error listener
	 * of the request.
	 */
	private ProDialog mProDialog;
	private EditText etLoadAddr,// 装货地址
					 etUnloadAddr,// 卸货地址
					 etTruckWeight,// 载重
					 etTruckVolume,// 体积
					 etRemark,//备注
					 etDuring,// 在途时长
					 etValidity,// 有效期（分钟）
					 etContact,// 联系人
					 etContactPhone,// 联系电话
					 etContactLandline;// 联系座机
	private TextView tvBack,
				     tvStartCity,// 出发城市
					 tvEndCity,// 目的城市
					 tvTruckLength,// 货车长度
					 tvCarriageType,// 箱型
					 tvTempRange,// 温度要求
					 tvGoodsType;// 货物类型
	private LinearLayout llTempTange;// 温度范围
	private CheckBox cbReceipt;// 需要回单
	private Button btnLoadtime,// 装货时间
				   btnLoadtimeTmr,// 明天装货
				   btnLoadtimeAftmr,// 后天装货
				   btnSendTo,// 发送给指定车主
				   btnSendAll,// 发送给所有车主
				   quickInput;// 快速输入
	private ImageView ivMinus, ivPlus, ivValidityMinus, ivValidityPlus;

	/**
	 * Load date for the tomorrow and day-after buttons; each press replaces it with a fresh
	 * Calendar for now before adding days, so repeated presses never accumulate.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * The load time button shows dates in this pattern, and its text is what requestCreateBid
	 * sends as loadtime.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Receivers returned by SelectMainActivity; read only by showSendDialog's confirm button when
	 * listSize is not negative.
	 */
	private List<String> mSendList;
	/**
	 * Ids of the chosen picker items; each stays null until its picker returns in
	 * onActivityResult. A mLengthId of "0" marks the extra 多车 entry added to the length list.
	 */
	private String mStartCityId, mEndCityId, mLengthId, mCarriageId, mTempId,
			mGoodsTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bid_create);
		// Must run after setContentView, because it looks up every view by id in that layout.
		setupViews();
	}

	/**
	 * Binds each form view, makes this activity the click listener of the pickers, steppers and
	 * buttons, puts today's date on the load time button and prefills the contact fields.
	 */
	private void setupViews() {
		tvBack = (TextView) findViewById(R.id.tv_bid_create_back);
		tvBack.setOnClickListener(this);

		btnLoadtime = (Button) findViewById(R.id.btn_bid_create_loadtime);
		// mCalendar was created with the activity, so the initial load time is today.
		btnLoadtime.setText(simpleDateFormat.format(mCalendar.getTime()));
		btnLoadtime.setOnClickListener(this);
		btnLoadtimeTmr = (Button) findViewById(R.id.btn_bid_create_loadtime_tmr);
		btnLoadtimeTmr.setOnClickListener(this);
		btnLoadtimeAftmr = (Button) findViewById(R.id.btn_bid_create_loadtime_after_tmr);
		btnLoadtimeAftmr.setOnClickListener(this);

		tvStartCity = (TextView) findViewById(R.id.tv_bid_create_start_city);
		tvStartCity.setOnClickListener(this);
		etLoadAddr = (EditText) findViewById(R.id.et_bid_create_loadaddr);
		tvEndCity = (TextView) findViewById(R.id.tv_bid_create_end_city);
		tvEndCity.setOnClickListener(this);
		etUnloadAddr = (EditText) findViewById(R.id.et_bid_create_unloadaddr);

		tvTruckLength = (TextView) findViewById(R.id.tv_bid_create_truck_length);
		tvTruckLength.setOnClickListener(this);
		tvCarriageType = (TextView) findViewById(R.id.tv_bid_create_carriage_type);
		tvCarriageType.setOnClickListener(this);
		llTempTange = (LinearLayout) findViewById(R.id.ll_bid_create_form_temp_range);
		tvTempRange = (TextView) findViewById(R.id.tv_bid_create_temp_range);
		tvTempRange.setOnClickListener(this);
		etTruckWeight = (EditText) findViewById(R.id.et_bid_create_weight);
		etTruckVolume = (EditText) findViewById(R.id.et_bid_create_volume);
		tvGoodsType = (TextView) findViewById(R.id.tv_bid_create_goods_type);
		tvGoodsType.setOnClickListener(this);
		etRemark = (EditText) findViewById(R.id.et_bid_create_remark);
		
		etDuring = (EditText) findViewById(R.id.et_bid_create_during);
		// Keeps transit time at 1 or more once the user leaves the field, the same lower bound the
		// minus button keeps.
		etDuring.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 失去焦点时，如果为空或为0，则赋值为1
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (!hasFocus
						&& (TextUtils.isEmpty(et.getText().toString()) || "0"
								.equals(et.getText().toString()))) {
					et.setText("1");
				}
			}
		});

		ivMinus = (ImageView) findViewById(R.id.iv_minus);
		ivMinus.setOnClickListener(this);
		ivPlus = (ImageView) findViewById(R.id.iv_plus);
		ivPlus.setOnClickListener(this);

		cbReceipt = (CheckBox) findViewById(R.id.cb_bid_create_need_receipt);
		etValidity = (EditText) findViewById(R.id.et_bid_create_validity);
		ivValidityMinus = (ImageView) findViewById(R.id.iv_validity_minus);
		ivValidityMinus.setOnClickListener(this);
		ivValidityPlus = (ImageView) findViewById(R.id.iv_validity_plus);
		ivValidityPlus.setOnClickListener(this);
		etContact = (EditText) findViewById(R.id.et_bid_create_contact);
		etContactPhone = (EditText) findViewById(R.id.et_bid_create_phone);
		etContactLandline = (EditText) findViewById(R.id.et_bid_create_landline);
		// Called only after the three contact fields are bound, since it writes into them.
		getLastestContact();
		
		btnSendTo = (Button) findViewById(R.id.btn_bid_create_sendto);
		btnSendTo.setOnClickListener(this);
		btnSendAll = (Button) findViewById(R.id.btn_bid_create_sendall);
		btnSendAll.setOnClickListener(this);

		// Created once and reused for every send from this screen.
		mProDialog = new ProDialog(this, "正在发布竞价消息...");

		//添加快速输入点击
		quickInput = (Button) findViewById(R.id.quick_input_id);
		quickInput.setOnClickListener(this);

	}


	/**
	 * 获取第一条最新发布的信息
	 */
	private void getLastestContact(){
		try {
			// Takes the first stored Exchange row of type 1, sorted on createtime, and copies its
			// contact name and phone into the form.
			Exchange lastest = DbHelper.getDbUtils((short) 1).findFirst(Selector.from(Exchange.class)
					.where("type", "=", Integer.valueOf(1))
					.orderBy("createtime", true));
			if (lastest != null){
				etContact.setText(lastest.getContact());
				etContactPhone.setText(lastest.getContact_phone());
			}else {
				etContact.setText(HyrApplication.hyrApplication.getCurrentUser().getRealname());
				etContactPhone.setText(HyrApplication.hyrApplication.getCurrentUser().getPhone());
				etContactLandline.setText(HyrApplication.hyrApplication.getCurrentUser().getTel());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches by view id: pickers start an activity for a result, steppers change numeric
	 * fields in place, and the two send buttons validate before anything else.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_bid_create_back:
			finish();
			break;
		case R.id.btn_bid_create_loadtime:
			// The dialog writes its text straight to btnLoadtime through timeListener and leaves
			// mCalendar as it is. The button text is what gets sent as loadtime.
			Dialog dialog = new TimeDialog(this, timeListener).createDialog();
			dialog.show();
			break;
		case R.id.btn_bid_create_loadtime_tmr:
			// Tomorrow is now plus one day, so pressing twice still shows tomorrow's date.
			mCalendar = Calendar.getInstance();
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
			btnLoadtime.setText(simpleDateFormat.format(mCalendar.getTime()));
			break;
		case R.id.btn_bid_create_loadtime_after_tmr:
			// The day after tomorrow is now plus two days, written to the same button text.
			mCalendar = Calendar.getInstance();
			mCalendar.add(Calendar.DAY_OF_MONTH, 2);
			btnLoadtime.setText(simpleDateFormat.format(mCalendar.getTime()));
			break;
		// Start and end city launch the same picker and differ only in request code, 41 or 42,
		// which tells onActivityResult which field to fill.
		case R.id.tv_bid_create_start_city:
			intent = new Intent(this, SelectActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("mode", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 41);
			break;
		case R.id.tv_bid_create_end_city:
			intent = new Intent(this, SelectActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("mode", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 42);
			break;
		case R.id.tv_bid_create_truck_length:
			intent = new Intent(this, SelectActivity.class);
			intent.putExtra("title", "选择车长");
			intent.putExtra("type", 1);
			intent.putExtra("mode", 0);
			// Each dict entry becomes a SelectInfo whose first argument is its list position; the
			// dict id is what comes back as mLengthId.
			List<DictModel> lengthDict = DictSyncHelper.getDictByType("hyr_truck.length");
			ArrayList<SelectInfo> lengthSelects = new ArrayList<SelectInfo>();
			for (int i = 0; i < lengthDict.size(); i++){
				DictModel model = lengthDict.get(i);
				lengthSelects.add(new SelectInfo(i, model.getId(), model.getValue(), 0));
			}
			// Appends the 多车 entry with id "0" after the dict items, at index lengthDict.size();
			// with 5 dict entries it gets index 5. Picking it makes requestCreateBid send
			// ismulti=1 in place of a length.
			lengthSelects.add(new SelectInfo(lengthDict.size(), "0", "多车", 0));
			intent.putParcelableArrayListExtra("list", lengthSelects);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 43);
			break;
		case R.id.tv_bid_create_carriage_type:// 箱型
			intent = new Intent(this, SelectActivity.class);
			intent.putExtra("title", "选择箱型");
			intent.putExtra("type", 1);
			intent.putExtra("mode", 0);
			List<DictModel> carriageDict = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
			ArrayList<SelectInfo> carriageSelects = new ArrayList<SelectInfo>();
			for (int i = 0; i < carriageDict.size(); i++){
				DictModel model = carriageDict.get(i);
				carriageSelects.add(new SelectInfo(i, model.getId(), model.getValue(), 0));
			}
			intent.putExtra("column", 2);
			intent.putParcelableArrayListExtra("list", carriageSelects);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 44);
			break;
		case R.id.tv_bid_create_temp_range:
			intent = new Intent(this, SelectActivity.class);
			intent.putExtra("title", "选择温度要求");
			intent.putExtra("type", 1);
			intent.putExtra("mode", 0);
			intent.putExtra("column", 1);
			// The temperature list comes from its own dict; the result returns under code 47 and
			// fills mTempId, which is sent as subcarriagetype.
			List<DictModel> tempDict = DictSyncHelper.getDictByType("hyr_exchange.subcarriagetype");
			ArrayList<SelectInfo> tempSelects = new ArrayList<SelectInfo>();
			for (int i = 0; i < tempDict.size(); i++){
				DictModel model = tempDict.get(i);
				tempSelects.add(new SelectInfo(i, model.getId(), model.getValue(), 0));
			}
			intent.putParcelableArrayListExtra("list", tempSelects);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 47);
			break;
		case R.id.tv_bid_create_goods_type:
			intent = new Intent(this, SelectActivity.class);
			intent.putExtra("title", "选择货物类型");
			intent.putExtra("type", 1);
			intent.putExtra("mode", 0);
			// The goods type result returns under code 46 and fills mGoodsTypeId.
			List<DictModel> goodsTypeDict = DictSyncHelper.getDictByType("hyr_exchange.goodstype");
			ArrayList<SelectInfo> goodsTypeSelects = new ArrayList<SelectInfo>();
			for (int i = 0; i < goodsTypeDict.size(); i++){
				DictModel model = goodsTypeDict.get(i);
				goodsTypeSelects.add(new SelectInfo(i, model.getId(), model.getValue(), 0));
			}
			intent.putParcelableArrayListExtra("list", goodsTypeSelects);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 46);
			break;
		//快速输入
		case R.id.quick_input_id:
			// Opens quick input for a bid; its text returns under request code 10 and replaces the
			// remark.
			Intent quickintent = new Intent();
			quickintent.setClass(this,QuickInputActivity.class);
			quickintent.putExtra("inputType","bid");
			startActivityForResult(quickintent,10);
			break;
		case R.id.iv_minus:// 时长--
			// Empty text becomes 1; otherwise the value drops by one but never below 1, so 3
			// becomes 2 and 1 stays 1.
			String mValue = etDuring.getText().toString().trim();
			if (TextUtils.isEmpty(mValue)) {
				mValue = "1";
			} else {
				int imValue = Integer.valueOf(mValue);
				if (imValue > 1) {
					imValue--;
				}
				mValue = String.valueOf(imValue);
			}
			etDuring.setText(mValue);
			etDuring.setSelection(mValue.length());
			break;
		case R.id.iv_plus:// 时长++
			// Empty text becomes 1; otherwise the value rises by one until it reaches 1000, where
			// it stays.
			String pValue = etDuring.getText().toString().trim();
			if (TextUtils.isEmpty(pValue)) {
				pValue = "1";
			} else {
				int ipValue = Integer.valueOf(pValue);
				if (ipValue < 1000) {
					ipValue++;
				}
				pValue = String.valueOf(ipValue);
			}
			etDuring.setText(pValue);
			etDuring.setSelection(pValue.length());
			break;
		case R.id.iv_validity_minus:// 有效期减15分钟
			// Empty text becomes 15; the value drops by 15 only while above 15, so 40 becomes 25,
			// then 10, and 10 then stays.
			String mvValue = etValidity.getText().toString().trim();
			if (TextUtils.isEmpty(mvValue)) {
				mvValue = "15";
			} else {
				int imvValue = Integer.valueOf(mvValue);
				if (imvValue > 15) {
					imvValue = imvValue - 15;
				}
				mvValue = String.valueOf(imvValue);
			}
			etValidity.setText(mvValue);
			etValidity.setSelection(mvValue.length());
			break;
		case R.id.iv_validity_plus:// 有效期加15分钟
			// Empty text becomes 15; 15 is added only while the value is below 60, so 45 stops at
			// 60 but 50 goes to 65 and then stays.
			String pvValue = etValidity.getText().toString().trim();
			if (TextUtils.isEmpty(pvValue)) {
				pvValue = "15";
			} else {
				int ipvValue = Integer.valueOf(pvValue);
				if (ipvValue < 60) {
					ipvValue = ipvValue + 15;
				}
				pvValue = String.valueOf(ipvValue);
			}
			etValidity.setText(pvValue);
			etValidity.setSelection(pvValue.length());
			break;
		case R.id.btn_bid_create_sendto:// 发送给指定车主
			// Validation runs before the receiver picker opens, so an invalid form never reaches
			// it; the confirmation dialog comes later from onActivityResult.
			if (validateForm()) {
				// Mode and title are handed to SelectMainActivity through its static fields rather
				// than the intent, so they are set before it starts.
				SelectMainActivity.currMode = SelectMainActivity.MODE_MULTI_TRUCK_CONTACT;
				SelectMainActivity.currTitle = "选择收件人";
				intent = new Intent(this, SelectMainActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SEND_TO);
			}
			break;
		case R.id.btn_bid_create_sendall:// 发送给所有车主
			if (validateForm()) {
				// A listSize of -1 makes showSendDialog word the message for all receivers and
				// send with SEND_MODE_ALL.
				showSendDialog(-1, etValidity.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证表单提交
	 * @return 验证通过返回true，否则返回false
	 */
	private boolean validateForm(){
		// Checks run in a fixed order and stop at the first failing one, with the network check
		// first, so one press reports at most one problem.
		boolean result = true;
		if (!NetWorkDetectionUtils.checkNetworkAvailable(this)){
			ToastUtils.show(this, R.string.error_net_failed);
			result = false;
		}else if (HyrValidateUtils.validateEmpty(this, "出发城市", mStartCityId)){
			result = false;
		}else if (HyrValidateUtils.validateEmpty(this, "目的城市", mEndCityId)){
			result = false;
		}else if (HyrValidateUtils.validateEmpty(this, "车长", mLengthId)){
			result = false;
		}else if (HyrValidateUtils.validateEmpty(this, "箱型", mCarriageId)){
			result = false;
		}else if (!HyrValidateUtils.validateNumber(this, "载重", etTruckWeight.getText().toString())){
			result = false;
		}else if (!HyrValidateUtils.validateNumber(this, "体积", etTruckVolume.getText().toString())){
			result = false;
		}else if (HyrValidateUtils.validateEmpty(this, "货物类型", mGoodsTypeId)){
			result = false;
		}else if (HyrValidateUtils.validateEmpty(this, "有效期", etValidity.getText().toString())){
			result = false;
		}else if (HyrValidateUtils.validateEmpty(this, "联系人", etContact.getText().toString())){
			result = false;
		}else if (!HyrValidateUtils.validatePhone(this, "手机号", etContactPhone.getText().toString())){
			result = false;
		}else if (!TextUtils.isEmpty(mCarriageId) && "冷藏".equals(tvCarriageType.getText()) &&
				HyrValidateUtils.validateEmpty(this, "温度要求", mTempId)){
			result = false;
		}

		return result;
	}

	/**
	 * 弹出发送竞价给指定货运人的提示对话框
	 * 
	 * @param listSize
	 *            需要发给几个货运人，如果是正数则显示“发送给n个货运人，m分钟有效”， 如果为-1，则显示“发送给所有货运人，m分钟有效”
	 * @param duration
	 *            货运人抢单时限，单位是分钟
	 */
	private void showSendDialog(final int listSize, String duration) {
		// For listSize 3 and duration "30" the message reads 发送给3个货运人，30分钟有效; for -1 it reads
		// 发送给所有货运人，30分钟有效.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("发送给" + (listSize < 0 ? "所有" : listSize + "个")
				+ "货运人，" + duration + "分钟有效");
		builder.setPositiveButton("确定发送",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog opens before the request starts and is closed by
						// either listener in requestCreateBid.
						dialog.dismiss();
						mProDialog.show();
						if (listSize < 0) {
							requestCreateBid(SEND_MODE_ALL, null);
						} else {
							requestCreateBid(SEND_MODE_SOME, mSendList);
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 提交发布竞价信息请求
	 * 
	 * @param mode
	 *            0：发送给指定货运人，1：发送给所有货运人
	 * @param sendList
	 *            当mode=0时将完整的发送者列表传入，mode=1时此参数传null
	 */
	private void requestCreateBid(String mode, List<String> sendList) {
		// Dismisses progress first, then parses the reply; code 0 finishes with RESULT_OK for the
		// caller, and any other code shows the reply's message. A reply that fails to parse is
		// only logged, with the progress dialog already closed.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					System.out.println(response);
					mProDialog.dismiss();
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						ToastUtils.show(CreateBidActivity.this,
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// On a request error the progress dialog closes and the network failure message shows; the
		// form keeps its contents so the user can send again.
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
				ToastUtils.show(CreateBidActivity.this,
						R.string.error_net_failed);
				error.printStackTrace();
			}
		};

		// Picker fields send their stored ids and text fields their current text at the moment the
		// user confirms.
		Map<String, String> params = new HashMap<String, String>();
		params.put("fromcity", mStartCityId);
		params.put("fromarea", etLoadAddr.getText().toString());
		params.put("tocity", mEndCityId);
		params.put("toarea", etUnloadAddr.getText().toString());
		params.put("loadtime", btnLoadtime.getText().toString());
		// The validity field holds minutes and the server takes seconds, so 30 becomes "1800". The
		// field is parsed as a whole number here; validateForm has refused it empty.
		params.put("seconds", ""
				+ (Integer.valueOf(etValidity.getText().toString().trim()) * 60));

		// The 多车 id "0" is sent as ismulti=1 with no length key; any other id is sent as length
		// with no ismulti key.
		if ("0".equals(mLengthId)){
			params.put("ismulti", "1");
		}else {
			params.put("length", mLengthId);
		}

		params.put("carriagetype", mCarriageId);
		params.put("subcarriagetype", mTempId);
		params.put("volume", etTruckVolume.getText().toString());
		params.put("weight", etTruckWeight.getText().toString());
		params.put("goodstype", mGoodsTypeId);
		params.put("contact", etContact.getText().toString());
		params.put("phone", etContactPhone.getText().toString());
		params.put("tel", etContactLandline.getText().toString());
		params.put("isreceipt", cbReceipt.isChecked() ? "1" : "0");
		params.put("remark", etRemark.getText().toString());
		params.put("transittime", etDuring.getText().toString());
		params.put("sendmode", mode);
		// Joins receivers with commas and drops the trailing one, so [a, b] becomes "a,b"; a null
		// or empty list adds no sendlist key.
		if (sendList != null && sendList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String receiver : sendList) {
				sb.append(receiver).append(",");
			}
			params.put("sendlist", sb.substring(0, sb.length() - 1));
		}

		// The outcome reaches the success or error listener above; this method returns before the
		// server answers.
		RequestUtils.createRequest(this, Urls.getMopHostUrl(),
				"hyr.mobile.exchangeCreate", false, params, true, listener,
				errListener);
	}

	/**
	 * Every case sits inside the RESULT_OK check, so a cancelled picker leaves the form unchanged;
	 * each picker case takes only the first item of the returned list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 41: // 选择出发城市
				// An empty or missing city list keeps the previous choice.
				List<City> startCities = (ArrayList<City>) data
						.getSerializableExtra("result");
				if (startCities != null && startCities.size() > 0) {
					City city = startCities.get(0);
					mStartCityId = city.getId();
					tvStartCity.setText(city.getName());
				}
				break;
			case 42: // 选择目的城市
				List<City> endCities = (ArrayList<City>) data
						.getSerializableExtra("result");
				if (endCities != null && endCities.size() > 0) {
					City city = endCities.get(0);
					mEndCityId = city.getId();
					tvEndCity.setText(city.getName());
				}
				break;
			case 43: // 选择车长
				List<SelectInfo> length = (List<SelectInfo>) data
						.getSerializableExtra("result");
				if (length.size() > 0) {
					SelectInfo lengthSelect = length.get(0);
					mLengthId = lengthSelect.getId();
					tvTruckLength.setText(lengthSelect.getName());
				}
				break;
			case 44: // 选择箱型
				List<SelectInfo> carriage = (List<SelectInfo>) data
						.getSerializableExtra("result");
				if (carriage.size() > 0) {
					SelectInfo carriageSelect = carriage.get(0);
					mCarriageId = carriageSelect.getId();
					String carriageShow = carriageSelect.getName();
					tvCarriageType.setText(carriageShow);
					// The temperature row's visibility follows the box type's shown name, so
					// choosing a different type hides it again.
					if ("冷藏".equals(carriageShow)){
						llTempTange.setVisibility(View.VISIBLE);
					}else {
						llTempTange.setVisibility(View.GONE);
					}
				}
				break;
			case 46: // 货物类型
				List<SelectInfo> goodsType = (List<SelectInfo>) data
						.getSerializableExtra("result");
				if (goodsType.size() > 0) {
					SelectInfo goodseSelect = goodsType.get(0);
					mGoodsTypeId = goodseSelect.getId();
					tvGoodsType.setText(goodseSelect.getName());
				}
				break;
			case 47: // 温度要求
				List<SelectInfo> temp = (List<SelectInfo>) data
						.getSerializableExtra("result");
				if (temp.size() > 0) {
					SelectInfo tempSelect = temp.get(0);
					mTempId = tempSelect.getId();
					tvTempRange.setText(tempSelect.getName());
				}
				break;
			case REQUEST_CODE_SEND_TO: // 发送给指定车主
				// The dialog appears only for a non-empty list, with its size as listSize: 3
				// receivers gives 发送给3个货运人. The list stays in mSendList for the confirm button.
				mSendList = data.getStringArrayListExtra("result");
				if (mSendList != null && mSendList.size() > 0) {
					showSendDialog(mSendList.size(), etValidity.getText()
							.toString().trim());
				}
				break;
			//快速输入备注
			case 10:
				// Quick input replaces the remark rather than appending to it, and the cursor is
				// moved to the end of the new text.
				String content = data.getStringExtra("inputtext");
				etRemark.setText(content);
				etRemark.setSelection(etRemark.getText().length());

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes a picked date into mCalendar and onto the load time button; monthOfYear is
	 * zero-based, as DatePicker supplies it and Calendar.MONTH expects.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			btnLoadtime.setText(simpleDateFormat.format(mCalendar.getTime()));
		}
	};
	/**
	 * Given to TimeDialog in onClick; the string it receives becomes the load time text as is,
	 * without passing through simpleDateFormat.
	 */
	private TimeDialog.TimeListiner timeListener = new TimeDialog.TimeListiner() {

		@Override
		public void setTime(String time) {
			btnLoadtime.setText(time);
		}
	};

}
