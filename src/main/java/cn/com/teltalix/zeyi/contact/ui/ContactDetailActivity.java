/*
 * Shows one contact organisation's details and lets the user act on the relation with it: apply
 * with a note, agree to or reject an incoming request, delete an existing relation, and turn its
 * message pushes on or off. onCreate binds the views and calls requestDestail, which loads the
 * record named by the "orgcode" extra, saves it to the local database and passes it to setupViews
 * to fill and show the page. Each action goes through DataSync with a listener that treats a JSON
 * "code" of 0 as success, then updates mUserInfo, saves it again and switches which panels are
 * visible. Flags set by these callbacks decide what result the back key or the title tap hands to
 * the calling screen.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.widget.CustomDialog;
import cn.com.teltalix.zeyi.widget.MessageDialog;
import cn.com.teltalix.zeyi.widget.PopMenu;
import cn.com.teltalix.zeyi.widget.PopShareMenu;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ContactDetailActivity";
	/** 未屏蔽 **/
	private static final String NOT_SHIELD_STATUS = "1";
	/** 已屏蔽 **/
	private static final String SHIELD_STATUS = "0";
	/**结束分享**/
	private static final String END_SHARE = "0";
	/**选择分享 **/
	private static final String CHOOSE_SHARE = "1";
	/**全部分享**/
	private static final String ALL_SHARE = "2";
	// ＊＊＊＊＊＊＊＊＊＊＊＊＊控件＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	/** 输入框 **/
	private EditText mEtMsg;
	/** 留言框 **/
	private RelativeLayout mRlMsg;
	private Context mContext;
	/** 可以导航的标题 **/
	private TextView mTvTitle;
	/** 等待 **/
	private LinearLayout mLlWaitting;
	/** 列表无数据时展示 **/
	private TextView mTvEmptyMessage;
	private Button mBtnRefuse;
	private Button btnRefuse, btnAgree;
	/** 发消息 **/
	private ImageView mIvSendMessage;
	/** 更多点击 **/
	private ImageView mIvMore;
	/** 同意拒绝 **/
	private RelativeLayout llButtons;
	private Button btnPlate;
	private TextView tvPlate;
	private TextView tvAbout;
	private TextView tvSign;
	private ImageView tvImge;
	private RelativeLayout rlShare;
	
	private TextView tvShare;
	private RelativeLayout layoutShare;
	private PopShareMenu pm;
	private static final int REQUEST_CODE_SEND_TO = 3101;
	private TextView sharetv;
	private TextView tvOwnTruckNumber;
	/**所拥有的车*/
	private LinearLayout layoutOwnTruck;
	
	/**
	 * Written by getTotalCarNum as the text of the server's "total" field, with a JSON null turned
	 * into "". Being static, it keeps its last value across instances of this screen.
	 */
	public static String  totalNum = "";
	private TextView allTotal;
	private LinearLayout allTotalLayout;
	private ImageView isAuth;

	// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊基本＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	private UserInfo mUserInfo;
	// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊加载框＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	private ProDialog mProDialog;

	/**
	 * Shown only by the agree and reject actions; every other request creates a new mProDialog.
	 */
	private ProDialog requestDialog;
	// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊标志位＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	private boolean mActivityResult = false;
	/**
	 * Set true only when deleting the relation succeeds, and passed back as the "isdelete" extra.
	 */
	private boolean isdelete = false;
	/**
	 * 屏蔽状态
	 */
	private String isShield = "";
	/**
	 * Car ids from the "carsid" extra of the send-to result, read again when the share dialog is
	 * confirmed to build "truckIds".
	 */
	private List<String> mSendList;

	// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊常量＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	private String mEffectDuration = String.valueOf(7200);
	private PopMenu popMenu;
	private MessageDialog mMessageDialog;
	/**
	 * Static, so it is shared with every other instance of this screen and keeps its value between
	 * launches.
	 */
	public static boolean shieldShare = false;
	private int SHOW = 1;
	private int HIDE = 0;
	private static final int RESULT_CODE_DELETE_RELATION = 1001;
	/** 传回消息 及位置 **/
	private String message = "";
	private int indexMessage = -1;
	public static final int VISIBLE_NONE = 3102;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestDialog is built before initView, and initView runs before requestDestail, because
		// the load callback calls setupViews, which needs every view field bound.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		mContext = this;
		MainActivity.imgShow_Cont = false;
		requestDialog = new ProDialog(mContext, mContext
				.getString(R.string.committing));
		initView();
		requestDestail();
	}

	private void initView() {
		mLlWaitting = (LinearLayout) findViewById(R.id.ll_waitting);
		mTvEmptyMessage = (TextView) findViewById(R.id.tv_empty_message);
		mRlMsg = (RelativeLayout) findViewById(R.id.rl_msg);
		mEtMsg = (EditText) findViewById(R.id.et_msg);
		mBtnRefuse = (Button) findViewById(R.id.btn_refuse);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvSendMessage = (ImageView) findViewById(R.id.iv_send_message);
		// Stays hidden until a later status branch changes it; the cooperated branches in
		// setupViews never touch it.
		mIvSendMessage.setVisibility(View.INVISIBLE);
		mIvMore = (ImageView) findViewById(R.id.iv_more);
		llButtons = (RelativeLayout) findViewById(R.id.ll_buttons);
		btnRefuse = (Button) findViewById(R.id.btn_refuse_ad);
		btnAgree = (Button) findViewById(R.id.btn_agree);
		btnPlate = (Button) findViewById(R.id.btn_plate);
		tvPlate = (TextView) findViewById(R.id.tv_plate);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		tvAbout = (TextView) findViewById(R.id.tv_about);
		rlShare = (RelativeLayout) findViewById(R.id.layout_share);
		tvShare = (TextView)findViewById(R.id.tv_share);
		sharetv = (TextView)findViewById(R.id.tv_share);
		tvImge = (ImageView)findViewById(R.id.to_img);
		layoutShare = (RelativeLayout)findViewById(R.id.share_trunk);
		tvOwnTruckNumber = (TextView)findViewById(R.id.tv_own_truck_owner);
		tvOwnTruckNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		layoutOwnTruck = (LinearLayout)findViewById(R.id.own_truck_number);
		isAuth = (ImageView)this.findViewById(R.id.renzhengis);
		allTotal = (TextView)findViewById(R.id.tv_truck_me_count);
		allTotal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		allTotalLayout = (LinearLayout)findViewById(R.id.all_trucks);
		// The title is the only view given a listener before the details load. All other buttons
		// get theirs in setupViews, so they do nothing until the first successful load.
		mTvTitle.setOnClickListener(this);
		
		
		
	}

	/**
	 * Fills the page from mUserInfo and must run only after requestDestail has set it. It runs
	 * again after every reload, so each branch sets visibility on both sides rather than relying
	 * on the layout defaults.
	 */
	private void setupViews() {
		
		// shieldShare becomes true only when the extra equals "fromTruck", and false when the
		// extra is absent. If the extra holds any other value, the static flag keeps whatever it
		// held before.
		if (getIntent().getStringExtra("fromTruck") != null) {
			if ("fromTruck".equals(getIntent().getStringExtra("fromTruck"))) {
				shieldShare = true;
			}
		} else {
			shieldShare = false;
		}
		btnRefuse.setOnClickListener(this);
		btnAgree.setOnClickListener(this);
		mBtnRefuse.setOnClickListener(this);
		mIvSendMessage.setOnClickListener(this);
		mIvMore.setOnClickListener(this);
		btnPlate.setText(CompanyTypeHelper.getCompanyType(mContext,
				mUserInfo.getCompany_type()));
		btnPlate.setBackgroundResource(CompanyTypeHelper
				.getCompanyTypeColor(mUserInfo.getCompany_type()));
		tvPlate.setText(mUserInfo.getOrgname());
		tvSign.setText(mUserInfo.getSign());
		tvAbout.setText(mUserInfo.getAbout());
		if(shieldShare){
			layoutShare.setVisibility(View.GONE);
		}
		if("1".equals(mUserInfo.getIsauth())){
			isAuth.setVisibility(View.VISIBLE);
		}else{
			isAuth.setVisibility(View.GONE);
		}
		// The null check comes second but still takes effect: "0".equals(null) is false, so a null
		// total reaches the null test and shows "无". For example, "5" shows "5 辆", while "0" or
		// null shows "无".
		if(!"0".equals(mUserInfo.getTeamTotal()) && mUserInfo.getTeamTotal()!= null){
			tvOwnTruckNumber.setText(mUserInfo.getTeamTotal()+" 辆");
		}else{
			tvOwnTruckNumber.setText("无"); //车总数
		}
		// String.valueOf lets this compare the same way whether is_alltruckshow holds a string or
		// a number. Only "1" keeps the all-trucks row visible.
		if(("1").equals(String.valueOf(mUserInfo.getIs_alltruckshow()))){
			// The row opens OwnTrucksActivity in mode "1" only when there is a non-zero total. A
			// zero or null total shows "无" and gets no click listener.
			if(!"0".equals(mUserInfo.getAllTotal()) && mUserInfo.getAllTotal()!= null){
				allTotal.setText(mUserInfo.getAllTotal()+" 辆");
				allTotalLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,OwnTrucksActivity.class);
						intent.putExtra("orgcode", mUserInfo.getOrgcode());
						intent.putExtra("orgname", mUserInfo.getOrgname());
						intent.putExtra("mode", "1");
						mContext.startActivity(intent);
					}
				});
			}else{
				allTotal.setText("无");
			}
		}else{
			allTotalLayout.setVisibility(View.GONE);
		}
		
		if (Constants.RELATION_STATUS_COOPERATED.equals(mUserInfo.getStatus())) {//判断是否合作

			// tvShare and sharetv refer to the same tv_share view. When share_type is "0", "1" or
			// "2", the label set just below replaces the is_share text.
			tvShare.setText(mUserInfo.getIs_share());
			String shareType =  mUserInfo.getShare_type();
			if(END_SHARE.equals(shareType)){
				sharetv.setText("停止共享");
			}else if(CHOOSE_SHARE.equals(shareType)){
				sharetv.setText("选择共享");
				}else if(ALL_SHARE.equals(shareType)){
				sharetv.setText("全部共享");
			}
			rlShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.show(mContext, "功能待开发中");
				}
			});
		}else{
			layoutShare.setVisibility(View.GONE);
		}
		
		// The branches map the relation status to panels. With no relation, the note box and the
		// apply button show. While our request is pending, the waiting panel shows and the
		// agree/reject buttons stay hidden. With an incoming request, both buttons show. The two
		// cooperated branches hide the same panels whatever the value of is_push.
		if (Constants.RELATION_STATUS_NO_COOPERATION.equals(mUserInfo
				.getStatus())) {
			mLlWaitting.setVisibility(View.GONE);
			mTvEmptyMessage.setVisibility(View.GONE);
			mRlMsg.setVisibility(View.VISIBLE);
			mBtnRefuse.setVisibility(View.VISIBLE);
			mIvSendMessage.setVisibility(View.GONE);
			llButtons.setVisibility(View.GONE);
		} else if (Constants.RELATION_STATUS_APPLYING.equals(mUserInfo
				.getStatus())) {
			mLlWaitting.setVisibility(View.VISIBLE);
			mTvEmptyMessage.setVisibility(View.GONE);
			mRlMsg.setVisibility(View.GONE);
			mBtnRefuse.setVisibility(View.GONE);
			mIvSendMessage.setVisibility(View.GONE);
			llButtons.setVisibility(View.VISIBLE);
			btnRefuse.setVisibility(View.GONE);
			btnAgree.setVisibility(View.GONE);
		} else if (Constants.RELATION_STATUS_NEW_COOPERATION.equals(mUserInfo
				.getStatus())) {
			mLlWaitting.setVisibility(View.VISIBLE);
			mTvEmptyMessage.setVisibility(View.GONE);
			mRlMsg.setVisibility(View.GONE);
			mBtnRefuse.setVisibility(View.GONE);
			mIvSendMessage.setVisibility(View.GONE);
			llButtons.setVisibility(View.VISIBLE);
			btnRefuse.setVisibility(View.VISIBLE);
			btnAgree.setVisibility(View.VISIBLE);
		} else if (Constants.RELATION_STATUS_COOPERATED.equals(mUserInfo
				.getStatus()) && "1".equals(mUserInfo.getIs_push())) {
			mLlWaitting.setVisibility(View.GONE);
			mTvEmptyMessage.setVisibility(View.GONE);
			mRlMsg.setVisibility(View.GONE);
			mBtnRefuse.setVisibility(View.GONE);
			llButtons.setVisibility(View.GONE);
		}else if (Constants.RELATION_STATUS_COOPERATED.equals(mUserInfo
				.getStatus()) && "0".equals(mUserInfo.getIs_push())) {
			mLlWaitting.setVisibility(View.GONE);
			mTvEmptyMessage.setVisibility(View.GONE);
			mRlMsg.setVisibility(View.GONE);
			mBtnRefuse.setVisibility(View.GONE);
			llButtons.setVisibility(View.GONE);
		}
		// Fetches the total car count into the static totalNum, but only when a user is signed in.
		if(HyrApplication.hyrApplication.getCurrentUser() != null){
			Map<String, String> map = new HashMap<String,String>();
			map.put("", "");
			getTotalCarNum(map);
		}
		
	}
	@Override
	public void onClick(View v) {
		// When both results apply, the second setResult replaces the first. In that case the
		// caller gets VISIBLE_NONE carrying only message and indexmg, not the user info.
		if (v.getId() == R.id.tv_title) {
			if (mActivityResult) {
				Intent data = new Intent();
				data.putExtra("userinfo", mUserInfo);
				data.putExtra("isdelete", isdelete);
				setResult(RESULT_OK, data);
			}
			if(!"".equals(message)){
				Intent mg = new Intent();
				mg.putExtra("message", message);
				mg.putExtra("indexmg", indexMessage);
				setResult(VISIBLE_NONE, mg);
			}
			this.finish();
		}else if (v.getId() == R.id.btn_refuse) {
			String msg = mEtMsg.getText().toString().trim();
			if (TextUtils.isEmpty(msg)) {
				ToastUtils.show(mContext, "留言不能为空");
			} else {
				String source = "";
				String subSource = "";
				// Missing source and subSource extras are sent as empty strings.
				if (getIntent().getStringExtra("source") != null) {
					source = getIntent().getStringExtra("source");
				}
				if (getIntent().getStringExtra("subSource") != null) {
					subSource = getIntent().getStringExtra("subSource");
				}
				relationApply(mUserInfo.getOrgcode(), msg, source,subSource);
			}
		} else if (v.getId() == R.id.iv_send_message) {
			Intent intent = new Intent(mContext, MessageCreateActivity.class);
			intent.putExtra("follow_orgcode", mUserInfo.getOrgcode());
			startActivity(intent);
		} else if (v.getId() == R.id.iv_more) {
			// The order of items added here must match onItemClickListener: the shield toggle at 0
			// and delete after it. If is_push is neither "0" nor "1", no shield item is added and
			// delete is at 0, which the listener knows by its text.
			popMenu = new PopMenu(mContext);
			// is_push "0" means pushes are off, so the menu offers to unshield and records "1" as
			// the status to send; "1" works the other way round. isShield always holds the target
			// status, not the current one.
			if ("0".equals(mUserInfo.getIs_push())) {
				popMenu.addItem("取消屏蔽");
				isShield = NOT_SHIELD_STATUS;
			} else if ("1".equals(mUserInfo.getIs_push())) {
				popMenu.addItem("屏蔽消息");
				isShield = SHIELD_STATUS;
			}
			// Delete is offered only for a cooperated relation. If the status is something else
			// and is_push is neither "0" nor "1", the menu opens empty.
			if (Constants.RELATION_STATUS_COOPERATED.equals(mUserInfo
					.getStatus())) {
				popMenu.addItem("删除人脉");
			}
			popMenu.showAsDropDown(v);
			popMenu.setOnItemClickListener(onItemClickListener);
		} else if (v.getId() == R.id.btn_cancel) { // 取消申请
			requestDialog.show();
			// On success, the status becomes no-cooperation and the note box and apply button show
			// again. The orgcode and the status, parsed as an int, are kept for the VISIBLE_NONE
			// result.
			new DataSync(mContext).relationApplyCancel(
					mUserInfo.getOrgcode(), new DataSync.DataSyncListener() {
						@Override
						public void onResponse(Object response) {
							Log.v(TAG, (String) response);
							requestDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										(String) response);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									mUserInfo
											.setStatus(Constants.RELATION_STATUS_NO_COOPERATION);
									DbHelper.getDbUtils((short) 1)
											.saveOrUpdate(mUserInfo);
									
									mRlMsg.setVisibility(View.VISIBLE);
									mBtnRefuse.setVisibility(View.VISIBLE);
									mLlWaitting.setVisibility(View.GONE);
									message = mUserInfo.getOrgcode();
									indexMessage = Integer.valueOf(Constants.RELATION_STATUS_NO_COOPERATION);
								} else {
									ToastUtils.show(mContext,
											jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							requestDialog.dismiss();
							ToastUtils.show(mContext,
									R.string.error_net_failed);
							error.printStackTrace();
						}
					});

		} else if (v.getId() == R.id.btn_refuse_ad) { // 刚刚被申请的通知---拒绝
			requestDialog.show();
			// On success, this does what cancelling does, and also hides the agree and reject
			// buttons.
			new DataSync(mContext).relationReject(mUserInfo.getOrgcode(),
					new DataSync.DataSyncListener() {
						@Override
						public void onResponse(Object response) {
							Log.v(TAG, (String) response);
							requestDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										(String) response);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									mUserInfo
											.setStatus(Constants.RELATION_STATUS_NO_COOPERATION);
									DbHelper.getDbUtils((short) 1)
											.saveOrUpdate(mUserInfo);
									btnRefuse.setVisibility(View.GONE);
									btnAgree.setVisibility(View.GONE);
									mLlWaitting.setVisibility(View.GONE);
									mRlMsg.setVisibility(View.VISIBLE);
									mBtnRefuse.setVisibility(View.VISIBLE);
									message = mUserInfo.getOrgcode();
									indexMessage = Integer.valueOf(Constants.RELATION_STATUS_NO_COOPERATION);
								} else {
									ToastUtils.show(mContext,
											jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							requestDialog.dismiss();
							ToastUtils.show(mContext,
									R.string.error_net_failed);
							error.printStackTrace();
						}
					});
		} else if (v.getId() == R.id.btn_agree) {// 同意申请--刚刚被申请的通知
			requestDialog.show();
			// On success, the status becomes cooperated, both buttons and the waiting panel are
			// hidden, and the cooperated status is kept for the VISIBLE_NONE result.
			new DataSync(mContext).relationAgree(mUserInfo.getOrgcode(),
					new DataSync.DataSyncListener() {
						@Override
						public void onResponse(Object response) {
							Log.v(TAG, (String) response);
							requestDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(
										(String) response);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									mUserInfo
											.setStatus(Constants.RELATION_STATUS_COOPERATED);
									DbHelper.getDbUtils((short) 1)
											.saveOrUpdate(mUserInfo);
									btnAgree.setVisibility(View.GONE);
									btnRefuse.setVisibility(View.GONE);
									mLlWaitting.setVisibility(View.GONE);
									message = mUserInfo.getOrgcode();
									indexMessage = Integer.valueOf(Constants.RELATION_STATUS_COOPERATED);
								} else {
									ToastUtils.show(mContext,
											jsonObject.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						@Override
						public void onErrorResponse(VolleyError error) {
							requestDialog.dismiss();
							ToastUtils.show(mContext,
									R.string.error_net_failed);
							error.printStackTrace();
						}
					});

		}
	}
	/**
	 * 申请建立人脉关系
	 * 
	 * @param followOrgcode
	 * @param message
	 * @param source
	 * @param subSource
	 */
	private void relationApply(String followOrgcode, String message,
			String source, String subSource) {
		mProDialog = new ProDialog(this, getString(R.string.committing));
		mProDialog.show();
		mProDialog.setCanceledOnTouchOutside(false);
		// Hidden while the request runs so it cannot be sent twice. Both a non-zero code and a
		// network error show it again so the user can retry.
		mBtnRefuse.setVisibility(View.GONE);
		new DataSync(mContext).relationApply(followOrgcode, message, source,
				subSource, new DataSync.DataSyncListener() {
					@Override
					public void onResponse(Object response) {
						Log.v(TAG, (String) response);
						mProDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(
									(String) response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								mActivityResult = true;
								// A status a cancel left for the caller no longer holds.
								ContactDetailActivity.this.message = "";
								mUserInfo
										.setStatus(Constants.RELATION_STATUS_APPLYING);
								DbHelper.getDbUtils((short) 1)
										.saveOrUpdate(mUserInfo);
								mLlWaitting.setVisibility(View.VISIBLE);
								mTvEmptyMessage.setVisibility(View.GONE);
								mRlMsg.setVisibility(View.GONE);
								mBtnRefuse.setVisibility(View.GONE);
								btnRefuse.setVisibility(View.GONE);
								btnAgree.setVisibility(View.GONE);
								llButtons.setVisibility(View.VISIBLE);
								// Replaced on leaving the screen, because mActivityResult is now
								// true and back or the title sets RESULT_OK again with the
								// userinfo extra.
								setResult(Activity.RESULT_OK, null);
							} else {
								mBtnRefuse.setVisibility(View.VISIBLE);
								ToastUtils.show(mContext,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mProDialog.dismiss();
						mBtnRefuse.setVisibility(View.VISIBLE);
						ToastUtils.show(mContext, R.string.tip_no_net);
						error.printStackTrace();
					}
				});
	}
	/**
	 * 删除人脉
	 * 
	 * @param followOrgcode
	 *            对方机构编码
	 */
	private void relationCancel(String followOrgcode) {
		mProDialog = new ProDialog(this, getString(R.string.committing));
		mProDialog.show();
		mProDialog.setCanceledOnTouchOutside(false);
		// On success, after saving the no-cooperation status locally, this reloads the details
		// from the server, so setupViews redraws the page from the fresh record. isdelete is then
		// reported to the caller.
		new DataSync(mContext).relationCancel(followOrgcode,
				new DataSync.DataSyncListener() {
					@Override
					public void onResponse(Object response) {
						Log.v(TAG, (String) response);
						mProDialog.dismiss();
						try {

							JSONObject jsonObject = new JSONObject(
									(String) response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								mActivityResult = true;
								mUserInfo
										.setStatus(Constants.RELATION_STATUS_NO_COOPERATION);
								DbHelper.getDbUtils((short) 1)
										.saveOrUpdate(mUserInfo);
								mLlWaitting.setVisibility(View.GONE);
								mTvEmptyMessage.setVisibility(View.GONE);
								mIvSendMessage.setVisibility(View.GONE);
								mRlMsg.setVisibility(View.VISIBLE);
								mBtnRefuse.setVisibility(View.VISIBLE);
								requestDestail();
								popMenu.dismiss();
								isdelete = true;
							} else {
								ToastUtils.show(mContext,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mProDialog.dismiss();
						ToastUtils.show(mContext, R.string.tip_no_net);
						error.printStackTrace();
					}
				});
	}

	/**
	 * @param orgCode
	 *            被提醒对象
	 * @param shieldStatus
	 *            屏蔽状态
	 */
	private void isShieldMessage(String orgCode, final String shieldStatus) {
		mProDialog = new ProDialog(this, getString(R.string.committing));
		mProDialog.show();
		mProDialog.setCanceledOnTouchOutside(false);
		// shieldStatus is the value the server stores as is_push: "1" for pushes on, "0" for
		// shielded.
		new DataSync(mContext).isShieldMessage(orgCode, shieldStatus,
				new DataSync.DataSyncListener() {
					@Override
					public void onResponse(Object response) {
						Log.v(TAG, (String) response);
						mProDialog.dismiss();
						try {

							JSONObject jsonObject = new JSONObject(
									(String) response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								boolean isSuccess = jsonObject
										.getBoolean("data");
								mActivityResult = true;
								// The local record is updated with the sent status before the
								// reload, so it is correct even if requestDestail then fails.
								mUserInfo.setIs_push(shieldStatus);
								DbHelper.getDbUtils((short) 1)
										.saveOrUpdate(mUserInfo);

								// Both statuses take the same steps: reload the details, which
								// rebuilds the page, and close the menu the request came from.
								if (NOT_SHIELD_STATUS.equals(shieldStatus)) {
									// 未屏蔽
									requestDestail();
									popMenu.dismiss();
								} else if (SHIELD_STATUS.equals(shieldStatus)) {
									// 已屏蔽
									requestDestail();
									popMenu.dismiss();
								}
							} else {
								ToastUtils.show(mContext,
										jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						mProDialog.dismiss();
						ToastUtils.show(mContext, R.string.tip_no_net);
						error.printStackTrace();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Same result logic as tapping the title. When message is non-empty, VISIBLE_NONE replaces
		// RESULT_OK.
		if (mActivityResult) {
			Intent data = new Intent();
			data.putExtra("userinfo", mUserInfo);
			data.putExtra("isdelete", isdelete);
			setResult(RESULT_OK, data);
		}
		if(!"".equals(message)){
			Intent mg = new Intent();
			mg.putExtra("message", message);
			mg.putExtra("indexmg", indexMessage);
			setResult(VISIBLE_NONE, mg);
		}
		this.finish();
		super.onBackPressed();
	}
	/**
	 * Shared by each menu built in onClick. It depends on the item order used there, and on
	 * isShield having been set when the menu was built.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions follow the order in which items are added in the more-menu handler; without
			// a shield item (is_push neither "0" nor "1") the delete item is at 0.
			if ("删除人脉".equals(parent.getItemAtPosition(position))) {
				relationCancel(mUserInfo.getOrgcode());
			} else if (position == 0) {
				// Any item at 0 that is not delete is the shield toggle, sent with the target
				// status chosen when the menu was built.
				isShieldMessage(mUserInfo.getOrgcode(), isShield);
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return for REQUEST_CODE_SEND_TO with at least one car id opens the
		// share dialog. Other request codes and empty lists are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SEND_TO:
				mSendList = data.getStringArrayListExtra("carsid");
				if (mSendList != null && mSendList.size() > 0) {
					showSendDialog(mSendList.size(),
							Integer.parseInt(mEffectDuration) / 3600);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 刷新经纪人详情页
	 */
	private void requestDestail() {
		// Each call replaces mProDialog, so the dialog of an earlier request that already finished
		// is not touched.
		mProDialog = new ProDialog(mContext, "正在获取人脉详情");
		mProDialog.show();
		mProDialog.setCanceledOnTouchOutside(false);
		new DataSync(mContext).relationShow(
				getIntent().getStringExtra("orgcode"), new DataSync.DataSyncListener() {
					@Override
					public void onResponse(Object response) {
						mProDialog.dismiss();
						LogUtils.v("ContactDetailActivity:" + response.toString());
						try {
							JSONObject jsonObject = new JSONObject(
									(String) response);
							int code = jsonObject.getInt("code");
							// On a non-zero code nothing is stored or redrawn, and mUserInfo keeps
							// its previous value, which is null before the first successful load.
							if (code == 0) {
								mUserInfo = new Gson().fromJson(jsonObject
										.getString("data"),
										new TypeToken<UserInfo>() {
										}.getType());
								/**
								 * 更新数据库
								 */
								DbHelper.getDbUtils((short) 1)
										.saveOrUpdate(mUserInfo);
								setupViews();
							}
						} catch (DbException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onErrorResponse(VolleyError error) {
						mProDialog.dismiss();
						error.printStackTrace();
					}
				});
	}
	
	private void showSendDialog(final int listSize, int duration) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// A negative size would read as "所有" (all) and, when confirmed, send nothing. Three cars
		// read as "共享3辆车".
		builder.setMessage("共享" + (listSize < 0 ? "所有" : listSize + "辆") + "车");
		builder.setPositiveButton("确定发送",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Sends the selected cars with share type "1" (choose). The ids are joined
						// with a trailing comma that substring then removes; for example, ["a",
						// "b"] gives "a,b," and is sent as "a,b".
						if (listSize >= 0) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("follow_orgcode", mUserInfo.getOrgcode());
							map.put("teamShareType",
									CHOOSE_SHARE);
							StringBuilder sb = new StringBuilder();
							for (String n : mSendList) {
								sb.append(n + ",");
							}
							map.put("truckIds", sb.toString().substring(0,
									sb.toString().length() - 1));
							shareAll(map);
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
     * 共享选中的车辆
     * @param map
     */
	private void shareAll(Map<String, String> map){
		// A non-zero code shows the server's message. A reply that is not valid JSON shows the
		// data-format error.
		new DataSync(mContext).toShareAllCar(map, new DataSync.DataSyncListener() {
			
			@Override
			public void onResponse(Object response) {
				Log.v("ALL", (String) response);
				try {
					JSONObject responseJson = new JSONObject((String) response);
					int code = responseJson.getInt("code");
					if (code == 0) {
						ToastUtils.show(mContext, mContext.getString(R.string.share_select_sucess));
					} else {
						ToastUtils.show(mContext, responseJson.getString("message"));
					}
				} catch (Exception e) {
					ToastUtils.show(mContext, R.string.data_formatting_error);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				ToastUtils.show(mContext, R.string.tip_no_net);
				
			}
		});
	}
	/**
	 * 获取总车数
	 * @param map
	 */
	public void getTotalCarNum(Map<String, String> map){
		// The map is passed through to DataSync unchanged.
		new DataSync(mContext).getTotalCarNum(map,new DataSync.DataSyncListener() {
			@Override
			public void onResponse(Object response) {
				Log.v("ALLOF:", (String) response);
				try {
					JSONObject responseJson = new JSONObject((String) response);
					int code = responseJson.getInt("code");
					if (code == 0) {
						// A JSON null arrives here as the text "null", which is stored as an empty
						// string.
						totalNum = responseJson.getJSONObject("data").getString("total");
						if("null".equals(totalNum)){
							totalNum = "";
						}
					} else {
						ToastUtils.show(mContext, responseJson.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(mContext, R.string.tip_no_net);
				error.printStackTrace();
			}
		});
	}
	/*
	 * 请求不同共享车辆接口
     * teamShareType（0、停止共享 1、选择共享 2、全部共享）+follow_orgcode（要共享车辆）
     */
	private void shareAllTruck(final Map<String, String> map){
		// The map must hold "teamShareType"; without it the equals call throws, and the exception
		// is only printed. Type "1" (choose) succeeds silently, with no label change and no toast.
		new DataSync(mContext).toShareAllCar(map, new DataSync.DataSyncListener() {
			
			@Override
			public void onResponse(Object response) {
				Log.v("ALL", (String) response);
				try {
					JSONObject responseJson = new JSONObject((String) response);
					int code = responseJson.getInt("code");
					if (code == 0) {
						if(map.get("teamShareType").equals(ALL_SHARE)){
							sharetv.setText("全部共享");
							ToastUtils.show(mContext, mContext.getString(R.string.share_all_sucess));
						}else if(map.get("teamShareType").equals(END_SHARE)){
							sharetv.setText("停止共享");
							ToastUtils.show(mContext, "停止共享");
						}
					} else {
						ToastUtils.show(mContext, responseJson.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				ToastUtils.show(mContext, R.string.tip_no_net);
				
			}
		});
	}
}
