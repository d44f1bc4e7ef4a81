/*
 * Shows the contact list as a paged pull-to-refresh list that loads from the server when a network
 * is available and from a local UserInfo table otherwise. Filter tabs and the results of the
 * selection and search screens write either comparams (simple filters) or adparams (advanced
 * search, marked by advance), reset page and the list, and reload through getDataFromNetOrSqlite.
 * Online reloads go through reRefreshing, which starts the list's pull-down refresh so that
 * ContactListOnRefreshListener fetches page 1. Each network reply is saved to the database and
 * appended to mUserInfoList, or replaces it on page 1, and also starts a recommendation request
 * that fills the list header. The host activity must be a MainActivity that implements
 * OnGuideListener, because it is handed contHandler so that it can post refresh messages here.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.Province;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.adapter.CityListAdapter;
import cn.com.teltalix.zeyi.contact.adapter.ContactAdapter;
import cn.com.teltalix.zeyi.contact.adapter.ProviceListAdapter;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;
import cn.com.teltalix.zeyi.main.entity.User;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.main.ui.OnGuideListener;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.db.table.DbModel;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.StringRequest;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment implements View.OnClickListener {
  private static final String TAG = "ContactFragment";

  // 通讯录自动刷新
  public static final int MSG_CONTACT_REFRESH = 33;
  // 通讯录标签自动刷新
  public static final int MSG_CONTACT_SWITCH_REFRESH = 34;
  // 创建通讯图标签刷新
  public static final int MSG_CONTACT_CREATE_REFRESH = 35;
  //手动刷新
  public static final int MSG_CONTACT_REFRESH_NET = 36;
  // 通讯录图内提示条消失
  public static final int VISIBLE_GONE = 37;
  private ContactAdapter mContactAdapter;
  /**
   * Shared with ContactAdapter: it is created once in onActivityCreated and only changed in place
   * (clear, addAll, element edits), so notifyDataSetChanged always shows its current contents.
   */
  private List<UserInfo> mUserInfoList;
  /**
   * Index into mUserInfoList of the last tapped row, already adjusted for header rows; -1 until a
   * row is tapped.
   */
  private int mCheckedPosition = -1;// 当前选中的
  /**
   * 通讯录列表为空的情况下显示
   */
  private LinearLayout llDefault;

  private OnGuideListener mListener;
  /**
   * Set in onActivityCreated and cleared by whichever of onResume or setUserVisibleHint runs the
   * first load, so each new view loads only once from these two entry points.
   */
  private boolean mIsInit;

  public PullToRefreshListView mPullToRefreshListView;

  /**
   * Request codes checked in onActivityResult to tell which launched screen returned a result.
   */
  private final static int REQUEST_CODE_DETAIL = 15;

  private final static int REQUEST_CODE_CITY = 10;
  private final static int REQUEST_CODE_COMPANY_TYPE = 11;
  private final static int REQUEST_CODE_FAVORITE = 12;
  private final static int REQUEST_CODE_STATUS = 13;
  private final static int REQUEST_CODE_SEARCH = 14;
  private final static int REQUST_CODE_CHAT = 16;

  /**
   * True while advanced search results are shown. It makes paging, detail reloads and the database
   * query use adparams instead of comparams.
   */
  private boolean advance = false;

  private LinearLayout mLlSelectAll;
  private LinearLayout mLlSelectMyContact;
  private LinearLayout mLlSelectCity;
  private LinearLayout mLlSelectType;
  private LinearLayout mLlSelectStatus;
  private LinearLayout mLlSelectFavourite;

  private TextView mTvAll;
  private TextView mTvMyContact;
  private TextView mTvCity;
  private TextView mTvType;
  private TextView mTvStatus;
  private TextView mTvFavourite;
  private TextView mTvSearch;

  /**
   * The first non-empty network reply of this fragment instance empties the UserInfo table before
   * saving, so the local cache starts again from server data.
   */
  private boolean mFirstEnter = true;
  private Activity mActivity;

  /**
   * Page number shared by the network and database loads. 0 means reset or nothing fetched yet;
   * pull-down sets it to 1 and pull-up increments it.
   */
  private int page = 0;
  /**
   * Simple filter keys (search_org_city, company_type, status, is_favourite, search_type).
   * getParams also writes pageNo and pageSize here, and the same map object is sent with every
   * simple-mode request.
   */
  private Map<String, String> comparams = new HashMap<String, String>();
  /**
   * Main-thread handler used to post changes to the pull-to-refresh view so that they run after
   * the current callback.
   */
  private Handler mHandler = new Handler();
  private View mRootView;
  /**
   * Rows per page, used for the server's pageSize and for the database limit and offset.
   */
  private static final int PAGE_SIZE = 10;
  /**
   * Last results of the type, favourite and status selection screens. Each is passed back as
   * "select" so the screen opens with those entries chosen, and "All" and the advanced search
   * empty them.
   */
  private ArrayList<SelectInfo> complist;
  private ArrayList<SelectInfo> mylist;
  private ArrayList<SelectInfo> list;

  /**
   * Cities last chosen on the city screen, passed back the same way as the selection lists above.
   */
  private ArrayList<City> cityList;
  private DbUtils mDbUtils;
  /**
   * 弹出层包含listview,scrollview
   */
  private LinearLayout layout;
  /**
   * 显示item(顶层item)
   */
  private ListView rootList;
  /**
   * 顶层item对应市一级所在的FrameLayout
   */
  private FrameLayout flChild;
  /**
   * 子项对应的list循环
   */
  private ArrayList<HashMap<String, Object>> childitemList;
  /**
   * 子项childcategory
   */
  private ListView childList;
  private PopupWindow mPopWin;
  /**
   * Handle to the latest list request. Filter changes cancel it before clearing the list, so a
   * late reply for the old filter cannot append rows to the new one.
   */
  private StringRequest mStringRequest;

  private ArrayList<Province> provincesList = new ArrayList<Province>();
  private List<Province> mProvinceList;

  private List<City> mCityList = new ArrayList<City>();
  private ProviceListAdapter proviceListAdapter;
  private CityListAdapter cityListAdapter;
  private ContactListHeaderView headerView;
  /**
   * Written in the background query and read in onPostExecute: true when page 0 of the table
   * returned null, which is treated as a first entry with no cached data.
   */
  private boolean isfirst;
  /**
   * Assigned by getAdvancedBuilder; the database background task reads this field rather than its
   * own parameter.
   */
  private WhereBuilder builder;

  /**
   * Criteria returned by SearchActivity. Null until the first advanced search; pageNo and pageSize
   * are added to it when paging and stripped before it is sent back to the search screen.
   */
  private Map<String, String> adparams;

  /**
   * Recommended contacts from the latest recommendation reply, replaced by a new list on each
   * reply and handed to ContactRecommendActivity when the header is tapped.
   */
  private List<UserInfo> mRecommendUserInfoList;

  private LinearLayout ly_fill;

  /**
   * Recommendation reason text and code from the latest reply; the text is also shown in the
   * header as "有N个" plus the reason.
   */
  private String reason = "";

  private String reasonCode = "";

  private String COORPERATION_YES = "3";

  /**
   * Map built by the latest getRecommendParams call.
   */
  private Map<String, String> params;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // 得到自己的父类
      mListener = (OnGuideListener) activity;
      ((MainActivity)activity).setContactHandler(contHandler);

    } catch (ClassCastException e) {
      // 若父类没有实现接口, 会抛出类型转换异常
      throw new ClassCastException(activity.toString() + " must implement OnGuideListener");
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    if (isVisibleToUser && mIsInit) {// 当该Fragment被用户可见时，并且初始化好了控件
      mListener.setGuideLayout(getClass().getName(), 2);
      mIsInit = false;
      page = 0;
      mUserInfoList.clear();
      mContactAdapter.notifyDataSetChanged();
      // Pull-up stays disabled until a load succeeds: the database onPostExecute and the network
      // callbacks switch the mode back to BOTH.
      mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      // Cancels any request still running so that its reply cannot land in the list that was just
      // cleared.
      if (mStringRequest != null) {
        mStringRequest.cancel();
      }
      getDataFromDatabase(getAdvancedBuilder());
    }
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mActivity = getActivity();
    // Inflated without a parent; the view is kept so that onActivityCreated can look up the
    // controls after the activity exists.
    mRootView = View.inflate(getActivity(), R.layout.fragment_contact, null);
    return mRootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mIsInit = true;
    llDefault = (LinearLayout) mRootView.findViewById(R.id.ll_default);
    mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
    mLlSelectAll = (LinearLayout) mRootView.findViewById(R.id.ll_select_all);
    mLlSelectMyContact = (LinearLayout) mRootView.findViewById(R.id.ll_select_my_contact);
    mLlSelectCity = (LinearLayout) mRootView.findViewById(R.id.ll_select_city);
    mLlSelectType = (LinearLayout) mRootView.findViewById(R.id.ll_select_type);
    mLlSelectStatus = (LinearLayout) mRootView.findViewById(R.id.ll_select_status);
    mLlSelectFavourite = (LinearLayout) mRootView.findViewById(R.id.ll_select_favourite);

    mTvAll = (TextView) mRootView.findViewById(R.id.tv_all);
    mTvMyContact = (TextView) mRootView.findViewById(R.id.tv_my_contact);
    mTvCity = (TextView) mRootView.findViewById(R.id.tv_city);
    mTvType = (TextView) mRootView.findViewById(R.id.tv_type);
    mTvStatus = (TextView) mRootView.findViewById(R.id.tv_status);
    mTvFavourite = (TextView) mRootView.findViewById(R.id.tv_favourite);
    mTvSearch = (TextView) mRootView.findViewById(R.id.tv_search_ad);
    ly_fill = (LinearLayout) mRootView.findViewById(R.id.ly_fill);


    mTvSearch.setOnClickListener(this);

    mLlSelectAll.setOnClickListener(this);
    mLlSelectMyContact.setOnClickListener(this);
    mLlSelectCity.setOnClickListener(this);
    mLlSelectType.setOnClickListener(this);
    mLlSelectStatus.setOnClickListener(this);
    mLlSelectFavourite.setOnClickListener(this);

    // Both directions start enabled; the reset paths narrow this to pull-from-start until data
    // arrives.
    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    mUserInfoList = new LinkedList<UserInfo>();
    mContactAdapter = new ContactAdapter(mActivity, mUserInfoList);
    // 推荐人脉头部：有推荐时显示，点击进入推荐列表
    headerView = new ContactListHeaderView(mActivity);
    headerView.setVisibility(View.GONE);
    headerView.setOnClickListener(this);
    // The header is added before setAdapter, as ListView requires on older platform versions, and
    // stays hidden until a recommendation reply reports a nonzero total.
    mPullToRefreshListView.getRefreshableView().addHeaderView(headerView);
    mPullToRefreshListView.setAdapter(mContactAdapter);

    // Ends any refresh state on the new view before the listener is attached.
    mPullToRefreshListView.onRefreshComplete();
    mPullToRefreshListView.setOnRefreshListener(new ContactListOnRefreshListener());
    mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset from mUserInfoList by the header rows (pull-to-refresh and
        // recommendation). The size check skips rows past the data.
        mCheckedPosition = position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (mCheckedPosition < mUserInfoList.size()) {
          UserInfo userInfo = mUserInfoList.get(mCheckedPosition);
          Intent intent = new Intent(mActivity, ContactDetailActivity.class);
          intent.putExtra("orgcode", userInfo.getOrgcode());
          intent.putExtra("source", "101");
          // The detail screen's result decides the follow-up in onActivityResult: RESULT_OK
          // reloads the list, and ContactDetailActivity.VISIBLE_NONE patches one row's status.
          startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
      }
    });
    // Handle 1 opens the database that holds the UserInfo cache; showPopupWindow reads Province
    // and City through handle 0.
    mDbUtils = DbHelper.getDbUtils((short) 1);
  }

  @Override
  public void onResume() {
    if (mIsInit) { // 第一次加载，优先加载本地之后加载网络
      mListener.setGuideLayout(getClass().getName(), 2);
      mIsInit = false;
      page = 0;
      mUserInfoList.clear();
      mContactAdapter.notifyDataSetChanged();
      mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      if (mStringRequest != null) {
        mStringRequest.cancel();
      }
      getDataFromDatabase(getAdvancedBuilder());// 获取本地数据库的数据
    }
    if (getUserVisibleHint() && !advance && mIsInit) {// 判断是否该Fragment被用户可见和有没有初始化控件
      mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      mPullToRefreshListView.setRefreshing(true);
    }
    super.onResume();
  }

  @Override
  public void onClick(View v) {
    // "All" drops every simple filter and advanced mode, resets the tab colours to highlight only
    // "All" and reloads without conditions.
    if (v.getId() == R.id.ll_select_all) {
      advance = false;
      comparams.clear();
      mTvAll.setTextColor(getResources().getColor(R.color.text_color_pressed));
      mTvMyContact.setTextColor(getResources().getColor(R.color.text_color));
      mTvCity.setTextColor(getResources().getColor(R.color.text_color));
      mTvType.setTextColor(getResources().getColor(R.color.text_color));
      mTvStatus.setTextColor(getResources().getColor(R.color.text_color));
      mTvFavourite.setTextColor(getResources().getColor(R.color.text_color));
      mTvSearch.setTextColor(getResources().getColor(R.color.text_color));

      if (mStringRequest != null) {
        mStringRequest.cancel();
      }
      // The selection lists are emptied in place so the selection screens open with nothing
      // chosen.
      if (complist != null && complist.size() > 0) {
        complist.clear();
      }
      if (mylist != null && mylist.size() > 0) {
        mylist.clear();
      }
      if (list != null && list.size() > 0) {
        list.clear();
      }
      if (cityList != null && cityList.size() > 0) {
        cityList.clear();
      }
      page = 0;
      mUserInfoList.clear();
      mContactAdapter.notifyDataSetChanged();
      mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      getDataFromNetOrSqlite();
    } else if (v.getId() == R.id.ll_select_my_contact) {
      advance = false;
      comparams.put("search_type", "1");
      mTvAll.setTextColor(getResources().getColor(R.color.text_color));
      mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
      mTvMyContact.setTextColor(getResources().getColor(R.color.text_color_pressed));
      page = 0;
      mUserInfoList.clear();
      mContactAdapter.notifyDataSetChanged();
      mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      if (mStringRequest != null) {
        mStringRequest.cancel();
      }
      getDataFromNetOrSqlite();
    } else if (v.getId() == R.id.ll_select_city) {
      Intent intent = new Intent(mActivity, SelectActivity.class);
      intent.putExtra("type", 0);
      intent.putExtra("mode", true);
      // cityList may be null before the first city result, in which case no preselection is
      // passed.
      intent.putParcelableArrayListExtra("select", cityList);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult(intent, REQUEST_CODE_CITY);
    } else if (v.getId() == R.id.ll_select_type) {
      Intent intent = new Intent(mActivity, SelectActivity.class);
      intent.putExtra("title", "选择类型");
      intent.putExtra("type", 1);
      // type 1 screens get their options in "list" and the current choice in "select"; "mode" 1 is
      // passed for type and status and 0 for favourite.
      intent.putParcelableArrayListExtra("list", (ArrayList) CompanyTypeHelper.getCompanyTypeList());
      intent.putParcelableArrayListExtra("select", complist);
      intent.putExtra("mode", 1);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult(intent, REQUEST_CODE_COMPANY_TYPE);
    } else if (v.getId() == R.id.ll_select_favourite) {
      Intent intent = new Intent(mActivity, SelectActivity.class);
      intent.putExtra("title", "收藏");
      intent.putExtra("type", 1);
      intent.putParcelableArrayListExtra("list", (ArrayList) getFavouriteTypeList());
      intent.putParcelableArrayListExtra("select", mylist);
      intent.putExtra("mode", 0);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult(intent, REQUEST_CODE_FAVORITE);
    } else if (v.getId() == R.id.ll_select_status) {
      Intent intent = new Intent(mActivity, SelectActivity.class);
      intent.putExtra("title", "选择合作状态");
      intent.putExtra("type", 1);
      intent.putParcelableArrayListExtra("list", (ArrayList) getStatusList());
      intent.putParcelableArrayListExtra("select", list);
      intent.putExtra("mode", 1);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult(intent, REQUEST_CODE_STATUS);
    } else if (v.getId() == R.id.tv_search_ad) {// 搜索
      Intent intent = new Intent();
      Bundle bundle =new Bundle();
      // pageNo and pageSize are stripped so the search screen gets back only the criteria.
      // adparams is null before the first search, and then a null extra is sent.
      if(adparams != null && adparams.containsKey("pageNo")){
        adparams.remove("pageNo");
      }
      if(adparams != null && adparams.containsKey("pageSize")){
        adparams.remove("pageSize");
      }
      bundle.putSerializable("adparams", (Serializable) adparams);
      intent.putExtras(bundle);
      intent.setClass(mActivity,SearchActivity.class);
      startActivityForResult(intent,
          REQUEST_CODE_SEARCH);
    } else if (v == headerView) {// 推荐人脉
      ArrayList<List<UserInfo>> recommend = new ArrayList<List<UserInfo>>();
      recommend.add(mRecommendUserInfoList);
      Intent intent = new Intent(mActivity, ContactRecommendActivity.class);
      intent.putParcelableArrayListExtra("recommendContactList", (ArrayList) recommend);
      intent.putExtra("reason", reason);
      intent.putExtra("reasonCode", reasonCode);
      startActivity(intent);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    StringBuilder stringBuilder;
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_CODE_DETAIL) {
        // On a changed detail, reloads in whichever mode is active, from page 1 so that the reply
        // replaces the rows instead of adding a page that is already shown.
        if (advance) {
          page = 1;
          // adparams is set whenever advance is true, because advance is only turned on by the
          // code-90 branch, which also assigns adparams.
          adparams.put("pageNo", String.valueOf(page));
          getDataFromNetwork(adparams);

        } else {
          refreshContactList();
        }
      } else if (requestCode == REQUEST_CODE_CITY) {// 城市
        advance = false;
        stringBuilder = new StringBuilder();
        cityList = (ArrayList<City>) data.getSerializableExtra("result");
        if (cityList != null && cityList.size() != 0) {
          for (City info : cityList) {
            stringBuilder.append(info.getId() + ",");
          }
        }
        if (stringBuilder.length() != 0) {
          mTvAll.setTextColor(getResources().getColor(R.color.text_color));
          mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
          mTvCity.setTextColor(getResources().getColor(R.color.text_color_pressed));
          comparams.put("search_org_city", stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString());
          page = 0;
          mUserInfoList.clear();
          mContactAdapter.notifyDataSetChanged();
          mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
          if (mStringRequest != null) {
            mStringRequest.cancel();
          }
          getDataFromNetOrSqlite();
        } else {
          mTvAll.setTextColor(getResources().getColor(R.color.text_color));
          mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
          mTvCity.setTextColor(getResources().getColor(R.color.text_color));
          if (comparams.containsKey("search_org_city")) {
            comparams.remove("search_org_city");
            page = 0;
            mUserInfoList.clear();
            mContactAdapter.notifyDataSetChanged();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (mStringRequest != null) {
              mStringRequest.cancel();
            }
            getDataFromNetOrSqlite();
          }
        }
      } else if (requestCode == REQUEST_CODE_COMPANY_TYPE) {// 公司类型
        advance = false;
        complist = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
        stringBuilder = new StringBuilder();
        if (complist != null && complist.size() != 0) {
          for (SelectInfo ids : complist) {
            stringBuilder.append(ids.getId() + ",");
          }
        }
        if (stringBuilder.length() != 0) {
          mTvAll.setTextColor(getResources().getColor(R.color.text_color));
          mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
          mTvType.setTextColor(getResources().getColor(R.color.text_color_pressed));
          comparams.put("company_type", stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString());
          page = 0;
          mUserInfoList.clear();
          mContactAdapter.notifyDataSetChanged();
          mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
          if (mStringRequest != null) {
            mStringRequest.cancel();
          }
          getDataFromNetOrSqlite();
        } else {
          mTvAll.setTextColor(getResources().getColor(R.color.text_color));
          mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
          mTvType.setTextColor(getResources().getColor(R.color.text_color));
          if (comparams.containsKey("company_type")) {
            comparams.remove("company_type");
            page = 0;
            mUserInfoList.clear();
            mContactAdapter.notifyDataSetChanged();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (mStringRequest != null) {
              mStringRequest.cancel();
            }
            getDataFromNetOrSqlite();
          }
        }
      } else if (requestCode == REQUEST_CODE_FAVORITE) {
        advance = false;
        mylist = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
        if (mylist != null && mylist.size() != 0 && mylist.get(0) != null) {
          mTvAll.setTextColor(getResources().getColor(R.color.text_color));
          mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
          mTvFavourite.setTextColor(getResources().getColor(R.color.text_color_pressed));
          comparams.put("is_favourite", mylist.get(0).getId());
          page = 0;
          mUserInfoList.clear();
          mContactAdapter.notifyDataSetChanged();
          mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
          if (mStringRequest != null) {
            mStringRequest.cancel();
          }
          getDataFromNetOrSqlite();
        } else {
          mTvAll.setTextColor(getResources().getColor(R.color.text_color));
          mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
          mTvFavourite.setTextColor(getResources().getColor(R.color.text_color));
          if (comparams.containsKey("is_favourite")) {
            comparams.remove("is_favourite");
            page = 0;
            mUserInfoList.clear();
            mContactAdapter.notifyDataSetChanged();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (mStringRequest != null) {
              mStringRequest.cancel();
            }
            getDataFromNetOrSqlite();
          }
        }
      } else if (requestCode == REQUEST_CODE_STATUS) {// 合作状态
        advance = false;
        list = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
        if (list != null && list.size() != 0 && list.get(0) != null) {
          mTvAll.setTextColor(getResources().getColor(R.color.text_color));
          mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
          mTvStatus.setTextColor(getResources().getColor(R.color.text_color_pressed));
          stringBuilder = new StringBuilder();
          if (list != null && list.size() != 0) {
            for (SelectInfo ids : list) {
              stringBuilder.append(ids.getId() + ",");
            }
          }
          if (stringBuilder.length() != 0) {
            comparams.put("status", stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString());
            page = 0;
            mUserInfoList.clear();
            mContactAdapter.notifyDataSetChanged();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (mStringRequest != null) {
              mStringRequest.cancel();
            }
            getDataFromNetOrSqlite();
          }
        } else {
          // When the status selection is cleared, only the status tab is recoloured; the other tab
          // colours are left as they are.
          mTvStatus.setTextColor(getResources().getColor(R.color.text_color));
          if (comparams.containsKey("status")) {
            comparams.remove("status");
            page = 0;
            mUserInfoList.clear();
            mContactAdapter.notifyDataSetChanged();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (mStringRequest != null) {
              mStringRequest.cancel();
            }
            getDataFromNetOrSqlite();
          }
        }
      }
    } else if (resultCode == 90) {// 高级搜索返回
      if (complist != null && complist.size() > 0) {
        complist.clear();
      }
      if (mylist != null && mylist.size() > 0) {
        mylist.clear();
      }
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
      mTvStatus.setTextColor(getResources().getColor(R.color.text_color));
      mTvFavourite.setTextColor(getResources().getColor(R.color.text_color));
      mTvSearch.setTextColor(getResources().getColor(R.color.text_color_pressed));
      advance = true;
      comparams.clear();
      adparams = (HashMap<String, String>) data.getSerializableExtra("adparams");
      // Concatenates every criterion value; if all are empty the search tab is not highlighted,
      // although advance stays true and the empty criteria apply.
      Iterator<Map.Entry<String, String>> it  = adparams.entrySet().iterator();
      StringBuilder allValues = new StringBuilder();
      while(it.hasNext()){
        Map.Entry<String, String> entry = it.next();
        String value = entry.getValue();
        allValues.append(value);
      }
      if("".equals(allValues.toString())){
        mTvSearch.setTextColor(getResources().getColor(R.color.text_color));
      }
      // Online, reRefreshing starts the pull-down, which sets page to 1 and adds pageNo and
      // pageSize to adparams. Offline, the first database page is read with the advanced where
      // clause.
      if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {// 有网络时直接从网络加载
        mUserInfoList.clear();
        mContactAdapter.notifyDataSetChanged();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        reRefreshing();
      } else {
        page = 0;
        mUserInfoList.clear();
        getDataFromDatabase(getAdvancedBuilder());
      }

    } else if(resultCode == ContactDetailActivity.VISIBLE_NONE){// 修改了联系人业务，需要修改对应的合作状态
      // Finds the first row with the returned orgcode, applies the new status if index matches one
      // of the two handled relation statuses, saves the row to the cache and stops. Any other
      // index still re-saves the row unchanged.
      String orgcode =  data.getStringExtra("message");
      int index = data.getIntExtra("indexmg", -1);
      for (int i = 0; i < mUserInfoList.size(); i++) {
        if(orgcode.equals(mUserInfoList.get(i).getOrgcode())){
          if(index == Integer.valueOf(Constants.RELATION_STATUS_NO_COOPERATION)){
            mUserInfoList.get(i).setStatus(Constants.RELATION_STATUS_NO_COOPERATION);
          }else if(index == Integer.valueOf(Constants.RELATION_STATUS_COOPERATED)){
            mUserInfoList.get(i).setStatus(Constants.RELATION_STATUS_COOPERATED);
          }
          mContactAdapter.notifyDataSetChanged();
          try {
            DbHelper.getDbUtils((short) 1).saveOrUpdate(mUserInfoList.get(i));
          } catch (DbException e) {
            e.printStackTrace();
          }
          return;
        }
      }
    }

  }

  /**
   * 联网请求通讯录
   */
  private void getDataFromNetwork(Map<String, String> params) {
    // Success path: starts the recommendation request, ends the refresh, re-enables pull-up, then
    // parses data.result into UserInfo rows. A nonzero code shows the server's message instead.
    Response.Listener<String> listener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.v("ContactFragment:first",response);
        // Runs for every reply, including ones with a nonzero code, and uses the current page as
        // the recommendation pageNo.
        getRecommendFromNetwork(getRecommendParams());
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        try {
          JSONObject jsonObject = new JSONObject(response);
          int code = jsonObject.getInt("code");
          if (code == 0) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String result = dataObject.getString("result");
            List<UserInfo> contacts = new Gson().fromJson(result, new TypeToken<List<UserInfo>>(){}.getType());
            // An empty or null result leaves the list and the cache untouched, so a pull-down that
            // returns nothing keeps the rows already shown.
            if (contacts != null) {
              if (contacts.size() != 0) {
                if (mFirstEnter) {
                  mFirstEnter = false;
                  try {
                    mDbUtils.deleteAll(UserInfo.class);
                  } catch (DbException e) {
                    e.printStackTrace();
                  }
                }
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                // Every fetched page is written to the cache, so later offline loads can read it
                // through getDataFromDatabase.
                mDbUtils.saveOrUpdateAll(contacts);
                // Page 1 replaces the shown rows; later pages append, e.g. pull-up from page 1 to
                // 2 adds rows 11 to 20 under the first ten.
                if (page == 1) {
                  mUserInfoList.clear();
                }
                mUserInfoList.addAll(contacts);
                if (mUserInfoList.size() == 0) {
                  llDefault.setVisibility(View.VISIBLE);
                } else {
                  llDefault.setVisibility(View.GONE);
                }
                mContactAdapter.notifyDataSetChanged();
              }
            }
          } else {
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
      // Any network failure ends the refresh, restores both pull directions and shows the
      // no-network toast.
      @Override
      public void onErrorResponse(VolleyError error) {
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ToastUtils.show(mActivity, R.string.tip_no_net);
        error.printStackTrace();
      }
    };
    // The request handle is kept so that filter changes and reloads can cancel it.
    mStringRequest = new DataSync(mActivity).relationList(params, listener, errorListener);
  }


  /**
   * 获取请求的参数
   */
  private Map<String, String> getParams() {
    comparams.put("pageNo", String.valueOf(page));
    comparams.put("pageSize", String.valueOf(PAGE_SIZE));
    return comparams;
  }

  /**
   * 转义 SQL 字符串字面量中的单引号
   */
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * 获取sql 的 builder
   */
  private WhereBuilder getAdvancedBuilder() {
    String whereClause = "";
    StringBuilder strbuilder = new StringBuilder();
    builder = WhereBuilder.b();
    if (advance == false) {
      if (comparams.containsKey("search_org_city")) {
        strbuilder.append(" city in (" + comparams.get("search_org_city") + ") and ");
      }
      if (comparams.containsKey("company_type")) {
        // Unlike city and status ids, company types are quoted one by one: "a,b" becomes
        // company_type in ('a','b').
        String[] companyTypes = comparams.get("company_type").split(",");
        strbuilder.append(" company_type in (");
        for (int i = 0; i < companyTypes.length; i++) {
          if (i == (companyTypes.length - 1)) {
            strbuilder.append("'" + companyTypes[i] + "'");
            break;
          } else {
            strbuilder.append("'" + companyTypes[i] + "',");
          }
        }
        strbuilder.append(") and ");
      }

      if (comparams.containsKey("status")) {
        strbuilder.append(" status in (" + comparams.get("status") + ") and ");
      }

      if (comparams.containsKey("is_favourite")) {
        strbuilder.append(" is_favourite in(" + comparams.get("is_favourite") + ") and ");
      }

      if (comparams.containsKey("search_type")) {
        if("1".equals(comparams.get("search_type"))){
          // search_type 1 keeps rows that are favourites or have status 1, 2 or 3.
          strbuilder.append(" ( is_favourite in (1) or ( status in (3) or status in (2) or status in (1) ) ) and ");
        }

      }

    } else {
      // Only the name and phone criteria are escaped and matched with like '%...%'; the other
      // criteria are inserted as they are.
      if (adparams.containsKey("search_orgname") && !"".equals(adparams.get("search_orgname"))) {
        strbuilder.append(" orgname like '%" + escapeSql(adparams.get("search_orgname")) + "%' and ");
      }
      if (adparams.containsKey("company_type") && !"".equals(adparams.get("company_type"))) {
        String[] companyTypes = adparams.get("company_type").split(",");
        strbuilder.append(" company_type in (");
        for (int i = 0; i < companyTypes.length; i++) {
          if (i == (companyTypes.length - 1)) {
            strbuilder.append("'" + companyTypes[i] + "'");
            break;
          } else {
            strbuilder.append("'" + companyTypes[i] + "',");
          }
        }
        strbuilder.append(") and ");
      }
      if (adparams.containsKey("search_org_city") && !"".equals(adparams.get("search_org_city"))) {
        strbuilder.append(" city in (" + adparams.get("search_org_city") + ") and ");
      }

      if (adparams.containsKey("status") && !"".equals(adparams.get("status"))) {
        strbuilder.append(" status in (" + adparams.get("status") + ") and ");
      }

      if (adparams.containsKey("search_phone") && !"".equals(adparams.get("search_phone"))) {
        strbuilder.append(" phone like '%" + escapeSql(adparams.get("search_phone")) + "%' and ");
      }
    }
    if (!"".equals(strbuilder.toString())) {
      // lastIndexOf finds the trailing "and", and the extra -1 also drops the space before it.
      // With no conditions, an empty expression is passed to the builder.
      whereClause = strbuilder.substring(0, strbuilder.lastIndexOf("and") - 1);
    }
    builder.expr(whereClause);
    return builder;
  }

  /**
   * 从数据库获取数据
   */
  private void getDataFromDatabase(WhereBuilder builer) {
    // DB pages count from 1 like the network pages (see onPullDownToRefresh): page 2 reads rows 10
    // to 19. Page 0 (nothing loaded yet) reads the first page, as page 1 does.
    final int offset = Math.max(page - 1, 0) * PAGE_SIZE;
    // The query runs off the main thread. The offset is fixed from page before the task starts, so
    // later page changes do not move it.
    new AsyncTask<Void, Void, List<UserInfo>>() {

      @Override
      protected List<UserInfo> doInBackground(Void... params) {
        List<UserInfo> list = null;
        Selector selector;
        // Uses the builder field, which is the same object the callers pass in, since they all
        // pass the result of getAdvancedBuilder.
        if(builder != null && !" ".equals(builder.toString())){
          // Reads one page of cached contacts, ordered on activetime, with or without the where
          // expression.
          selector = Selector.from(UserInfo.class).where(builder).limit(PAGE_SIZE).offset(offset).orderBy("activetime",true);
        }else{
          selector = Selector.from(UserInfo.class).limit(PAGE_SIZE).offset(offset).orderBy("activetime",true);
        }
        try {
          list = mDbUtils.findAll(selector);
          // 查询结果为空并且为第一页时，视为第一次进入
          isfirst = false;
          if (list == null && page==0) {
            isfirst = true;
          }
        } catch (DbException e) {
          e.printStackTrace();
        }
        return list;
      }

      @Override
      protected void onPostExecute(List<UserInfo> result) {
        if (result != null && result.size() > 0) {
          mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
          mUserInfoList.addAll(result);
          if (mUserInfoList.size() == 0) {
            llDefault.setVisibility(View.VISIBLE);
          } else {
            llDefault.setVisibility(View.GONE);
          }}else
            if (!isfirst) {
            }
          mContactAdapter.notifyDataSetChanged();
          mPullToRefreshListView.onRefreshComplete();
          // Every database load made while online is followed, one second later, by a network
          // refresh through contHandler, so cached rows show first and are then replaced by page 1
          // from the server.
          if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
            contHandler.sendMessageDelayed(contHandler.obtainMessage(MSG_CONTACT_REFRESH_NET), 1000);
          }
          if (!(NetWorkDetectionUtils.checkNetworkAvailable(mActivity))) {
            // Offline with nothing cached on page 0, the user gets the no-network toast instead of
            // a silent empty list.
            if (isfirst == true) {
              ToastUtils.show(mActivity, R.string.tip_no_net);
            }
          }
          super.onPostExecute(result);
      }
    }.execute();
  }

  private void getRecommendFromNetwork(Map<String,String> params) {
    // The reply's data field is itself a JSON string holding data, total, reason and reasonCode. A
    // nonzero total shows the header with the count and reason, and the parsed users fill
    // mRecommendUserInfoList. Parse failures are only printed.
    new DataSync(mActivity).getContactRecommend(params, new DataSync.DataSyncListener() {

      @Override
      public void onResponse(Object response) {
        Log.v("ContactRecommend",(String)response);
          // A fresh list is assigned before parsing, so a failed or empty reply leaves an empty
          // list rather than the previous recommendations.
          mRecommendUserInfoList = new ArrayList<UserInfo>();
          try {
              JSONObject jsonObject = new JSONObject((String)(response));
          int code = jsonObject.getInt("code");
          if (code == 0) {
            String dataString = jsonObject.getString("data");
            if(!("".equals(dataString))){
              JSONObject dataJsonObject = new JSONObject(dataString);
              String result = dataJsonObject.getString("data");
              int total = dataJsonObject.getInt("total");
              reason = dataJsonObject.getString("reason");
              reasonCode = dataJsonObject.getString("reasonCode");
              if(total != 0){
                headerView.setVisibility(View.VISIBLE);
                headerView.setTextView("有"+total+"个"+reason);
                List<UserInfo> recommendList = new Gson().fromJson(result, new TypeToken<List<UserInfo>>(){}.getType());
                if(recommendList != null && recommendList.size() != 0){
                  mRecommendUserInfoList.addAll(recommendList);

                }
              }
            }

          }
      } catch (Exception e) {
        e.printStackTrace();
      }

      }
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
      }
    });

  }


  private Map<String, String> getRecommendParams() {
    // With no current user, the map stays empty and the request is sent without parameters;
    // otherwise the org code and the current paging are sent with the other two values fixed at
    // "0".
    User user = HyrApplication.hyrApplication.getCurrentUser();
    params = new HashMap<String, String>();
    if (user != null) {
      params.put("org_code", user.getOrgcode());
      params.put("pageNo", String.valueOf(page));
      params.put("pageSize", String.valueOf(PAGE_SIZE));
      params.put("type_of_enterprise", "0");
      params.put("city_id", "0");
    }
    return params;
  }

  /**
   * Builds a two-level province and city popup under the city tab. Provinces are read grouped by
   * distinct areacode and ordered by xnum within each group; tapping a province loads its cities
   * by pid.
   */
  private void showPopupWindow(int w, int h) {
    if(provincesList!=null&&provincesList.size()>0){
      provincesList.clear();
    }
    try {
		List<DbModel> provincelists = DbHelper.getDbUtils((short) 0).findDbModelAll(Selector.from(Province.class)
        .select("DISTINCT(areacode) as areacode").orderBy("areacode"));
		// Each areacode group is queried separately and appended, so provincesList is ordered
		// first by areacode and then by xnum.
		for (DbModel dbModel : provincelists) {
		  int areacode = dbModel.getInt("areacode");
		  mProvinceList = new ArrayList<Province>();
		  mProvinceList = DbHelper.getDbUtils((short) 0).findAll(Selector.from(Province.class).where("areacode", "=", areacode).orderBy("xnum"));
		  for (int i = 0; i < mProvinceList.size(); i++) {
		    provincesList.add(mProvinceList.get(i));
		    System.out.println("你没：" + areacode + ":" + mProvinceList.get(i).getName() + ":" + mProvinceList.get(i).getAreacode());
		  }
		}
	} catch (DbException e) {
		e.printStackTrace();
	}
   
    layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_category, null);
    rootList = (ListView) layout.findViewById(R.id.rootcategory);

    proviceListAdapter = new ProviceListAdapter(mActivity, provincesList);
    rootList.setAdapter(proviceListAdapter);
    proviceListAdapter.notifyDataSetChanged();

    /**
     * 嵌套的子项对应市一级所在的FrameLayout
     */

    flChild = (FrameLayout) layout.findViewById(R.id.child_lay);

    /**
     * 子项对应市一级的listview
     */
    childList = (ListView) layout.findViewById(R.id.childcategory);

    // 隐藏子项对应的view
    flChild.setVisibility(View.INVISIBLE);

    // Height is three quarters of h; the popup is focusable, and a background drawable is set
    // because PopupWindow needs one on older platform versions to close on an outside touch or
    // back press.
    mPopWin = new PopupWindow(layout, w, h * 3 / 4, true);
    mPopWin.setBackgroundDrawable(new BitmapDrawable());
    mPopWin.showAsDropDown(mLlSelectCity, 5, 1);
    mPopWin.update();

    if (mCityList != null && mCityList.size() > 0) {
      mCityList.clear();
    }

    rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 of the province list closes the popup; any other row highlights the province and
        // shows its cities on the right.
        if (position != 0) {

          proviceListAdapter.setSelectedPosition(position);
          proviceListAdapter.notifyDataSetChanged();

          // 显示子项对应的FrameLayout
          childitemList = new ArrayList<HashMap<String, Object>>();
          flChild.setVisibility(View.VISIBLE);
          String provinceId = provincesList.get(position).getId();

          try {
            mCityList =
                DbHelper.getDbUtils((short) 0).findAll(
                    Selector.from(City.class).where("pid", "=", provinceId).orderBy("xnum"));
          } catch (DbException e) {
            e.printStackTrace();
          }

          cityListAdapter = new CityListAdapter(mActivity, mCityList);
          childList.setAdapter(cityListAdapter);
          cityListAdapter.notifyDataSetChanged();

        } else {
          if (mPopWin != null) {
            mPopWin.dismiss();
          }
        }
      }
    });

    // 子项对应listview的监听
    childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A city tap only highlights the row and shows a toast with its id, name and type; it does
        // not change the filters or reload.
        cityListAdapter.setSelectedPosition(position);
        cityListAdapter.notifyDataSetChanged();
        ToastUtils.show(mActivity,
            mCityList.get(position).getId() + ":" + mCityList.get(position).getName() + ":" + mCityList.get(position).getType());
      }

    });
  }
  /**
   * Handed to MainActivity in onAttach. MSG_CONTACT_REFRESH reloads with the current filters,
   * MSG_CONTACT_REFRESH_NET starts a network refresh, and the other message codes declared here
   * are ignored.
   */
  private Handler contHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
      switch (msg.what) {
        case MSG_CONTACT_REFRESH:
          mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
          getDataFromNetOrSqlite();
          break;
        case MSG_CONTACT_REFRESH_NET:
          // Falls through into default, which only breaks.
          reRefreshing();
        default:
          break;
      }

    }
  };

  /**
   * Online, starts the pull-down refresh, which fetches page 1 with the current filters. Offline,
   * reads the database at the current page, which the callers have reset to 0.
   */
  private void getDataFromNetOrSqlite() {
    if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
      reRefreshing();
    } else {
      getDataFromDatabase(getAdvancedBuilder());
    }
  }
  /**
   * 刷新通讯录页面
   */
  public void refreshContactList() {
    // Online, this requests page 1, whose reply replaces the list. Offline, it restarts from DB
    // page 0.
    if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
      page = 1;
      getDataFromNetwork(getParams());
    } else {
      page = 0;
      mUserInfoList.clear();
      getDataFromDatabase(getAdvancedBuilder());
    }
  }

  /**
   * 完成下拉或是上拉刷新
   */
  private void refreshComplete() {
    // Posted so that the refresh view is ended after the current listener callback has returned.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mPullToRefreshListView.onRefreshComplete();
      }
    });
  }

  /**
   * Ends any refresh in progress, then 100 ms later calls setRefreshing(true). That shows the
   * refresh header and invokes onPullDownToRefresh, which performs the actual page-1 fetch.
   */
  private void reRefreshing() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mPullToRefreshListView.onRefreshComplete();
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            mPullToRefreshListView.setRefreshing(true);
          }
        }, 100);
      }
    });
  }

  /**
   * Options for the favourite selection screen, with the "all" entry first.
   */
  private List<SelectInfo> getFavouriteTypeList() {
    List<SelectInfo> list = new ArrayList<SelectInfo>();
    list.add(new SelectInfo(0, "", "全部", 0));
    list.add(new SelectInfo(1, "0", "未收藏", 0));
    list.add(new SelectInfo(2, "1", "已收藏", 0));
    return list;
  }

  /**
   * Options for the cooperation status selection screen, with the "all" entry first.
   */
  private List<SelectInfo> getStatusList() {
    List<SelectInfo> list = new ArrayList<SelectInfo>();
    list.add(new SelectInfo(0, "", "全部", 0));
    list.add(new SelectInfo(1, "0", "未合作", 0));
    list.add(new SelectInfo(2, "1", "申请中", 0));
    list.add(new SelectInfo(3, "2", "待我同意", 0));
    list.add(new SelectInfo(4, "3", "已合作", 0));
    return list;
  }

  /**
   * 通讯录列表下拉刷新，上拉加载
   *
   */
  class ContactListOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
        page = 1;
        if(advance){
          adparams.put("pageNo", String.valueOf(page));
          adparams.put("pageSize", String.valueOf(PAGE_SIZE));
          getDataFromNetwork(adparams);
        }else {
          getDataFromNetwork(getParams());
        }

      } else {
        ToastUtils.show(mActivity, R.string.tip_no_net);
        refreshComplete();
      }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
        // Page 0 means no network page has been fetched yet, so no request is sent. Otherwise page
        // 1 becomes 2, and pageNo "2" fetches rows 11 to 20.
        if (page != 0){
          page += 1;
          if(advance){
            adparams.put("pageNo", String.valueOf(page));
            adparams.put("pageSize", String.valueOf(PAGE_SIZE));
            getDataFromNetwork(adparams);
          }else{
            getDataFromNetwork(getParams());
          }
        }
      } else {
        // Offline pull-up appends the next local page; page 0 stands for the first page.
        page = Math.max(page, 1) + 1;
        getDataFromDatabase(getAdvancedBuilder());
      }
    }

  }

  public Handler getContHandler() {
    return contHandler;
  }

  /**
   * Replaces only this field; MainActivity keeps the handler it was given in onAttach.
   */
  public void setContHandler(Handler contHandler) {
    this.contHandler = contHandler;
  }

}
