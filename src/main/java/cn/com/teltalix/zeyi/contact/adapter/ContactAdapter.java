/*
 * Shows UserInfo contacts in a list and lets the user mark a favourite, or accept or reject a
 * cooperation request, straight from the row. getView fills a new or recycled row through a
 * ViewHolder and shows or hides parts according to the contact's relation status. Its click
 * listeners capture the UserInfo of that row. Each listener sends a DataSync request. When the
 * response's "code" is 0, it updates the UserInfo in memory, saves it with DbHelper and calls
 * notifyDataSetChanged, so the row is redrawn from the new values. Agree and refuse show a
 * progress dialog that all rows share while the request runs.
 */
package cn.com.teltalix.zeyi.contact.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.view.BadgeView;

import java.util.List;

import org.json.JSONObject;

public class ContactAdapter extends BaseAdapter {
	private final static String TAG = "ContactAdapter";

	private Context mContext;
	private List<UserInfo> mContacts;
	/**
	 * A single dialog for the whole adapter, built once with the committing text.
	 */
	private ProDialog mProDialog;

	public ContactAdapter(Context context, List<UserInfo> mContacts) {
		super();
		this.mContext = context;
		this.mContacts = mContacts;
		mProDialog = new ProDialog(mContext, mContext.getString(R.string.committing));
	}

	/**
	 * Swaps the backing list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setList(List<UserInfo> mContacts) {
		this.mContacts = mContacts;
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfo userInfo = mContacts.get(position);
		ViewHolder holder = null;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_contact, null);
			holder.ivSponsorType = (ImageView) convertView.findViewById(R.id.iv_contact_sponsor_type);
			holder.tvSponsorType = (TextView) convertView.findViewById(R.id.tv_contact_sponsor_type);
			// The badge is created once per inflated row, anchored to the sponsor type text, and
			// reused whenever the row is recycled.
			holder.bvCounter = new BadgeView(mContext, holder.tvSponsorType);
			holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
			holder.ivRelation = (ImageView) convertView.findViewById(R.id.iv_relation);
			holder.llButtons = (LinearLayout) convertView.findViewById(R.id.ll_buttons);
			holder.btnRefuse = (Button) convertView.findViewById(R.id.btn_refuse);
			holder.btnAgree = (Button) convertView.findViewById(R.id.btn_agree);
			holder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
			holder.tvSubheading = (TextView) convertView.findViewById(R.id.tv_subheading);
			holder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect);
			holder.isAuth = (ImageView) convertView.findViewById(R.id.renzhengis);
			convertView.setTag(holder);
		}

		// The user's own entry is hidden
		if ("0".equals(userInfo.getIsSelf())) {
			convertView.findViewById(R.id.layout_contact_item).setVisibility(View.VISIBLE);

			holder.tvSponsorType.setText(CompanyTypeHelper.getCompanyType(
					mContext, userInfo.getCompany_type()));
			holder.ivSponsorType.setImageResource(CompanyTypeHelper.getCompanyTypeColor(userInfo.getCompany_type()));
			holder.tvPlate.setText(userInfo.getOrgname());
			holder.tvSubheading.setText(userInfo.getAbout());
			holder.bvCounter
					.setBackgroundResource(R.drawable.ic_counter);
			holder.bvCounter.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			holder.bvCounter.setGravity(Gravity.CENTER);
			holder.bvCounter.setBadgeMargin(0);
			// The badge appears only when the unread count is non-null and not "0" and the status
			// equals RELATION_STATUS_COOPERATED; a count of "3" with any other status stays
			// hidden.
			if (userInfo.getUnreadmsgnum() != null && !"0".equals(userInfo.getUnreadmsgnum()) && Constants.RELATION_STATUS_COOPERATED.equals(userInfo.getStatus())) {
				holder.bvCounter.setText(userInfo.getUnreadmsgnum());
				holder.bvCounter.show();
			} else {
				holder.bvCounter.hide();
			}
			// Only "1" shows the auth icon; null or any other value hides it.
			if ("1". equals(userInfo.getIsauth())){
				holder.isAuth.setVisibility(View.VISIBLE);
			}else{
				holder.isAuth.setVisibility(View.GONE);
			}
			// Only "0" gives the grey icon; null or any other value shows the contact as a
			// favourite.
			if ("0".equals(userInfo.getIs_favourite())) {
				holder.ivCollect.setImageResource(R.drawable.com_list_collect_grey);
			} else {
				holder.ivCollect.setImageResource(R.drawable.com_list_collect);
			}
			// Each of the four status branches sets every view it toggles, so a recycled row does
			// not keep the layout of the previous contact for these statuses.
			if (Constants.RELATION_STATUS_NO_COOPERATION.equals(userInfo.getStatus())) {
				holder.llButtons.setVisibility(View.GONE);
				holder.tvCity.setVisibility(View.VISIBLE);
				holder.tvCity.setText(userInfo.getCity_name());
				holder.ivRelation.setVisibility(View.GONE);
			} else if (Constants.RELATION_STATUS_APPLYING.equals(userInfo.getStatus())) {
				holder.llButtons.setVisibility(View.VISIBLE);
				holder.btnRefuse.setVisibility(View.GONE);
				holder.btnAgree.setVisibility(View.GONE);
				holder.tvCity.setVisibility(View.GONE);
				holder.ivRelation.setVisibility(View.GONE);
			} else if (Constants.RELATION_STATUS_NEW_COOPERATION.equals(userInfo.getStatus())) {
				holder.llButtons.setVisibility(View.VISIBLE);
				holder.btnRefuse.setVisibility(View.VISIBLE);
				holder.btnAgree.setVisibility(View.VISIBLE);
				holder.tvCity.setVisibility(View.GONE);
				holder.ivRelation.setVisibility(View.GONE);
			} else if (Constants.RELATION_STATUS_COOPERATED.equals(userInfo.getStatus())) {
				holder.llButtons.setVisibility(View.GONE);
				holder.tvCity.setVisibility(View.VISIBLE);
				holder.tvCity.setText(userInfo.getCity_name());
				holder.ivRelation.setVisibility(View.VISIBLE);
			}

			// Listeners are set again on every bind because a recycled row may now show another
			// contact; each one captures the userInfo of this call.
			holder.ivCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle the favourite flag
					final String favourite;
					// For example, "0" becomes "1", while "1", null or any other value becomes
					// "0".
					if ("0".equals(userInfo.getIs_favourite())) {
						favourite = "1";
					}else {
						favourite = "0";
					}
					new DataSync(mContext).relationFavourite(userInfo.getOrgcode(), favourite, new DataSync.DataSyncListener() {
						@Override
						public void onResponse(Object json) {
							Log.v(TAG, (String)json);
							try {
								JSONObject jobj = new JSONObject((String)json);
								// A body that is not JSON or has no "code" throws, and the catch
								// below leaves the flag unchanged.
								int code = jobj.getInt("code");
								if (0 == code) {
									// The local flag changes only after the server reports code 0;
									// saving it first and then notifying redraws the row with the
									// new icon.
									userInfo.setIs_favourite(favourite);
									DbHelper.getDbUtils((short) 1).saveOrUpdate(userInfo);
									notifyDataSetChanged();
									// The toast follows the new value: "0" reports removal and "1"
									// reports the favourite was added.
									if ("0".equals(favourite)) {
										ToastUtils.show(mContext, R.string.collect_cancle);
									}else if ("1".equals(favourite)) {
										ToastUtils.show(mContext, R.string.collect_sure);
									}
								}else {
									Toast.makeText(mContext, jobj.getString("message"), Toast.LENGTH_SHORT).show();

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
			});

			holder.btnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is shown before the request, and both callbacks dismiss it.
					mProDialog.show();
					new DataSync(mContext).relationAgree(userInfo.getOrgcode(), new DataSync.DataSyncListener() {
						@Override
						public void onResponse(Object json) {
							Log.v(TAG, (String)json);
							mProDialog.dismiss();
							try {
								JSONObject jobj = new JSONObject((String)json);
								int code = jobj.getInt("code");
								if (0 == code) {
									// After this change, the next redraw hides the buttons and
									// shows the city and the relation icon.
									userInfo.setStatus(Constants.RELATION_STATUS_COOPERATED);
									DbHelper.getDbUtils((short) 1).saveOrUpdate(userInfo);
									notifyDataSetChanged();
								}else {
									ToastUtils.show(mContext, jobj.getString("message"));
								}
							} catch (Exception e) {
								// Unlike refuse, a response that can't be parsed here tells the
								// user with a toast.
								ToastUtils.show(mContext, R.string.data_formatting_error);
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
			});

			holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mProDialog.show();
					new DataSync(mContext).relationReject(userInfo.getOrgcode(), new DataSync.DataSyncListener() {
						@Override
						public void onResponse(Object json) {
							Log.v(TAG, (String)json);
							mProDialog.dismiss();
							try {
								JSONObject jobj = new JSONObject((String)json);
								int code = jobj.getInt("code");
								if (0 == code) {
									// After this change, the next redraw hides the buttons and
									// shows the city.
									userInfo.setStatus(Constants.RELATION_STATUS_NO_COOPERATION);
									DbHelper.getDbUtils((short) 1).saveOrUpdate(userInfo);
									notifyDataSetChanged();
								}else {
									ToastUtils.show(mContext, jobj.getString("message"));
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
			});
		} else {
			// Hides the contents but keeps the row, so it takes up a position while showing
			// nothing.
			convertView.findViewById(R.id.layout_contact_item).setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * The views of one inflated row, stored as its tag; the badge wraps tvSponsorType.
	 */
	class ViewHolder {
		ImageView ivSponsorType;
		TextView tvSponsorType;
		BadgeView bvCounter;
		TextView tvCity;
		TextView tvPlate;
		TextView tvSubheading;
		ImageView ivRelation;
		ImageView ivCollect;
		ImageView isAuth;
		LinearLayout llButtons;
		Button btnRefuse;
		Button btnAgree;
	}
}
