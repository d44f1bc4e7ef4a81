/*
 * Shows a paged list of contacts fetched from the server and lets the user pick entries from it,
 * one at a time or several at once. The tabs for all, favourites, city and company type, and the
 * advanced search screen, each set the filter fields or adparams. Each then resets page to 1,
 * clears mUserInfoList and calls getDataFromNetwork. That method sends the request through
 * DataSync, parses the rows with Gson, saves them to the local database and appends them to the
 * list the adapter shows. Pulling up asks for the next page with the same filters. The host
 * activity must implement OnCountListener to hear the checked count, and reads the choice through
 * getMultiResult or getSingleResult.
 */
package cn.com.teltalix.zeyi.main.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;
import cn.com.teltalix.zeyi.contact.ui.SearchActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.StringRequest;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSelectFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so one setting covers every instance: true makes a row click toggle its own check
     * mark and update count, false keeps at most one row checked.
     */
    public static boolean isMulti = true;
    private static final String TAG = "ContactFragment";
    /**
     * Rows asked for per request; sent as pageSize by getParams and by the advanced-search
     * branches.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which picker returned.
     */
    private static final int REQUEST_CODE_CITY = 10;
    private static final int REQUEST_CODE_COMPANY_TYPE = 11;
    private static final int REQUEST_CODE_FAVORITE = 12;
    private static final int REQUEST_CODE_STATUS = 13;
    private static final int REQUEST_CODE_SEARCH = 14;
    private final String mSearchType = "1";
    /**
     * Filter values sent by getParams; an empty string is sent as is for a filter that is not set.
     * The city and type values hold comma-joined ids, and mIsFavourite becomes "1" on the
     * favourites tab.
     */
    private String mSearchOrgCity = "";
    private String mIsFavourite = "";
    private String mCompanyType = "";
    private Activity mActivity;
    private View mRootView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Handler bound to the thread that builds the fragment, used by refreshComplete to post work
     * back to it.
     */
    private Handler mHandler = new Handler();
    private boolean mIsNetwork = false;
    private ContactSelectAdapter mContactAdapter;
    private Map<String, String> params = new HashMap<>();
    private List<UserInfo> mUserInfoList;
    private LinearLayout mLlSelectMyContact;
    private LinearLayout mLlSelectCity;
    private LinearLayout mLlSelectType;
    private TextView mTvMyContact;
    private TextView mTvCity;
    private TextView mTvAll;
    private TextView mTvSearch;
    private TextView mTvType;
    private LinearLayout llDefault;
    /**
     * Set until the first non-empty successful response, which wipes the UserInfo table once
     * before saving its rows.
     */
    private boolean mFirstEnter = true;
    private DbUtils mDbUtils;
    /**
     * True after an advanced search returns, so pull-up paging reuses adparams instead of the tab
     * filters from getParams; every tab or picker result sets it back to false.
     */
    private boolean advance = false;
    /**
     * One-based page of the last request; 0 until onActivityCreated sets it to 1, and
     * onPullUpToRefresh pages only when it is non-zero.
     */
    private int page = 0;
    /**
     * Tracks how many rows carry checkstatus 1 in multi mode; each change is pushed to mListener,
     * and any new filter query sets it back to 0.
     */
    private int count = 0; //已选数量
    private OnCountListener mListener;
    /**
     * Latest request, kept so that a new filter query can cancel a reply that is still pending and
     * would otherwise mix old rows into the new list.
     */
    private StringRequest mStringRequest;
    /**
     * Row index that a returned UserInfo may replace; -1 means no row is waiting for one.
     */
    private int mCheckedPosition = -1;
    /**
     * Last choices from the city and type pickers, sent back to SelectActivity as the preselection
     * and cleared by the all tab and by advanced search.
     */
    private ArrayList<City> cityList;
    private ArrayList<SelectInfo> list;
    /**
     * Filters returned by SearchActivity; the paging keys are added before each request and
     * stripped before the map is sent back to that screen.
     */
    private HashMap<String, String> adparams;
    /**
     * Index of the row checked in single mode, or -1 when none is known; page-1 responses reset it
     * because the rows are replaced.
     */
    private int lastSelectIndex = -1;

    private WhereBuilder builder;

    public ContactSelectFragment() {
    }

    public interface OnCountListener {
        void setContactCount(int count);
    }

    /**
     * The host must implement OnCountListener, because every change to count is reported through
     * mListener; any other activity fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnCountListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAllSelectedListener");
        }
    }

    @Override
    public void onResume() {
        if (getUserVisibleHint()) {
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = this.getActivity();
        mRootView = inflater.inflate(R.layout.fragment_contact_select, null);
        return mRootView;
    }

    /**
     * Binds the views, wires the click and refresh listeners, then loads page 1 only if a network
     * is available; offline it just shows a toast and leaves the list empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
        mLlSelectMyContact = (LinearLayout) mRootView.findViewById(R.id.ll_select_my_contact);
        mLlSelectCity = (LinearLayout) mRootView.findViewById(R.id.ll_select_city);
        mLlSelectType = (LinearLayout) mRootView.findViewById(R.id.ll_select_type);
        llDefault = (LinearLayout) mRootView.findViewById(R.id.ll_default);
        mTvAll = (TextView) mRootView.findViewById(R.id.tv_all);
        mTvAll.setOnClickListener(this);
        mTvMyContact = (TextView) mRootView.findViewById(R.id.tv_my_contact);
        mTvCity = (TextView) mRootView.findViewById(R.id.tv_city);
        mTvType = (TextView) mRootView.findViewById(R.id.tv_type);
        mTvSearch = (TextView) mRootView.findViewById(R.id.tv_search_ad);
        mTvSearch.setOnClickListener(this);

        mLlSelectMyContact.setOnClickListener(this);
        mLlSelectCity.setOnClickListener(this);
        mLlSelectType.setOnClickListener(this);
        // Only pulling from the end of the list is enabled, so onPullUpToRefresh drives paging and
        // the pull-down handler is not reached in this mode.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The list is cleared and filled in place and never replaced, and every change is followed
        // by notifyDataSetChanged.
        mUserInfoList = new LinkedList<>();
        mContactAdapter = new ContactSelectAdapter(mActivity, mUserInfoList);
        mPullToRefreshListView.setAdapter(mContactAdapter);
        mPullToRefreshListView.setOnRefreshListener(new ContactListOnRefreshListener());

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Item positions run one ahead of mUserInfoList indexes here, so position - 1
                // picks the row. For example, a click at position 3 toggles element 2.
                if (isMulti) {//多选
                    if (mUserInfoList.get(position - 1).getCheckstatus() == 1) {
                        count--;
                        mUserInfoList.get(position - 1).setCheckstatus(0);
                    } else {
                        count++;
                        mUserInfoList.get(position - 1).setCheckstatus(1);
                    }
                    mContactAdapter.notifyDataSetChanged();
                    mListener.setContactCount(count);
                } else {//单选
                    // Single mode trace: the first click on element 2 records index 2 and checks
                    // it. A later click on element 5 clears element 2, checks element 5 and
                    // records 5. A second click on element 5 only clears it, leaving nothing
                    // checked.
                    if (lastSelectIndex == -1) {
                        lastSelectIndex = position - 1;
                    } else if (lastSelectIndex >= 0 && lastSelectIndex != position - 1) {
                        mUserInfoList.get(lastSelectIndex).setCheckstatus(0);
                    }
                    if (mUserInfoList.get(position - 1).getCheckstatus() == 1) {
                        mUserInfoList.get(position - 1).setCheckstatus(0);
                    } else {
                        mUserInfoList.get(position - 1).setCheckstatus(1);
                    }
                    lastSelectIndex = position - 1;
                    mContactAdapter.notifyDataSetChanged();
                }
            }
        });
        // Opens the local database used to cache every fetched page of contacts.
        mDbUtils = DbHelper.getDbUtils((short) 1);

        // The network is checked once here; later requests check again in their own handlers.
        mIsNetwork = NetWorkDetectionUtils.checkNetworkAvailable(mActivity);
        page = 1;
        if (mIsNetwork) {
            getDataFromNetwork(getParams());
        } else {
            ToastUtils.show(mActivity, R.string.tip_no_net);
        }
    }


    @Override
    public void onClick(View v) {
        // The all tab drops every filter, including the picker selections, and restarts from page
        // 1 with the bare parameters.
        if (v.getId() == R.id.tv_all) {
            if (list != null && list.size() > 0) {
                list.clear();
            }
            if (cityList != null && cityList.size() > 0) {
                cityList.clear();
            }
            advance = false;
            mSearchOrgCity = "";
            mIsFavourite = "";
            mCompanyType = "";
            setTabColor(mTvAll);
            if (count > 0) {
                count = 0;
                mListener.setContactCount(count);
            }
            if (mStringRequest != null) {
                mStringRequest.cancel();
            }
            page = 1;
            mUserInfoList.clear();
            mContactAdapter.notifyDataSetChanged();
            getDataFromNetwork(getParams());
        } else if (v.getId() == R.id.ll_select_my_contact) {// 我的联系人
            // The favourites filter keeps any city and type values, so the three combine in
            // getParams; only the advanced mode and the checked count are reset.
            advance = false;
            setTabColor(mTvMyContact);
            mIsFavourite = "1";
            if (mStringRequest != null) {
                mStringRequest.cancel();
            }
            if (count > 0) {
                count = 0;
                mListener.setContactCount(count);
            }
            page = 1;
            mUserInfoList.clear();
            mContactAdapter.notifyDataSetChanged();
            getDataFromNetwork(getParams());
        } else if (v.getId() == R.id.ll_select_city) {
            // Opens the city picker with the current cityList as its preselection; the choice
            // comes back under REQUEST_CODE_CITY.
            Intent intent = new Intent(mActivity, SelectActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("mode", true);
            intent.putParcelableArrayListExtra("select", cityList);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE_CITY);
        } else if (v.getId() == R.id.ll_select_type) {
            // Opens the same picker for company types, giving it the full type list and the
            // current selection in list.
            Intent intent = new Intent(mActivity, SelectActivity.class);
            intent.putExtra("title", "选择类型");
            intent.putExtra("type", 1);
            intent.putParcelableArrayListExtra("list", (ArrayList) CompanyTypeHelper.getCompanyTypeList());
            intent.putParcelableArrayListExtra("select", list);
            intent.putExtra("mode", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE_COMPANY_TYPE);
        } else if (v.getId() == R.id.tv_search_ad) {// 高级搜索

            Intent intent = new Intent();
            intent.setClass(mActivity, SearchActivity.class);
            Bundle bundle = new Bundle();
            // The paging keys are removed so that SearchActivity receives only filter fields; they
            // are added again when its result comes back.
            if (adparams != null && adparams.containsKey("pageNo")) {
                adparams.remove("pageNo");
            }
            if (adparams != null && adparams.containsKey("pageSize")) {
                adparams.remove("pageSize");
            }
            bundle.putSerializable("adparams", adparams);
            intent.putExtras(bundle);
            intent.putExtra("fromType", "twofree");

            startActivityForResult(intent, REQUEST_CODE_SEARCH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0 replaces the row at mCheckedPosition with the returned UserInfo, but
            // only when both carry the same orgcode.
            if (requestCode == 0) {
                UserInfo userinfo = (UserInfo) data
                        .getSerializableExtra("userinfo");
                if (mCheckedPosition != -1) {
                    if (userinfo.getOrgcode().equals(
                            mUserInfoList.get(mCheckedPosition).getOrgcode())) {
                        mUserInfoList.get(mCheckedPosition).setUserInfo(
                                userinfo);
                        mContactAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == REQUEST_CODE_CITY) {// 城市
                advance = false;
                // Chosen city ids are joined with commas and the trailing comma is dropped. For
                // example, ids 3 and 7 give "3,7," and then "3,7".
                StringBuilder sb = new StringBuilder();
                cityList = (ArrayList<City>) data.getSerializableExtra("result");
                // An empty or missing selection clears the city filter. setTabColor runs first and
                // the city tab is then painted back to normal, so all and search end dimmed and
                // city shows unselected.
                if (cityList == null || cityList.size() == 0) {
                    setTabColor(mTvCity);
                    mTvCity.setTextColor(this.getResources().getColor(R.color.text_color));
                    params.remove("oftencity");
                    if (!"".equals(mSearchOrgCity)) {
                        mSearchOrgCity = "";
                        if (mStringRequest != null) {
                            mStringRequest.cancel();
                        }
                    }
                } else {
                    if (count > 0) {
                        count = 0;
                        mListener.setContactCount(count);
                    }
                    if (mStringRequest != null) {
                        mStringRequest.cancel();
                    }
                    for (City c : cityList) {
                        sb.append(c.getId() + ",");
                    }
                    mSearchOrgCity = sb.deleteCharAt(sb.length() - 1).toString();
                    setTabColor(mTvCity);
                }
                // Both branches end with a fresh page-1 query, so clearing the city filter also
                // reloads the list.
                page = 1;
                mUserInfoList.clear();
                mContactAdapter.notifyDataSetChanged();
                getDataFromNetwork(getParams());
            } else if (requestCode == REQUEST_CODE_COMPANY_TYPE) {// 类型
                // Company type ids are joined the same way as cities; the count is reset only when
                // something was chosen.
                advance = false;
                list = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                StringBuilder sb = new StringBuilder();
                if (list != null && list.size() != 0) {
                    if (count > 0) {
                        count = 0;
                        mListener.setContactCount(count);
                    }
                    for (SelectInfo selectInfo : list) {
                        sb.append(selectInfo.getId() + ",");
                    }
                }

                // An empty builder means no type is chosen: the tab is shown unselected and the
                // type filter is emptied, with any pending request cancelled only when a filter
                // was set before.
                if (sb.length() == 0) {
                    setTabColor(mTvType);
                    mTvType.setTextColor(this.getResources().getColor(R.color.text_color));
                    if (!"".equals(mCompanyType)) {
                        mCompanyType = "";
                        if (mStringRequest != null) {
                            mStringRequest.cancel();
                        }
                    }
                } else {
                    mTvType.setTextColor(this.getResources().getColor(R.color.text_color_pressed));
                    setTabColor(mTvType);
                    mCompanyType = sb.deleteCharAt(sb.length() - 1).toString();
                    if (mStringRequest != null) {
                        mStringRequest.cancel();
                    }
                }

                page = 1;
                mUserInfoList.clear();
                mContactAdapter.notifyDataSetChanged();
                getDataFromNetwork(getParams());

            }
        } else if (resultCode == 90) {// 点击高级搜索
            if (list != null && list.size() > 0) {
                list.clear();
            }
            if (cityList != null && cityList.size() > 0) {
                cityList.clear();
            }

            mTvAll.setTextColor(getResources().getColor(R.color.text_color));
            mTvMyContact.setTextColor(getResources().getColor(R.color.text_color));
            mTvCity.setTextColor(getResources().getColor(R.color.text_color));
            mTvType.setTextColor(getResources().getColor(R.color.text_color));
            mTvSearch.setTextColor(getResources().getColor(R.color.text_color_pressed));
            if (count > 0) {
                count = 0;
                mListener.setContactCount(count);
            }
            advance = true;
            mSearchOrgCity = "";
            mIsFavourite = "";
            mCompanyType = "";
            adparams = (HashMap<String, String>) data.getSerializableExtra("adparams");
            StringBuilder strb = new StringBuilder();
            if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
                // Every value is concatenated to tell whether any field was filled; if the text is
                // empty the search tab goes back to normal colour, but the query is still sent.
                for (Map.Entry<String, String> entry : adparams.entrySet()) {
                    strb.append(entry.getValue());
                }
                if ("".equals(strb.toString())) {
                    mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
                }

                if (mStringRequest != null) {
                    mStringRequest.cancel();
                }
                page = 1;
                mUserInfoList.clear();
                mContactAdapter.notifyDataSetChanged();
                // The returned map gets the same fixed search_type and status values as getParams,
                // plus the paging keys for page 1.
                adparams.put("search_type", "1");

                adparams.put("status", "3");
                adparams.put("pageNo", String.valueOf(page));
                adparams.put("pageSize", String.valueOf(PAGE_SIZE));
                getDataFromNetwork(adparams);
            } else {
                ToastUtils.show(mActivity, R.string.tip_no_net);
            }
        }
    }

    /**
     * Sends one list request and handles its reply asynchronously. On success the rows are saved
     * to the database and appended, or on page 1 they replace the list. On failure the page
     * counter steps back so that the same page is asked for again.
     */
    private void getDataFromNetwork(Map<String, String> params) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("ContactFragment:first", response);
                mPullToRefreshListView.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String result = jsonObject.getJSONObject("data").getString("result");
                        List<UserInfo> list = new Gson().fromJson(result, new TypeToken<List<UserInfo>>() {
                        }.getType());
                        // An empty page returns before the list, the empty-state view or page is
                        // touched. So an empty page 1 leaves whatever the caller cleared, and an
                        // empty next page keeps the raised page number.
                        if (list == null || list.size() == 0) return;
                        // Only the first non-empty reply in the fragment's life clears the
                        // UserInfo table, so later pages and later filters add to the cache rather
                        // than replacing it.
                        if (mFirstEnter) {
                            mFirstEnter = false;
                            try {
                                mDbUtils.deleteAll(UserInfo.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // 先保存数据
                        mDbUtils.saveOrUpdateAll(list);
                        // Page 1 replies replace the rows, which matters for pull-down refresh
                        // because that path does not clear the list before asking.
                        if (page == 1) {
                            mUserInfoList.clear();
                            lastSelectIndex = -1;
                        }
                        mUserInfoList.addAll(list);
                        // The empty-state view shows only when no rows remain after this page is
                        // added.
                        if (mUserInfoList.size() == 0) {
                            llDefault.setVisibility(View.VISIBLE);
                        } else {
                            llDefault.setVisibility(View.GONE);
                        }
                        mContactAdapter.notifyDataSetChanged();
                    } else {
                        // For a non-zero code, the server's message is shown and the current rows
                        // are kept; a failed next page is asked again on the next pull-up.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.show(mActivity, jsonObject.getString("message"));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullToRefreshListView.onRefreshComplete();
                // A failed next page is asked again on the next pull-up.
                if (page > 1) {
                    page--;
                }
                ToastUtils.show(mActivity, R.string.tip_no_net);
                error.printStackTrace();
            }
        };
        // The request object is kept so that a later filter change can cancel it.
        mStringRequest = new DataSync(mActivity).relationList(params, listener, errorListener);
    }


    /**
     * Builds a fresh map each time from the tab filter fields and the current page. For example,
     * page 2 with only favourites gives is_favourite "1", pageNo "2" and pageSize "10", with the
     * city and type values empty.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("search_org_city", mSearchOrgCity);
        params.put("search_type", "1");
        params.put("status", "3");
        params.put("is_favourite", mIsFavourite);
        params.put("company_type", mCompanyType);
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        return params;
    }

    /**
     * Pull handlers: pull-down reloads page 1 with the tab filters, and pull-up asks for the next
     * page in whichever mode, tab filters or advanced search, is active.
     */
    class ContactListOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
                page = 1;
                getDataFromNetwork(getParams());
            } else {
                ToastUtils.show(mActivity, R.string.network_exception_msg);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
                // 请求的页码非0
                if (page != 0) {
                    // The counter is raised before the request; both failure paths in
                    // getDataFromNetwork lower it again when it is above 1.
                    page++;
                    // In advanced mode the saved adparams already hold the search filters, so only
                    // the paging keys are updated in place.
                    if (advance) {
                        // 通过高级搜索进入
                        adparams.put("pageNo", String.valueOf(page));
                        adparams.put("pageSize", String.valueOf(PAGE_SIZE));

                        getDataFromNetwork(adparams);
                    } else {
                        getDataFromNetwork(getParams());
                    }

                }
            } else {
                // With no network no request is made, so nothing else would close the loading
                // footer; refreshComplete closes it here.
                ToastUtils.show(mActivity, R.string.tip_no_net);
                refreshComplete();
            }
        }

    }

    /**
     * Sets every loaded row checked or unchecked and sets count to the number of loaded rows or 0.
     * Only rows already fetched are affected, not later pages.
     */
    public void selectAll(boolean isAll) {
        if (isAll) {
            for (int i = 0; i < mUserInfoList.size(); i++) {
                mUserInfoList.get(i).setCheckstatus(1);
            }
            count = mUserInfoList.size();
        } else {
            for (int i = 0; i < mUserInfoList.size(); i++) {
                mUserInfoList.get(i).setCheckstatus(0);
            }
            count = 0;
        }
        mContactAdapter.notifyDataSetChanged();
        mListener.setContactCount(count);
    }

    //多选时获取结果
    public List<String> getMultiResult() {
        // Returns the orgcode of every checked row in list order, or an empty list when none is
        // checked.
        List<String> result = new ArrayList<>();
        for (UserInfo user : mUserInfoList) {
            if (user.getCheckstatus() == 1) {
                result.add(user.getOrgcode());
            }
        }
        return result;
    }

    //单选时获取结果
    public Map<String, String> getSingleResult() {
        // Keeps the orgcode under "id" and the orgname under "value". If several rows are checked,
        // the last one in the list wins, and the map is empty when none is.
        Map<String, String> result = new HashMap<>();
        for (UserInfo user : mUserInfoList) {
            if (user.getCheckstatus() == 1) {
                result.put("id", user.getOrgcode());
                result.put("value", user.getOrgname());
            }
        }
        return result;
    }

    /**
     * The call is posted to mHandler so the refresh indicator is closed after the current pull
     * callback has returned rather than inside it.
     */
    private void refreshComplete() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Highlights the given tab. Each case repaints only some of the other tabs, so favourites,
     * city and type can stay highlighted together while they combine as filters; all and search
     * repaint every tab.
     */
    private void setTabColor(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                mTvAll.setTextColor(this.getResources().getColor(R.color.text_color_pressed));
                mTvCity.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvMyContact.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvSearch.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvType.setTextColor(this.getResources().getColor(R.color.text_color));
                break;
            case R.id.tv_my_contact:
                mTvAll.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvMyContact.setTextColor(this.getResources().getColor(R.color.text_color_pressed));
                mTvSearch.setTextColor(this.getResources().getColor(R.color.text_color));
                break;
            case R.id.tv_city:
                mTvAll.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvCity.setTextColor(this.getResources().getColor(R.color.text_color_pressed));
                mTvSearch.setTextColor(this.getResources().getColor(R.color.text_color));
                break;
            case R.id.tv_type:
                mTvAll.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvSearch.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvType.setTextColor(this.getResources().getColor(R.color.text_color_pressed));
                break;
            case R.id.tv_search_ad:
                mTvAll.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvCity.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvMyContact.setTextColor(this.getResources().getColor(R.color.text_color));
                mTvSearch.setTextColor(this.getResources().getColor(R.color.text_color_pressed));
                mTvType.setTextColor(this.getResources().getColor(R.color.text_color));
                break;
            default:
                break;
        }
    }
}
