/*
 * Shows a pull-to-refresh list of recommended contacts. The list starts from an intent extra and
 * is then reloaded from the server page by page. Intent extras supply the city and enterprise-type
 * filters, the reason text and the reason code. Together with the shared page counter, these feed
 * the two parameter builders, whose maps getDataFromNetwork passes to DataSync. The change-group
 * button and both pull gestures set page to 1 before requesting. A successful non-empty response
 * therefore clears the rows, saves the users through DbUtils, appends them and advances page.
 * Tapping a row opens the contact detail screen for that user's orgcode.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.adapter.ContactRecommendAdapter;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;
import cn.com.teltalix.zeyi.main.entity.User;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系人推荐列表
 */
public class ContactRecommendActivity extends Activity implements View.OnClickListener {
	/**
	 * Rebuilt from scratch by getRecommendParams or refreshRecommendParams on each request; only
	 * the most recent map is kept here.
	 */
	private Map<String, String> params;
	private String city = "";
	private String type = "";
	private Context mContext;
	/**
	 * Sent as pageNo. Each request path sets it to 1 first, and it is incremented only after a
	 * response brings back a non-empty list.
	 */
	private int page = 1;
	
	private RelativeLayout titleLayout;
	private TextView titleTv;
	private ImageButton optional;
	private ImageButton more;
	private DbUtils dbUtils;
	private PullToRefreshListView listView;
	private TextView tvReason;
	private TextView tvChangeGroup;
	private RelativeLayout layoutChangeGroup;//换一组
	private ImageView ivChangeGroup;//转动图像
	private Animation animChangeGroup; //定义动画
	
	private List<UserInfo> mUserInfoList;
	private ContactRecommendAdapter recommendAdapter;
	/**
	 * Index into mUserInfoList of the last tapped row: the position reported by the list minus
	 * one, or -1 before any tap.
	 */
	private int mCheckedPosition = -1;
	/**
	 * Starts as the intent extra and is overwritten by each parsed response. It is sent as
	 * reasonCode on pull refreshes and as subSource to the detail screen.
	 */
	private String reasonCode = "";
	private String reason = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_recommend);
		// The application context, not this activity, is passed to the adapter, DataSync, toasts
		// and the detail intent.
		mContext = HyrApplication.getApplication();
		city = getIntent().getStringExtra("city");
		type = getIntent().getStringExtra("type");
		reason = getIntent().getStringExtra("reason");
		reasonCode = getIntent().getStringExtra("reasonCode");
		//获取View
		getView() ;
		//初始化UI
		initView();
		// Shows the reason passed in by the caller until a response with a non-zero total replaces
		// it.
		tvReason.setText(reason);
		
		// Replaces the empty list assigned in initView. The first element of the
		// recommendContactList extra is itself the list of users. The click handler and the
		// response code read this field, so every later clear or addAll acts on this list.
		mUserInfoList = (List) getIntent().getParcelableArrayListExtra("recommendContactList").get(0);
		// Handle used in the response callback to save each received page of users.
		dbUtils = DbHelper.getDbUtils((short) 1);
		recommendAdapter = new ContactRecommendAdapter(mContext, mUserInfoList);
		listView.setAdapter(recommendAdapter);
		recommendAdapter.notifyDataSetChanged();
	}
	
    /**
     * Title-bar children are looked up inside titleLayout rather than the whole window. The list
     * is set to pull at both ends so that both refresh callbacks can fire.
     */
    private void getView() {
    	titleLayout = (RelativeLayout) findViewById(R.id.title_contact_recommend);
		titleTv = (TextView) titleLayout.findViewById(R.id.tv_back);
		optional = (ImageButton) titleLayout.findViewById(R.id.iv_optional);
		more = (ImageButton) titleLayout.findViewById(R.id.iv_more);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new MyOnRefreshListener2(listView));
		tvReason = (TextView) findViewById(R.id.tv_recommend_reason);
		tvChangeGroup = (TextView) findViewById(R.id.tv_change_group);
		layoutChangeGroup = (RelativeLayout) findViewById(R.id.layout_change_group);
		ivChangeGroup = (ImageView) findViewById(R.id.iv_change_group);
	}
    
    /**
     * Must run after getView, because every view it configures is looked up there.
     */
    private void initView() {
		titleTv.setText(R.string.contact_recommend);
		titleTv.setTextSize(18);
		titleTv.setOnClickListener(this);
		optional.setVisibility(View.INVISIBLE);
		more.setVisibility(View.INVISIBLE);
		more.setOnClickListener(this);
		mUserInfoList = new ArrayList<UserInfo>();
		layoutChangeGroup.setOnClickListener(this);
		
		//Item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mCheckedPosition = position - 1;
				// Only a shifted position below the current list size opens the detail screen, so
				// rows past the data are ignored.
				if (mCheckedPosition < mUserInfoList.size()) {
					Intent intent = new Intent(mContext, ContactDetailActivity.class);
					intent.putExtra("orgcode", mUserInfoList.get(mCheckedPosition).getOrgcode());
					intent.putExtra("source", "102");
					intent.putExtra("subSource", reasonCode);
					startActivityForResult(intent, 0);
				}
			}
		});
		//定义动画
		animChangeGroup = AnimationUtils.loadAnimation(this, R.anim.contact_recommend);
		// A linear interpolator makes the change-group icon animation run at a constant speed.
		animChangeGroup.setInterpolator(new LinearInterpolator());
	}
    
    //获取联系人数据并添加到ListView
  	private void getDataFromNetwork(Map<String, String> params) {
  		new DataSync(mContext).getContactRecommend(params, new DataSync.DataSyncListener() {
  			
  			@Override
  			public void onResponse(Object response) {
  				Log.v("ContactRecommend", (String) response);
  				listView.onRefreshComplete();
  				ivChangeGroup.clearAnimation();
  				try {
  					// The payload is nested. The top-level data is a string holding a second JSON
  					// object, whose own data field is the user array text, alongside total,
  					// reasonCode and reason.
  					JSONObject jsonObject = new JSONObject((String) response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String data = jsonObject.getString("data");
						if (!"".equals(data)) {
							JSONObject dataObject = new JSONObject(data);
							String result = dataObject.getString("data");
							int total = dataObject.getInt("total");
							//获取推荐理由代码
							reasonCode = dataObject.getString("reasonCode");
							// The reason label changes only when total is non-zero; reasonCode is
							// taken from every parsed response.
							if(total != 0){
								//获取推荐理由
								tvReason.setText((String) dataObject.get("reason"));
							}
							List<UserInfo> list = new Gson().fromJson(result, new TypeToken<List<UserInfo>>(){}.getType());
							// A null or empty list leaves both the current rows and the page
							// number unchanged.
							if (list != null && list.size() != 0) {
								// Only a page-1 result clears the rows, so a result for any later
								// page is appended.
								if (page == 1) {
									mUserInfoList.clear();
									recommendAdapter.notifyDataSetChanged();
								}
								dbUtils.saveOrUpdateAll(list);
								mUserInfoList.addAll(list);
								recommendAdapter.notifyDataSetChanged();
								// For example, a non-empty page-1 result moves page to 2, and the
								// next request built without a reset asks for page 2.
								page ++;
							}
						}
					}
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  			}
  			
  			@Override
  			public void onErrorResponse(VolleyError error) {
  				listView.onRefreshComplete();
  				ivChangeGroup.clearAnimation();//结束开始设定的动画
  				ToastUtils.show(mContext, R.string.error_net_failed);
  				error.printStackTrace();
  			}
  		});
  	}
  	
  	//添加推荐联系人的参数
  	private Map<String, String> getRecommendParams() {
		User user = HyrApplication.hyrApplication.getCurrentUser();
		
		params = new HashMap<String, String>();
		params.put("org_code", user.getOrgcode());
		params.put("pageNo", page + "");
		params.put("pageSize", "10");
		if (params.containsKey("reasonCode")) {
			params.remove("reasonCode");
		}
		if (!TextUtils.isEmpty(city)) {
			params.put("city_id", city);
		}
		if (!TextUtils.isEmpty(type)) {
			params.put("type_of_enterprise", type);
		}
		return params;
	}
  	
  	//刷新时的参数加上reasonCode
  	private Map<String, String> refreshRecommendParams() {
  		User user = HyrApplication.hyrApplication.getCurrentUser();
		
  		params = new HashMap<String, String>();
		params.put("org_code", user.getOrgcode());
		params.put("pageNo", page + "");
		params.put("pageSize", "10");
		params.put("reasonCode", reasonCode);
		if (!TextUtils.isEmpty(city)) {
			params.put("city_id", city);
		}
		if (!TextUtils.isEmpty(type)) {
			params.put("type_of_enterprise", type);
		}
		return params;
	}
  	
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back://返回
			finish();
			break;
		case R.id.layout_change_group:
			// Resetting to page 1 makes the next response replace the current rows instead of
			// appending to them.
			page=1;
			if(animChangeGroup != null){
				// Both response callbacks clear this animation, so it stops on success and on
				// failure.
				ivChangeGroup.startAnimation(animChangeGroup); //开始动画
			}
			getDataFromNetwork(getRecommendParams());
			break;
		}
	}
	
	//下拉刷新上拉加载
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		/**
		 * 下拉
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			// 设置下拉时上次更新的时间
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Reset before the request so the result replaces the list. When the network check
			// fails, no request is sent and the refresh ends at once.
			page = 1;
			// 加载从网络获取的数据
			if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
				//刷新参数添加reasonCode
				getDataFromNetwork(refreshRecommendParams());
			} else {
				listView.onRefreshComplete();
			}
		}

		/**
		 * 上拉
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			//默认上拉刷新就是第一页
			page = 1;
			// 加载从网络获取的数据
			if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
				//刷新参数添加reasonCode
				getDataFromNetwork(refreshRecommendParams());
			} else {
				listView.onRefreshComplete();
			}
		}

	}
}
