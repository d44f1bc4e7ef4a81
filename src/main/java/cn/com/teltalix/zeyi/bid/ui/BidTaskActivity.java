/*
 * Lists the tasks of one bid in pages of five, reloading page 1 on pull-down and appending page+1
 * on pull-up. Tapping a row opens that task's detail, and the add icon opens the task-creation
 * screen. getBidTask reads the bid id from the launching intent on every call and posts it with
 * the paging values. Its listener merges the returned tasks into the list the adapter shares,
 * saves them through DbHelper and records the loaded page. Refresh indicators are stopped both by
 * the response handlers and by a Runnable the pull listener posts.
 */
package cn.com.teltalix.zeyi.bid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.RequestUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.task.adapter.TaskListAdapter;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;
import cn.com.teltalix.zeyi.task.ui.TaskDetailActivity;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BidTaskActivity extends Activity {
	private static final int PAGE_SIZE = 5;
	private TaskListAdapter mAdapter;
	private Context mContext;
	/**
	 * The adapter holds this same list after setData, so changes here followed by
	 * notifyDataSetChanged update the rows; the item click also indexes into it.
	 */
	private List<Task> mTaskList = new LinkedList<Task>();
	private PullToRefreshListView mListView;
	private int page = 1;
	private TextView tvBack;
	private ImageView ivAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_task);
		mContext = this;
		setupViews();
		getBidTask(1);
	}

	private void setupViews() {
		tvBack = (TextView) findViewById(R.id.tv_bid_task_back);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivAdd = (ImageView) findViewById(R.id.iv_bid_task_add);
		ivAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No extras are attached, so this intent passes no bid id to the creation screen.
				Intent intent = new Intent(mContext, CreateTaskActivity.class);
				startActivity(intent);
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new TaskListAdapter(mContext);
		mAdapter.setData(mTaskList);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new BidTaskListener());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the pull-to-refresh header row
				Intent intent = new Intent(BidTaskActivity.this, TaskDetailActivity.class);
				// With the header at position 0, tapping position 1 reads mTaskList index 0 and
				// passes that task's id as taskid.
				intent.putExtra("taskid", mTaskList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void getBidTask(final int pageNo) {
		// Read from the intent on every request rather than stored, so each page targets the bid
		// this screen was opened with.
		String bidId = getIntent().getStringExtra("bid_id");
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mListView.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String result = jsonObject.getJSONObject("data").getString("result");
						Gson gson = new Gson();
						List<Task> dataLst = gson.fromJson(result, new TypeToken<List<Task>>() {
						}.getType());
						if (dataLst != null && dataLst.size() > 0) {
							// Old rows are cleared on page 1 only when the new page has rows; an
							// empty reply leaves the current list on screen.
							if (pageNo == 1) {
								mTaskList.clear();
							}
							mTaskList.addAll(dataLst);
							// Each non-empty page is also written to the local store through
							// saveOrUpdateAll, after it joins the in-memory list.
							DbHelper.getDbUtils((short) 1).saveOrUpdateAll(dataLst);
						}
						mAdapter.notifyDataSetChanged();
						// page is updated even for an empty result, so a later pull-up asks for
						// pageNo + 1 from here.
						page = pageNo;
					} else {
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request stops the indicator and leaves the list and page as they were.
				mListView.onRefreshComplete();
				ToastUtils.show(mContext, R.string.error_net_failed);
				error.printStackTrace();
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("exchange_id", bidId);
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(PAGE_SIZE));
		
		RequestUtils.createRequest(this, Urls.getMopHostUrl(),
				"hyr.mobile.taskList", false, params, true,
				listener, errListener);

	}

	class BidTaskListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Posts the indicator stop to a later turn of this thread's message loop, ahead of the
			// request; the response or error handler stops it again.
			refreshComplete();
			// 下拉刷新
			if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
				getBidTask(1);
			} else {
				ToastUtils.show(mContext, R.string.network_invalid);
				refreshComplete();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多
			if ((mTaskList != null) && (mTaskList.size() % PAGE_SIZE != 0)) {
				refreshComplete();
			} else {
				if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
					// 加载第page+1页
					if (page != 0) {
						// page moves on only when the next page comes back with code 0.
						getBidTask(page + 1);
					}
				} else {
					ToastUtils.show(mContext, R.string.network_invalid);
					refreshComplete();
				}
			}
		}

	}

	private void refreshComplete() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

}
