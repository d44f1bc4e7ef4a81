/*
 * Lets the user pick a truck from a paged server list, then passes the choice on according to the
 * "mode" extra: it either opens DispatchingConfirmActivity with the task and truck, or, in
 * MODE_TASK, returns the truck's fields as a result and finishes. Shortly after creation, a
 * delayed handler message puts the list into its refreshing state. Pull-down and pull-up both go
 * through refreshTruckList, getPageParams and getDataFromNetwork, which share the page, isMore and
 * params fields. A plate-number search replaces the list with a separate one-page query, and an
 * unregistered-truck screen can supply a truck through onActivityResult instead.
 */
package cn.com.teltalix.zeyi.scramble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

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

public class SelectTruckActivity extends Activity{

    private static final String Tag = "SelectTruckActivity";
    /**
     * Rows requested per page when paging; the plate search asks for 20 instead.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Mode value that makes a row click return the truck to the caller. It is also reused as the
     * message code for the startup refresh in handler.
     */
    public  static  final int MODE_TASK = 10;
    private Context mContext;
    private TruckSelectAdapter mAdapter;
    private PullToRefreshListView mListView;
    private TextView mTitle;
    private EditText searchEt;
    private Button unregisterTruck;
    /**
     * Task passed in by the caller; it is only forwarded to DispatchingConfirmActivity and never
     * read here.
     */
    private Parcelable task;
    private int mode;
    /**
     * Backing list handed to the adapter; it is only changed in place (clear/addAll), so the
     * adapter keeps seeing the same instance.
     */
    private  List<TruckInfo> mList;

    private String carriagetype; //车厢类型
    private String length;   //长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_truck);
        mContext = this;

        initView();
    }



    private void initView() {
        // -1 marks a missing mode; row clicks then only show an error toast.
        mode = getIntent().getIntExtra("mode", -1);
        task = getIntent().getParcelableExtra("task");

        length = getIntent().getStringExtra("length");
        carriagetype = getIntent().getStringExtra("carriagetype");

        mTitle = (TextView) findViewById(R.id.tv_title);
        searchEt = (EditText) findViewById(R.id.search_et);
        unregisterTruck = (Button) findViewById(R.id.unregister_truck);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        searchEt.setOnKeyListener(onKeyListener);

        mList = new ArrayList<>();
        mAdapter = new TruckSelectAdapter(this,mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new MyOnRefreshListener2());
        // Only pull-down is enabled until the first successful or failed load switches the mode to
        // BOTH, so paging cannot start before page one has been requested.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode values other than -1, the two dispatch modes and MODE_TASK make a click do
                // nothing.
                switch (mode) {
                    case -1:
                        ToastUtils.show(SelectTruckActivity.this, "模式错误");
                        break;
                    case DispatchingConfirmActivity.MODE_SCRAMBLE:
                    case DispatchingConfirmActivity.MODE_BID:
                        Intent intent = new Intent(SelectTruckActivity.this, DispatchingConfirmActivity.class);
                        intent.putExtra("task", task);
                        intent.putExtra("mode", mode);
                        // Click positions are one ahead of mList indexes, so position 1 maps to
                        // mList.get(0).
                        intent.putExtra("truck",mList.get(position -1));
                        startActivity(intent);
                        break;
                    case MODE_TASK:
                        // Returns the selected truck's fields as separate extras with RESULT_OK
                        // instead of opening another screen.
                        Intent seIntent = new Intent();
                        seIntent.putExtra("carnum",mList.get(position -1).getCarnum());
                        seIntent.putExtra("uid",mList.get(position -1).getUid());
                        seIntent.putExtra("truckLength",mList.get(position -1).getLength());
                        seIntent.putExtra("truckType",mList.get(position -1).getCarriagetype());
                        seIntent.putExtra("driverphone",mList.get(position -1).getPhone());
                        seIntent.putExtra("drivername",mList.get(position -1).getDrivername());
                        SelectTruckActivity.this.setResult(RESULT_OK, seIntent);
                        SelectTruckActivity.this.finish();
                        break;

                }
            }
        });

        switch (mode) {
            case DispatchingConfirmActivity.MODE_SCRAMBLE:
                mTitle.setText("抢单任务");
                break;
            case DispatchingConfirmActivity.MODE_BID:
                mTitle.setText("报价任务");
                break;
            case MODE_TASK:
                mTitle.setText("指派任务");
                // The unregistered-truck entry is hidden in this mode, so onActivityResult only
                // forwards such trucks in the dispatch modes.
                unregisterTruck.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Delays the first load by 800 ms. The handler then sets the refreshing state in
        // pull-from-start mode, so refreshTruckList resets page to 1.
        handler.sendEmptyMessageDelayed(MODE_TASK,800);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MODE_TASK){
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
            }

        }
    };


    /**
     * True while a pull-up page increment is pending, so a failed load can undo it.
     */
    private boolean isMore = false;
    private boolean isRefresh = true;

    /**
     * 1-based page number sent as pageNo; reset to 1 on pull-down and incremented on pull-up.
     */
    private int page = 1;
    /**
     * Shared map reused on every paged request; getPageParams overwrites the same four keys each
     * time.
     */
    private Map<String, String> params = new HashMap();


    /**
     * 搜索车辆
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode){
                case KeyEvent.KEYCODE_ENTER:
                    // Enter produces both a down and an up event. Acting only on the down event
                    // runs the search once, and returning true consumes it.
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        //隐藏软键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        searchTruck();
                        return true;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 搜索车辆的方法
     */
    private void searchTruck() {
        String carnum = searchEt.getText().toString().trim();
        if(TextUtils.isEmpty(carnum)){
            ToastUtils.show(SelectTruckActivity.this,"请输入车牌号查询");
            return;
        }
            // Uses its own map, so the search ignores the length and carriage-type filters and
            // leaves page and the shared params untouched.
            Map<String, String> params = new HashMap(3);
            params.put("pageNo", "1");
            params.put("pageSize","20");
            params.put("carnum",carnum);
            new DataSync(this).truckList(params, new DataSync.DataSyncListener() {
                @Override
                public void onResponse(Object response) {
                    try{
                        org.json.JSONObject jsonObject = new org.json.JSONObject((String) response);
                        Log.v("TruckFragment", jsonObject.toString());
                        org.json.JSONObject dataObject = new org.json.JSONObject(jsonObject.getString("data"));
                        // Only code 0 is treated as success; any other code shows the server's
                        // message and keeps the list.
                        int code = jsonObject.getInt("code");
                        switch (code) {
                            case 0:
                                String result = dataObject.getString("result");
                                // A result with no items leaves the current list as it is and
                                // shows the not-found toast.
                                List<TruckInfo> list = new Gson().fromJson(result, new TypeToken<List<TruckInfo>>() {
                                }.getType());
                                if (list == null || list.size() == 0) {
                                    //提示未找到车辆信息
                                    ToastUtils.show(SelectTruckActivity.this,"未找到相关车辆");
                                }else {
                                    mList.clear();
                                    mList.addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                ToastUtils.show(SelectTruckActivity.this, jsonObject.getString("message"));
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // Ends any visible refresh indicator whether parsing succeeded or threw.
                        mListView.onRefreshComplete();
                    }
                }
                @Override
                public void onErrorResponse(VolleyError e) {
                    mListView.onRefreshComplete();
                    ToastUtils.show(SelectTruckActivity.this, R.string.tip_no_net);
                    e.printStackTrace();
                }
            });
    }


    /**
     * 从服务器获取数据
     * @param params
     */
    private void getDataFromNetwork(final Map<String, String> params){
        new DataSync(mContext).truckList(params, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {
                // Refresh completion and the switch to BOTH happen before parsing, so pull-up is
                // enabled even if the body cannot be parsed.
                isRefresh = true;
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject((String) response);
                    Log.v("TruckFragment", jsonObject.toString());
                    org.json.JSONObject dataObject = new org.json.JSONObject(jsonObject.getString("data"));
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 0:
                            String result = dataObject.getString("result");
                            // An empty JSON array skips Gson. On page 1 it still empties the list,
                            // while on later pages the existing rows stay.
                            if (!result.equals("[]")) {
                                List<TruckInfo> list = new Gson().fromJson(result, new TypeToken<List<TruckInfo>>() {
                                }.getType());
                                if (list != null && list.size() != 0) {
                                    // Page 1 replaces the list; later pages append. For example,
                                    // after pulling up from page 1, page 2's ten rows follow the
                                    // first ten.
                                    if (page == 1) {
                                        mList.clear();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    mList.addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if(page == 1){
                                    mList.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // The page is loaded, so a later failure has no increment to undo.
                            isMore = false;
                            break;
                        // A non-zero code leaves the list unchanged and shows nothing.
                        default:

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Undoes the pull-up increment, so a failure while loading page 3 puts page
                    // back to 2 and the next pull-up requests page 3 again.
                    if (isMore) {
                        isMore = false;
                        -- page;
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError e) {
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                ToastUtils.show(mContext, R.string.tip_no_net);
                if (isMore) {
                    isMore = false;
                    -- page;
                }
                isRefresh = false;
                e.printStackTrace();
            }
        });
    }


    public void refreshTruckList(){
        // Falls back to the application context when mContext has not been set yet.
        Context context = mContext == null?HyrApplication.hyrApplication:mContext;
        // Without a network the method returns without requesting anything.
        if(NetWorkDetectionUtils.checkNetworkAvailable(context)){
            // The current mode tells which gesture fired: start means reload page 1, end means
            // fetch the next page. Any other mode leaves page as it is.
            if(PullToRefreshBase.Mode.PULL_FROM_START.equals(mListView.getCurrentMode())){
                page  = 1;
            }else if(PullToRefreshBase.Mode.PULL_FROM_END.equals(mListView.getCurrentMode())){
                page++;
                isMore = true;
            }
            getDataFromNetwork(getPageParams());
        }
    }

    /**
     * length and carriagetype come from the launching intent and may be null if those extras were
     * absent.
     */
    private Map<String, String> getPageParams(){
        params.put("pageNo", ""+page);
        params.put("pageSize",""+PAGE_SIZE);
        params.put("length",length);
        params.put("carriagetype",carriagetype);
        return params;
    }


    /**
     * Routes both pull directions to refreshTruckList, which uses the list's current mode to
     * choose between reload and next page.
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView>{

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshTruckList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshTruckList();
        }
    }


    public void onBack(View view) {
        finish();
    }

    public void onUnregisterTruk(View view) {
        /**
         * 打开指派未注册车辆界面
         */
        Intent intent = new Intent(this,AssignUnregisterTruckActivity.class);
        // Request code 10 is matched in onActivityResult to forward the truck that screen returns.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled or other result does nothing.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    case 10:
                        if (data != null){
                            Intent intent = new Intent(this, DispatchingConfirmActivity.class);
                            intent.putExtra("task", task);
                            intent.putExtra("mode", mode);
                            // Forwards the returned "truck" extra together with this screen's task
                            // and mode, just like a row click in the dispatch modes.
                            intent.putExtra("truck",data.getSerializableExtra("truck"));
                            startActivity(intent);
                        }
                        break;
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("SelectTruckActivity", "onDestroy");
    }
}
