/*
 * Shows a paged list of trucks from the server when the network is available and from a local
 * database table otherwise, filtered by position, length, carriage type, frequently run cities,
 * online status, creation type, favourites or an advanced search. Filter pickers are opened with
 * startActivityForResult, and onActivityResult turns each result into two forms: comma-separated
 * request values in params and SQL fragments in the str* fields. Every reload goes through the
 * pull-to-refresh list: code sets the list refreshing, which calls refreshTruckList, and that
 * picks network or database and the page number from the list's current mode. Network pages are
 * also saved to the database, so later offline queries see them. After a database load with the
 * network available, a delayed message to truckHandler, which MainActivity also receives, starts a
 * network refresh.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.main.ui.OnGuideListener;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.truck.adapter.TruckLibAdapter;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车源库
 */
public class TruckFragment extends Fragment implements View.OnClickListener {

    // tab布局
    private TextView tvAll;// 车辆库
    /**
     * Tapping this toggles the favourite filter; its colour shows whether the filter is on.
     */
    private TextView tvMyCollect;// 我的收藏
    /**
     * Highlighted by setTabColor only after the advanced search screen returns result code 17 with
     * criteria.
     */
    private TextView tvAdvancedSearch;//高级搜索


    /**
     * Every load is started through this view's refresh callback, either by a user pull or by
     * setMode plus setRefreshing(true) in code.
     */
    public PullToRefreshListView truckListView;
    /**
     * Labels inside the filter layouts, recoloured by setTabColor when a filter is set and reset
     * when it is cleared.
     */
    private TextView tvTruckPosition, tvTruckLength, tvTruckType;//条件筛选
    private TextView tvCreateType, tvOftenCity, tvOnlineStatus;//二次打开车源筛选条件
    /**
     * Made visible when the displayed list is empty after a load, and hidden when it has rows.
     */
    private LinearLayout llDefault;// 默认布局文件

    // 二次筛选布局
    private RelativeLayout layoutCreateType, layoutOftenCity, layoutOnLineStatus;
    /**
     * Click targets that open the pickers; their ids are also the keys setTabColor switches on.
     */
    private RelativeLayout layoutLocation, layoutLength, layoutType;

    // 数据库相关
    private DbUtils mDbUtils;
    /**
     * Rebuilt by getBuilder or getAdvancedSearchBuilder before each database query; the background
     * query reads this field.
     */
    private WhereBuilder builder;

    /**
     * The adapter wraps this exact list, so every change here must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private List<TruckInfo> truckInfoList = new LinkedList<>();
    private List<TruckInfo> tempList;
    private TruckLibAdapter truckAdapter;
    private boolean isInit;
    /**
     * Picker results are kept so the next picker launch can preselect them as "select", and so the
     * all-trucks tab can clear them.
     */
    private List<SelectInfo> lengthResult = null;
    private List<SelectInfo> carriageTypeResult = null;
    private List<SelectInfo> onlineStatusResult = null;
    private List<SelectInfo> fromTypeResult = null;
    /**
     * Cities picked for truck position; their ids feed both the "fromcity" request value and
     * strFromCity.
     */
    private List<City> cityList = null;
    private List<City> oftenCityList = null;
    // 车长、箱型字典列表
    private List<DictModel> lengthList, typeList;
    /**
     * Request parameters for the plain filters; getParams adds pageNo and pageSize to this same
     * map, and getList adds more keys to it.
     */
    private Map<String, String> params = new HashMap<>();
    // 上拉加载更多标示
    private boolean isMore = false;
    // 刷新标示
    private boolean isRefresh = true;
    // 我的收藏标示
    private boolean collect = false;
    // 长按判断
    private boolean longPress = false;
    /**
     * Set when a filter changes so that an offline pull-down queries the database instead of only
     * showing the no-network toast.
     */
    private boolean isClick = false;// 是否点击选项
    /**
     * Chooses the advanced parameters and builder in refreshTruckList; any click in onClick clears
     * it, and result code 17 sets it again.
     */
    private boolean isAdvancedSearch = false;//是否是高级搜索，默认为否
    // true表示首次进入，则会删除数据库内容
    private boolean isFirstEnter = true;

    // 二次筛选相关
    public static Map<String, String> advancedSearchParams = new HashMap<>();
    /**
     * Keyed by database column names and read by getAdvancedSearchBuilder and getList; this class
     * never writes to it.
     */
    public static Map<String, String> advancedDatabaseParams = new HashMap<>();
    /**
     * These strings are pasted into the WHERE clause as-is, so each holds a ready-made SQL list;
     * an empty string means the filter is off.
     */
    private String strFavourite = "";//收藏
    /**
     * Unquoted ids such as "3,7", used as city in (3,7).
     */
    private String strFromCity = "";   //车辆位置
    /**
     * Quoted ids such as "'5','8'", built in onActivityResult for use as length_code in ('5','8').
     */
    private String strlengthCode = ""; //车长
    private String strType = "";   //箱型
    /**
     * Comma-joined city names, used as a single LIKE substring and not as a list.
     */
    private String strOftencityName = "";
    private String strFromTypeCode = "";// 创建方式
    private String strOnLineStatus = "";// 在线状态


    /**
     * Holds the application context, set in onCreate, so it stays valid for the lifetime of the
     * app rather than one activity.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Database page size; getParams and getAdvancedSearchParams send the matching "10" to the
     * server.
     */
    private final int PAGE_SIZE = 10;

    /**
     * Equals Activity.RESULT_OK (-1), which pickers return on a confirmed choice.
     */
    private final int RESULT_OK = Activity.RESULT_OK;
    /**
     * 1-based page number; the database offset is (page - 1) * PAGE_SIZE, and load-more failures
     * step it back by one.
     */
    private int page = 0;

    /**
     * Set in onAttach, which runs before onCreateView uses it to show the guide layout.
     */
    private OnGuideListener mListener;

    /**
     * Runs before onCreateView, so page, mDbUtils and the dictionary lists are ready for the first
     * database load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = HyrApplication.getApplication();
        // Pages start at 1 so the first database query uses offset 0.
        page = 1;
        mDbUtils = DbHelper.getDbUtils((short) 1);
        // Loaded here too, so a picker result that reaches a recreated fragment finds its list.
        lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
        typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
    }

    /**
     * Shows cached rows from the database right away; the network refresh comes afterwards,
     * scheduled from the database task's onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_truck, null);
        // 初始化，绑定控件
        init(view);

        // 从数据库获取车辆列表
        getDataFromDatabase(getBuilder());
        mListener.setGuideLayout(getClass().getName(), 0);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isInit = true;
    }

    /**
     * The host must be MainActivity, since the cast to it comes before the OnGuideListener check
     * and would throw first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        ((MainActivity) mActivity).setTruckHandler(truckHandler);
        try {
            mListener = (OnGuideListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity, so a wrong host fails at attach time
            // instead of at the first mListener call.
            throw new ClassCastException(activity.toString()
                    + " must implement OnGuideListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A long press opens MessageActivity; clearing the flag on return means the next plain tap
        // opens a detail screen again.
        longPress = false;
    }

    /**
     * Picker results arrive with RESULT_OK and are told apart by requestCode; result codes 111 and
     * 17 are handled whatever the request code. Each branch ends by forcing a pull-down refresh,
     * which reloads page 1 through refreshTruckList.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isRefresh = false;
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // 车辆位置
                    case 11:
                        // A confirmed picker is expected to return an intent whose "result" extra
                        // is the selected list; an empty list turns the filter off.
                        cityList = (ArrayList<City>) data.getSerializableExtra("result");
                        StringBuilder sb = new StringBuilder();
                        if (cityList == null || cityList.size() == 0) {
                            tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
                            params.remove("fromcity");
                            strFromCity = "";
                        } else {
                            // Marks a filter change so that an offline reload queries the database
                            // with the new filter.
                            isClick = true;
                            for (City city : cityList) {
                                // Example: cities with ids 3 and 7 give "3,7,", and deleting the
                                // last character gives "3,7".
                                sb.append(city.getId() + ",");
                            }
                            // deleteCharAt changes sb itself, so strFromCity on the next line gets
                            // the same trimmed "3,7".
                            params.put("fromcity", sb.deleteCharAt(sb.length() - 1).toString());
                            strFromCity = sb.toString();
                            setTabColor(R.id.layout_truck_position);
                        }
                        // setRefreshing(true) fires the refresh listener in pull-down mode, so
                        // refreshTruckList resets page to 1.
                        truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        truckListView.setRefreshing(true);
                        break;
                    // 车长
                    case 12:
                        // The request value is unquoted ("5,8"), while the database value is
                        // quoted ("'5','8'") because length_code is matched as text in the IN
                        // list.
                        StringBuilder sblength = new StringBuilder();
                        StringBuilder sblengthDataBase = new StringBuilder();
                        lengthResult = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                        if (lengthResult == null || lengthResult.size() == 0) {
                            tvTruckLength.setTextColor(getResources().getColor(R.color.text_color));
                            params.remove("length");
                            strlengthCode = "";
                        } else {
                            isClick = true;
                            for (SelectInfo info : lengthResult) {
                                // info.getIndex() is the item's position in the list built by
                                // getTruckTypeList from lengthList, so the id is read back from
                                // lengthList.
                                sblength.append(lengthList.get(info.getIndex()).getId() + ",");
                                sblengthDataBase.append("\'" + lengthList.get(info.getIndex()).getId() + "\',");
                            }
                            params.put("length", sblength.deleteCharAt(sblength.length() - 1).toString());
                            strlengthCode = sblengthDataBase.deleteCharAt(sblengthDataBase.length() - 1).toString();
                            setTabColor(R.id.layout_truck_length);
                        }
                        truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        truckListView.setRefreshing(true);
                        break;
                    // 箱型
                    case 13:
                        // Same two-form build as length, using typeList and carriagetype_code.
                        StringBuilder sbtype = new StringBuilder();
                        StringBuilder sbtypeDataBase = new StringBuilder();
                        carriageTypeResult = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                        if (carriageTypeResult == null || carriageTypeResult.size() == 0) {
                            tvTruckType.setTextColor(getResources().getColor(R.color.text_color));
                            params.remove("carriagetype");
                            strType = "";
                        } else {
                            isClick = true;
                            for (SelectInfo info : carriageTypeResult) {
                                sbtype.append(typeList.get(info.getIndex()).getId() + ",");
                                sbtypeDataBase.append("\'" + typeList.get(info.getIndex()).getId() + "\',");
                            }
                            params.put("carriagetype", sbtype.deleteCharAt(sbtype.length() - 1).toString());
                            strType = sbtypeDataBase.deleteCharAt(sbtypeDataBase.length() - 1).toString();
                            setTabColor(R.id.layout_truck_type);
                        }
                        truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        truckListView.setRefreshing(true);
                        break;
                    // 常跑城市
                    case 14:
                        // Ids go to the request, and names go to strOftencityName for a LIKE match
                        // against the oftencity column.
                        oftenCityList = (ArrayList<City>) data.getSerializableExtra("result");
                        StringBuilder sbOftencity = new StringBuilder();
                        StringBuilder sbOftencityDataBase = new StringBuilder();
                        if (oftenCityList == null || oftenCityList.size() == 0) {
                            tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
                            params.remove("oftencity");
                            strOftencityName = "";
                        } else {
                            isClick = true;
                            for (City city : oftenCityList) {
                                sbOftencity.append(city.getId() + ",");
                                // Example: names A and B give the pattern "A,B", so the database
                                // match looks for that joined text as one substring.
                                sbOftencityDataBase.append(city.getName() + ",");
                            }
                            params.put("oftencity", sbOftencity.deleteCharAt(sbOftencity.length() - 1).toString());
                            strOftencityName = sbOftencityDataBase.deleteCharAt(sbOftencityDataBase.length() - 1).toString();
                            setTabColor(R.id.layout_often_city);
                        }
                        truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        truckListView.setRefreshing(true);
                        break;
                    // 在线状态
                    case 15:
                        // Only the picker ids "0" and "1" from getOnlineStatusList are mapped;
                        // values are appended without separators.
                        StringBuilder sbStatus = new StringBuilder();
                        onlineStatusResult = (ArrayList<SelectInfo>) data
                                .getSerializableExtra("result");
                        if (onlineStatusResult == null || onlineStatusResult.size() == 0) {
                            tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color));
                            params.remove("status");
                            strOnLineStatus = "";
                        } else {
                            isClick = true;
                            for (SelectInfo info : onlineStatusResult) {
                                // The picker's id "0" (labelled 在线) is sent as status "1", and its
                                // id "1" as "0".
                                if (info.getId().equals("0")) {//"在线"
                                    sbStatus.append("1");
                                } else if (info.getId().equals("1")) {
                                    sbStatus.append("0");
                                }
                            }
                            params.put("status", sbStatus.toString());
                            // Quoted so that status in ('1') compares as text in getBuilder.
                            strOnLineStatus = "\'" + sbStatus.toString() + "\'";
                            setTabColor(R.id.layout_online_status);
                        }
                        truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        truckListView.setRefreshing(true);
                        break;
                    // 创建方式
                    case 16:
                        // The creation-type ids come from getCreateTypeList.
                        StringBuilder sbCreateType = new StringBuilder();
                        fromTypeResult = (ArrayList<SelectInfo>) data
                                .getSerializableExtra("result");
                        // Clearing the selection reloads here as well, because this branch has its
                        // own refresh calls.
                        if (fromTypeResult == null || fromTypeResult.size() == 0) {
                            tvCreateType.setTextColor(getResources().getColor(R.color.text_color));
                            params.remove("fromtype");
                            strFromTypeCode = "";
                            truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            truckListView.setRefreshing(true);
                        } else {
                            isClick = true;
                            for (SelectInfo info : fromTypeResult) {
                                sbCreateType.append(info.getId() + ",");
                                params.put("fromtype",
                                        sbCreateType.deleteCharAt(sbCreateType.length() - 1)
                                                .toString());
                                strFromTypeCode = "'" + sbCreateType.toString() + "'";
                                setTabColor(R.id.layout_create_type);
                            }
                            truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            truckListView.setRefreshing(true);
                        }
                        break;
                    // Returned from TruckDetailActivity, opened with request 115 by an item tap;
                    // the list is reloaded from page 1.
                    case 115:
                        isRefresh = false;
                        truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        truckListView.setRefreshing(true);
                        break;
                    // Returned from MessageActivity, opened with request 116 by a long press; the
                    // list is reloaded from page 1.
                    case 116:
                        isRefresh = false;
                        truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        truckListView.setRefreshing(true);
                        break;
                }
                break;
            // Custom result code 111 reloads the list from page 1 whatever the request code was.
            case 111:
                isRefresh = false;
                truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                truckListView.setRefreshing(true);
                break;
            // Result code 17 comes back from AdvancedSearchActivity. clearParams drops the simple
            // filters so that only the advanced criteria apply, and isClick makes an offline
            // reload query the database. Both branches reload; they differ only in how the tab is
            // coloured.
            case 17:
                isRefresh = false;
                isAdvancedSearch = true;
                isClick = true;
                // 清空选中项
                clearParams();
                if (advancedSearchParams.size() > 0) {
                    truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    truckListView.setRefreshing(true);
                    setTabColor(R.id.tv_advanced_search);
                } else if (advancedSearchParams.size() == 0) {
                    tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
                    truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    truckListView.setRefreshing(true);
                }
                break;
        }
    }

    /**
     * 获取查询筛选条件的Builder
     *
     * @return
     */
    private WhereBuilder getBuilder() {
        // Joins each non-empty filter fragment with " and ", then cuts the tail. Example:
        // favourite "1" and length "'5'" give " favourite in (1) and  length_code in ('5') and ";
        // the cut at lastIndexOf("and") - 1 also drops the space before it, leaving " favourite in
        // (1) and  length_code in ('5')". With no filters the expression is "".
        builder = WhereBuilder.b();
        String sql = "";
        StringBuilder sb = new StringBuilder();

        if (!"".equals(strFavourite)) {
            sb.append(" favourite in (" + strFavourite + ") and ");
        }

        if (!"".equals(strFromCity)) {
            sb.append(" city in (" + strFromCity + ") and ");
        }

        if (!"".equals(strlengthCode)) {
            sb.append(" length_code in (" + strlengthCode + ") and ");
        }

        if (!"".equals(strType)) {
            sb.append(" carriagetype_code in (" + strType + ") and ");
        }

        if (!"".equals(strOftencityName)) {
            // Only the city-name pattern has its single quotes doubled; the other fragments hold
            // ids from pickers and are inserted as they are.
            sb.append(" oftencity like \'%" + strOftencityName.replace("'", "''") + "%\' and ");
        }

        if (!"".equals(strFromTypeCode)) {
            sb.append(" fromtype in (" + strFromTypeCode + ") and ");
        }

        if (!"".equals(strOnLineStatus)) {
            sb.append(" status in (" + strOnLineStatus + ") and ");
        }

        if (!"".equals(sb.toString())) {
            // sb is non-empty only if at least one clause was added, so every case ends in " and "
            // and lastIndexOf finds that trailing "and".
            sql = sb.substring(0, sb.lastIndexOf("and") - 1);
        }
        builder.expr(sql);
        return builder;
    }

    /**
     * 获取高级搜索筛选条件的Builder
     *
     * @return
     */
    private WhereBuilder getAdvancedSearchBuilder() {
        // Same join-and-trim scheme as getBuilder, but every value comes from
        // advancedDatabaseParams. The IN lists use those values as they are, so they must already
        // be formatted SQL lists, quoted where the column is text.
        builder = WhereBuilder.b();
        String sql = "";
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(advancedDatabaseParams.get("city"))) {
            sb.append(" city in (" + advancedDatabaseParams.get("city") + ") and ");
        }

        if (!TextUtils.isEmpty(advancedDatabaseParams.get("length_code"))) {
            sb.append(" length_code in (" + advancedDatabaseParams.get("length_code") + ") and ");
        }

        if (!TextUtils.isEmpty(advancedDatabaseParams.get("carriagetype_code"))) {
            sb.append(" carriagetype_code in (" + advancedDatabaseParams.get("carriagetype_code") + ") and ");
        }

        // like条件中的单引号需转义
        if (!TextUtils.isEmpty(advancedDatabaseParams.get("oftencity"))) {
            sb.append(" oftencity like \'%" + advancedDatabaseParams.get("oftencity").replace("'", "''") + "%\' and ");
        }

        // Vehicle number and phone are substring matches, with quotes doubled the same way as the
        // city names.
        if (!TextUtils.isEmpty(advancedDatabaseParams.get("carnum"))) {
            sb.append(" carnum like \'%" + advancedDatabaseParams.get("carnum").replace("'", "''") + "%\' and ");
        }

        if (!TextUtils.isEmpty(advancedDatabaseParams.get("phone"))) {
            sb.append(" phone like \'%" + advancedDatabaseParams.get("phone").replace("'", "''") + "%\' and ");
        }

        if (!"".equals(sb.toString())) {
            sql = sb.substring(0, sb.lastIndexOf("and") - 1);
        }
        builder.expr(sql);
        return builder;
    }

    /**
     * 获取请求参数
     */
    private Map<String, String> getParams() {
        // Writes the page into the shared params map itself, so these keys stay in params for
        // later requests and for getList.
        params.put("pageNo", page + "");
        params.put("pageSize", "10");
        return params;
    }

    /**
     * Must run before any load, since the load callbacks use truckListView, truckAdapter and
     * llDefault.
     */
    @SuppressLint("ResourceAsColor")
    private void init(View view) {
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
        tvTruckPosition = (TextView) layoutLocation.findViewById(R.id.tv_truck_position);
        tvTruckType = (TextView) layoutType.findViewById(R.id.tv_truck_type);


        llDefault = (LinearLayout) view.findViewById(R.id.ll_default);
        truckListView = (PullToRefreshListView) view.findViewById(R.id.listview_truck);
        // Both pull directions call refreshTruckList, which reads the list's current mode to tell
        // a refresh from a load-more.
        truckListView.setOnRefreshListener(new MyOnRefreshListener2());
        truckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press is also followed by this click, because the long-click listener
                // returns false; the flag swallows that one click.
                if (longPress) {// 长按的情况
                    longPress = false;
                } else {// 非长按
                    Intent intent = new Intent(HyrApplication.getApplication(), TruckDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Positions are offset by one because the pull-to-refresh list places a header
                    // row before the data; the bound check ignores taps past the last loaded
                    // truck.
                    if (position - 1 < truckInfoList.size()) {
                        intent.putExtra("id", truckInfoList.get(position - 1).getId());
                        // Request 115 makes onActivityResult reload the list when the detail
                        // screen returns RESULT_OK.
                        startActivityForResult(intent, 115);
                    }
                }
            }

        });
        ListView actualListView = truckListView.getRefreshableView();
        // Registered on the inner ListView, because the pull-to-refresh wrapper exposes item long
        // clicks only through it.
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                longPress = true;
                Intent intent = new Intent(HyrApplication.getApplication(),
                        MessageActivity.class);
                // getList adds length, type and city-name keys to params as a side effect before
                // the maps are sent.
                intent.putExtra("params", (Serializable) getList());
                if (isAdvancedSearch) {
                    intent.putExtra("isadvancedsearch", true);
                }
                startActivityForResult(intent, 116);
                // Returning false does not consume the long press, so the item click still fires;
                // longPress makes that click do nothing.
                return false;
            }
        });

        tempList = new ArrayList<>();
        // The adapter shares truckInfoList, so the load callbacks change the data by mutating that
        // list.
        truckAdapter = new TruckLibAdapter(mContext, truckInfoList);
        truckAdapter.setListView(truckListView.getRefreshableView());
        truckListView.setAdapter(truckAdapter);
    }

    /**
     * 从网络获取数据
     *
     * @param params
     */
    private void getDataFromNetwork(Map<String, String> params) {
        // Success and failure both end the refresh spinner and switch the list back to BOTH, so
        // the user can then pull in either direction.
        DataSync sync = new DataSync(mContext);
        sync.truckList(params, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {
                isRefresh = true;
                truckListView.onRefreshComplete();
                truckListView.setMode(PullToRefreshBase.Mode.BOTH);
                try {
                    // The response is a JSON string whose "data" field is itself JSON text
                    // carrying "result" as an array of trucks; the list changes only when "code"
                    // is 0.
                    JSONObject jsonObject = new JSONObject((String) response);
                    Log.v("TruckFragment", jsonObject.toString());
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String result = data.getString("result");
                        // An empty array arrives as the literal text "[]" and skips the Gson
                        // parse.
                        if (!result.equals("[]")) {
                            List<TruckInfo> list = new Gson().fromJson(result, new TypeToken<List<TruckInfo>>() {
                            }.getType());
                            if (list != null && list.size() != 0) {
                                // The first non-empty page after this fragment is created empties
                                // the table, so rows from earlier sessions do not mix with fresh
                                // server data; later pages are only added or updated.
                                if (isFirstEnter) {
                                    isFirstEnter = false;
                                    try {
                                        mDbUtils.deleteAll(TruckInfo.class);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // Database errors are only logged, and the screen is still
                                    // updated from the network list.
                                    mDbUtils.saveOrUpdateAll(list);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                // Page 1 replaces the displayed rows, and later pages append to
                                // them.
                                if (page == 1) {
                                    truckInfoList.clear();// 先清空-界面UI
                                    truckAdapter.notifyDataSetChanged();
                                }
                                truckInfoList.addAll(list);                      // 添加更新后的车辆列表-界面UI
                                truckAdapter.notifyDataSetChanged();              // 刷新适配器-界面UI
                                if (truckInfoList.size() == 0) {
                                    llDefault.setVisibility(View.VISIBLE);
                                } else {
                                    llDefault.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // An empty page 1 clears the screen; an empty later page leaves the
                            // rows as they were.
                            if (page == 1) {
                                truckInfoList.clear();// 先清空-界面UI
                                truckAdapter.notifyDataSetChanged();
                            }
                        }
                        if (truckInfoList.size() == 0) {
                            llDefault.setVisibility(View.VISIBLE);
                        } else {
                            llDefault.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure during a load-more steps page back, so the next pull-up asks
                    // for the same page again.
                    e.printStackTrace();
                    if (isMore) {
                        isMore = false;
                        page--;
                    }
                } finally {
                    // Runs after every parsed or failed response, so the favourite flag set in
                    // onClick lasts for exactly one request.
                    collect = false;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the no-network toast and, for a load-more, undoes the
                // page increment.
                truckListView.onRefreshComplete();
                truckListView.setMode(PullToRefreshBase.Mode.BOTH);
                ToastUtils.show(mActivity, R.string.tip_no_net);
                if (isMore) {
                    isMore = false;
                    page--;
                }
                isRefresh = false;
                error.printStackTrace();
            }
        });
    }

    /**
     * 从本地数据库获取数据
     */
    private void getDataFromDatabase(final WhereBuilder builer) {
        // The query runs on a background thread and the list is updated in onPostExecute on the
        // main thread. The query uses the builder field, which the caller's getBuilder or
        // getAdvancedSearchBuilder call set before this method ran.
        new AsyncTask<Void, Void, List<TruckInfo>>() {
            @Override
            protected List<TruckInfo> doInBackground(Void... params) {
                List<TruckInfo> list = null;
                // Example: page 3 gives offset 20, so rows 21 to 30 in createtime order are read.
                int offset = (page - 1) * PAGE_SIZE;
                Selector selector;
                // A null builder, or one whose text is a single space, means the query runs
                // without a WHERE clause.
                if (builder == null || " ".equals(builder.toString())) {
                    selector = Selector.from(TruckInfo.class).limit(PAGE_SIZE).offset(offset)
                            .orderBy("createtime", true);
                } else {
                    selector = Selector.from(TruckInfo.class).where(builder).limit(PAGE_SIZE)
                            .offset(offset).orderBy("createtime", true);
                }
                try {
                    // On a database error list stays null, and onPostExecute treats that like an
                    // empty result.
                    list = mDbUtils.findAll(selector);
                } catch (DbException e) {

                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<TruckInfo> result) {
                isRefresh = true;
                truckListView.onRefreshComplete();
                truckListView.setMode(PullToRefreshBase.Mode.BOTH);
                // Same replace-or-append rule as the network path: page 1 replaces, later pages
                // append.
                if (result != null && result.size() != 0) {
                    if (page == 1) {
                        truckInfoList.clear();          // 先清空-界面UI
                    }
                    truckInfoList.addAll(result);       // 添加数据库返回结果列表-界面UI
                    truckAdapter.notifyDataSetChanged(); // 刷新适配器-界面UI
                    if (truckInfoList.size() == 0) {
                        llDefault.setVisibility(View.VISIBLE);
                    } else {
                        llDefault.setVisibility(View.GONE);
                    }
                } else if (page == 1) {
                    // Empty first page: the screen is cleared; an empty later page leaves the rows
                    // and keeps the increased page number.
                    truckInfoList.clear();
                    truckAdapter.notifyDataSetChanged();
                }
                // With the network available, a pull-down refresh is scheduled a second later, so
                // cached rows show first and are then replaced by server data. This includes the
                // first load from onCreateView.
                if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                    truckHandler.sendMessageDelayed(truckHandler.obtainMessage(MSG_TRUCK_REFRESH), 1000);
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Any click leaves advanced-search mode, so the next request uses the simple params.
        isAdvancedSearch = false;
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_truck_length:// 车长
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                // The dictionary is read again right before the list is built, so the indexes the
                // picker returns line up with lengthList.
                lengthList = DictSyncHelper.getDictByType("hyr_truck.length");
                intent.putParcelableArrayListExtra("list", (ArrayList) getTruckTypeList(lengthList));
                intent.putExtra("mode", 1);
                intent.putExtra("title",
                        mContext.getResources().getString(R.string.choose_truck_length));
                // The earlier result preselects items in the picker; it is null until a first pick
                // is made.
                intent.putParcelableArrayListExtra("select",
                        (ArrayList) lengthResult);
                // FLAG_ACTIVITY_CLEAR_TOP is added to each picker intent launched here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 12);
                break;
            case R.id.layout_truck_type:// 箱型
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                typeList = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
                intent.putParcelableArrayListExtra("list", (ArrayList) getTruckTypeList(typeList));
                intent.putExtra("mode", 1);
                intent.putExtra("title",
                        "选择箱型");
                intent.putParcelableArrayListExtra("select",
                        (ArrayList) carriageTypeResult);
                // Only the carriage-type picker gets a "column" extra, with the value 2.
                intent.putExtra("column", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 13);
                break;
            case R.id.tv_truck_my_collect:// 我的收藏
                // Turning the favourite filter on reloads right away; turning it off only resets
                // the colour, and the change shows on the next refresh.
                isClick = true;
                if (params.containsKey("favourite")) {
                    params.remove("favourite");
                    strFavourite = "";
                    tvMyCollect.setTextColor(getResources().getColor(R.color.text_color));
                } else {
                    setTabColor(R.id.tv_truck_my_collect);
                    params.put("favourite", "1");
                    strFavourite = "1";
                    collect = true;
                    truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    truckListView.setRefreshing(true);
                }
                break;
            case R.id.layout_often_city:// 常跑城市
                intent.setClass(mContext, SelectActivity.class);
                // The city pickers use "type" 0 with a boolean "mode", while the list pickers use
                // "type" 1 with an integer "mode".
                intent.putExtra("type", 0);
                intent.putExtra("mode", true);
                intent.putParcelableArrayListExtra("select",
                        (ArrayList) oftenCityList);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 14);
                break;
            case R.id.layout_online_status:// 在线状态
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                intent.putParcelableArrayListExtra("list",
                        (ArrayList) getOnlineStatusList());
                intent.putExtra("mode", 0);
                intent.putExtra("title",
                        mContext.getResources().getString(R.string.choose_truck_online_status));
                intent.putParcelableArrayListExtra("select",
                        (ArrayList) onlineStatusResult);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 15);
                break;
            case R.id.layout_create_type:// 创建方式
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 1);
                intent.putParcelableArrayListExtra("list",
                        (ArrayList) getCreateTypeList());
                intent.putExtra("mode", 0);
                intent.putExtra("title",
                        mContext.getResources().getString(R.string.choose_truck_create_type));
                intent.putParcelableArrayListExtra("select",
                        (ArrayList) fromTypeResult);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 16);
                break;
            // Clears every simple filter in one go: params, the stored picker results (emptied in
            // place) and every SQL fragment, then reloads page 1. advancedSearchParams is kept,
            // but isAdvancedSearch was already cleared at the top of onClick.
            case R.id.tv_truck_lib:// 全部车辆
                isClick = true;
                setTabColor(R.id.tv_truck_lib);
                params.clear();

                if (cityList != null) {
                    cityList.clear();
                }
                if (lengthResult != null) {
                    lengthResult.clear();
                }
                if (carriageTypeResult != null) {
                    carriageTypeResult.clear();
                }
                if (oftenCityList != null) {
                    oftenCityList.clear();
                }
                if (onlineStatusResult != null) {
                    onlineStatusResult.clear();
                }
                if (fromTypeResult != null) {
                    fromTypeResult.clear();
                }
                // Without these resets, getBuilder would keep filtering the offline query by the
                // old selections.
                strFavourite = "";
                strFromCity = "";
                strOftencityName = "";
                strFromTypeCode = "";
                strlengthCode = "";
                strType = "";
                strOnLineStatus = "";
                truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                truckListView.setRefreshing(true);
                break;
            case R.id.layout_truck_position:// 位置
                intent.setClass(mContext, SelectActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("mode", true);
                intent.putParcelableArrayListExtra("select",
                        (ArrayList) cityList);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 11);
                break;
            // The advanced search screen is expected to return result code 17, which
            // onActivityResult handles.
            case R.id.tv_advanced_search:// 高级搜索--车辆信息
                intent.setClass(mContext, AdvancedSearchActivity.class);
                intent.putExtra("origin", "truck");
                startActivityForResult(intent, 17);
                break;
        }
    }

    /**
     * Each entry's index is its position i in the dictionary list, which onActivityResult uses to
     * look the id up again.
     */
    private List<SelectInfo> getTruckTypeList(List<DictModel> typeList) {
        List<SelectInfo> list = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            DictModel dictModel = typeList.get(i);
            list.add(new SelectInfo(i, dictModel.getId(), dictModel.getValue(), 0));
        }
        return list;
    }

    /**
     * Bundles the simple params, the advanced request params and the advanced database params, in
     * that order, for MessageActivity.
     */
    private List<Map<String, String>> getList() {
        List<Map<String, String>> list = new ArrayList<>();
        // simpleParams is the same map as params, so length_code, carriagetype_code and oftencityname
        // stay in the request parameters after this call.
        Map<String, String> simpleParams = params;
        if (!TextUtils.isEmpty(strlengthCode)) {
            simpleParams.put("length_code", strlengthCode);
        }
        if (!TextUtils.isEmpty(strType)) {
            simpleParams.put("carriagetype_code", strType);
        }
        if (!TextUtils.isEmpty(strOftencityName)) {
            simpleParams.put("oftencityname", strOftencityName);
        }
        list.add(simpleParams);
        list.add(advancedSearchParams);
        list.add(advancedDatabaseParams);
        return list;
    }

    /**
     * onActivityResult inverts these ids when it builds the status filter, so id "0" is sent as
     * "1".
     */
    private List<SelectInfo> getOnlineStatusList() {
        List<SelectInfo> list = new ArrayList<>();
        list.add(new SelectInfo(0, "0", "在线", 0));
        list.add(new SelectInfo(1, "1", "不在线", 0));
        return list;
    }

    /**
     * The ids "0", "1" and "2" become the fromtype filter values.
     */
    private List<SelectInfo> getCreateTypeList() {
        List<SelectInfo> list = new ArrayList<>();
        list.add(new SelectInfo(0, "0", "自建", 0));
        list.add(new SelectInfo(1, "1", "关注", 0));
        list.add(new SelectInfo(2, "2", "车队", 0));
        return list;
    }

    /**
     * Resets the simple filters and their colours before an advanced search runs. The column names
     * are added to the current builder field, but refreshTruckList always builds a new builder
     * before querying, so they do not reach a database query. The stored picker results are kept
     * and still preselect the pickers.
     */
    private void clearParams() {
        params.clear();
        builder.expr("favourite");
        builder.expr("city");
        builder.expr("length");
        builder.expr("carriagetype_code");
        builder.expr("oftencity");
        builder.expr("fromtype");
        builder.expr("status");
        strFavourite = "";
        strFromCity = "";
        strlengthCode = "";
        strType = "";
        strOftencityName = "";
        strFromTypeCode = "";
        strOnLineStatus = "";
        tvMyCollect.setTextColor(getResources().getColor(R.color.text_color));
        tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
        tvCreateType.setTextColor(getResources().getColor(R.color.text_color));
        tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
        tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color));
        tvTruckLength.setTextColor(getResources().getColor(R.color.text_color));
        tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
        tvTruckType.setTextColor(getResources().getColor(R.color.text_color));

    }

    /**
     * 在筛选条件选中状态的颜色
     *
     * @param id
     */
    @SuppressLint("ResourceAsColor")
    private void setTabColor(int id) {
        // A filter case highlights its own label and resets only the all-trucks and
        // advanced-search labels, so several filters can show as active together; the all-trucks
        // and advanced-search cases reset every label first.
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
            case R.id.tv_truck_my_collect:// 我的收藏
                tvAll.setTextColor(getResources().getColor(R.color.text_color));
                tvMyCollect.setTextColor(getResources().getColor(R.color.text_color_pressed));
                tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case R.id.layout_often_city:// 常跑城市
                tvOftenCity.setTextColor(getResources().getColor(R.color.text_color_pressed));
                tvAll.setTextColor(getResources().getColor(R.color.text_color));
                tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case R.id.layout_create_type:// 创建方式
                tvCreateType.setTextColor(getResources().getColor(R.color.text_color_pressed));
                tvAll.setTextColor(getResources().getColor(R.color.text_color));
                tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case R.id.tv_truck_lib:// 车辆库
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
            case R.id.tv_advanced_search:// 高级搜索
                tvAll.setTextColor(getResources().getColor(R.color.text_color));
                tvMyCollect.setTextColor(getResources().getColor(R.color.text_color));
                tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color));
                tvCreateType.setTextColor(getResources().getColor(R.color.text_color));
                tvOftenCity.setTextColor(getResources().getColor(R.color.text_color));
                tvOnlineStatus.setTextColor(getResources().getColor(R.color.text_color));
                tvTruckLength.setTextColor(getResources().getColor(R.color.text_color));
                tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
                tvTruckType.setTextColor(getResources().getColor(R.color.text_color));
                // Comes after the reset above, so the advanced-search label ends up highlighted.
                tvAdvancedSearch.setTextColor(getResources().getColor(R.color.text_color_pressed));
                break;
        }
    }

    /**
     * 有网络时从网络获取数据，无网络时根据是否点击筛选项决定是否从数据库获取数据
     */
    public void refreshTruckList() {
        // Falls back to the application instance when mContext is still null, which is the case
        // before onCreate has run.
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext==null?HyrApplication.hyrApplication:mContext)) {
            isClick = false;
            // Pull-down restarts at page 1; pull-up moves to the next page and sets isMore so a
            // failure can undo it.
            if (PullToRefreshBase.Mode.PULL_FROM_START.equals(truckListView.getCurrentMode())) {
                page = 1;
            } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(truckListView.getCurrentMode())) {
                page++;
                isMore = true;
            }
            // Online, filters are applied by the server through the request params; the builders
            // are used only offline.
            if (isAdvancedSearch) { // 高级搜索
                getDataFromNetwork(getAdvancedSearchParams());
            } else {
                getDataFromNetwork(getParams());
            }
        } else {
            // Offline, a pull-down queries the database only after a filter change; otherwise the
            // spinner stops and the no-network toast shows.
            if (PullToRefreshBase.Mode.PULL_FROM_START.equals(truckListView.getCurrentMode())) {
                if (isClick) {  // 是否点击选项，选项筛选后从数据库获取数据
                    page = 1;
                    isClick = false;
                    if (isAdvancedSearch) {
                        getDataFromDatabase(getAdvancedSearchBuilder());
                    } else {
                        getDataFromDatabase(getBuilder());
                    }
                } else { //未点击-没网络
                    // Ends the refresh that this pull started, because no load will follow to end
                    // it.
                    refreshComplete();
                    ToastUtils.show(mContext, R.string.tip_no_net);
                }
            } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(truckListView.getCurrentMode())) {
                // Offline pull-up always reads the next database page. Example: from page 2 it
                // reads offset 20.
                page++;
                isMore = true;
                if (isAdvancedSearch) { // 高级搜索
                    getDataFromDatabase(getAdvancedSearchBuilder());
                } else {
                    getDataFromDatabase(getBuilder());
                }
            }
        }
    }

    /**
     * Both directions call the same method, and the direction is read back from truckListView's
     * current mode.
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            refreshTruckList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshTruckList();
        }
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the fragment.
     * MainActivity receives it in onAttach, and database loads post to it.
     */
    @SuppressLint("HandlerLeak")
    public Handler truckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("msg", msg.toString());
            switch (msg.what) {
                // Starts a pull-down refresh, which reloads page 1 through refreshTruckList.
                case MSG_TRUCK_REFRESH:
                    truckListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    truckListView.setRefreshing(true);
                    break;
            }
        }
    };

    /**
     * Only MSG_TRUCK_REFRESH is handled by truckHandler.
     */
    public static final int MSG_TRUCK_REFRESH = 11;
    public static final int MSG_TRUCK_SWITCH_REFRESH = 12;
    public static final int MSG_TRUCK_CREATE_REFRESH = 13;

    /**
     * Writes the static map, so the new criteria apply to every instance of this fragment.
     */
    public void setAdvancedSearchParams(Map<String, String> advancedSearchParams) {
        TruckFragment.advancedSearchParams = advancedSearchParams;
    }

    /**
     * Adds the current page to the shared advanced map, the same way getParams does for params.
     */
    public Map<String, String> getAdvancedSearchParams() {
        advancedSearchParams.put("pageNo", page + "");
        advancedSearchParams.put("pageSize", "10");
        return advancedSearchParams;
    }

    /**
     * 刷新完成标示
     */
    private void refreshComplete() {
        // Posted through a Handler so onRefreshComplete runs after the refresh callback that
        // called this method has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                truckListView.onRefreshComplete();
            }
        });
    }


}
