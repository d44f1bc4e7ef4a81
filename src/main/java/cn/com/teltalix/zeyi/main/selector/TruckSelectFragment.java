/*
 * A selectable truck list that is fetched page by page from the server, with filters, and shown
 * under pull-to-refresh. Filter tabs open picker activities for a result. onActivityResult turns
 * each pick into comma-joined ids in params and reloads from page 1. refreshTruckList picks the
 * page from the pull direction and sends either params or the static advancedSearchParams.
 * getDataFromNetwork replaces the list on page 1 or appends later pages, and saves each non-empty
 * page to the local database. Checked rows are counted for the host through OnCountListener, and
 * the host reads them back with getMultiResult, getMultiResultForCarsId or getSingleResult.
 */
package cn.com.teltalix.zeyi.main.selector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;
import cn.com.teltalix.zeyi.truck.entity.TruckListData;
import cn.com.teltalix.zeyi.truck.ui.AdvancedSearchActivity;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TruckSelectFragment extends Fragment implements OnClickListener{

	/**
	 * Its current mode drives paging: PULL_FROM_START means reload page 1 and PULL_FROM_END means
	 * fetch the next page. Each response switches it to PULL_FROM_END, so the next pull-up loads
	 * more.
	 */
	private PullToRefreshListView truckListView;
	/**
	 * Local database handle; every non-empty page that is fetched is saved or updated through it.
	 */
	private DbUtils mDbUtils;
	private WhereBuilder builder;
	/**
	 * The adapter is built on this same list, so it is only cleared and refilled in place.
	 * Reassigning it would leave the adapter showing the old list. The check status of each row
	 * lives on these entries.
	 */
	private List<TruckInfo> truckInfoList = new LinkedList<TruckInfo>();
	private TruckSelectAdapter truckAdapter;
	/**
	 * Sent as pageSize on every request, along with pageNo.
	 */
	private static final int PAGE_SIZE = 10;
	private static final int RESULT_OK = Activity.RESULT_OK;
	private Context mContext;
	private TextView tvAll;
	private TextView tvMyCollect;
	private TextView tvAdvancedSearch;
	private TextView tvTruckPosition;
	private RelativeLayout layoutLocation;
	private RelativeLayout layoutLength;
	private RelativeLayout layoutType;
	private RelativeLayout layoutOftenCity;
	private RelativeLayout layoutOnLineStatus;
	private TextView tvTruckLength;
	private TextView tvTruckType;
	private TextView tvCreateType;
	private LinearLayout llDefault;
	/**
	 * The last picks for each filter, passed back to the pickers as "select" so they open
	 * preselected. For length and carriage type, the SelectInfo ids are positions in lengthList
	 * and typeList.
	 */
	private List<SelectInfo> lengthResult = null;
	private List<SelectInfo> carriageTypeResult = null;
	private List<SelectInfo> onlineStatusResult = null;
	private List<SelectInfo> fromTypeResult = null;
	private List<City> cityList = null;
	private List<City> oftenCityList = null;
	private RelativeLayout layoutCreateType;
	/**
	 * Filter map for the normal search. It can hold fromcity, length, carriagetype, oftencity,
	 * status, fromtype and favourite, plus pageNo and pageSize, which are added per request. The
	 * map is reused, so a key stays until it is removed or the map is cleared.
	 */
	private Map<String,String> params = new HashMap<String, String>();
	private TextView tvOftenCity;
	private TextView tvOnlineStatus;
	/**
	 * Chooses which map refreshTruckList sends. Request code 17 sets it, and any tab click in
	 * onClick resets it.
	 */
	private boolean isAdvancedSearch = false;
	private boolean collect = false;
	/**
	 * Public and static, so it is shared across instances and can be written from outside.
	 * onCreate clears it.
	 */
	public static Map<String,String> advancedSearchParams = new HashMap<>();
	private boolean isInit = true;
	/**
	 * One-based page number. It is raised before a load-more request and lowered again when that
	 * request fails or returns nothing.
	 */
	private int page = 1;
	/**
	 * Marks that the request in flight is a load-more, so a failure rolls page back only in that
	 * case.
	 */
	private static boolean isMore = false;
	/**
	 * The host activity, cast in onAttach. It is told the number of checked trucks whenever that
	 * number changes.
	 */
	private OnCountListener mListener;
	public interface OnCountListener{
		public void setTruckCount(int count);
	}
	private static boolean search = true;
	/**
	 * Number of checked rows in multi mode. Item clicks and selectAll keep it in step. It is reset
	 * to 0 before any filter change that reloads the list, because the reload drops the old rows.
	 */
	private int count = 0;
	/**
	 * Public and static: true for checkbox mode, false for single pick. It is read by item clicks
	 * and by both fromtype overrides.
	 */
	public static boolean isMulti = true;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = HyrApplication.getApplication();
		new TruckListData();
		mDbUtils = DbHelper.getDbUtils((short) 1);
		// Empties the shared static map so a new fragment does not start with advanced filters
		// left over from an earlier one.
		advancedSearchParams.clear();
		// Loaded here too, so a picker result that reaches a recreated fragment finds its list.
		lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
		typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_truck_select, null);
		// init also wires the list and starts the first page-1 load.
		init(view);
		String origin = getActivity().getIntent().getStringExtra("shareorigin");
		// When the host intent's shareorigin extra is "sharetruck", the create-type filter tab is
		// hidden.
		if (!TextUtils.isEmpty(origin)&&"sharetruck".equals(origin)) {
			layoutCreateType.setVisibility(View.GONE);
		}
		return view;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		cn.com.teltalix.zeyi.main.util.common.LogUtils.e("执行了"+requestCode+"  "+resultCode);
		switch (resultCode) {
		case RESULT_OK:
		switch (requestCode) {
		case 11:
				cityList = (ArrayList<City>) data.getSerializableExtra("result");
				StringBuilder sb = new StringBuilder();
				if (cityList != null && cityList.size() != 0) {
					// The reload replaces the rows, so old checks are meaningless. The host is
					// told 0 only if anything was checked.
					if (count > 0) {
						count = 0;
						mListener.setTruckCount(count);
					}
					for (City city : cityList) {
						sb.append(city.getId()+",");
					}
					// deleteCharAt drops the trailing comma; for example, city ids 3 and 7 become
					// "3,7".
					params.put("fromcity", sb.deleteCharAt(sb.length()-1).toString());
					search = false;
					setTabColor(R.id.layout_truck_position);
				}else{
					tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
					params.remove("fromcity");
				}
				truckListView.setMode(Mode.PULL_FROM_START);
				truckListView.setRefreshing(true);
			break;
		case 12:
			StringBuilder sbLength = new StringBuilder();
			lengthResult = (List<SelectInfo>) data.getSerializableExtra("result");
			if (lengthResult != null && lengthResult.size() != 0) {
				if (count > 0) {
					count = 0;
					mListener.setTruckCount(count);
				}
				for (SelectInfo info: lengthResult) {
					// Picker ids are the list positions set by getTruckTypeList, so id "2" maps
					// back to lengthList.get(2).getId(). This relies on lengthList being in the
					// same order as when the picker was opened.
					sbLength.append(lengthList.get(Integer.valueOf(info.getId())).getId()+",");
				}
				params.put("length", sbLength.deleteCharAt(sbLength.length()-1).toString());
				search = false;
				setTabColor(R.id.layout_truck_length);
			}else{
				tvTruckLength.setTextColor(getResources().getColor(R.color.text_color));
				params.remove("length");
			}
			truckListView.setMode(Mode.PULL_FROM_START);
			truckListView.setRefreshing(true);
			break;
		case 13:
			StringBuilder sbType = new StringBuilder();
			carriageTypeResult = (List<SelectInfo>) data.getSerializableExtra("result");
			if (carriageTypeResult != null && carriageTypeResult.size() != 0) {
				if (count > 0) {
					count = 0;
					mListener.setTruckCount(count);
				}
				for (SelectInfo info: carriageTypeResult) {
					// The same position-to-dictionary mapping as for length, here through
					// typeList.
					sbType.append(typeList.get(Integer.valueOf(info.getId())).getId()+",");
				}
				params.put("carriagetype", sbType.deleteCharAt(sbType.length()-1).toString());
				search = false;
				setTabColor(R.id.layout_truck_type);
			}else{
				tvTruckType.setTextColor(getResources().getColor(R.color.text_color));
				params.remove("carriagetype");
			}
			truckListView.setMode(Mode.PULL_FROM_START);
			truckListView.setRefreshing(true);
			break;
		case 14:
			oftenCityList = (ArrayList<City>) data.getSerializableExtra("result");
			StringBuilder sbOftenCity = new StringBuilder();
			if (oftenCityList != null && oftenCityList.size() != 0) {
				if (count > 0) {
					count = 0;
					mListener.setTruckCount(count);
				}
				for (City city : oftenCityList) {
					sbOftenCity.append(city.getId()+",");
				}
				params.put("oftencity", sbOftenCity.deleteCharAt(sbOftenCity.length()-1).toString());
				search = false;
				setTabColor(R.id.layout_often_city);
			}else{
				tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
				params.remove("oftencity");
			}
			truckListView.setMode(Mode.PULL_FROM_START);
			truckListView.setRefreshing(true);
			break;
		case 15:
			StringBuilder sbStatus = new StringBuilder();
			onlineStatusResult = (List<SelectInfo>) data.getSerializableExtra("result");
			if (onlineStatusResult != null && onlineStatusResult.size() != 0) {
				if (count > 0) {
					count = 0;
					mListener.setTruckCount(count);
				}
				// Picker id "0" is sent as status "1" and id "1" as "0". The values are appended
				// with no separator.
				for (SelectInfo info: onlineStatusResult) {
							if (info.getId().equals("0")) {
								sbStatus.append("1");
							}else if (info.getId().equals("1")) {
								sbStatus.append("0");
							}
				}
				params.put("status", sbStatus.toString());
				cn.com.teltalix.zeyi.main.util.common.LogUtils.e(params.toString()+"================================");
				search = false;
				setTabColor(R.id.layout_online_status);
			}else{
				tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color));
				params.remove("status");
			};
			truckListView.setMode(Mode.PULL_FROM_START);
			truckListView.setRefreshing(true);
			break;
		case 16:
			LogUtils.e("CREATE_TYPE");
			StringBuilder sbCreateType = new StringBuilder();
			fromTypeResult = (List<SelectInfo>) data.getSerializableExtra("result");
			if (fromTypeResult != null && fromTypeResult.size()!=0) {
				if (count > 0) {
					count = 0;
					mListener.setTruckCount(count);
				}
				for (SelectInfo info: fromTypeResult) {
							sbCreateType.append(info.getId()+",");
							params.put("fromtype", sbCreateType.deleteCharAt(sbCreateType.length()-1).toString());
					search = false;
					setTabColor(R.id.layout_create_type);
				}
				truckListView.setMode(Mode.PULL_FROM_START);
				truckListView.setRefreshing(true);
			}else{
				tvCreateType.setTextColor(getResources().getColor(R.color.text_color));
				params.remove("fromtype");
				truckListView.setMode(Mode.PULL_FROM_START);
				truckListView.setRefreshing(true);
			}
			
			break;
		default:
			break;
		}
			break;
		case 17:
			// Advanced search replaces the quick filters: clearParams empties params and greys the
			// tabs, then the list reloads using advancedSearchParams. The advanced tab is
			// highlighted only when that map is non-empty.
			search = false;
			isAdvancedSearch = true;
			clearParams();
			if (advancedSearchParams.size()>0) {
				setTabColor(R.id.tv_advanced_search);
				if (count > 0) {
					count = 0;
					mListener.setTruckCount(count);
				}
				truckListView.setMode(Mode.PULL_FROM_START);
				truckListView.setRefreshing(true);	
			}else if(advancedSearchParams.size() == 0){
				tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
				truckListView.setMode(Mode.PULL_FROM_START);
				truckListView.setRefreshing(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stamps the current page onto params and returns that same map, so pageNo and pageSize remain
	 * in it afterwards.
	 */
	private Map<String, String> getParams(){
		params.put("pageNo", ""+page);
		params.put("pageSize", ""+PAGE_SIZE);
		return params;
	}
	/**
	 * In multi-truck mode with checkboxes on, forces fromtype "2", which is the third entry of
	 * getCreateTypeList, into the advanced map.
	 */
	private Map<String, String> getAdvancedSearchParams(){
		if (SelectMainActivity.currMode == SelectMainActivity.MODE_MULTI_TRUCK && isMulti) {
			advancedSearchParams.put("fromtype", "2");
		}
		advancedSearchParams.put("pageNo", ""+page);
		advancedSearchParams.put("pageSize", ""+PAGE_SIZE);
		return advancedSearchParams;
	}
	/**
	 * Expects a JSON envelope with code and data.result. When code is 0 and the result is a
	 * non-empty array, the page is saved to the database and either replaces the list (page 1) or
	 * is appended. Other outcomes roll page back, except an empty result on page 1, which empties
	 * the list.
	 */
	private void getDataFromNetwork(Map<String, String> params){
		new DataSync(mContext).truckList(params, new DataSync.DataSyncListener() {
			
			@Override
			public void onResponse(Object response) {
				truckListView.onRefreshComplete();
				// After any response, the next pull is treated as a load-more.
				truckListView.setMode(Mode.PULL_FROM_END);
				isInit = false;
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					Log.v("TruckFragment+1", jsonObject.toString());
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String result = dataObject.getString("result");
						// An empty page is recognised by its literal text "[]".
						if (!result.equals("[]")) {
							Gson gson = new Gson();
							List<TruckInfo> list = gson.fromJson(result, new TypeToken<List<TruckInfo>>() {
							}.getType());
							if (list != null && list.size()!=0) {
								//保存到本地数据库
								try {
									mDbUtils.saveOrUpdateAll(list);
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Page 1 replaces the list and drops the single-mode pick. Later pages
								// append to it.
								if (page == 1) {
									truckInfoList.clear();
									lastSelectIndex = -1;
									truckAdapter.notifyDataSetChanged();
								}
								truckInfoList.addAll(list);
								if (truckInfoList.size() == 0) {
									llDefault.setVisibility(View.VISIBLE);
								}else{
									llDefault.setVisibility(View.GONE);
								}
							}else{
								// A page that parses to nothing counts as the end of data, so page
								// goes back to the last page shown.
								page--;
							}
						}else{
							// An empty result on page 1 empties the list. On a later page, page is
							// set back to the last page shown.
							if (page == 1) {
								truckInfoList.clear();
								truckAdapter.notifyDataSetChanged();
							}else{
								page--;
							}
						}
						cn.com.teltalix.zeyi.main.util.common.LogUtils.e(truckInfoList.toString());
						truckAdapter.notifyDataSetChanged();
					}else{
						// A non-zero server code also rolls page back by one.
						page--;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (isMore) {
						isMore = false;
						page--;
					}
					ToastUtils.show(mContext, R.string.error_net_failed);
				}finally{
					truckListView.onRefreshComplete();
					collect = false;
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				truckListView.onRefreshComplete();
				ToastUtils.show(mContext, R.string.error_net_failed);
				if (isMore) {
					isMore = false;
					page--;
				}
				error.printStackTrace();
			}
		});
	}
	
	/**
	 * Both pull directions call refreshTruckList, which reads the list's current mode to tell a
	 * reload from a load-more.
	 */
	class MyOnRefreshListener2 implements OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshTruckList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refreshTruckList();
		}
		
	}
	/**
	 * Index into truckInfoList of the single-mode pick, or -1 when there is none. It is reset when
	 * page 1 reloads.
	 */
	private int lastSelectIndex = -1;
	@SuppressLint("ResourceAsColor")
	private void init(View view){
		tvAll = (TextView) view.findViewById(R.id.tv_truck_lib);
		tvAll.setOnClickListener(this);
		tvMyCollect = (TextView) view.findViewById(R.id.tv_truck_my_collect);
		tvMyCollect.setOnClickListener(this);
		tvAdvancedSearch = (TextView) view.findViewById(R.id.tv_advanced_search);
		tvAdvancedSearch.setOnClickListener(this);
		layoutLocation = (RelativeLayout) view.findViewById(R.id.layout_truck_position);
		layoutLocation.setOnClickListener(this);
		layoutLength = (RelativeLayout) view.findViewById(R.id.layout_truck_length);
		layoutLength.setOnClickListener(this);
		layoutType = (RelativeLayout) view.findViewById(R.id.layout_truck_type);
		layoutType.setOnClickListener(this);
		layoutOftenCity = (RelativeLayout) view.findViewById(R.id.layout_often_city);
		layoutOftenCity.setOnClickListener(this);
		layoutOnLineStatus = (RelativeLayout) view.findViewById(R.id.layout_online_status);
		layoutOnLineStatus.setOnClickListener(this);
		layoutCreateType = (RelativeLayout) view.findViewById(R.id.layout_create_type);
		layoutCreateType.setOnClickListener(this);
		tvCreateType = (TextView) layoutCreateType.findViewById(R.id.tv_create_type);
		tvOftenCity = (TextView) layoutOftenCity.findViewById(R.id.tv_often_city);
		tvOnlineStatus = (TextView) layoutOnLineStatus.findViewById(R.id.tv_online_status);
		tvTruckLength = (TextView) layoutLength.findViewById(R.id.tv_truck_length);
		tvTruckPosition = (TextView)layoutLocation.findViewById(R.id.tv_truck_position);
		tvTruckType = (TextView) layoutType.findViewById(R.id.tv_truck_type);
		llDefault = (LinearLayout) view.findViewById(R.id.ll_default);
		truckListView = (PullToRefreshListView) view.findViewById(R.id.listview_truck);
		truckListView.setOnRefreshListener(new MyOnRefreshListener2());
		truckListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Multi mode toggles the row and moves count up or down by one, then reports the
				// new count.
				if (isMulti) {
					if (truckInfoList.get(position-1).getCheckStatus()==1) {
						count--;
						truckInfoList.get(position-1).setCheckStatus(0);
					}else{
						count++;
						truckInfoList.get(position-1).setCheckStatus(1);
					}
					truckAdapter.notifyDataSetChanged();
					mListener.setTruckCount(count);
				}else{
					if (lastSelectIndex == -1) {
						lastSelectIndex = position-1;
					}else if(lastSelectIndex >= 0){
						if (lastSelectIndex != position-1) {
							truckInfoList.get(lastSelectIndex).setCheckStatus(0);
						}
					}
					if (truckInfoList.get(position-1).getCheckStatus()==1) {
						truckInfoList.get(position-1).setCheckStatus(0);
					}else{
						truckInfoList.get(position-1).setCheckStatus(1);
					}
					lastSelectIndex = position-1;
					truckAdapter.notifyDataSetChanged();
				}
			}
		});
		// The adapter shares truckInfoList, so changes to the list show after
		// notifyDataSetChanged.
		truckAdapter = new TruckSelectAdapter(mContext, truckInfoList);
		truckListView.setAdapter(truckAdapter);
		truckListView.setMode(Mode.PULL_FROM_START);
		// The mode was just set to PULL_FROM_START, so this first load asks for page 1.
		refreshTruckList();
	}
	
	/**
	 * Covers only the rows loaded so far. count becomes the list size or 0 and is reported to the
	 * host.
	 */
	public void selectAll(boolean isAll){
		if (isAll) {
			for (int i= 0;i<truckInfoList.size();i++) {
				truckInfoList.get(i).setCheckStatus(1);
			}
			count = truckInfoList.size();
		}else{
			for (int i= 0;i<truckInfoList.size();i++) {
				truckInfoList.get(i).setCheckStatus(0);
			}
			count = 0;
		}
		truckAdapter.notifyDataSetChanged();
		mListener.setTruckCount(count);
	}
	
	/**
	 * Returns follow_orgcode for the checked rows in list order, or an empty list when none are
	 * checked.
	 */
	public List<String> getMultiResult(){
		List<String> result = new ArrayList<String>();
		for (TruckInfo truck : truckInfoList) {
			if (truck.getCheckStatus() == 1) {
				result.add(truck.getFollow_orgcode());
			}
		}
		return result;
	}
	/**
	 * Same walk as getMultiResult, but collects truck ids.
	 */
	public List<String> getMultiResultForCarsId(){
		List<String> result = new ArrayList<String>();
		for (TruckInfo truck : truckInfoList) {
			if (truck.getCheckStatus() == 1) {
				result.add(truck.getId());
			}
		}
		return result;
	}
	/**
	 * If more than one row is checked, later rows overwrite the keys, so the last checked row in
	 * list order wins. Driver fields are skipped when empty or equal to the text "null". The map
	 * is empty when nothing is checked.
	 */
	public Map<String,String> getSingleResult(){
		Map<String,String> result = new HashMap<String, String>();
		for (TruckInfo truck : truckInfoList) {
			if (truck.getCheckStatus() == 1) {
				result.put("id", truck.getTruckid());
				result.put("value", truck.getCarnum());
				result.put("uid", truck.getUid());
				result.put("truckLength", truck.getLength());
				result.put("truckType", truck.getCarriagetype());
				if (!TextUtils.isEmpty(truck.getPhone())&&!"null".equals(truck.getPhone())) {
					result.put("driverphone", truck.getPhone());
				}
				if (!TextUtils.isEmpty(truck.getDrivername())&&!"null".equals(truck.getDrivername())) {
					result.put("drivername", truck.getDrivername());
				}
				if (!TextUtils.isEmpty(truck.getTeam_orgname())&&!"null".equals(truck.getTeam_orgname())) {
					result.put("driverteam", truck.getTeam_orgname());
				}
			}
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		// Any tab click leaves advanced mode, so the next request sends params.
		isAdvancedSearch = false;
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_truck_length:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			// The dictionary is reloaded before the picker opens, so the positions it returns
			// match lengthList in onActivityResult.
			lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
			intent.putParcelableArrayListExtra("list", (ArrayList<SelectInfo>) getTruckTypeList(lengthList));
			intent.putExtra("mode", 1);
			intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_length));
			intent.putParcelableArrayListExtra("select", (ArrayList<SelectInfo>) lengthResult);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 12);
			break;
		case R.id.layout_truck_type:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			// Reloaded for the same reason, so the returned positions match typeList.
			typeList =DictSyncHelper.getDictByType("hyr_truck.carriagetype");
			intent.putParcelableArrayListExtra("list", (ArrayList<SelectInfo>) getTruckTypeList(typeList));
			intent.putExtra("mode", 1);
			intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_type));
			intent.putParcelableArrayListExtra("select", (ArrayList<SelectInfo>) carriageTypeResult);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("column", 2);
			startActivityForResult(intent, 13);
			break;
		case R.id.tv_truck_my_collect:
			// Toggles the favourite filter. Turning it on resets the count. Either way the list
			// reloads from page 1.
			if (params.containsKey("favourite")) {
				params.remove("favourite");
				tvMyCollect.setTextColor(getResources().getColor(R.color.text_color));
			}else{
				setTabColor(R.id.tv_truck_my_collect);
				if (count > 0) {
					count = 0;
					mListener.setTruckCount(count);
				}
				params.put("favourite", "1");
			}
			truckListView.setMode(Mode.PULL_FROM_START);
			truckListView.setRefreshing(true);
			break;
		case R.id.layout_often_city:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("mode", true);
			intent.putParcelableArrayListExtra("select", (ArrayList<City>) oftenCityList);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 14);
			break;
		case R.id.layout_create_type:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			intent.putParcelableArrayListExtra("list", (ArrayList<SelectInfo>) getCreateTypeList());
			intent.putExtra("mode", 0);
			intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_create_type));
			intent.putParcelableArrayListExtra("select", (ArrayList<SelectInfo>) fromTypeResult);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 16);
			break;
		// Clears params and every saved pick, so each picker reopens empty, then reloads page 1
		// unfiltered apart from any fromtype override.
		case R.id.tv_truck_lib:
			setTabColor(R.id.tv_truck_lib);
			params.clear();
			if(cityList!=null){
				cityList.clear();
			}
			if(lengthResult!=null){
				lengthResult.clear();
			}
			if(carriageTypeResult!=null){
				carriageTypeResult.clear();
			}
			if(oftenCityList!=null){
				oftenCityList.clear();
			}
			if (onlineStatusResult!=null) {
				onlineStatusResult.clear();
			}
			if(fromTypeResult!=null){
				fromTypeResult.clear();
			}
			if (count > 0) {
				count = 0;
				mListener.setTruckCount(count);
			}
			truckListView.setMode(Mode.PULL_FROM_START);
			truckListView.setRefreshing(true);
            break;
		case R.id.layout_truck_position:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("mode", true);
			intent.putParcelableArrayListExtra("select", (ArrayList<City>) cityList);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 11);
			break;
		case R.id.layout_online_status:
			intent.setClass(mContext, SelectActivity.class);
			intent.putExtra("type", 1);
			intent.putParcelableArrayListExtra("list", (ArrayList<SelectInfo>)getOnlineStatusList());
			intent.putExtra("mode", 0);
			intent.putExtra("title", mContext.getResources().getString(R.string.choose_truck_online_status));
			intent.putParcelableArrayListExtra("select", (ArrayList<SelectInfo>) onlineStatusResult);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 15);
			break;
		case R.id.tv_advanced_search:
			intent.setClass(mContext, AdvancedSearchActivity.class);
			intent.putExtra("origin", "bid");
			startActivityForResult(intent, 17);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each picker entry gets its position as both id and index, and the dictionary value as its
	 * name. For example, a three-entry dictionary gives ids "0", "1" and "2".
	 */
	private List<SelectInfo> getTruckTypeList(List<DictModel> typeList){
		List<SelectInfo> list = new ArrayList<SelectInfo>();
		for (int i = 0; i < typeList.size(); i++) {
			SelectInfo info = new SelectInfo();
			info.setId(Integer.toString(i));
			info.setIndex(i);
			info.setName(typeList.get(i).getValue());
			list.add(info);
		}
		return list;
	}
	
	/**
	 * Two fixed entries with ids "0" and "1", which onActivityResult inverts when it builds the
	 * status value.
	 */
	private List<SelectInfo> getOnlineStatusList(){
		List<SelectInfo> list = new ArrayList<SelectInfo>();
		list.add(new SelectInfo(0, "0", "在线", 0));
		list.add(new SelectInfo(1, "1", "不在线", 0));
		return list;
	}
	
	/**
	 * Three fixed entries whose ids are sent unchanged as fromtype.
	 */
	private List<SelectInfo> getCreateTypeList(){
		List<SelectInfo> list = new ArrayList<SelectInfo>();
		list.add(new SelectInfo(0, "0", "自建", 0));
		list.add(new SelectInfo(1, "1", "关注", 0));
		list.add(new SelectInfo(2, "2", "车队", 0));
		return list;
	}
	
	/**
	 * 根据被点击的控件 id 高亮对应的筛选标签
	 * @param id
	 */
	@SuppressLint("ResourceAsColor")
	private void setTabColor(int id){
		// Filter tabs add up: highlighting one greys the all tab and mostly the advanced tab, but
		// leaves the other filter tabs as they were. Only the all and advanced cases reset every
		// other tab.
		switch (id) {
		case R.id.layout_truck_length:
			tvTruckLength.setTextColor(getResources().getColor(R.color.text_color_pressed));
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.layout_truck_type:
			tvTruckType.setTextColor(getResources().getColor(R.color.text_color_pressed));
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.tv_truck_my_collect:
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvMyCollect.setTextColor(getResources().getColor(R.color.text_color_pressed));
			break;
		case R.id.layout_often_city:
			tvOftenCity.setTextColor(getResources().getColor(R.color.text_color_pressed));
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.layout_create_type:
			tvCreateType.setTextColor(getResources().getColor(R.color.text_color_pressed));
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.tv_truck_lib:
			tvAll.setTextColor(getResources().getColor(R.color.text_color_pressed));
			tvMyCollect.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			tvCreateType.setTextColor(getResources().getColor(R.color.text_color));
			tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
			tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color));
			tvTruckLength.setTextColor(getResources().getColor(R.color.text_color));
			tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
			tvTruckType.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.layout_truck_position:
			tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color_pressed));
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.layout_online_status:
			tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color_pressed));
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			break;
		case R.id.tv_advanced_search:
			tvAll.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
			tvCreateType.setTextColor(getResources().getColor(R.color.text_color));
			tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
			tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color));
			tvTruckLength.setTextColor(getResources().getColor(R.color.text_color));
			tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
			tvTruckType.setTextColor(getResources().getColor(R.color.text_color));
			tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color_pressed));
			break;
		default:
			break;
		}
	}

	/**
	 * Dictionary lists whose positions are the ids that the length and carriage-type pickers
	 * return.
	 */
	private List<DictModel> lengthList;
	private List<DictModel>	typeList;
	
	/**
	 * 刷新车辆列表数据
	 */
	private void refreshTruckList() {
		// With no network, no request is made and the spinner is stopped through refreshComplete.
		if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
			// A pull-down resets to page 1; a pull-up moves on one page and marks the request as
			// load-more.
			if (PullToRefreshBase.Mode.PULL_FROM_START.equals(truckListView.getCurrentMode())) {
				page = 1;
			} else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(truckListView.getCurrentMode())) {
				page++;
				isMore = true;
			}
			if (SelectMainActivity.currMode == SelectMainActivity.MODE_MULTI_TRUCK && isMulti) {
				// In multi-truck mode with checkboxes on, this overwrites any fromtype picked in
				// the create-type filter.
				params.put("fromtype", "2");
			}
			if (isAdvancedSearch) {
				getDataFromNetwork(getAdvancedSearchParams());
			}else{
				getDataFromNetwork(getParams());
			}
		}else{
			ToastUtils.show(mContext, R.string.tip_no_net);
			refreshComplete();
		}
	}

	
	/**
	 * 刷新完毕，停止亮灯
	 */
	private void refreshComplete() {
		// Posts to the calling thread's message queue, so the spinner stops on a later pass rather
		// than inside the current call.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				truckListView.onRefreshComplete();
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnCountListener; otherwise attaching fails with a
			// ClassCastException.
			mListener = (OnCountListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnAllSelectedListener");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("onActivityCreated");
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
		}
	}
	
	private void clearParams(){
		// Only the filters are cleared, not the saved picks, so pickers reopen with their last
		// choices preselected. The all tab's colour is left unchanged.
		params.clear();
		tvMyCollect.setTextColor(getResources().getColor(R.color.text_color));
		tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
		tvCreateType.setTextColor(getResources().getColor(R.color.text_color));
		tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
		tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color));
		tvTruckLength.setTextColor(getResources().getColor(R.color.text_color));
		tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
		tvTruckType.setTextColor(getResources().getColor(R.color.text_color));
	}
}
