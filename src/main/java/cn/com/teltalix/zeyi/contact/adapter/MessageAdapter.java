/*
 * Feeds a list into two row layouts: the first element is a UserInfo shown as a detail header, and
 * the remaining elements are Message entries. Binding the header stores that UserInfo and the
 * header's share label in fields, and message rows and share callbacks later read those fields, so
 * message rows rely on the header having been bound first. The header shows company, sign, about
 * and truck counts that open OwnTrucksActivity. For cooperated relations it also offers a share
 * menu whose choices confirm in a dialog and then either call the server through shareAll or start
 * SelectMainActivity for a result. Message rows show their contents and open the dialer for the
 * listed numbers on tap.
 */
package cn.com.teltalix.zeyi.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.entity.Message;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;
import cn.com.teltalix.zeyi.contact.ui.ContactDetailActivity;
import cn.com.teltalix.zeyi.contact.ui.OwnTrucksActivity;
import cn.com.teltalix.zeyi.main.selector.SelectMainActivity;
import cn.com.teltalix.zeyi.widget.MessageDialog;
import cn.com.teltalix.zeyi.widget.PopShareMenu;

import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Mixed list: index 0 is cast to UserInfo, and every other index is cast to Message.
	 */
	private List<Object> mList;
	private Activity mContext;
	/**
	 * Entry of the last bound header row; message rows and the header's click listeners read it.
	 */
	private UserInfo userInfo;
	/**
	 * tv_share of the most recently inflated header; the share menu and the server callback write
	 * the share label through it.
	 */
	private TextView sharetv;
	private MessageDialog mMessageDialog;
	private PopShareMenu pm;
	
	/**
	 * Share-type codes compared with the entry's share_type to pick the label. END_SHARE and
	 * ALL_SHARE are also sent as teamShareType by shareAll, while CHOOSE_SHARE is only compared.
	 */
	private static final String END_SHARE="0";
	private static final String CHOOSE_SHARE="1";
	private static final String ALL_SHARE="2";
	
	/**
	 * Request code for starting SelectMainActivity from the selective-share dialog; the host
	 * Activity receives the result under it.
	 */
	private static final int REQUEST_CODE_SEND_TO = 3101;
	
	public MessageAdapter(Activity context, List<Object> list) {
		mContext = context;
		mList =  list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two layouts, header and message, so the list widget keeps separate recycle pools and
		// never hands a header view to a message row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; for example, position 3 is type 1 and is bound as a
		// Message.
		if (position == 0)
			return 0;
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfoViewHolder userInfoHolder = null;
		MessageViewHolder messageHolder = null;

		int type = getItemViewType(position);
		// A recycled view always has the layout of its type, so the tag is cast to the matching
		// holder.
		if (convertView != null) {
			//重用
			if (type == 0)
				userInfoHolder = (UserInfoViewHolder) convertView.getTag();
			else
				messageHolder = (MessageViewHolder) convertView.getTag();
		} else {
			if (type == 0) {
				convertView = View.inflate(mContext, R.layout.layout_userinfo_detail, null);
				userInfoHolder = new UserInfoViewHolder();
				userInfoHolder.btnPlate = (Button) convertView.findViewById(R.id.btn_plate);
				userInfoHolder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
				userInfoHolder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
				userInfoHolder.tvAbout = (TextView) convertView.findViewById(R.id.tv_about);
				userInfoHolder.rlShare = (RelativeLayout) convertView.findViewById(R.id.layout_share);
				userInfoHolder.tvShare = (TextView) convertView.findViewById(R.id.tv_share);
				sharetv=(TextView) convertView.findViewById(R.id.tv_share);
				userInfoHolder.tvImge = (ImageView) convertView.findViewById(R.id.to_img);
				userInfoHolder.layoutShare = (RelativeLayout) convertView.findViewById(R.id.share_trunk);
				userInfoHolder.tvOwnTruckNumber = (TextView) convertView.findViewById(R.id.tv_own_truck_owner);
				// Underlines the count so it reads as a link to the truck list.
				userInfoHolder.tvOwnTruckNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				userInfoHolder.layoutOwnTruck = (LinearLayout) convertView.findViewById(R.id.own_truck_number);
				userInfoHolder.isAuth = (ImageView) convertView.findViewById(R.id.renzhengis);
				userInfoHolder.allTotal = (TextView) convertView.findViewById(R.id.tv_truck_me_count);
				userInfoHolder.allTotal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				userInfoHolder.allTotalLayout = (LinearLayout) convertView.findViewById(R.id.all_trucks);
				convertView.setTag(userInfoHolder);
			} else {
				convertView = View.inflate(mContext, R.layout.item_message, null);
				messageHolder = new MessageViewHolder();
				messageHolder.tvContents = (TextView) convertView.findViewById(R.id.tv_contents);
				messageHolder.tvContactuser = (TextView) convertView.findViewById(R.id.tv_contactuser);
				messageHolder.tvSendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				messageHolder.tvContactphone = (TextView) convertView.findViewById(R.id.tv_contactphone);
				messageHolder.tvContacttel = (TextView) convertView.findViewById(R.id.tv_contacttel);
				convertView.setTag(messageHolder);
			}
		}
		if (type == 0) {
			// Stored in the field rather than a local because message rows bound later read its
			// status.
			userInfo = (UserInfo) mList.get(position);
			userInfoHolder.btnPlate.setText(CompanyTypeHelper.getCompanyType(mContext, userInfo.getCompany_type()));
			userInfoHolder.btnPlate.setBackgroundResource(CompanyTypeHelper.getCompanyTypeColor(userInfo.getCompany_type()));
			userInfoHolder.tvPlate.setText(userInfo.getOrgname());
			userInfoHolder.tvSign.setText(userInfo.getSign());
			userInfoHolder.tvAbout.setText(userInfo.getAbout());
			// shieldShare is a static flag of ContactDetailActivity; when it is true, the share
			// row is hidden whatever the status.
			if (ContactDetailActivity.shieldShare) {
				userInfoHolder.layoutShare.setVisibility(View.GONE);
			}
			if ("1".equals(userInfo.getIsauth())) {
				userInfoHolder.isAuth.setVisibility(View.VISIBLE);
			} else {
				userInfoHolder.isAuth.setVisibility(View.GONE);
			}
			// The own-team count shows only when the flag is "1". A count of null or "0" shows "无"
			// with no click listener. Otherwise, for example, "5" shows "5 辆" and a tap opens
			// OwnTrucksActivity for this organisation.
			if ("1".equals(String.valueOf(userInfo.getIs_teamtruckshow()))) {
				if (!"0".equals(userInfo.getTeamTotal()) && userInfo.getTeamTotal() != null) {
					userInfoHolder.tvOwnTruckNumber.setText(userInfo.getTeamTotal() + " 辆");
					userInfoHolder.layoutOwnTruck.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, OwnTrucksActivity.class);
							intent.putExtra("orgcode", userInfo.getOrgcode());
							intent.putExtra("orgname", userInfo.getOrgname());
							mContext.startActivity(intent);
						}
					});
				} else {
					userInfoHolder.tvOwnTruckNumber.setText("无");
				}
			} else {
				userInfoHolder.layoutOwnTruck.setVisibility(View.GONE);
			}

//			当显示总车辆数
			if ("1".equals(String.valueOf(userInfo.getIs_alltruckshow()))) {
				// Same rule as the team count, but the opened truck list also gets mode "1".
				if (!"0".equals(userInfo.getAllTotal()) && userInfo.getAllTotal() != null) {
					userInfoHolder.allTotal.setText(userInfo.getAllTotal() + " 辆");
					userInfoHolder.allTotalLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, OwnTrucksActivity.class);
							intent.putExtra("orgcode", userInfo.getOrgcode());
							intent.putExtra("orgname", userInfo.getOrgname());
							intent.putExtra("mode", "1");
							mContext.startActivity(intent);
						}
					});
				} else {
					userInfoHolder.allTotal.setText("无");
				}
			} else {
				userInfoHolder.allTotalLayout.setVisibility(View.GONE);
			}

			// Share controls apply only to cooperated relations; other statuses hide the share
			// layout.
			if (Constants.RELATION_STATUS_COOPERATED.equals(userInfo.getStatus())) {
				// tvShare first gets is_share. sharetv, which is the same view when this header is
				// the last inflated one, then gets the text for a known share_type; an unknown
				// type leaves is_share showing.
				userInfoHolder.tvShare.setText(userInfo.getIs_share());
				String shareType=userInfo.getShare_type();
				if (END_SHARE.equals(shareType)) {
					sharetv.setText("停止共享");
				} else if(CHOOSE_SHARE.equals(shareType)){
					sharetv.setText("选择共享");
				} else if(ALL_SHARE.equals(shareType)){
					sharetv.setText("全部共享");
				}
				userInfoHolder.rlShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new menu is built on each tap and kept in pm so the item listener can
						// dismiss it and mark the picked row.
						pm = new PopShareMenu(mContext);
						pm.showAsDropDown(v);
						pm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View shareview, final int position, long id) {
								pm.dismiss();
								pm.setSelected(position);
								if (position==0) {
									sharetv.setText("全部共享");
									mMessageDialog = new MessageDialog(mContext,mContext.getString(R.string.share_all),true,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMessageDialog.dismiss();
													final Map<String, String> params = new HashMap<>();
													params.put("follow_orgcode", userInfo.getOrgcode());
													params.put("teamShareType", ALL_SHARE);
													// Share-all goes to the server only when
													// ContactDetailActivity.totalNum holds a count above
													// zero; otherwise a toast says there are no trucks
													// to share.
													if (!"".equals(ContactDetailActivity.totalNum) && Integer.parseInt(ContactDetailActivity.totalNum) > 0) {
														shareAll(params);
													}else {
														ToastUtils.show(mContext, "您没有可共享的车辆");
													}
												}
											},new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMessageDialog.dismiss();
												}
											});
									mMessageDialog.show();
								} else if (position==1) {
									sharetv.setText("选择共享");
									mMessageDialog = new MessageDialog(mContext,mContext.getString(R.string.share_select),true,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMessageDialog.dismiss();
													if (!TextUtils.isEmpty(ContactDetailActivity.totalNum) && Integer.parseInt(ContactDetailActivity.totalNum) > 0) {
														// SelectMainActivity is configured through its
														// static fields, so the mode and title are set
														// before the intent is launched.
														SelectMainActivity.currMode = SelectMainActivity.MODE_MULTI_TRUCK;
														SelectMainActivity.currTitle = "选择车辆";
														Intent intent = new Intent(mContext, SelectMainActivity.class);
														intent.putExtra("follow_orgcode", userInfo.getOrgcode());
														mContext.startActivityForResult(intent, REQUEST_CODE_SEND_TO);
													}else {
														ToastUtils.show(mContext, "您没有可共享的车辆");
													}
												}
											},new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mMessageDialog.dismiss();
										}
									});
									mMessageDialog.show();
								} else if (position==2) {
									sharetv.setText("停止共享");
									mMessageDialog = new MessageDialog(mContext,mContext.getString(R.string.share_stop),true,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMessageDialog.dismiss();
													// Stopping reuses shareAll with END_SHARE and is
													// sent under the same totalNum check as share-all.
													final Map<String, String> params = new HashMap<>();
													params.put("follow_orgcode", userInfo.getOrgcode());
													params.put("teamShareType", END_SHARE);

													if (!"".equals(ContactDetailActivity.totalNum) && Integer.parseInt(ContactDetailActivity.totalNum) > 0) {
														shareAll(params);
													}else {
														ToastUtils.show(mContext, "您没有可共享的车辆");
													}
												}
											},new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mMessageDialog.dismiss();
												}
											});
									mMessageDialog.show();
								}
							}
						});
					}
				});
			} else {
				userInfoHolder.layoutShare.setVisibility(View.GONE);
			}

		} else {
			// Message rows are bound only when the stored header entry is cooperated; otherwise
			// the view is returned without binding.
			if (Constants.RELATION_STATUS_COOPERATED.equals(userInfo.getStatus())) {
				final Message message = (Message) mList.get(position);
				messageHolder.tvContents.setText(message.getContents());
				messageHolder.tvContactuser.setText(message.getContactuser());
				messageHolder.tvSendtime.setText(message.getSendtime());
				// Numbers are wrapped in <u> tags so Html.fromHtml renders them underlined,
				// marking them as tappable.
				messageHolder.tvContactphone.setText(Html.fromHtml("<u>" + message.getContactphone() + "<u>"));
				messageHolder.tvContacttel.setText(Html.fromHtml("<u>" + message.getContacttel() + "<u>"));
				messageHolder.tvContactphone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Uri phoneUri = Uri.parse("tel:" + message.getContactphone());
						Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
						mContext.startActivity(intent);
					}
				});

				messageHolder.tvContacttel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Uri phoneUri = Uri.parse("tel:" + message.getContacttel());
						Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
						mContext.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
//全部共享
	private void shareAll(final Map<String, String> params) {
		// Sends params, which hold follow_orgcode and teamShareType, to toShareAllCar. On code 0
		// the share label is set from teamShareType: ALL_SHARE gives 全部共享 and END_SHARE gives
		// 停止共享. Any other code shows the server's message.
		new DataSync(mContext).toShareAllCar(params, new DataSync.DataSyncListener() {
			@Override
			public void onResponse(Object resultObject) {

				Log.v("ALL", (String) resultObject);

				try {
					// A body that is not JSON or lacks code throws and is only printed, with no
					// toast.
					JSONObject resultObj = new JSONObject((String) resultObject);
					int returnCode = resultObj.getInt("code");
					if (returnCode == 0) {
						if (params.get("teamShareType").equals(ALL_SHARE)) {
							sharetv.setText("全部共享");
							ToastUtils.show(mContext, mContext.getString(R.string.share_all_sucess));
						} else if (params.get("teamShareType").equals(END_SHARE)) {
							sharetv.setText("停止共享");
							ToastUtils.show(mContext, "停止共享");
						}
					} else {
						ToastUtils.show(mContext, resultObj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// A network failure leaves the label as the menu set it before the request.
				ToastUtils.show(mContext, R.string.error_net_failed);
			}
		});
	}

	/**
	 * Views of the header row, built once per inflation and kept in the view tag.
	 */
	private static class UserInfoViewHolder {
		Button btnPlate;
		TextView tvPlate;
		TextView tvSign;
		TextView tvAbout;
		TextView tvOwnTruckNumber;
		RelativeLayout rlShare;
		TextView tvShare;
		ImageView tvImge;
		RelativeLayout layoutShare;
		ImageView isAuth;
		TextView allTotal;
		LinearLayout layoutOwnTruck;
		LinearLayout allTotalLayout;
	}

	/**
	 * Views of one message row.
	 */
	private static class MessageViewHolder {
		TextView tvContents;
		TextView tvContactuser;
		TextView tvSendtime;
		TextView tvContactphone;
		TextView tvContacttel;
	}
}
