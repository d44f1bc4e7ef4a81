/*
 * Shows a paged, filterable list of tasks in a pull-to-refresh list. Rows come from a local task
 * table through the swordfish database API when offline, and from the DataSync task-list request
 * when online; network rows are saved back into that same table. Filters for from city, to city
 * and status codes live in the shared params map, which getBuilder turns into a where clause and
 * getParams turns into request parameters. onClick and onActivityResult edit the filters and then
 * start a refresh. Each refresh passes through the list's refresh listener into refreshTaskList,
 * which sets page and isMore from the pull direction, and the load callbacks then replace or
 * append rows in tasks. The host must be a MainActivity that implements OnGuideListener; it
 * receives taskHandler so it can trigger refreshes.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.main.ui.OnGuideListener;
import cn.com.teltalix.zeyi.task.adapter.TaskListAdapter;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.task.entity.Task;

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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述: 任务列表页
 */
public class TaskFragment extends Fragment implements View.OnClickListener {

    /**
     * Filter tab labels. The active filter is drawn in text_color_pressed and the others in
     * text_color.
     */
    private TextView tvTaskAll, tvTaskFrom, tvTaskTo, tvTaskStatus;

    /**
     * Tappable containers; each opens SelectActivity with its own request code.
     */
    private RelativeLayout rlTaskFrom, rlTaskTo, rlTaskStatus;

    /**
     * Empty-state view. It is shown whenever tasks has no rows after a load and hidden otherwise.
     */
    private LinearLayout llDefault;

    /**
     * The one list given to the adapter. Loads clear and refill this same object instead of
     * assigning a new list, and then call notifyDataSetChanged.
     */
    private List<Task> tasks = new ArrayList<Task>();

    public PullToRefreshListView mListView;

    private TaskListAdapter mAdapter;

    /**
     * The host activity seen as OnGuideListener. It is used to show the guide layout the first
     * time the task list is displayed.
     */
    private OnGuideListener mListener;

    /**
     * Root view kept across onCreateView calls, so the views and loaded rows are reused instead of
     * being inflated again.
     */
    private View mRootView;

    /**
     * Current status selection from the multi-select picker. It is sent back as the preselected
     * items; null means no status was picked.
     */
    private List<SelectInfo> infoList = null;

    /**
     * Last city list returned by a city picker; only its first entry's name becomes a filter.
     */
    private List<City> cityList = null;

    /**
     * Shared filter and paging map. The filter keys are from_city, to_city and statusList, and
     * pageNo and pageSize are added before each network call. The network request sends the whole
     * map, while getBuilder reads only the three filter keys.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * Used both as the SQL limit and as the pageSize request parameter.
     */
    private final int PAGE_SIZE = 10;

    /**
     * One-based page number. The database offset is (page - 1) * PAGE_SIZE, so page 3 reads from
     * row 20.
     */
    private int page = 1;

    /**
     * First-display state: 0 means not shown yet, 1 means the first local load has started, and -1
     * means that load finished and an automatic network refresh was queued.
     */
    private int isInit = 0;

    // 是否加载更多
    private boolean isMore = false;

    // 筛选查询条件发生变化
    private boolean isSelected = false;

    // 任务列表刷新
    public static final int MSG_TASK_REFRESH = 22;
    // 任务列表切换刷新
    public static final int MSG_TASK_SWITCH_REFRESH = 23;
    // 创建任务后刷新列表
    public static final int MSG_TASK_CREATE_REFRESH = 24;
    /**
     * 是否更新任务列表标志
     */
    public static boolean isRefresh = true;

    /**
     * Context for views, toasts, intents and requests; set in onAttach.
     */
    private Activity mActivity;

    /**
     * Both refresh messages force pull-from-start mode and start refreshing. That calls the
     * refresh listener, which reloads page 1. Other message codes fall to default and do nothing.
     */
    public Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 更新任务界面
                case MSG_TASK_REFRESH:
                    // Skipping this while a refresh is running keeps a second request from
                    // starting on top of the first.
                    if (!mListView.isRefreshing()) {
                        // The mode is set before setRefreshing so that getCurrentMode reports
                        // PULL_FROM_START and refreshTaskList treats the refresh as a first-page
                        // reload.
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mListView.setRefreshing(true);
                    }
                    break;
                case MSG_TASK_CREATE_REFRESH:
                    if (!mListView.isRefreshing()) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mListView.setRefreshing(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public TaskFragment() {
    }

    /**
     * Hands taskHandler to the host and keeps it as the guide listener. The MainActivity cast runs
     * first, so a host of another type fails there before the OnGuideListener check, which
     * rethrows with a clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("TaskFragment", "onAttach");
        mActivity = activity;
        ((MainActivity) mActivity).setTaskHandler(taskHandler);
        try {
            mListener = (OnGuideListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnGuideListener");
        }
    }

    /**
     * The first call inflates the layout, wires the views and starts a local load of page 1 with
     * the default status filter. Later calls return the cached root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("TaskFragment", "onCreateView");
        if (mRootView == null) {
            // 初始化界面
            mRootView = View.inflate(mActivity, R.layout.fragment_task, null);
            initView();
            // 获取本地数据
            getDataFromDatabase(getBuilder());
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before the framework adds it again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * Only logs; no setup depends on this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("TaskFragment", "onActivityCreated");
    }

    /**
     * Whichever runs first, this or setUserVisibleHint with true, shows the guide, resets page to
     * 1 and reloads from the database. Setting isInit to 1 stops the other path from doing it
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("TaskFragment", "onResume");
        if (isInit == 0) {
            mListener.setGuideLayout(getClass().getName(), 1);
            isInit = 1;
            isRefresh = false;
            page = 1;
            getDataFromDatabase(getBuilder());
        }
    }

    /**
     * Same first-display work as onResume, but only when the fragment becomes visible and isInit
     * is still 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("TaskFragment", "setUserVisibleHint");
        if (isVisibleToUser && isInit == 0) {
            // 设置任务界面的引导页
            mListener.setGuideLayout(getClass().getName(), 1);
            isInit = 1;
            isRefresh = false;
            page = 1;
            getDataFromDatabase(getBuilder());
        }
    }

    /**
     * The All tab resets every filter, recolours the tabs and starts a pull-down refresh. The
     * other three targets open SelectActivity with request codes 1, 2 or 3, and their results are
     * handled in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_task_all:
                // Marking the filters as changed lets an offline pull-down reload from the
                // database instead of showing the connect-and-retry toast.
                isSelected = true;
                infoList = null;
                cityList = null;
                params.clear();
                // The same default status codes are set in initView and for request code 0.
                params.put("statusList", "25,30,50,60,61,62,63,64");
                tvTaskAll.setTextColor(getResources().getColor(R.color.text_color_pressed));
                tvTaskFrom.setTextColor(getResources().getColor(R.color.text_color));
                tvTaskTo.setTextColor(getResources().getColor(R.color.text_color));
                tvTaskStatus.setTextColor(getResources().getColor(R.color.text_color));
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
                break;
            case R.id.layout_task_from:
                cityList = null;
                intent.setClass(mActivity, SelectActivity.class);
                intent.putExtra("type", 0);// 单选
                // Passing null means the city picker opens with nothing preselected each time.
                intent.putParcelableArrayListExtra("select", null);// 选中项
                intent.putExtra("mode", true);//搜索
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_task_to:
                cityList = null;
                intent.setClass(mActivity, SelectActivity.class);
                intent.putExtra("type", 0);// 单选
                intent.putParcelableArrayListExtra("select", null);// 选中项
                intent.putExtra("mode", true);//搜索
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 2);
                break;
            case R.id.layout_task_status:
                intent.setClass(mActivity, SelectActivity.class);
                intent.putExtra("title", "选择任务状态");
                intent.putExtra("type", 1);// 多选
                // The casts depend on getStatusList returning an ArrayList and on infoList holding
                // the ArrayList read back from the picker, or null.
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) getStatusList());// 全部选项
                intent.putParcelableArrayListExtra("select", (ArrayList<? extends Parcelable>) infoList);// 选中项
                intent.putExtra("mode", 1);//普通
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK is handled; any other result leaves filters and list unchanged. Request code
     * 0 resets params to the default status codes without refreshing. Codes 1 to 3 update one
     * filter and then start a pull-down refresh.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0:
                        params.clear();
                        params.put("statusList", "25,30,50,60,61,62,63,64");
                        break;
                    case 1:
                        // 发货地
                        cityList = (List<City>) data.getSerializableExtra("result");
                        if (cityList != null && cityList.size() != 0) {
                            isSelected = true;
                            StringBuilder sb = new StringBuilder();
                            for (City city : cityList) {
                                sb.append(city.getId() + ",");
                            }
                            params.put("from_city", cityList.get(0).getName());
                            tvTaskAll.setTextColor(getResources().getColor(R.color.text_color));
                            tvTaskFrom.setTextColor(getResources().getColor(R.color.text_color_pressed));
                        } else {
                            // An empty or null result removes the city condition and un-highlights
                            // this tab.
                            params.remove("from_city");
                            tvTaskFrom.setTextColor(getResources().getColor(R.color.text_color));
                        }
                        // The refresh starts whether or not a city was picked, so clearing a
                        // filter also reloads page 1.
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mListView.setRefreshing(true);
                        break;
                    case 2:
                        // Same handling as request code 1, but for the to_city condition and tab.
                        cityList = (List<City>) data.getSerializableExtra("result");
                        if (cityList != null && cityList.size() != 0) {
                            isSelected = true;
                            StringBuilder sb = new StringBuilder();
                            for (City city : cityList) {
                                sb.append(city.getId() + ",");
                            }
                            params.put("to_city", cityList.get(0).getName());
                            tvTaskAll.setTextColor(getResources().getColor(R.color.text_color));
                            tvTaskTo.setTextColor(getResources().getColor(R.color.text_color_pressed));
                        } else {
                            params.remove("to_city");
                            tvTaskTo.setTextColor(getResources().getColor(R.color.text_color));
                        }
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mListView.setRefreshing(true);
                        break;
                    case 3:
                        // Joins the selected ids with commas and then deletes the trailing comma.
                        // For ids A and B this gives "A,B," and then "A,B". The list is known to
                        // be non-empty here, so deleteCharAt has a character to remove.
                        infoList = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                        if (infoList != null && infoList.size() != 0) {
                            isSelected = true;
                            StringBuilder sb = new StringBuilder();
                            for (SelectInfo info : infoList) {
                                sb.append(info.getId() + ",");
                            }
                            params.put("statusList", sb.deleteCharAt(sb.length() - 1).toString());
                            tvTaskAll.setTextColor(getResources().getColor(R.color.text_color));
                            tvTaskStatus.setTextColor(getResources().getColor(R.color.text_color_pressed));
                        } else {
                            // With statusList removed, getBuilder adds no status condition and the
                            // request carries no status list.
                            params.remove("status");
                            params.remove("statusList");
                            tvTaskStatus.setTextColor(getResources().getColor(R.color.text_color));
                        }
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        mListView.setRefreshing(true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Looks up the views, highlights the All tab, shows the empty view until data arrives,
     * attaches the adapter over tasks and installs the refresh and item-click listeners.
     */
    private void initView() {
        tvTaskAll = (TextView) mRootView.findViewById(R.id.tv_task_all);
        tvTaskAll.setTextColor(getResources().getColor(R.color.text_color_pressed));
        tvTaskAll.setOnClickListener(this);
        rlTaskFrom = (RelativeLayout) mRootView.findViewById(R.id.layout_task_from);
        rlTaskFrom.setOnClickListener(this);
        tvTaskFrom = (TextView) mRootView.findViewById(R.id.tv_task_from);
        rlTaskTo = (RelativeLayout) mRootView.findViewById(R.id.layout_task_to);
        rlTaskTo.setOnClickListener(this);
        tvTaskTo = (TextView) mRootView.findViewById(R.id.tv_task_to);
        rlTaskStatus = (RelativeLayout) mRootView.findViewById(R.id.layout_task_status);
        rlTaskStatus.setOnClickListener(this);
        tvTaskStatus = (TextView) mRootView.findViewById(R.id.tv_task_status);
        llDefault = (LinearLayout) mRootView.findViewById(R.id.ll_default);
        llDefault.setVisibility(View.VISIBLE);
        mAdapter = new TaskListAdapter(mActivity);
        mAdapter.setData(tasks);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new TaskListOnRefreshListener());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, TaskDetailActivity.class);
                //首先绑定字段更新事件监听
                TaskDetailActivity.setTaskItemListener(new MyTaskItemListener(tasks.get(position - 1)));
                intent.putExtra("taskid", tasks.get(position - 1).getId());
                mActivity.startActivity(intent);
            }
        });
        // The default status filter is set here so the first getBuilder call already includes it.
        params.put("statusList", "25,30,50,60,61,62,63,64");
    }

    /**
     * Builds the local where clause from params. Each city adds an equality followed by "and", and
     * then the "1 = 1" string closes the chain with the optional status list. For from_city X and
     * statusList "A,B" this gives: from_city = X and 1 = 1 and status in (A,B). The pageNo and
     * pageSize keys are ignored here.
     */
    private WhereBuilder getBuilder() {
        WhereBuilder builder = WhereBuilder.b();
        // "1 = 1 " lets every optional condition join with "and" whether or not another one
        // was added.
        StringBuilder sb = new StringBuilder("1 = 1 ");
        if (params.containsKey("from_city")) {
            builder.expr("from_city", "=", params.get("from_city")).expr("and");
        }
        if (params.containsKey("to_city")) {
            builder.expr("to_city", "=", params.get("to_city")).expr("and");
        }
        if (params.containsKey("statusList")) {
            sb.append("and status in (" + params.get("statusList") + ")");
        }
        builder.expr(sb.toString());
        return builder;
    }

    /**
     * Writes paging into the shared map itself, so these keys stay in params afterwards. The same
     * map object is returned; for page 2 it holds pageNo "2" and pageSize "10".
     */
    private Map<String, String> getParams() {
        params.put("pageNo", page + "");
        params.put("pageSize", PAGE_SIZE + "");
        return params;
    }

    /**
     * The offset is read from page on the calling thread, before the background work starts. The
     * query returns at most PAGE_SIZE rows, ordered by createtime with the flag set to true.
     */
    private void getDataFromDatabase(final WhereBuilder builder) {
        final int offset = (page - 1) * PAGE_SIZE;
        new AsyncTask<Void, Void, List<Task>>() {
            @Override
            protected List<Task> doInBackground(Void... voids) {
                List<Task> list = null;
                Selector selector = Selector.from(Task.class).where(builder).limit(PAGE_SIZE).offset(offset)
                        .orderBy("createtime", true);
                try {
                    // A DbException leaves list null, and onPostExecute treats null as a failed
                    // load.
                    list = DbHelper.getDbUtils((short) 1).findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Task> result) {
                // A pull-up load appends to the rows and clears isMore; any other load replaces
                // them. A null result steps page back, so the next pull-up asks for the same page
                // again.
                if (result != null) {
                    if (!isMore) {
                        tasks.clear();
                    } else {
                        isMore = false;
                    }
                    tasks.addAll(result);
                    if (tasks.size() == 0) {
                        llDefault.setVisibility(View.VISIBLE);
                    } else {
                        llDefault.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    isMore = false;
                    page--;
                }
                // Refresh completion, the BOTH mode and the first-load check run after every
                // result, successful or not.
                mListView.onRefreshComplete();
                // BOTH allows pulling in either direction again; the handler and onClick switch to
                // PULL_FROM_START only for one refresh.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                // After the first local load, a network refresh is queued one second later, so
                // cached rows appear before fresh ones.
                if (isInit == 1) {
                    isInit = -1;
                    taskHandler.sendMessageDelayed(taskHandler.obtainMessage(MSG_TASK_REFRESH), 1000);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    private void getDataFromNetwork(Map<String, String> params) {

        // Expects JSON carrying a code and, inside data, a result array. Code 0 means success; any
        // other code shows the server's message.
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("TaskFragment", response);
                // The refresh is completed before parsing, so the spinner stops even if parsing
                // throws.
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String result = jsonObject.getJSONObject("data").getString("result");
                        List<Task> taskList = null;
                        // An empty array string skips Gson and leaves taskList null, which takes
                        // the no-rows branch.
                        if (!result.equals("[]")) {
                            taskList = new Gson().fromJson(result, new TypeToken<List<Task>>() {
                            }.getType());
                        }
                        // Replace on a first-page load, append on a pull-up; same rule as the
                        // database path.
                        if (!isMore) {
                            tasks.clear();
                        } else {
                            isMore = false;
                        }
                        if (taskList != null) {
                            tasks.addAll(taskList);
                            mAdapter.notifyDataSetChanged();
                            if (tasks.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }
                            // Saves the fetched page into the table that getDataFromDatabase
                            // reads, so later offline loads can show it. Errors thrown here are
                            // caught by the catch below.
                            DbHelper.getDbUtils((short) 1).saveOrUpdateAll(taskList);
                        } else {
                            mAdapter.notifyDataSetChanged();
                            if (tasks.size() == 0) {
                                llDefault.setVisibility(View.VISIBLE);
                            } else {
                                llDefault.setVisibility(View.GONE);
                            }
                            if (isMore) {
                                page--;
                            }
                        }
                    } else {
                        // A non-zero code is shown to the user, and a pull-up steps page back so
                        // the same page is requested next time.
                        ToastUtils.show(mActivity, jsonObject.getString("message"));
                        if (isMore) {
                            isMore = false;
                            page--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isMore) {
                        isMore = false;
                        page--;
                    }
                }
            }
        };

        // On a request error the refresh is completed, a pull-up steps page back, and a
        // network-failure toast is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                error.printStackTrace();
                if (isMore) {
                    isMore = false;
                    page--;
                }
                ToastUtils.show(mActivity, R.string.error_net_failed);
            }
        };

        // Sends the whole shared params map, filters and paging together.
        new DataSync(mActivity).taskList(params, listener, errorListener);
    }

    /**
     * Single entry point for both pull directions; the direction comes from getCurrentMode.
     * Online, a pull-down resets page to 1, a pull-up increments page and sets isMore, and then
     * the network is queried. Offline, a pull-up reads the next page from the database; for
     * example, page 2 becomes 3 with offset 20.
     */
    public void refreshTaskList() {
        if (NetWorkDetectionUtils.checkNetworkAvailable(mActivity)) {
            Log.v("TaskFragment", "getDataFromNetwork");
            if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mListView.getCurrentMode())) {
                page = 1;
            } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(mListView.getCurrentMode())) {
                page++;
                isMore = true;
            }
            getDataFromNetwork(getParams());
        } else {
            Log.v("TaskFragment", "getDataFromDatabase");
            if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mListView.getCurrentMode())) {
                // Offline, a pull-down reloads from the database only after a filter change.
                // Otherwise the refresh is ended and the user is asked to connect.
                if (isSelected) {
                    page = 1;
                    isSelected = false;
                    getDataFromDatabase(getBuilder());
                } else {
                    refreshComplete();
                    ToastUtils.show(mActivity, "请联网后再试！");
                }
            } else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(mListView.getCurrentMode())) {
                page++;
                isMore = true;
                getDataFromDatabase(getBuilder());
            }
        }
    }

    /**
     * Completion is posted to the current thread's looper, so it runs after the refresh callback
     * that called this has returned.
     */
    private void refreshComplete() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Both directions call the same method, which tells them apart by the list's current mode.
     */
    class TaskListOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshTaskList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshTaskList();
        }

    }

    /**
     * Builds a new list of five status options on each call. The picker's selection is carried
     * separately in infoList.
     */
    private List<SelectInfo> getStatusList() {
        List<SelectInfo> list = new ArrayList<SelectInfo>();
        list.add(new SelectInfo(0, "25", "待发运", 0));// 待发运
        list.add(new SelectInfo(1, "30", "在途", 0));// 在途
        list.add(new SelectInfo(2, "50", "已完成", 0));// 已完成
        list.add(new SelectInfo(3, "60", "异常中止", 0));// 异常中止
        list.add(new SelectInfo(4, "63", "任务超时", 0));
        return list;
    }

    /**
     * @Description 任务项ITaskItemListener接口实现类
     */
    private class MyTaskItemListener implements ITaskItemListener {
        /**
         * The same Task object held in tasks, so changing it changes the displayed row directly.
         */
        Task mTask;

        public MyTaskItemListener(Task task) {
            mTask = task;
        }

        @Override
        public void update(Task task) {
            // Only an update for the task that was opened copies its status to the row and redraws
            // the list. Updates with null or other ids are ignored.
            if (mTask != null && task != null && mTask.getId().equals(task.getId())) {
                mTask.setStatus(task.getStatus());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
