/*
 * Shows the quote history of one bid as a paged list: pulling down reloads page 1 and pulling up
 * appends the next page. onCreate reads the bid id and status from the launching intent, builds
 * the list over a LinkedList the adapter shares, then requests page 1. Each request posts
 * exchange_id, pageNo and pageSize. Its listener merges the decoded rows into that list and
 * records the page it loaded. The pull listener uses the list length to decide whether another
 * page exists, and checks the network before asking.
 */
package cn.com.teltalix.zeyi.bid.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.adapter.QuoteListAdapter;
import cn.com.teltalix.zeyi.bid.entity.QuoteInfo;
import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.utils.RequestUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;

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

public class BidHistoryActivity extends Activity {
	private static final int PAGE_SIZE = 10;
	private Context mContext;
	/**
	 * Set from the intent in each onCreate; being static, the values are shared by every instance
	 * and outlive this one.
	 */
	public static String bidId = null;
	public static int bidStatus = 0;
	private PullToRefreshListView mListView;
	private int page = 1;
	private QuoteListAdapter mAdapter;
	private List<QuoteInfo> mQuoteList;
	private TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_history);
		bidId = getIntent().getStringExtra("bid_id");
		// The bid_status extra must be a decimal integer string; a missing or non-numeric value
		// makes Integer.valueOf throw and onCreate fail.
		bidStatus = Integer.valueOf(getIntent().getStringExtra("bid_status"));
		mContext = this;
		setupViews();
		getBidHistory(1);

	}

	private void setupViews() {
		tvBack = (TextView) findViewById(R.id.tv_bid_history_back);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter is given this same list object, so clearing or appending to mQuoteList and
		// then calling notifyDataSetChanged is how rows reach the screen.
		mQuoteList = new LinkedList<QuoteInfo>();
		mAdapter = new QuoteListAdapter(this, mQuoteList);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new BidHistoryListener());
	}

	private void getBidHistory(final int pageNo) {

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.v("BidHistory", response);
				// Stops the refresh indicator before parsing, so it is cleared even when the body
				// is not valid JSON or carries a non-zero code.
				mListView.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						// data.result is read as a string holding a JSON array, which Gson then
						// turns into QuoteInfo objects.
						String result = jsonObject.getJSONObject("data").getString("result");
						Gson gson = new Gson();
						List<QuoteInfo> dataLst = gson.fromJson(result, new TypeToken<List<QuoteInfo>>() {
						}.getType());
						// Only a non-empty page replaces or extends the list: on page 1 old rows
						// are cleared first, while an empty result leaves the shown rows as they
						// were.
						if (dataLst != null && dataLst.size() > 0) {
							if (pageNo == 1) {
								mQuoteList.clear();
							}
							mQuoteList.addAll(dataLst);
						}
						mAdapter.notifyDataSetChanged();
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
				"hyr.mobile.exchangeQuoteList", false, params,
				true, listener, errListener);

	}

	class BidHistoryListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Hides the pull indicator on a later turn of this thread's message loop rather than
			// inside the callback; the response handlers stop it again.
			refreshComplete();
			if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
				getBidHistory(1);
			} else {
				refreshComplete();
				ToastUtils.show(mContext, getString(R.string.network_invalid));
			}
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// A size that is not a multiple of PAGE_SIZE means the last page came back short, so
			// no further page is asked for: 10 rows request page 2, while 13 rows stop here.
			if (mQuoteList.size() % PAGE_SIZE != 0) {
				refreshComplete();
			} else {
				if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
					if (page != 0) {
						// page moves on only when the next page comes back with code 0.
						getBidHistory(page + 1);
					}
				} else {
					refreshComplete();
					ToastUtils.show(mContext, getString(R.string.network_invalid));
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
