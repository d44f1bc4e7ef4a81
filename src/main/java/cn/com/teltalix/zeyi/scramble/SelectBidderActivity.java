/*
 * Shows a paged list of bids for the waybill passed in as the "task" extra. Tapping a row opens
 * DispatchingConfirmActivity with that task, the "mode" extra and the chosen Bidder. Loading
 * starts 800 ms after creation through a Handler message that triggers the pull-to-refresh, which
 * calls refreshBidList. That method picks the page from the pull direction, builds request
 * parameters from the task, and sends hyr.mobile.getBidList through DataSync. The page and isMore
 * fields are shared between the request and its callbacks: a load-more raises page and sets
 * isMore, and the callbacks roll page back when that load returns nothing or fails.
 */
package cn.com.teltalix.zeyi.scramble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.Exchange;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;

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
 * Lists the bids on a waybill and opens the dispatching confirmation for the chosen bidder.
 */
public class SelectBidderActivity extends Activity {
    private Context mContext;
    private PullToRefreshListView mListView;
    private BidderSelectAdapter mAdapter;
    private List<Bidder> mList;
    private static int PAGE_SIZE = 10;
    private int page = 1;
    /**
     * True only while a pull-from-end request is pending. It tells the success callback to append
     * rather than clear, and lets failures undo the page increment.
     */
    private boolean isMore = false;
    /**
     * One map is reused across requests, and getPageParams overwrites its keys each time, so a key
     * that is not rewritten keeps its earlier value.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private Exchange task;

    private static final String Tag = SelectBidderActivity.class.getSimpleName();
    private int mode;
    public static final int MODE_BID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_bidder);

        mContext = this;
        initView();
    }

    private void initView() {
        // A missing mode extra leaves -1, which blocks opening the confirmation screen on item
        // click.
        mode = getIntent().getIntExtra("mode", -1);
        task = getIntent().getParcelableExtra("task");

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mList = new ArrayList<>();
        mAdapter = new BidderSelectAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Message 1, handled by handler below, starts the first load after 800 ms.
        handler.sendEmptyMessageDelayed(1, 800);
        mListView.setOnRefreshListener(new BidListOnRefreshListener());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == -1) {
                    ToastUtils.show(SelectBidderActivity.this, "模式错误");
                }else {
                    Intent intent = new Intent(SelectBidderActivity.this, DispatchingConfirmActivity.class);

                    intent.putExtra("task", task);
                    intent.putExtra("mode", mode);
                    // Positions count the header row that the pull-to-refresh list adds to its
                    // ListView, so position 1 maps to mList index 0.
                    intent.putExtra("truck", mList.get(position - 1));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Both pull directions call refreshBidList, which reads the list's current mode to tell a
     * reload from a load-more.
     */
    class BidListOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshBidList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshBidList();
        }
    }

    private void getDataFromNetwork(Map<String, String> params) {
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("BidFragment", response);
                mListView.onRefreshComplete();
                // Pulling from the end becomes available only after a response arrives, so paging
                // cannot start before page 1 has loaded.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                try {
                    List<Bidder> list = null;
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String result = jsonObject.getJSONObject("data").getString("result");
                        // An empty JSON array "[]" leaves list null, which is handled below as no
                        // new rows.
                        if (!"[]".equals(result)) {
                            Gson gson = new Gson();
                            list = gson.fromJson(result, new TypeToken<List<Bidder>>(){}.getType());
                        }
                        // isMore is reset below, so remember whether this was a load-more request
                        boolean loadingMore = isMore;
                        // A reload clears the old rows before adding the page; a load-more keeps
                        // them and appends.
                        if (!isMore) {
                            mList.clear();
                        }else {
                            isMore = false;
                        }
                        if (list != null) {
                            mList.addAll(list);
                            mAdapter.refresh(mList);
                            if (mList.size() == 0) {
                                ToastUtils.show(mContext, "暂无人报价");
                            }
                        }else{
                            mAdapter.refresh(mList);
                            if (mList.size() == 0) {
                                ToastUtils.show(mContext, "暂无人报价");
                            }
                            // A load-more that returned no rows gives back its page number, so the
                            // next pull from the end asks for the same page again. Example: an
                            // empty page 3 sets page back to 2.
                            if (loadingMore) {
                                page-- ;
                            }
                        }
                    }else {
                        // A non-zero code shows the server's message and undoes a pending page
                        // increment.
                        ToastUtils.show(mContext, jsonObject.getString("message"));
                        if (isMore) {
                            isMore = false;
                            page-- ;
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, such as missing keys, still redraw the current rows and undo
                    // a pending page increment.
                    mAdapter.refresh(mList);
                    if (isMore) {
                        isMore = false;
                        page-- ;
                    }
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mListView.onRefreshComplete();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mAdapter.refresh(mList);
                ToastUtils.show(mContext, R.string.error_net_failed);
                if (isMore) {
                    isMore = false;
                    page-- ;
                }
                volleyError.printStackTrace();
            }
        };
        new DataSync(mContext).sendRequest("hyr.mobile.getBidList", params, success, error);
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * Message 1 switches to pull-from-start before calling setRefreshing(true), so the refresh it
     * starts is treated as a reload of page 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing(true);
            }
        }
    };

    private Map<String, String> getPageParams() {
        params.put("waybill_id", task.getId());
        params.put("pageNo", page + "");
        params.put("pageSize", PAGE_SIZE + "");
        try {
            // moneyLT and moneyGT bound bids at 110% and 50% of the budget; a budget of 1000 sends
            // "1100.0" and "500.0". A non-numeric budget skips both puts, leaving the values from
            // an earlier call or none at all.
            float basePrice = Float.parseFloat(task.getBudget());
            params.put("moneyLT", basePrice * 1.1 + "");
            params.put("moneyGT", basePrice * 0.5 + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return params;
    }

    public void refreshBidList() {
        if (NetWorkDetectionUtils.checkNetworkAvailable(this)) {
            // PULL_FROM_START resets to page 1, and PULL_FROM_END moves to the next page and marks
            // a load-more; in any other mode page stays unchanged.
            if (PullToRefreshBase.Mode.PULL_FROM_START.equals(mListView.getCurrentMode())) {
                page = 1;
            }else if (PullToRefreshBase.Mode.PULL_FROM_END.equals(mListView.getCurrentMode())) {
                page = page + 1;
                isMore = true;
            }
            getDataFromNetwork(getPageParams());
        }else {
            ToastUtils.show(this, R.string.tip_no_net);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(Tag, "onDestroy");
    }
}
