/*
 * Shows a pageable list of locally stored trucks that the user can multi-select, then either
 * delete on the server or open a message screen for. onCreate reads the search filters from the
 * intent, builds a WHERE clause and loads the first page from the local database on a background
 * task. If the network is up, that load posts MULTIPLE_TRUCK_REFRESH, which starts a
 * pull-from-start refresh; refreshTruckList then fetches from the server, or falls back to the
 * database when offline. All paths share the fields page, truckInfoList and builder, and every
 * result is drawn through messageAdapter.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.util.common.LogUtils;
import cn.com.teltalix.zeyi.truck.adapter.MultipleSelectAdapter;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;
import cn.com.teltalix.zeyi.widget.CustomDialog;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 短信页面
 *
 */
@SuppressLint({"ResourceAsColor", "NewApi"})
public class MessageActivity extends Activity {

	private RelativeLayout titleLayout;
	private ImageButton optional, more;
	private TextView titleTv;
	private Context mContext;
	private PullToRefreshListView messageListView;
	private MultipleSelectAdapter messageAdapter;
	// Backing list of messageAdapter; page 1 results replace its contents and later pages are
	// appended, so it always holds pages 1..page in order.
	private List<TruckInfo> truckInfoList;
	private DbUtils mDbUtils;
	private TruckInfo truckInfo;
	private static final int PAGE_SIZE = 10;
	public static final int MULTIPLE_TRUCK_REFRESH = 11;
	// Ids of the checked trucks, in the order they were tapped; filled and emptied by the item
	// click listener and cleared after a successful delete.
	public static ArrayList<String> ids; // ids

	/**
	 * 搜索条件集合
	 */
	private Map<String, String> params = new HashMap<>();
	/**
	 * 高级搜索条件集合
	 */
	private Map<String, String> advancedSearchParams = new HashMap<>();
	// Third map from the intent's "params" list; used only by getAdvancedSearchBuilder to build
	// the local query.
	private Map<String, String> advancedDatabaseParams = new HashMap<>();

	// WHERE clause for the local query, rebuilt by getBuilder or getAdvancedSearchBuilder and read
	// directly by getDataFromDatabase.
	private WhereBuilder builder;
	// One-based page number shared by the network and database paths; reset to 1 on pull-down and
	// incremented on pull-up.
	private int page = 1;
	private boolean isMore = false;
	private boolean isAdvancedSearch = false;
	private Map<String, String> deleteParams = new HashMap<>(); // 删除传递的参数
	/** 总公司 */
	private String strFromType = "";
	/** 状态 */
	private String strStatus = "";
	/** 出发地 */
	private String strFromCity = "";
	/** 车长名称 */
	private String strLength = "";
	/** 车型名称 */
	private String strCarriageType = "";
	/** 常走城市名称 */
	private String strOftenCity = "";
	// Passed through as the "favourite" search value and used in a local "favourite in (...)"
	// condition.
	private String strFavourite = "";

	/** 车长code */
	private String strLengthCode = "";
	/** 车型code */
	private String strCarriageTypeCode = "";
	/** 常走城市 */
	private String strOftenCityName = "";

	/** 消息、删除刷新列表 */
	private Handler handler = new Handler() {

		// Code 111 only shows a toast; MULTIPLE_TRUCK_REFRESH switches the list to pull-from-start
		// and starts a refresh, which reaches refreshTruckList through the refresh listener with
		// page reset to 1.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 111:// 删除成功
				ToastUtils.show(mContext, "删除成功");
				break;
			case MULTIPLE_TRUCK_REFRESH:
				messageListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				messageListView.setRefreshing(true);
				break;

			default:
				break;
			}
		};
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);
		mContext = this;
		// The method order matters: getData must set the filter strings before a builder is made,
		// and setMessageAdapter must create truckInfoList and the adapter before the database task
		// posts its result.
		mDbUtils = DbHelper.getDbUtils((short) 1);

		Intent intent;

		getView();
		initView();
		getData();
		setMessageAdapter();

		if (isAdvancedSearch) {
			getDataFromDatabase(getAdvancedSearchBuilder());
		} else {
			getDataFromDatabase(getBuilder());
		}

		// The result is set to RESULT_OK at creation, so whoever started this screen gets OK
		// however it is closed.
		intent = new Intent();
		setResult(RESULT_OK, intent);
	}

	/** 获得资源文件ID */
	private void getView() {

		titleLayout = (RelativeLayout) findViewById(R.id.layout_message);
		titleTv = (TextView) titleLayout.findViewById(R.id.tv_back);
		optional = (ImageButton) titleLayout.findViewById(R.id.iv_optional);
		more = (ImageButton) titleLayout.findViewById(R.id.iv_more);
		messageListView = (PullToRefreshListView) findViewById(R.id.listview_message);
		// Only pull-up is enabled until the first load finishes; both the database and network
		// callbacks then switch the mode to BOTH.
		messageListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		messageListView.setOnRefreshListener(new MyOnRefreshListener2());
	}

	@SuppressLint("NewApi")
	private void initView() {
		titleLayout.setOnClickListener(backListener);
		titleTv.setText("");
		optional.setBackgroundResource(R.drawable.com_title_delete);
		optional.setOnClickListener(deleteListener);
		more.setBackgroundResource(R.drawable.com_title_message);
		more.setOnClickListener(messageListener);
	}

	/** 删除数据 */
	private void deleteDataFromNetwork(Map<String, String> params) {
		// On code 0 the server-side delete is mirrored locally by id, the selection and list are
		// emptied, and a refresh is scheduled one second later to reload page 1; any other code
		// leaves everything unchanged.
		DataSync datasync = new DataSync(mContext);
		datasync.truckDelete(params, new DataSync.DataSyncListener() {

			@Override
			public void onResponse(Object response) {
				Log.v("TruckDetail", (String) response);
				try {
					JSONObject json = new JSONObject((String) response);
					int code = json.getInt("code");
					if (code == 0) {
						ToastUtils.show(mContext, "删除车辆成功");
						for (String id : ids) {
							mDbUtils.deleteById(TruckInfo.class, id);
						}
						ids.clear();
						truckInfoList.clear();
						messageAdapter.notifyDataSetChanged();
						handler.sendMessageDelayed(handler.obtainMessage(MULTIPLE_TRUCK_REFRESH), 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();

			}

		});
	}

	private void setMessageAdapter() {
		truckInfoList = new LinkedList<>();
		messageAdapter = new MultipleSelectAdapter(mContext, handler, truckInfoList);
		messageListView.setAdapter(messageAdapter);
		messageAdapter.setListView(messageListView.getRefreshableView());
		// A new empty selection is created here, so ids never carries over from an earlier
		// instance of this screen.
		ids = new ArrayList<>();

		messageListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MultipleSelectAdapter.ViewHolder viewHolder = (MultipleSelectAdapter.ViewHolder) view.getTag();
				LogUtils.e("MessageActivity");
				// position is offset by one because of the pull-to-refresh header
				if (truckInfoList.get(position - 1).getCheckStatus() == 0) {
					truckInfoList.get(position - 1).setCheckStatus(1);
					viewHolder.ivPlate.setVisibility(View.VISIBLE);
					viewHolder.itemTruck.setBackgroundResource(R.drawable.com_item_huang_);

					truckInfo = truckInfoList.get(position - 1);
					ids.add(truckInfo.getId());
					LogUtils.e(ids.toString());
				} else if (truckInfoList.get(position - 1).getCheckStatus() == 1) {
					truckInfoList.get(position - 1).setCheckStatus(0);
					viewHolder.ivPlate.setVisibility(View.INVISIBLE);
					viewHolder.itemTruck.setBackgroundResource(R.drawable.com_item_bai);
					ids.remove(truckInfoList.get(position - 1).getId());
				}
			}
		});

	}

	// The params field is reused across calls, so pageNo and pageSize are overwritten each time
	// while filter keys are added only when their value is non-empty.
	private Map<String, String> getSearchParams() {
		params.put("pageNo", "" + page);
		params.put("pageSize", PAGE_SIZE + "");
		if (!TextUtils.isEmpty(strCarriageType)) {
			params.put("carriagetype", strCarriageType);
		}
		if (!TextUtils.isEmpty(strFromCity)) {
			params.put("fromcity", strFromCity);
		}
		if (!TextUtils.isEmpty(strFromType)) {
			params.put("fromtype", strFromType);
		}
		if (!TextUtils.isEmpty(strLength)) {
			params.put("length", strLength);
		}
		if (!TextUtils.isEmpty(strOftenCity)) {
			params.put("oftencity", strOftenCity);
		}
		if (!TextUtils.isEmpty(strStatus)) {
			params.put("status", strStatus);
		}
		if (!TextUtils.isEmpty(strFavourite)) {
			params.put("favourite", strFavourite);
		}
		return params;
	}

	/** 获得搜索条件的值 */
	@SuppressWarnings("unchecked")
	private void getData() {
		getIntent();
		isAdvancedSearch = getIntent().getBooleanExtra("isadvancedsearch", false);
		// The "params" extra must hold at least one map; when isadvancedsearch is true it must
		// hold three: the basic filters, the server parameters and the local database parameters.
		List<Map<String, String>> advancedSearchList = (List<Map<String, String>>) getIntent().getSerializableExtra("params");
		Map<String, String> map = advancedSearchList.get(0);
		if (isAdvancedSearch) {
			advancedSearchParams = advancedSearchList.get(1);
			advancedDatabaseParams = advancedSearchList.get(2);
		}

		// Missing keys give null here; every later use checks with TextUtils.isEmpty, which treats
		// null the same as an empty string.
		strFromType = map.get("fromtype");
		strCarriageType = map.get("carriagetype");
		strFromCity = map.get("fromcity");
		strLength = map.get("length");
		strOftenCity = map.get("oftencity");
		strStatus = map.get("status");
		strFavourite = map.get("favourite");
		// 代码
		strLengthCode = map.get("length_code");
		strCarriageTypeCode = map.get("carriagetype_code");
		strOftenCityName = map.get("oftencityname");

	}

	/** 删除参数 */
	private Map<String, String> deleteParams() {
		// Joins the ids with commas and drops the trailing one, e.g. ids ["a","b"] gives "a,b,"
		// and then "a,b"; callers only reach this when ids is non-empty.
		String id = "";
		for (int i = 0; i < ids.size(); i++) {
			id += ids.get(i) + ",";

		}
		deleteParams.put("id", id.substring(0, id.length() - 1));
		return deleteParams;
	}

	/** 网络请求数据 */
	private void getDataFromNetwork(Map<String, String> params) {

		DataSync datasync = new DataSync(mContext);

		datasync.truckList(params, new DataSync.DataSyncListener() {

			@Override
			public void onResponse(Object response) {
				// The refresh indicator is stopped and both pull directions are enabled before
				// parsing, so a malformed response still leaves the list usable.
				messageListView.setMode(PullToRefreshBase.Mode.BOTH);
				messageListView.onRefreshComplete();

				try {
					JSONObject json = new JSONObject((String) response);
					// The "data" field is read as a string and parsed again as its own JSON
					// object, from which "result" is taken as the JSON array text of trucks.
					JSONObject data = new JSONObject(json.getString("data"));
					String result = data.getString("result");
					int code = json.getInt("code");
					if (code == 0) {
						if (!result.equals("[]")) {
							Gson gson = new Gson();
							List<TruckInfo> list = gson.fromJson(result, new TypeToken<List<TruckInfo>>() {
							}.getType());
							if (null != list && list.size() != 0) {
								// On page 1 the old rows are dropped, the new ones are stored with
								// saveOrUpdateAll and appended, and the loop then resets check
								// status on indexes 0..list.size()-1, which are exactly the new
								// rows.
								if (page == 1) {
									truckInfoList.clear();

								}
								try {
									mDbUtils.saveOrUpdateAll(list);
								} catch (DbException e) {
									e.printStackTrace();
								}
								truckInfoList.addAll(list);

								if (page == 1) {
									for (int i = 0; i < list.size(); i++) {
										truckInfoList.get(i).setCheckStatus(0);
									}
								}

							}
						}

						LogUtils.e(truckInfoList.toString());
						messageAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				messageListView.onRefreshComplete();
				messageListView.setMode(PullToRefreshBase.Mode.BOTH);
				ToastUtils.show(mContext, R.string.tip_no_net);
				error.printStackTrace();
			}

		});

	}

	/** 数据库取数据 */
	private void getDataFromDatabase(WhereBuilder builer) {

		// The query runs in doInBackground and the list and adapter are touched only in
		// onPostExecute on the UI thread.
		new AsyncTask<Void, Void, List<TruckInfo>>() {
			@Override
			protected List<TruckInfo> doInBackground(Void... params) {
				Selector selector;
				List<TruckInfo> truckInfoList = null;

				/** 起始偏移量 */
				int offset = (page - 1) * PAGE_SIZE;

				// The query reads the field builder, which getBuilder and getAdvancedSearchBuilder
				// set before returning it, so it is the same object as the argument; a null
				// builder or one whose text is a single space yields no WHERE clause.
				if (builder == null || " ".equals(builder.toString())) {
					selector = Selector.from(TruckInfo.class).limit(PAGE_SIZE).offset(offset).orderBy("createtime", true);
				} else {
					selector = Selector.from(TruckInfo.class).where(builder).limit(PAGE_SIZE).offset(offset).orderBy("createtime", true);
				}

				try {
					truckInfoList = mDbUtils.findAll(selector);
					LogUtils.e("getDataFromDatabase" + truckInfoList);

				} catch (DbException e) {
					e.printStackTrace();
				}

				return truckInfoList;

			}

			// 得到结果之后，将结果设置到Adapter上
			@Override
			protected void onPostExecute(List<TruckInfo> result) {
				messageListView.onRefreshComplete();
				messageListView.setMode(PullToRefreshBase.Mode.BOTH);

				// An empty or failed read on page 1 still clears the list so stale rows are not
				// shown; on later pages it leaves the list unchanged.
				if (null != result && result.size() != 0) {
					if (page == 1) {
						truckInfoList.clear();
					}
					truckInfoList.addAll(result);
					messageAdapter.notifyDataSetChanged();
				} else {
					if (page == 1) {
						truckInfoList.clear();
						messageAdapter.notifyDataSetChanged();
					}
				}
				// When the network is available, the local page is shown first and a server
				// refresh of page 1 follows one second later.
				if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
					handler.sendMessageDelayed(handler.obtainMessage(MULTIPLE_TRUCK_REFRESH), 1000);
				}
				messageListView.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/** 根据多条件搜索 */
	private WhereBuilder getBuilder() {

		// Each non-empty filter adds " column in (values) and "; the text is then cut one
		// character before the last "and", e.g. " status in (1) and " becomes " status in (1)".
		builder = WhereBuilder.b();
		String sqlStr = "";
		StringBuilder mStringBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(strFavourite)) {
			mStringBuilder.append(" favourite in (" + strFavourite + ") and ");
		}

		if (!TextUtils.isEmpty(strFromCity)) {
			mStringBuilder.append(" city in (" + strFromCity + ") and ");
		}

		if (!TextUtils.isEmpty(strLengthCode)) {
			mStringBuilder.append(" length_code in (" + strLengthCode + ") and ");
		}
		if (!TextUtils.isEmpty(strCarriageTypeCode)) {
			mStringBuilder.append(" carriagetype_code in (" + strCarriageTypeCode + ") and ");
		}
		if (!TextUtils.isEmpty(strOftenCity)) {
			// The condition tests strOftenCity, but the LIKE pattern uses strOftenCityName with
			// single quotes doubled so they stay inside the quoted pattern.
			mStringBuilder.append(" oftencity like '%" + String.valueOf(strOftenCityName).replace("'", "''") + "%' and ");
		}

		if (!TextUtils.isEmpty(strFromType)) {
			mStringBuilder.append(" fromtype in (" + strFromType + ") and ");
		}
		if (!TextUtils.isEmpty(strStatus)) {
			mStringBuilder.append(" status in (" + strStatus + ") and ");
		}
		if (!TextUtils.isEmpty(mStringBuilder.toString())) {
			sqlStr = mStringBuilder.substring(0, (mStringBuilder.lastIndexOf("and") - 1));
		}

		builder.expr(sqlStr);
		return builder;
	}

	/** 刷新列表 */
	public void refreshTruckList() {
		// mContext is set in onCreate; the application object is used as the context only when it
		// is still null.
		if (NetWorkDetectionUtils.checkNetworkAvailable(mContext == null ? HyrApplication.hyrApplication : mContext)) {
			if (PullToRefreshBase.Mode.PULL_FROM_START.equals(messageListView.getCurrentMode())) {
				page = 1;
			} else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(messageListView.getCurrentMode())) {
				// Pull-up advances the page and the chosen source appends it; pull-down resets to
				// page 1 and the result replaces the list.
				page++;
				isMore = true;
			}
			if (isAdvancedSearch) {
				getDataFromNetwork(getAdvancedSearchParams());
			} else {
				getDataFromNetwork(getSearchParams());
			}
		} else {
			if (PullToRefreshBase.Mode.PULL_FROM_START.equals(messageListView.getCurrentMode())) {
				// Offline pull-down first stops the refresh indicator, then reloads page 1 from
				// the local database.
				refreshComplete();
				page = 1;
			} else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(messageListView.getCurrentMode())) {
				page++;
				isMore = true;
			}
			if (isAdvancedSearch) {
				getDataFromDatabase(getAdvancedSearchBuilder());
			} else {
				getDataFromDatabase(getBuilder());
			}
		}
	}

	/** 刷新完成 */
	private void refreshComplete() {
		// The new Handler posts to the current thread's message loop, so onRefreshComplete runs
		// after the current refresh callback returns.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				messageListView.onRefreshComplete();
			}
		});
	}

	/** 得到有关高级搜索的参数 */
	public Map<String, String> getAdvancedSearchParams() {
		// Only the paging keys are rewritten on each call; the other server parameters stay as
		// received in the intent.
		advancedSearchParams.remove("pageNo");
		advancedSearchParams.remove("pageSize");
		advancedSearchParams.put("pageNo", "" + page);
		advancedSearchParams.put("pageSize", PAGE_SIZE + "");
		return advancedSearchParams;

	}

	/** 根据高级搜索多条件查询 */
	private WhereBuilder getAdvancedSearchBuilder() {
		// Uses the same " ... and " joining and trimming as getBuilder, but reads values from
		// advancedDatabaseParams and matches carnum, phone and oftencity by substring with LIKE.
		builder = WhereBuilder.b();
		String sqlStr = "";
		StringBuilder stringBuilder = new StringBuilder();

		if (!TextUtils.isEmpty(advancedDatabaseParams.get("city"))) {
			stringBuilder.append(" city in (" + advancedDatabaseParams.get("city") + ") and ");
		}
		if (!TextUtils.isEmpty(advancedDatabaseParams.get("length_code"))) {
			stringBuilder.append(" length_code in (" + advancedDatabaseParams.get("length_code") + ") and ");
		}
		if (!TextUtils.isEmpty(advancedDatabaseParams.get("carriagetype_code"))) {
			stringBuilder.append(" carriagetype_code in (" + advancedDatabaseParams.get("carriagetype_code") + ") and ");
		}
		// 单引号转义，防止拼接的 like 条件被截断
		if (!TextUtils.isEmpty(advancedDatabaseParams.get("oftencity"))) {
			stringBuilder.append(" oftencity like '%" + advancedDatabaseParams.get("oftencity").replace("'", "''") + "%' and ");
		}
		if (!TextUtils.isEmpty(advancedDatabaseParams.get("carnum"))) {
			stringBuilder.append(" carnum like '%" + advancedDatabaseParams.get("carnum").replace("'", "''") + "%' and ");
		}

		if (!TextUtils.isEmpty(advancedDatabaseParams.get("phone"))) {
			stringBuilder.append(" phone like '%" + advancedDatabaseParams.get("phone").replace("'", "''") + "%' and ");
		}

		if (!"".equals(stringBuilder.toString())) {
			sqlStr = stringBuilder.substring(0, (stringBuilder.lastIndexOf("and") - 1));
		}
		builder.expr(sqlStr);

		return builder;

	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing returns the RESULT_OK set in onCreate.
			MessageActivity.this.finish();
		}
	};
	View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The confirm button checks ids again before building the request, because the
			// selection can change while the dialog is open.
			if (ids.size() > 0) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage("你确定要删除吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (ids.size() > 0) {
							deleteDataFromNetwork(deleteParams());
						}
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
			} else {
				ToastUtils.show(mContext, "请选择车辆");
			}

		}
	};

	View.OnClickListener messageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String orgcode = "";

			// Collects Follow_orgcode for each checked id that is among the loaded trucks, e.g.
			// two matches with codes X and Y give "X,Y," and then "X,Y"; checked ids not in
			// truckInfoList add nothing.
			for (String id : ids) {
				for (TruckInfo info : truckInfoList) {
					if (id.equals(info.getId())) {
						orgcode += info.getFollow_orgcode() + ",";
					}
				}
			}

			if (!TextUtils.isEmpty(orgcode)) {
				Intent intent = new Intent();
				intent.setClass(mContext, TruckChatActivity.class);
				intent.putExtra("orgcode", orgcode.substring(0, orgcode.length() - 1).trim());
				// The result of this request (code 118) is not handled by any code in this class.
				MessageActivity.this.startActivityForResult(intent, 118);
			} else {
				ToastUtils.show(mContext, R.string.please_select_truck);
			}
		}
	};

	// Both pull directions call refreshTruckList, which tells them apart by the list's current
	// mode.
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener2() {
			super();
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshTruckList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshTruckList();
		}

	}

}
