/*
 * Binds a caller-owned list of UserInfo relation entries to item_contact rows, reusing inflated
 * rows through a ViewHolder kept in each row's tag. Each row shows the company type label and
 * colour, the organisation name and an authentication badge. Depending on the relation status, it
 * also shows either the sign and city, a waiting note, or the request message with refuse/agree
 * buttons. Tapping the favourite star sends the toggled flag to the server through DataSync. On
 * success the same entry object is updated in memory and in the local database, and the list is
 * redrawn.
 */
package cn.com.teltalix.zeyi.contact.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.util.List;

import org.json.JSONObject;

/**
 * 关系列表适配器
 */
public class ContactRecommendAdapter extends BaseAdapter {
	/**
	 * Log tag under which each favourite response body is written.
	 */
	private static final String TAG = "ContactAdapter";
	private List<UserInfo> list;
	private Context mContext;
	private ProDialog mProDialog;

	public ContactRecommendAdapter(Context context, List<UserInfo> list) {
		mContext = context;
		this.list = list;
		mProDialog = new ProDialog(context, context.getString(R.string.committing));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids stay tied to an entry only while the list
		// order does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before the recycle check so one entry feeds every branch below and the click
		// listener, which captures it as final.
		final UserInfo userInfo = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the ViewHolder is attached as the tag so later binds of
			// this view skip the findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, null);
			holder = new ViewHolder();
			holder.tvSponsorType = (TextView) convertView.findViewById(R.id.tv_contact_sponsor_type);
			holder.bgImage = (ImageView) convertView.findViewById(R.id.iv_contact_sponsor_type);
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
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
//		0不显示 1显示
		if ("1".equals(userInfo.getIsauth())) {
			holder.isAuth.setVisibility(View.VISIBLE);
		} else {
			holder.isAuth.setVisibility(View.GONE);
		}

		// Only entries whose isSelf is "0" get their fields and a favourite listener bound. Other
		// entries have the row's content collapsed, so a recycled row shows nothing of the entry
		// it showed before.
		if ("0".equals(userInfo.getIsSelf())) {

			convertView.findViewById(R.id.layout_contact_item).setVisibility(View.VISIBLE);

			// The company type maps through CompanyTypeHelper to both a label and a background
			// image resource.
			holder.tvSponsorType.setText(CompanyTypeHelper.getCompanyType(mContext, userInfo.getCompany_type()));
			holder.bgImage.setImageResource(CompanyTypeHelper.getCompanyTypeColor(userInfo.getCompany_type()));

			holder.tvPlate.setText(userInfo.getOrgname());
//		手动的显示关系收藏
			if ("0".equals(userInfo.getIs_favourite())) {
				holder.ivCollect.setImageResource(R.drawable.com_list_collect_grey);
			} else {
				holder.ivCollect.setImageResource(R.drawable.com_list_collect);
			}
			// Each status branch sets the button bar, city and relation icon visibility itself,
			// because a recycled row may come from an entry of another status. Applying hides both
			// buttons and shows only the waiting text, while a new cooperation request shows both
			// refuse and agree.
			if (Constants.RELATION_STATUS_NO_COOPERATION.equals(userInfo.getStatus())) {
				holder.tvSubheading.setText(userInfo.getSign());
				holder.llButtons.setVisibility(View.GONE);
				holder.tvCity.setVisibility(View.VISIBLE);
				holder.tvCity.setText(userInfo.getCity_name());
				holder.ivRelation.setVisibility(View.GONE);
			} else if (Constants.RELATION_STATUS_APPLYING.equals(userInfo.getStatus())) {
				//			正在申请
				holder.tvSubheading.setText(mContext.getString(R.string.waiting_for_agreement));
				holder.llButtons.setVisibility(View.VISIBLE);
				holder.btnRefuse.setVisibility(View.GONE);
				holder.btnAgree.setVisibility(View.GONE);
				holder.tvCity.setVisibility(View.GONE);
				holder.ivRelation.setVisibility(View.GONE);
			} else if (Constants.RELATION_STATUS_NEW_COOPERATION.equals(userInfo.getStatus())) {
				//			新申请合作
				holder.tvSubheading.setText(userInfo.getMessage());
				holder.llButtons.setVisibility(View.VISIBLE);
				holder.btnRefuse.setVisibility(View.VISIBLE);
				holder.btnAgree.setVisibility(View.VISIBLE);
				holder.tvCity.setVisibility(View.GONE);
				holder.ivRelation.setVisibility(View.GONE);
			} else if (Constants.RELATION_STATUS_COOPERATED.equals(userInfo.getStatus())) {
//			好友关系（已合作）
				holder.tvSubheading.setText(userInfo.getSign());
				holder.llButtons.setVisibility(View.GONE);
				holder.tvCity.setVisibility(View.VISIBLE);
				holder.tvCity.setText(userInfo.getCity_name());
				holder.ivRelation.setVisibility(View.VISIBLE);
			}

			// A new listener is set on each bind, so after recycling the star acts on the entry
			// now shown, not the one the row held before.
			holder.ivCollect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggle: "0" becomes "1", and any other value becomes "0". For example, an
					// entry with is_favourite "1" sends "0", and success then shows the cancel
					// toast.
					final String favourite = "0".equals(userInfo.getIs_favourite()) ? "1" : "0";
					new DataSync(mContext).relationFavourite(userInfo.getOrgcode(), favourite,
							new DataSync.DataSyncListener() {

								@Override
								public void onResponse(Object response) {
									Log.v(TAG, (String) response);
									try {
										JSONObject resultObj = new JSONObject((String) response);
										// Only code 0 counts as success. A body that is not JSON
										// or lacks code throws and is caught below with no toast.
										int returnCode = resultObj.getInt("code");
										if (returnCode == 0) {
											// The entry is updated and saved before the redraw, so
											// the star picks up the new flag from the same object
											// on the next bind.
											userInfo.setIs_favourite(favourite);
											DbHelper.getDbUtils((short) 1).saveOrUpdate(userInfo);
											notifyDataSetChanged();
											if ("0".equals(favourite)) {
												ToastUtils.show(mContext, R.string.collect_cancle);
											} else if ("1".equals(favourite)) {
												ToastUtils.show(mContext, R.string.collect_sure);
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
									mProDialog.dismiss();
									// A failed request leaves the entry's flag untouched and shows
									// the no-network toast.
									ToastUtils.show(mContext, R.string.tip_no_net);
								}
							});
				}
			});
		} else {
			convertView.findViewById(R.id.layout_contact_item).setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so each bind reuses them from the view tag.
	 */
	private static class ViewHolder {
		public TextView tvPlate, tvSubheading, tvCity;
		public ImageView ivRelation;
		public LinearLayout llButtons;
		public Button btnRefuse;
		public Button btnAgree;
		public ImageView ivCollect;
		public TextView tvSponsorType;
		public ImageView bgImage;
		public ImageView isAuth;
	}

}
