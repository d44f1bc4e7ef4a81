/*
 * Shows a paged, pull-to-refresh list of Scramble orders loaded from the server and lets the user
 * narrow it with tabs and picker screens. Tabs and picker results rewrite the shared params map
 * and then start a pull-from-start refresh. The list's refresh listener calls refreshBidList,
 * which sets the page number, adds paging keys and picks one of three request paths. The response
 * handlers either replace or append to mScrambleList, which the adapter also holds, and save
 * received items through DbHelper. The host MainActivity gets srambleHandler in onAttach so it can
 * start a refresh from outside.
 */
package cn.com.teltalix.zeyi.scramble;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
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
 * Filter state lives in params, page and isMore and carries over between requests. Every reload
 * goes through mListView.setRefreshing, so the pull-to-refresh widget's listener is the single
 * entry point for loading.
 */
public class ScrambleFragment extends Fragment implements View.OnClickListener {

    // 页面请求条目数
    private static final int PAGE_SIZE = 10;
    // 搜索正在进行的抢单
    private static final String SEARCH_MODE = "1";
    /**
     * Same value as Activity.RESULT_OK. onActivityResult compares resultCode against it, so a
     * cancelled picker changes no filter.
     */
    private static final int RESULT_OK = -1;

    /**
     * Public so other screens can send it to srambleHandler. onResume also posts it for the first
     * load.
     */
    public static final int MSG_SCRAMBLE_REFRESH = 44;

    public static final int MSG_SCRAMBLE_SWITCH_REFRESH = 45;

    /**
     * Handled exactly like MSG_SCRAMBLE_REFRESH, as a reload from page 1.
     */
    public static final int MSG_SCRAMBLE_CREATE_REFRESH = 46;

    // 上下文
    private Context mContext;
    // 根VIew
    private View mRootView;

    /**
     * In BOTH mode a pull down reloads page 1 and a pull up fetches the next page. Code that
     * reloads programmatically switches it to PULL_FROM_START first.
     */
    private PullToRefreshListView mListView;


    /**
     * The adapter is built around this same list object, so changes here show up after
     * mSrambleListAdapter.refresh or notifyDataSetChanged.
     */
    private List<Scramble> mScrambleList = new LinkedList<Scramble>();
    private ScrambleListAdapter mSrambleListAdapter;

    /**
     * Request parameters shared by every load. The tabs and pickers add or remove filter keys, and
     * getParams adds paging keys to this same map, so any key stays in later requests until a tab
     * click clears it.
     */
    private Map<String, String> params = new HashMap<>();
    // 当前分页
    private int page = 1;
    /**
     * 0 until the first onResume, then 1. The automatic first refresh is scheduled only while it
     * is 0, so later resumes don't reload.
     */
    private int isInit = 0;
    // 加载更多
    private boolean isMore = false;
    private boolean isRefresh = true;
    private boolean isSelected = false;
    /**
     * Chooses the request path in refreshBidList when HyrApplication.isZeyi is false. It is true
     * at start and after the "all" tab, and false after the other two tabs.
     */
    private boolean isDefault = true;

    /**
     * Filter labels. text_color_pressed marks the active tab or a filter that has values, and
     * text_color marks an inactive one.
     */
    private TextView tvSearchAll;
    private TextView tvSearchSendByMe;
    private TextView tvSearchParticipate;
    private TextView tvSearchFrom;
    private TextView tvSearchTo;
    private TextView tvSearchLength;
    private TextView tvSearchCarrType;
    /**
     * Placeholder that is visible while mScrambleList is empty and hidden once it holds items.
     */
    private LinearLayout llDefault;


    /**
     * Last selections returned by SelectActivity. They go back to the picker as the "select" extra
     * so it can show them again. The "all" tab sets them to null.
     */
    private ArrayList<City> selectedFromCities;
    private ArrayList<City> selectedToCities;
    private List<SelectInfo> selectedLength;
    private List<SelectInfo> selectedCarrType;


    /**
     * Starts a reload from page 1. setRefreshing(true) makes PullToRefreshListView call its
     * refresh listener, and that calls refreshBidList.
     */
    public Handler srambleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCRAMBLE_REFRESH:
                    // 展示下拉进度条并触发刷新
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // The mode is set just before, so getCurrentMode() reads PULL_FROM_START and
                    // refreshBidList resets page to 1 instead of moving to the next page.
                    mListView.setRefreshing(true);
                    break;
                // Same action as MSG_SCRAMBLE_REFRESH.
                case MSG_SCRAMBLE_CREATE_REFRESH:
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.setRefreshing(true);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        // The cast needs the host to be MainActivity; any other activity throws ClassCastException
        // here. The host then holds srambleHandler so it can post refresh messages.
        super.onAttach(activity);
        Log.v("ScrambleFragment", "onAttach");
        ((MainActivity) activity).setSrambleHandler(srambleHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity serves as the context for intents, toasts, network requests and the adapter
        // for the fragment's whole lifetime.
        mContext = getActivity();
        // 获取 Fragment 的主视图
        mRootView = View.inflate(getActivity(),  R.layout.fragment_scramble, null);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs mRootView, so it runs here after onCreateView has set it.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("ScrambleFragment", "onResume");
        // Runs only on the first resume. It sets the default filter status "10", the same value
        // the "all" tab restores, and posts MSG_SCRAMBLE_REFRESH 1000 ms later so the first page
        // loads without a pull.
        if(isInit == 0){
            isInit = 1;
            isRefresh = false;
            page = 1;
            params.put("status", "10");
            srambleHandler.sendMessageDelayed(srambleHandler.obtainMessage(MSG_SCRAMBLE_REFRESH), 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // Three tabs (all, sent by me, participation) each reset params to one status condition
        // and reload. The four filter labels open SelectActivity with distinct request codes, and
        // onActivityResult handles the result.
        switch (v.getId()) {
            case R.id.tv_bid_search_all:
                tvSearchAll.setTextColor(getResources().getColor(R.color.text_color_pressed));
                tvSearchSendByMe.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchParticipate.setTextColor(getResources().getColor(R.color.text_color));

                tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));

                // Clears the remembered picker selections, so the pickers open with nothing
                // preselected and their labels match the cleared params.
                selectedFromCities = null;
                selectedToCities = null;
                selectedLength = null;
                selectedCarrType = null;


                isSelected = true;
                isDefault = true;
                // clear() also drops pageNo, pageSize and type, but getParams puts them back
                // before each request, so only the status filter is left.
                params.clear();
                // 重置默认获取待抢单条件
                params.put("status", "10");
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case R.id.tv_bid_search_send_by_me:
                tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchSendByMe.setTextColor(getResources().getColor(R.color.text_color_pressed));
                tvSearchParticipate.setTextColor(getResources().getColor(R.color.text_color));

                tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));

                isSelected = true;
                // Sets isDefault to false, so when isZeyi is false refreshBidList calls the
                // "hyr.mobile.getUserWayBills" method instead of DataSync.scrambleList.
                isDefault = false;
                params.clear();
                // Status "19" replaces the default "10". Any city, length or type filter removed
                // by clear() still has its label color reset above.
                params.put("status", "19");
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case R.id.tv_bid_search_participation:
                tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchSendByMe.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchParticipate.setTextColor(getResources().getColor(R.color.text_color_pressed));

                tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
                tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));

                isSelected = true;
                isDefault = false;
                params.clear();
                // 我参与的抢单
                params.remove("status");
                // Uses a comma-separated statusList in place of the single status key. The server
                // receives "10,19,20" as the value.
                params.put("statusList", "10,19,20");
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case R.id.tv_bid_search_from_city:
                // Request code 41 is matched in onActivityResult, which stores the picked cities
                // in selectedFromCities and sets the from_city parameter.
                Intent start = new Intent(mContext, SelectActivity.class);
                start.putExtra("type", 0);
                start.putExtra("mode", false);
                start.putParcelableArrayListExtra("select", selectedFromCities);
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(start, 41);
                break;
            case R.id.tv_bid_search_to_city:
                // Same picker as the departure city, but request code 42 sends the result to
                // to_city.
                Intent end = new Intent(mContext, SelectActivity.class);
                end.putExtra("type", 0);
                end.putExtra("mode", false);
                end.putParcelableArrayListExtra("select", selectedToCities);
                end.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(end, 42);
                break;
            case R.id.tv_bid_search_truck_length:
                Intent truckLength = new Intent(mContext, SelectActivity.class);
                truckLength.putExtra("title", "选择车长");
                truckLength.putExtra("type", 1);
                truckLength.putExtra("mode", 1);
                truckLength.putParcelableArrayListExtra("select", (ArrayList<? extends Parcelable>) selectedLength);

                // Builds the option list from the "hyr_truck.length" dictionary, using the loop
                // index as each option's position. Example: three dictionary entries give
                // positions 0, 1 and 2.
                List<DictModel> dictLengh = DictSyncHelper.getDictByType("hyr_truck.length");
                ArrayList<SelectInfo> dlength = new ArrayList<>();
                for (int i = 0; i < dictLengh.size(); i++) {
                    DictModel dictModel = dictLengh.get(i);
                    dlength.add(new SelectInfo(i, dictModel.getId(), dictModel.getValue(), 0));
                }
                // An extra option with id "0" is added at position dictLengh.size(). With three
                // dictionary entries it becomes position 3.
                dlength.add(new SelectInfo(dictLengh.size(), "0", "多车", 0));
                truckLength.putParcelableArrayListExtra("list", dlength);
                truckLength.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(truckLength, 43);
                break;
            case R.id.tv_bid_search_carriage_type:
                Intent carr = new Intent(mContext, SelectActivity.class);
                carr.putExtra("title", "选择箱型");
                carr.putExtra("type", 1);
                carr.putExtra("mode", 1);
                carr.putParcelableArrayListExtra("select", (ArrayList<? extends Parcelable>) selectedCarrType);

                // Carriage-type options come from the "hyr_truck.carriagetype" dictionary, with no
                // extra entry. The "column" extra of 2 goes to the picker.
                List<DictModel> dictCarrType = DictSyncHelper.getDictByType("hyr_truck.carriagetype");
                ArrayList<SelectInfo> dcarrType = new ArrayList<>();
                for (int i = 0; i < dictCarrType.size(); i++) {
                    DictModel dictModel = dictCarrType.get(i);
                    dcarrType.add(new SelectInfo(i, dictModel.getId(), dictModel.getValue(), 0));
                }
                carr.putExtra("column", 2);
                carr.putParcelableArrayListExtra("list", dcarrType);
                carr.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(carr, 44);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code, such as a cancelled picker, leave params and the selection
        // lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 41:// 出发城市
                    // An empty or null result clears the label color and the from_city key. Either
                    // way, the code after the if/else reloads from page 1, so clearing a filter
                    // also refreshes the list.
                    selectedFromCities = (ArrayList<City>) data.getSerializableExtra("result");
                    if (selectedFromCities == null || selectedFromCities.size() == 0) {
                        tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color));
                        params.remove("from_city");
                    } else {
                        tvSearchFrom.setTextColor(getResources().getColor(R.color.text_color_pressed));
                        tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                        isSelected = true;
                        // Joins city names with commas and cuts the last comma. Example: names A
                        // and B build "A,B," and put "A,B". The list is known to be non-empty
                        // here, so the substring never gets a negative end.
                        StringBuilder sbFrom = new StringBuilder();
                        for (City city : selectedFromCities) {
                            sbFrom.append(city.getName()).append(",");
                        }
                        params.put("from_city", sbFrom.substring(0, sbFrom.length() - 1));
                    }
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.setRefreshing(true);
                    break;
                case 42:// 目的地城市
                    // Mirrors case 41 for destination cities, writing or removing the to_city key.
                    selectedToCities = (ArrayList<City>) data.getSerializableExtra("result");
                    if (selectedToCities == null || selectedToCities.size() == 0) {
                        tvSearchTo.setTextColor(getResources().getColor(R.color.text_color));
                        params.remove("to_city");
                    } else {
                        tvSearchTo.setTextColor(getResources().getColor(R.color.text_color_pressed));
                        tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                        isSelected = true;
                        StringBuilder sbTo = new StringBuilder();
                        for (City city : selectedToCities) {
                            sbTo.append(city.getName()).append(",");
                        }
                        params.put("to_city", sbTo.substring(0, sbTo.length() - 1));
                    }
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.setRefreshing(true);
                    break;
                case 43:// 车长
                    // Two parameters come from one selection: search_length gets the option ids
                    // and length gets their display names. Example: ids 5 and 7 named "4.2" and
                    // "6.8" give "5,7" and "4.2,6.8". An empty result removes both keys.
                    selectedLength = (List<SelectInfo>) data.getSerializableExtra("result");
                    if (selectedLength == null || selectedLength.size() == 0) {
                        tvSearchLength.setTextColor(getResources().getColor(R.color.text_color));
                        params.remove("search_length");
                        params.remove("length");
                    } else {
                        tvSearchLength.setTextColor(getResources().getColor(R.color.text_color_pressed));
                        tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                        isSelected = true;
                        StringBuilder sbLength = new StringBuilder();
                        StringBuilder sbLengthVal = new StringBuilder();
                        for (SelectInfo len : selectedLength) {
                            sbLength.append(len.getId()).append(",");
                            sbLengthVal.append(len.getName()).append(",");
                        }
                        params.put("search_length", sbLength.substring(0, sbLength.length() - 1));
                        params.put("length", sbLengthVal.substring(0, sbLengthVal.length() - 1));
                    }
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.setRefreshing(true);
                    break;
                case 44:// 箱型
                    // Only the option ids are sent, as search_carriagetype. An empty result
                    // removes that key.
                    selectedCarrType = (List<SelectInfo>) data.getSerializableExtra("result");
                    if (selectedCarrType == null || selectedCarrType.size() == 0) {
                        tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color));
                        params.remove("search_carriagetype");
                    } else {
                        tvSearchCarrType.setTextColor(getResources().getColor(R.color.text_color_pressed));
                        tvSearchAll.setTextColor(getResources().getColor(R.color.text_color));
                        isSelected = true;
                        StringBuilder sbCarrType = new StringBuilder();
                        for (SelectInfo carr : selectedCarrType) {
                            sbCarrType.append(carr.getId()).append(",");
                        }
                        params.put("search_carriagetype", sbCarrType.substring(0, sbCarrType.length() - 1));
                    }
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mListView.setRefreshing(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化总体视图
     */
    private void initView() {
        // Every filter label shares this fragment as its click listener, so onClick tells them
        // apart by view id.
        tvSearchAll = (TextView) mRootView.findViewById(R.id.tv_bid_search_all);
        tvSearchAll.setOnClickListener(this);
        tvSearchSendByMe = (TextView) mRootView.findViewById(R.id.tv_bid_search_send_by_me);
        tvSearchSendByMe.setOnClickListener(this);
        tvSearchParticipate = (TextView) mRootView.findViewById(R.id.tv_bid_search_participation);
        tvSearchParticipate.setOnClickListener(this);
        tvSearchFrom = (TextView) mRootView.findViewById(R.id.tv_bid_search_from_city);
        tvSearchFrom.setOnClickListener(this);
        tvSearchTo = (TextView) mRootView.findViewById(R.id.tv_bid_search_to_city);
        tvSearchTo.setOnClickListener(this);
        tvSearchLength = (TextView) mRootView.findViewById(R.id.tv_bid_search_truck_length);
        tvSearchLength.setOnClickListener(this);
        tvSearchCarrType = (TextView) mRootView.findViewById(R.id.tv_bid_search_carriage_type);
        tvSearchCarrType.setOnClickListener(this);

        llDefault = (LinearLayout) mRootView.findViewById(R.id.ll_default);
        // Starts visible because mScrambleList is empty until the first response arrives.
        llDefault.setVisibility(View.VISIBLE);


        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
        // 设置列表可以上拉和下拉
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The adapter is given mScrambleList itself, the list the response handlers clear and
        // append to.
        mSrambleListAdapter = new ScrambleListAdapter(mContext, mScrambleList);
        mListView.setAdapter(mSrambleListAdapter);
        mListView.setOnRefreshListener(new ScrambleListOnRefreshListener());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item is read through the parent's adapter, not mScrambleList, so the
                // position passed by the list view maps to the right entry.
                Scramble scramble = (Scramble) parent.getAdapter().getItem(position);
                // The listener is stored on ScrambleDetailActivity before the activity starts, so
                // the detail screen can report changes to this item back to the list.
                ScrambleDetailActivity.setTaskItemListener(new MyTaskItemListener(scramble));
                Intent intent = new Intent(mContext, ScrambleDetailActivity.class);
                // The context may be only an activity, but FLAG_ACTIVITY_NEW_TASK is set along
                // with FLAG_ACTIVITY_CLEAR_TOP and the activity is started from mContext, not from
                // the fragment.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("scramble", scramble);
                mContext.startActivity(intent);
            }
        });
        // When isZeyi is true the participation tab is hidden, and refreshBidList always uses
        // "hyr.mobile.getWayBills".
        if (HyrApplication.isZeyi) {
            //澤億司機不顯示我參與的運單
            mRootView.findViewById(R.id.layout_participation).setVisibility(View.GONE);
        }

    }

    /**
     * 构建查询
     *
     * @return 查询对象
     */
    private WhereBuilder getBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        StringBuilder expr = new StringBuilder("1 = 1 ");
        if (params.isEmpty()) {
            params.put("search_inprogress", SEARCH_MODE);
            expr.append("and remaining_seconds > 0 ");
        } else {
            if (params.containsKey("search_type")) {
                expr.append("and type in ("
                        + params.get("search_type") + ")");
            }
            if (params.containsKey("search_inprogress")) {
                expr.append("and remaining_seconds > 0 ");
            }
            if (params.containsKey("search_fromcity")) {
                expr.append("and fromcity in ("
                        + params.get("search_fromcity") + ")");
            }
            if (params.containsKey("search_tocity")) {
                expr.append("and tocity in (" + params.get("search_tocity")
                        + ")");
            }
            if (params.containsKey("length")) {
                expr.append("and length in ("
                        + params.get("length") + ")");
            }
            if (selectedCarrType != null && selectedCarrType.size() > 0) {
                expr.append("and carriagetype in (");
                for (SelectInfo selectInfo : selectedCarrType) {
                    expr.append("'" + selectInfo.getId() + "',");
                }
                expr.deleteCharAt(expr.length() - 1);
                expr.append(")");
            }
        }
        builder.expr(expr.toString());
        return builder;
    }

    /**
     * Writes paging keys into the shared map itself, not a copy, and returns it. Example: with
     * page 3 it sets pageNo "3", pageSize "10" and type "2" next to whatever filter keys are
     * present.
     */
    private Map<String, String> getParams() {
        params.put("pageNo", "" + page);
        params.put("pageSize", "" + PAGE_SIZE);
        params.put("type", "" + 2);
        return params;
    }

    private void getDataFromDatabase(final WhereBuilder builder) {
        final int offset = (page - 1) * PAGE_SIZE;
        new AsyncTask<Void, Void, List<Scramble>>() {
            @Override
            protected List<Scramble> doInBackground(Void... params) {
                final Selector selector = Selector
                        .from(Scramble.class).where(builder)
                        .limit(PAGE_SIZE).offset(offset)
                        .orderBy("createtime,seconds");
                List<Scramble> scrambles = null;
                try {
                    scrambles = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return scrambles;
            }

            @Override
            protected void onPostExecute(List<Scramble> result) {
                if (result != null) {
                    if (!isMore) {
                        mScrambleList.clear();
                    } else {
                        isMore = false;
                    }
                    mScrambleList.addAll(result);
                    if (mScrambleList.size() == 0) {
                        llDefault.setVisibility(View.VISIBLE);
                    } else {
                        llDefault.setVisibility(View.GONE);
                    }
                    mSrambleListAdapter.refresh(mScrambleList);
                } else {
                    isMore = false;
                    page--;
                }
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                if (isInit == 1) {
                    isInit = -1;
                    // 首次加载列表时，主动刷新列表
                    srambleHandler.sendMessageDelayed(srambleHandler
                            .obtainMessage(MSG_SCRAMBLE_REFRESH), 1000);
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Response handling for the default endpoint. getDataFromNetworkByMethod handles responses in the
     * same way; only the request call differs.
     */
    private void getDataFromNetwork(Map<String, String> params) {
        // Handles the JSON reply: code 0 means success and data.result holds a JSON array of
        // Scramble objects. Any other code shows the server's message.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("ScrambleFragment", response);
                // The spinner stops and the mode goes back to BOTH before parsing, so a pull-up or
                // a programmatic reload ends the same way even when parsing throws.
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseCode = jsonObject.getInt("code");
                    if (responseCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String result = data.getString("result");
                        List<Scramble> listTemp = null;
                        // A literal "[]" leaves listTemp null, and the branches below treat that
                        // as "no new items".
                        if (!"[]".equals(result)) {
                            listTemp = new Gson().fromJson(result,
                                    new TypeToken<List<Scramble>>() {
                                    }.getType());
                        }
                        // A reload (isMore false) first empties the list. A load-more that got
                        // items only clears isMore. A load-more that got nothing keeps isMore true
                        // so the else branch can roll back the page.
                        if (!isMore) {
                            mScrambleList.clear();
                        } else if (listTemp != null) {
                            isMore = false;
                        }
                        if (listTemp != null) {

                            // For a reload the list now holds only this page. For a load-more the
                            // new page goes after the rows already shown.
                            mScrambleList.addAll(listTemp);
                            mSrambleListAdapter.refresh(mScrambleList);

                            if (mScrambleList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }

                            // Saves the received items through DbHelper after the UI is updated.
                            // If this throws, the catch below runs with the new items already on
                            // screen.
                            DbHelper.getDbUtils((short) 1).saveOrUpdateAll(listTemp);
                        } else {
                            mSrambleListAdapter.refresh(mScrambleList);
                            if (mScrambleList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }

                            // Example: on page 1 a pull up sets page 2 and isMore true. The server
                            // returns "[]", so page goes back to 1 and the next pull up asks for
                            // page 2 again.
                            if (isMore) {
                                isMore = false;
                                page--;
                            }
                        }

                    } else {
                        // The server's message is shown as a toast and the list keeps its current
                        // rows. A failed load-more gives back its page increment.
                        ToastUtils.show(mContext, jsonObject.getString("message"));
                        if (isMore) {
                            isMore = false;
                            page--;
                        }
                    }
                } catch (Exception e) {
                    // Covers malformed JSON, missing keys and Gson failures. The list is redrawn
                    // unchanged and a pending load-more's page is rolled back.
                    mSrambleListAdapter.refresh(mScrambleList);
                    if (isMore) {
                        isMore = false;
                        page--;
                    }
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failure: ends the refresh animation, keeps the current rows, shows a
                // generic network error and undoes a load-more page increment so page still points
                // to the last page that loaded.
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mSrambleListAdapter.refresh(mScrambleList);
                ToastUtils.show(mContext, R.string.error_net_failed);
                if (isMore) {
                    isMore = false;
                    page--;
                }
                error.printStackTrace();
            }
        };
        // DataSync.scrambleList is the request used when isDefault is true and isZeyi is false.
        new DataSync(mContext).scrambleList(params, listener, errorListener);
    }

    /**
     * The server method name is passed through unchanged: "hyr.mobile.getWayBills" or
     * "hyr.mobile.getUserWayBills", as chosen in refreshBidList.
     */
    private void getDataFromNetworkByMethod(String method, Map<String, String> params) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("ScrambleFragment", response);
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int responseCode = jsonObject.getInt("code");
                    if (responseCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String result = data.getString("result");
                        List<Scramble> listTemp = null;
                        if (!"[]".equals(result)) {
                            listTemp = new Gson().fromJson(result,
                                    new TypeToken<List<Scramble>>() {
                                    }.getType());
                        }
                        if (!isMore) {
                            mScrambleList.clear();
                        } else if (listTemp != null) {
                            isMore = false;
                        }
                        if (listTemp != null) {

                            mScrambleList.addAll(listTemp);
                            mSrambleListAdapter.refresh(mScrambleList);

                            if (mScrambleList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }

                            DbHelper.getDbUtils((short) 1).saveOrUpdateAll(listTemp);
                        } else {
                            mSrambleListAdapter.refresh(mScrambleList);
                            if (mScrambleList.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }

                            if (isMore) {
                                isMore = false;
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
                    mSrambleListAdapter.refresh(mScrambleList);
                    if (isMore) {
                        isMore = false;
                        page--;
                    }
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mSrambleListAdapter.refresh(mScrambleList);
                ToastUtils.show(mContext, R.string.error_net_failed);
                if (isMore) {
                    isMore = false;
                    page--;
                }
                error.printStackTrace();
            }
        };
        // sendRequest takes the same params map and listeners as scrambleList. Only the request
        // differs from getDataFromNetwork.
        new DataSync(mContext).sendRequest(method, params, listener, errorListener);
    }

    /**
     * Both pull directions call the same method. refreshBidList reads the current mode to decide
     * whether to reset or advance the page.
     */
    class ScrambleListOnRefreshListener implements
            PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            refreshBidList();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            refreshBidList();
        }
    }

    private void refreshComplete() {
        // onRefreshComplete is posted through a Handler on the current thread's looper, so it runs
        // after the refresh callback that called refreshComplete has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();

            }
        });
    }

    public void refreshBidList() {
        // With no network nothing is sent and page and isMore keep their values. Only the refresh
        // animation is ended.
        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
            // Pull down (PULL_FROM_START) resets page to 1. Pull up (PULL_FROM_END) moves to the
            // next page and sets isMore so the response appends rows. Example: from page 2, a pull
            // up requests page 3.
            if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mListView.getCurrentMode())) {
                page = 1;
            } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(mListView.getCurrentMode())) {
                page++;
                isMore = true;
            }

            // isZeyi always uses "hyr.mobile.getWayBills". Otherwise isDefault picks
            // DataSync.scrambleList or "hyr.mobile.getUserWayBills". getParams runs in each
            // branch, so the paging keys always reflect the page set above.
            if (HyrApplication.isZeyi) {
                getDataFromNetworkByMethod("hyr.mobile.getWayBills", getParams());
            } else {
                if (isDefault) {
                    getDataFromNetwork(getParams());
                } else {
                    getDataFromNetworkByMethod("hyr.mobile.getUserWayBills", getParams());
                }
            }

        } else {
            refreshComplete();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(getTag(), "onDestroy");
    }

    /**
     * Links one opened list item to its detail screen. It keeps the item that was clicked and
     * redraws the list when the detail screen reports an update for that same item.
     */
    private class MyTaskItemListener implements IScrambleItemListener {

        Scramble scramble;

        public MyTaskItemListener(Scramble scramble) {
            this.scramble = scramble;
        }

        @Override
        public void update(Scramble scramble) {
            // Items are matched by getId() equality, not by object identity, so an updated copy of
            // the clicked item from the detail screen also triggers a redraw. A null on either
            // side does nothing.
            if (this.scramble != null && scramble != null) {
                if (this.scramble.getId().equals(scramble.getId())) {
                    mSrambleListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
