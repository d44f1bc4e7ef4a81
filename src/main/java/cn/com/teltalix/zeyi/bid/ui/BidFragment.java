/*
 * Shows a pull-to-refresh list of Exchange records that can be filtered by status, origin and
 * destination city, truck length and carriage type. The first time the fragment resumes or becomes
 * visible, it reads a page from the local database. A delayed handler message then starts a
 * pull-down refresh that goes to the network. refreshBidList picks a request method from the
 * status filter in params, or falls back to the database when offline. Each result replaces or
 * extends mExchangeList, and network rows are cached. The shared params map, the page counter and
 * the isMore flag carry filter and paging state between clicks, picker results and responses.
 */
package cn.com.teltalix.zeyi.bid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.adapter.BidListAdapter;
import cn.com.teltalix.zeyi.bid.entity.Exchange;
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

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.Response.ErrorListener;
import com.chinaway.framework.swordfish.network.http.VolleyError;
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

/**
 * 竞价列表 Fragement
 *
 */
public class BidFragment extends Fragment implements OnClickListener {
    /**
     * Value stored under search_inprogress when getBuilder finds no filter at all; afterwards only
     * the presence of that key is tested.
     */
    private static final String SEARCH_MODE = "1";

    /**
     * Page length for both the network pageNo/pageSize parameters and the database limit/offset,
     * so both sources page in steps of ten rows.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Same value as Activity.RESULT_OK; onActivityResult ignores any other result code, including
     * a cancelled picker.
     */
    private static final int RESULT_OK = -1;

    /**
     * Message codes for bidHandler, which MainActivity receives in onAttach. REFRESH and
     * CREATE_REFRESH both start a pull-down refresh; SWITCH_REFRESH has no case and is ignored.
     */
    public static final int MSG_BID_REFRESH = 44;

    public static final int MSG_BID_SWITCH_REFRESH = 45;
    
    public static final int MSG_BID_CREATE_REFRESH = 46;

    /**
     * Host activity, checked in onAttach; asked to show its guide layout on the first load.
     */
    private OnGuideListener mListener;

    /**
     * Taken from getActivity() in onCreateView; used for intents, toasts, network requests and the
     * adapter.
     */
    private Context mContext;

    private View mRootView;

    private BidListAdapter mBidListAdapter;

    private PullToRefreshListView mListView;

    private TextView tvSearchAll;

    private TextView tvSearchSendByMe;

    private TextView tvSearchParticipate;

    private TextView tvSearchFrom;

    private TextView tvSearchTo;

    private TextView tvSearchLength;

    private TextView tvSearchCarrType;

    private LinearLayout llDefault;

    /**
     * Cities last returned by the pickers for request codes 41 and 42; passed back as the
     * preselection when a picker reopens, and set to null only by the all tab.
     */
    private ArrayList<City> selectedFromCities;
    private ArrayList<City> selectedToCities;

    /**
     * Selections from the length (43) and carriage-type (44) pickers. getBuilder reads
     * selectedCarrType directly for offline filtering, while lengths reach the query only through
     * params.
     */
    private List<SelectInfo> selectedLength;

    private List<SelectInfo> selectedCarrType;

    /**
     * Backing list for mBidListAdapter; pull-down results clear it first, pull-up results are
     * appended to it.
     */
    private List<Exchange> mExchangeList = new LinkedList<Exchange>();

    /**
     * Filter and request map shared by onClick, onActivityResult, getBuilder and getParams.
     * from_city, to_city, length and search_carriagetype hold comma-joined selections, and status
     * or statusList picks the request method. getParams adds type, pageNo and pageSize to this
     * same map, so once a network load has run it is not empty.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * 1-based page number. Pull-down resets it to 1 and pull-up increments it before loading; a
     * failed pull-up decrements it so the same page is asked for again.
     */
    private int page = 1;

    /**
     * First-load state: 0 before any load, 1 while the first database load is pending, -1 once
     * that load has queued the network refresh. It keeps onResume and setUserVisibleHint from both
     * running the first load.
     */
    private int isInit = 0;

    /**
     * True while a pull-up load is in flight. It tells the result handlers to append instead of
     * replacing, and they reset it when the result arrives.
     */
    private boolean isMore = false;

    private boolean isRefresh = true;

    /**
     * Set when a tab or picker changes the filter. Only the offline pull-down path reads it: when
     * set, the database is queried again with the new filter and the flag is cleared; otherwise
     * the user only sees the no-network tip.
     */
    private boolean isSelected = false;

    /**
     * Lets the host activity trigger a refresh from outside. Setting PULL_FROM_START before
     * setRefreshing makes refreshBidList see a pull-down and reset page to 1.
     */
    public Handler bidHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_BID_REFRESH:
                mListView.setMode(Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case MSG_BID_CREATE_REFRESH:
                mListView.setMode(Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Registers bidHandler with the host and keeps the host as the OnGuideListener. The
     * MainActivity cast runs first, so a host of another type fails there with a plain
     * ClassCastException, before the listener check runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("BidFragment", "onAttach");
        // 绑定Handler
        ((MainActivity) activity).setBidHandler(bidHandler);
        try {
            mListener = (OnGuideListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGuideListener");
        }
    }

    /**
     * Inflates without a parent; the child views are looked up later in initView, once
     * onActivityCreated runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mRootView = View.inflate(getActivity(), R.layout.fragment_bid, null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化View
        initView();
    }

    /**
     * Runs the first load unless setUserVisibleHint already did. statusList is set to 10,18 before
     * the query, so getBuilder takes its filter branch and adds no remaining_seconds condition.
     * The database load then queues the network refresh and moves isInit from 1 to -1.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("TaskFragment", "onResume");
        if (isInit == 0) {
            mListener.setGuideLayout(getClass().getName(), 3);
            isInit = 1;
            isRefresh = false;
            page = 1;
            params.remove("status");
            params.put("statusList", "10,18");
            getDataFromDatabase(getBuilder());
        }
    }

    /**
     * Same first load as onResume, but params is left untouched. If params is still empty,
     * getBuilder limits the query to rows with remaining_seconds above zero.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("TaskFragment", "setUserVisibleHint");
        if (isVisibleToUser && isInit == 0) {
            mListener.setGuideLayout(getClass().getName(), 3);
            isInit = 1;
            isRefresh = false;
            page = 1;
            getDataFromDatabase(getBuilder());
        }
    }

    /**
     * The three status tabs highlight themselves, reset every other label, rewrite params and
     * start a pull-down refresh. The four filter labels open SelectActivity with the current
     * selection, under request codes 41 to 44, which onActivityResult matches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 查询所有
        case R.id.tv_bid_search_all:
            tvSearchAll.setTextColor(getResources().getColor(R.color.text_color_pressed));
            tvSearchSendByMe.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchParticipate.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));
            // Only this tab drops the picker selections, so the pickers reopen empty and
            // getBuilder stops filtering by carriage type.
            selectedFromCities = null;
            selectedToCities = null;
            selectedLength = null;
            selectedCarrType = null;

            // Lets an offline pull-down query the database again with the new filter.
            isSelected = true;
            params.clear();
            params.remove("status");
            // 10,18 contains no 20, so refreshBidList sends this tab to getWayBillsAndUserBid.
            params.put("statusList", "10,18");
            mListView.setMode(Mode.PULL_FROM_START);
            mListView.setRefreshing(true);
            break;
        // 查询我发布的竞价
        case R.id.tv_bid_search_send_by_me:
            tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchSendByMe.setTextColor(getResources().getColor(R.color.text_color_pressed));
            tvSearchParticipate.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));

            isSelected = true;
            isSelected = true;
            params.clear();
            // A status containing 20 makes refreshBidList use getUserWayBills.
            params.put("status", "20");
            mListView.setMode(Mode.PULL_FROM_START);
            mListView.setRefreshing(true);
            break;
        // 查询我参与的竞价
        case R.id.tv_bid_search_participation:
            tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchSendByMe.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchParticipate.setTextColor(getResources().getColor(R.color.text_color_pressed));
            tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
            tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));

            isSelected = true;
            params.clear();
            params.remove("status");
            // This list contains 20, so it also goes to getUserWayBills, but with statuses 10 and
            // 18 included.
            params.put("statusList", "10,18,20");
            mListView.setMode(Mode.PULL_FROM_START);
            mListView.setRefreshing(true);
            break;
        // 筛选发货地
        case R.id.tv_bid_search_from_city:
            // The picker's result is read back as a City list under request code 41; 42 below does
            // the same for destinations.
            Intent startIntent = new Intent(mContext, SelectActivity.class);
            startIntent.putExtra("type", 0);
            startIntent.putExtra("mode", false);
            startIntent.putParcelableArrayListExtra("select", selectedFromCities);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(startIntent, 41);
            break;
        // 筛选目的地
        case R.id.tv_bid_search_to_city:
            Intent endIntent = new Intent(mContext, SelectActivity.class);
            endIntent.putExtra("type", 0);
            endIntent.putExtra("mode", false);
            endIntent.putParcelableArrayListExtra("select", selectedToCities);
            endIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(endIntent, 42);
            break;
        // 筛选车长
        case R.id.tv_bid_search_truck_length:
            Intent lengthIntent = new Intent(mContext, SelectActivity.class);
            lengthIntent.putExtra("title", "选择车长");
            lengthIntent.putExtra("type", 1);
            lengthIntent.putExtra("mode", 1);
            lengthIntent.putParcelableArrayListExtra("select", (ArrayList<? extends Parcelable>) selectedLength);
            // Each dictionary entry becomes a SelectInfo whose first argument is its list index.
            // The extra entry with id 0 takes the next index, so with five dictionary entries the
            // indices run from 0 to 5.
            List<DictModel> lengthDict = DictSyncHelper.getDictByType("hyr_truck.length");
            ArrayList<SelectInfo> lengths = new ArrayList<SelectInfo>();
            for (int i = 0; i < lengthDict.size(); i++) {
                DictModel model = lengthDict.get(i);
                lengths.add(new SelectInfo(i, model.getId(), model.getValue(), 0));
            }
            lengths.add(new SelectInfo(lengthDict.size(), "0", "多车", 0));
            lengthIntent.putParcelableArrayListExtra("list", lengths);
            lengthIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(lengthIntent, 43);
            break;
        // 筛选车型
        case R.id.tv_bid_search_carriage_type:
            Intent carriageIntent = new Intent(mContext, SelectActivity.class);
            carriageIntent.putExtra("title", "选择箱型");
            carriageIntent.putExtra("type", 1);
            carriageIntent.putExtra("mode", 1);
            carriageIntent.putParcelableArrayListExtra("select", (ArrayList<? extends Parcelable>) selectedCarrType);
            List<DictModel> carriageDict = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
            ArrayList<SelectInfo> carriages = new ArrayList<SelectInfo>();
            for (int i = 0; i < carriageDict.size(); i++) {
                DictModel model = carriageDict.get(i);
                carriages.add(new SelectInfo(i, model.getId(), model.getValue(), 0));
            }
            // Carriage types are sent with column 2 and get no extra entry, unlike lengths.
            carriageIntent.putExtra("column", 2);
            carriageIntent.putParcelableArrayListExtra("list", carriages);
            carriageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(carriageIntent, 44);
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case stores the picker's selection, rewrites its params key and starts a pull-down
        // refresh, whether the selection is empty or not. A null or empty selection removes the
        // key and resets the label colour. A non-empty one highlights the label, un-highlights the
        // all tab and sets isSelected.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 41:
                // The selection comes back under result; null is handled the same as an empty
                // list.
                selectedFromCities = (ArrayList<City>) data.getSerializableExtra("result");
                if (selectedFromCities == null || selectedFromCities.size() == 0) {
                    tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
                    params.remove("from_city");
                } else {
                    tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color_pressed));
                    tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                    isSelected = true;
                    // Joins the city names with commas and drops the trailing one, so cities A and
                    // B are stored as A,B; the list is non-empty here, so the trimmed comma always
                    // exists.
                    StringBuilder sb = new StringBuilder();
                    for (City city : selectedFromCities) {
                        sb.append(city.getName()).append(",");
                    }
                    params.put("from_city", sb.substring(0, sb.length() - 1));
                }
                mListView.setMode(Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case 42:
                selectedToCities = (ArrayList<City>) data.getSerializableExtra("result");
                if (selectedToCities == null || selectedToCities.size() == 0) {
                    tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
                    params.remove("to_city");
                } else {
                    tvSearchTo.setTextColor(getResources().getColor(R.color.text_color_pressed));
                    tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                    isSelected = true;
                    StringBuilder sb = new StringBuilder();
                    for (City city : selectedToCities) {
                        sb.append(city.getName()).append(",");
                    }
                    params.put("to_city", sb.substring(0, sb.length() - 1));
                }
                mListView.setMode(Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case 43:
                selectedLength = (List<SelectInfo>) data.getSerializableExtra("result");
                // Clearing the length selection removes both keys written in the else branch.
                if (selectedLength == null || selectedLength.size() == 0) {
                    tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
                    params.remove("search_length");
                    params.remove("length");
                } else {
                    tvSearchLength.setTextColor(getResources().getColor(R.color.text_color_pressed));
                    tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                    isSelected = true;
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbName = new StringBuilder();
                    for (SelectInfo len : selectedLength) {
                        sb.append(len.getId()).append(",");
                        sbName.append(len.getName()).append(",");
                    }
                    // search_length carries the ids and length carries the display names, in the
                    // same order. getBuilder reads only "length" and binds each name as a
                    // parameter.
                    params.put("search_length", sb.substring(0, sb.length() - 1));
                    params.put("length", sbName.substring(0, sbName.length() - 1));
                }
                mListView.setMode(Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case 44:
                selectedCarrType = (List<SelectInfo>) data.getSerializableExtra("result");
                // Only search_carriagetype is kept in params; getBuilder filters carriage type
                // from selectedCarrType instead.
                if (selectedCarrType == null || selectedCarrType.size() == 0) {
                    tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));
                    params.remove("search_carriagetype");
                } else {
                    tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color_pressed));
                    tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                    isSelected = true;
                    StringBuilder sb = new StringBuilder();
                    for (SelectInfo carr : selectedCarrType) {
                        sb.append(carr.getId()).append(",");
                    }
                    params.put("search_carriagetype", sb.substring(0, sb.length() - 1));
                }
                mListView.setMode(Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // 查询全部
        tvSearchAll = (TextView) mRootView.findViewById(R.id.tv_bid_search_all);
        tvSearchAll.setOnClickListener(this);
        // 我发布的
        tvSearchSendByMe = (TextView) mRootView.findViewById(R.id.tv_bid_search_send_by_me);
        tvSearchSendByMe.setOnClickListener(this);
        // 我参与的
        tvSearchParticipate = (TextView) mRootView.findViewById(R.id.tv_bid_search_participation);
        tvSearchParticipate.setOnClickListener(this);
        // 筛选发货地
        tvSearchFrom = (TextView) mRootView.findViewById(R.id.tv_bid_search_from_city);
        tvSearchFrom.setOnClickListener(this);
        // 筛选目的地
        tvSearchTo = (TextView) mRootView.findViewById(R.id.tv_bid_search_to_city);
        tvSearchTo.setOnClickListener(this);
        // 筛选车长
        tvSearchLength = (TextView) mRootView.findViewById(R.id.tv_bid_search_truck_length);
        tvSearchLength.setOnClickListener(this);
        // 筛选车型
        tvSearchCarrType = (TextView) mRootView.findViewById(R.id.tv_bid_search_carriage_type);
        tvSearchCarrType.setOnClickListener(this);
        // 默认布局
        llDefault = (LinearLayout) mRootView.findViewById(R.id.ll_default);
        // The empty-state layout starts visible and is hidden once a load returns rows.
        llDefault.setVisibility(View.VISIBLE);
        // 竞价列表
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
        // BOTH allows a pull-down to reload page 1 and a pull-up to fetch the next page; each load
        // sets the mode back to BOTH when it ends.
        mListView.setMode(Mode.BOTH);
        // The adapter gets the same list object that the loaders fill, and refresh is called with
        // it after each change.
        mBidListAdapter = new BidListAdapter(mContext, mExchangeList);
        mListView.setAdapter(mBidListAdapter);
        mListView.setOnRefreshListener(new BidListOnRefreshListener());
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent's adapter, so the position stays aligned with
                // any header rows the pull-to-refresh list adds.
                Exchange exchange = (Exchange) parent.getAdapter().getItem(position);
                Intent intent = new Intent(mContext, BidDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("exchange", exchange);
                startActivity(intent);
            }
        });

        // isZeyi 时隐藏我参与的竞价
        if (HyrApplication.isZeyi) {
            // When HyrApplication.isZeyi is set, the participation tab is hidden and
            // refreshBidList uses the taskList request.
            mRootView.findViewById(R.id.layout_participation).setVisibility(View.GONE);
        }
    }

    /**
     * 获取数据库查询Builder
     * 
     */
    private WhereBuilder getBuilder() {
        // "1 = 1" gives a valid clause on its own, so each filter can begin with "and". The city and
        // length filters go straight into the builder with bound values; the rest follow in sb.
        WhereBuilder builder = WhereBuilder.b().expr("1 = 1");
        // sb collects raw SQL fragments that are added after every appendIn group, in one final
        // expr call; each fragment begins with and.
        StringBuilder sb = new StringBuilder();
        // 未设置条件时只查询进行中的竞价
        if (params.isEmpty()) {
            // With no filter at all, search_inprogress is written into params and stays there.
            // Later calls keep the remaining_seconds condition until params is cleared.
            params.put("search_inprogress", SEARCH_MODE);
            sb.append("and remaining_seconds > 0 ");
        } else {
            // 筛选对应竞价类型
            if (params.containsKey("search_type")) {
                // The search_type value is placed into the in list exactly as stored.
                sb.append("and type in (" + params.get("search_type") + ")");
            }
            // 查询进行中竞价
            if (params.containsKey("search_inprogress")) {
                sb.append("and remaining_seconds > 0 ");
            }

            // 筛选对应发货地竞价
            if (params.containsKey("from_city")) {
                appendIn(builder, "fromcity", params.get("from_city"));
            }

            // 筛选对应目的地竞价
            if (params.containsKey("to_city")) {
                appendIn(builder, "tocity", params.get("to_city"));
            }

            // 筛选对应车长竞价
            if (params.containsKey("length")) {
                appendIn(builder, "length", params.get("length"));
            }

            // 筛选对应车型竞价
            if (selectedCarrType != null && selectedCarrType.size() > 0) {
                // Each selected carriage id is quoted and followed by a comma, and the last comma
                // is removed before closing. Ids 3 and 5 give and carriagetype in ('3','5').
                sb.append("and carriagetype in (");
                for (SelectInfo selectInfo : selectedCarrType) {
                    sb.append("'" + selectInfo.getId() + "',");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
            }
        }
        // Added last, so the clause reads 1 = 1, then the appendIn groups, then these fragments.
        builder.expr(sb.toString());
        return builder;
    }

    /**
     * 追加 "and (column = ? or column = ? ...)"，逗号分隔的每个值作为参数绑定
     */
    private void appendIn(WhereBuilder builder, String column, String values) {
        // Opens a group with the first value and joins each further value with or, then closes the
        // group. The values A,B on column tocity yield an and-group of tocity = A or tocity = B.
        String[] items = values.split(",");
        for (int i = 0; i < items.length; i++) {
            builder.expr(i == 0 ? "and (" : "or").expr(column, "=", items[i]);
        }
        builder.expr(")");
    }

    private Map<String, String> getParams() {
        // Writes into the shared params map rather than a copy, so type, pageNo and pageSize stay
        // in params for later getBuilder calls and requests.
        params.put("type", "3");
        params.put("pageNo", page + "");
        params.put("pageSize", PAGE_SIZE + "");
        return params;
    }

    /**
     * 获取数据库中竞价列表
     * 
     */
    private void getDataFromDatabase(WhereBuilder builder) {
        // Skips the earlier pages: page 3 gives offset 20 and reads rows 21 to 30. The caller must
        // already have set page.
        final int offset = (page - 1) * PAGE_SIZE;
        new AsyncTask<Void, Void, List<Exchange>>() {
            @Override
            protected List<Exchange> doInBackground(Void... params) {
                // Runs off the main thread; rows are ordered by createtime, then seconds.
                Selector selector =
                        Selector.from(Exchange.class).where(builder).limit(PAGE_SIZE).offset(offset)
                                .orderBy("createtime,seconds");
                List<Exchange> list = null;
                try {
                    // A DbException leaves list null, which onPostExecute treats as a failed load.
                    list = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Exchange> result) {
                // Runs on the main thread. A pull-down result replaces the list, while a pull-up
                // result is appended and clears isMore.
                if (result != null) {
                    if (!isMore) {
                        mExchangeList.clear();
                    } else {
                        isMore = false;
                    }
                    mExchangeList.addAll(result);
                    if (mExchangeList.size() == 0) {
                        llDefault.setVisibility(View.VISIBLE);
                    } else {
                        llDefault.setVisibility(View.GONE);
                    }
                    mBidListAdapter.refresh(mExchangeList);
                } else {
                    // Steps page back so the next pull-up asks for the same page again.
                    isMore = false;
                    page--;
                }

                mListView.onRefreshComplete();
                // Re-enables both pull directions, whichever one started this load.
                mListView.setMode(Mode.BOTH);

                // 向网络获取最新数据
                if (isInit == 1) {
                    isInit = -1;
                    bidHandler.sendMessageDelayed(bidHandler.obtainMessage(MSG_BID_REFRESH), 1000);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    private void getDataFromNetwork(Map<String, String> params) {
        // Handles a JSON reply that holds code, message and data.result. Code 0 replaces the list
        // on a pull-down or extends it on a pull-up, then caches the new rows. Any other code, a
        // parse exception or a network error keeps the rows shown and undoes a pending pull-up
        // page step.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("BidFragment", response);
                mListView.onRefreshComplete();
                mListView.setMode(Mode.BOTH);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String tempContent = data.getString("result");
                        List<Exchange> list = null;
                        // An empty JSON array leaves list null, which is handled as no new rows.
                        if (!"[]".equals(tempContent)) {
                            Gson gson = new Gson();
                            list = gson.fromJson(tempContent, new TypeToken<List<Exchange>>() {}.getType());
                        }
                        // Read before isMore is reset, so the empty-result branch can still undo a
                        // pull-up page step.
                        boolean wasMore = isMore;
                        if (!isMore) {
                            mExchangeList.clear();
                        } else {
                            isMore = false;
                        }
                        if (list != null) {
                            mExchangeList.addAll(list);
                            mBidListAdapter.refresh(mExchangeList);
                            if (mExchangeList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }
                            // 缓存最新数据到数据库中
                            DbHelper.getDbUtils((short) 1).saveOrUpdateAll(list);
                        } else {
                            mBidListAdapter.refresh(mExchangeList);
                            if (mExchangeList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }
                            // A pull-up that brought nothing steps page back so the next pull-up
                            // repeats it; a pull-down keeps page at 1.
                            if (wasMore) {
                                page--;
                            }
                        }
                    } else {
                        // Shows the reply's message and leaves the list as it was.
                        ToastUtils.show(mContext, jsonObject.getString("message"));
                        if (isMore) {
                            isMore = false;
                            page--;
                        }
                    }
                } catch (Exception e) {
                    mBidListAdapter.refresh(mExchangeList);
                    if (isMore) {
                        isMore = false;
                        page--;
                    }
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends the spinner, keeps the current rows and undoes a pending
                // pull-up page step.
                mListView.onRefreshComplete();
                mListView.setMode(Mode.BOTH);
                mBidListAdapter.refresh(mExchangeList);
                ToastUtils.show(mContext, R.string.error_net_failed);
                if (isMore) {
                    isMore = false;
                    page--;
                }
                error.printStackTrace();
            }
        };

        DataSync service = new DataSync(mContext);
        // Reached only when HyrApplication.isZeyi is set, through refreshBidList.
        service.taskList(params, listener, errorListener);
    }
    
    /**
     * 按指定接口方法获取竞价数据
     * 
     * @param method
     * @param params
     */
    private void getDataFromNetworkByMethod(String method, Map<String, String> params) {
        // Handles the reply the same way getDataFromNetwork does; only the request differs, naming
        // the method passed in.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("BidFragment", response);
                mListView.onRefreshComplete();
                mListView.setMode(Mode.BOTH);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String tempContent = data.getString("result");
                        List<Exchange> list = null;
                        if (!"[]".equals(tempContent)) {
                            Gson gson = new Gson();
                            list = gson.fromJson(tempContent, new TypeToken<List<Exchange>>() {}.getType());
                        }
                        boolean wasMore = isMore;
                        if (!isMore) {
                            mExchangeList.clear();
                        } else {
                            isMore = false;
                        }
                        if (list != null) {
                            mExchangeList.addAll(list);
                            mBidListAdapter.refresh(mExchangeList);
                            if (mExchangeList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }
                            // 缓存最新数据到数据库中
                            DbHelper.getDbUtils((short) 1).saveOrUpdateAll(list);
                        } else {
                            mBidListAdapter.refresh(mExchangeList);
                            if (mExchangeList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }
                            if (wasMore) {
                                page--;
                            }
                        }
                    } else {
                        ToastUtils.show(mContext, jsonObject.getString("message"));
                        if (isMore) {
                            isMore = false;
                            page--;
                        }
                    }
                } catch (Exception e) {
                    mBidListAdapter.refresh(mExchangeList);
                    if (isMore) {
                        isMore = false;
                        page--;
                    }
                    e.printStackTrace();
                }
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                mListView.setMode(Mode.BOTH);
                mBidListAdapter.refresh(mExchangeList);
                ToastUtils.show(mContext, R.string.error_net_failed);
                if (isMore) {
                    isMore = false;
                    page--;
                }
                error.printStackTrace();
            }
        };        
        // method is one of the two names that refreshBidList picks from the status filter.
        new DataSync(mContext).sendRequest(method, params, listener, errorListener);
    }
    
    /**
     * 刷新完成
     * 
     */
    private void refreshComplete() {
        // Posts onRefreshComplete to the current thread's message queue instead of calling it
        // directly, so it runs after the pull callback that led here has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * 刷新竞价列表
     * 
     */
    public void refreshBidList() {
        // 下拉刷新时 page = 1
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
            // The list's current mode tells which way the user pulled. A pull-down resets page to
            // 1; a pull-up advances page and sets isMore before the request.
            if (Mode.PULL_FROM_START.equals(mListView.getCurrentMode())) {
                page = 1;
            } else if (Mode.PULL_FROM_END.equals(mListView.getCurrentMode())) {
                page++;
                isMore = true;
            }
            if (HyrApplication.isZeyi) {
                getDataFromNetwork(getParams());
            } else if (params.containsKey("statusList") && params.get("statusList").contains("20")
                    || params.containsKey("status") && params.get("status").contains("20")) {
                getDataFromNetworkByMethod("hyr.mobile.getUserWayBills", getParams());
            } else {
                getDataFromNetworkByMethod("hyr.mobile.getWayBillsAndUserBid", getParams());
            }
        } else {
            // Offline, a pull-down reloads only if the filter changed since the last offline
            // reload; otherwise it ends the spinner and shows the no-network tip.
            if (Mode.PULL_FROM_START.equals(mListView.getCurrentMode())) {
                // 如果是条件查询 则显示条件查询的数据
                if (isSelected) {
                    page = 1;
                    isSelected = false;
                    getDataFromDatabase(getBuilder());
                } else {
                    refreshComplete();
                    ToastUtils.show(mContext, R.string.tip_no_net);
                }
            } else if (Mode.PULL_FROM_END.equals(mListView.getCurrentMode())) {
                // Offline pull-up pages through the cached rows with the current filter.
                page++;
                isMore = true;
                getDataFromDatabase(getBuilder());
            }
        }
    }

    /**
     * 竞价列表下拉刷新、上拉加载更多数据
     * 
     */
    class BidListOnRefreshListener implements OnRefreshListener2<ListView> {
        /**
         * Both pull directions go to refreshBidList, which tells them apart by the list's current
         * mode.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshBidList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshBidList();
        }
    }
}
