/*
 * Shows a private chat with one other organization, whose orgcode comes from the launching intent.
 * Messages live in a local table under a conversation key made of the other side's orgcode
 * followed by the current user's orgcode. Each load reads one page from that table on a background
 * thread. Then, if the network is up, it asks the server for that page, saves the reply under the
 * same key and, on page 1, redraws from it. Pulling down raises page to load older rows, and a
 * new-message broadcast resets it to 1. Sending shows the message at once and then posts it, gated
 * by the shared HyrApplication.isCop flag.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.contact.adapter.ChatAdapter;
import cn.com.teltalix.zeyi.contact.entity.ChatMessage;
import cn.com.teltalix.zeyi.main.entity.User;
import cn.com.teltalix.zeyi.main.selector.SelectMainActivity;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类作用描述 私聊界面
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	private TextView tvBack;
	private ImageButton ivContactDetail;
	private ImageButton ivOptional;
	private InputMethodManager imm;
	private List<ChatMessage> messageList;
	private EditText etChatContent;
	private Button btSend;
	private TextView tvShareCar;
	private String strContent;
	private RelativeLayout rvMore;
	private Map<String, String> sendParams;
	private Map<String, String> messageListParams;
	private String orgcode;
	private String source;
	private ChatAdapter adapter;
	private PullToRefreshListView pullListView;

	private final String ACTION_NAME = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_NOTIFICATION";
	/**
	 * Broadcast with extra chat "true" when this screen opens and "false" when it finishes.
	 */
	private final String ACTION_NOTICE_SHOW = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_SHOW";
	/**
	 * The receiver listens for this action and reloads from page 1 when it arrives.
	 */
	private final String ACTION_NOTICE_MESSAGE_COMING = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_COMING";
	private Context mContext;
	private final static int MSG_GET_NEW_MESSAGE = 11;
	/**
	 * 1-based page of the local query; with pageSize it gives the row offset, and it is also sent
	 * to the server as pageNo.
	 */
	private int page = 1;
	private int pageSize = 10;
	// 当前用户企业code
	private String myOrgCode = HyrApplication.getApplication().getCurrentUser().getOrgcode();
	private DbUtils mDbUtils;
	private WhereBuilder builder;
	private final static int REQUEST_CODE_DETAIL = 0X0f;// 进入联系人详情页面
	private static final int RESULT_CODE_DELETE_RELATION = 1001;// 删除
	/**
	 * Lets onResume skip the first reload, since onCreate has already started one.
	 */
	private boolean loadedInCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getWindow().setBackgroundDrawable(null);
		mContext = this;
		loadedInCreate = true;
		Intent intent = getIntent();
		orgcode = intent.getStringExtra("orgcode");
		source = intent.getStringExtra("source");
		messageList = new LinkedList<ChatMessage>();
		sendParams = new HashMap<String, String>();
		messageListParams = new HashMap<String, String>();
		mDbUtils = DbHelper.getDbUtils((short) 1);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getView();
		initView();
		setView();
		// 从数据库 获取数据
		getDataFromDatabase(getBuilder());
		// Registered here and released once, in finish, or in onDestroy when the activity is
		// destroyed without finishing.
		IntentFilter messageFilter = new IntentFilter(
				ACTION_NOTICE_MESSAGE_COMING);
		this.registerReceiver(messageReceiver, messageFilter);
		Intent mIntent = new Intent(ACTION_NOTICE_SHOW);
		mIntent.putExtra("chat", "true");
		// Reopens the shared send gate each time a chat opens; a code 2 reply in sendMessage
		// closes it again.
		HyrApplication.isCop =true;
		sendBroadcast(mIntent);
	}

	@Override
	protected void onResume() {
		// Later resumes reread both orgcodes, so the conversation key is rebuilt, and reload the
		// current page without resetting it.
		if (!loadedInCreate) {
			orgcode = this.getIntent().getStringExtra("orgcode");
			myOrgCode = HyrApplication.getApplication().getCurrentUser().getOrgcode();
			getDataFromDatabase(getBuilder());
		}
		loadedInCreate = false;
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@SuppressLint("WrongViewCast")
	private void getView() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		ivOptional = (ImageButton) findViewById(R.id.iv_optional);
		ivContactDetail = (ImageButton) findViewById(R.id.iv_more);
		etChatContent = (EditText) findViewById(R.id.et_chat_content);
		btSend = (Button) findViewById(R.id.bt_chat_send);
		tvShareCar = (TextView) findViewById(R.id.tv_share_car);
		rvMore = (RelativeLayout) findViewById(R.id.rv_more);
		pullListView = (PullToRefreshListView) findViewById(R.id.SearchListView);
	}

	private void initView() {
		tvBack.setOnClickListener(this);
		tvBack.setText(getResources().getString(R.string.chat_detail));
		ivContactDetail.setOnClickListener(this);
		ivContactDetail.setBackgroundResource(R.drawable.chat_contact_detail);
		btSend.setOnClickListener(this);
		tvShareCar.setOnClickListener(this);
		rvMore.setVisibility(View.GONE);
		etChatContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the box holds text.
				if (s.length() > 0) {
					btSend.setBackgroundResource(R.drawable.btn_style_one_normal);
					btSend.setEnabled(true);
				} else {
					btSend.setBackgroundResource(R.drawable.btn_pressed);
					btSend.setEnabled(false);
				}
			}
		});
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new ChatAdapter(mContext, messageList, orgcode);
		pullListView.setAdapter(adapter);
		pullListView.setOnRefreshListener(new MyOnRefreshListener2());
		// NORMAL mode follows new rows only when the list is already at the bottom;
		// dispatchTouchEvent switches this mode per touch.
		pullListView.getRefreshableView().setTranscriptMode(
				ListView.TRANSCRIPT_MODE_NORMAL);
	}

	private void setView() {
		ivOptional.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_more:
			Intent intent = new Intent(mContext, ContactDetailActivity.class);
			if (orgcode != null) {
				intent.putExtra("orgcode", orgcode);
			}
			if (source != null) {
				intent.putExtra("source", source);
			}
			this.startActivityForResult(intent, REQUEST_CODE_DETAIL);
			break;
		// Tapping the list hides the keyboard, if one is active, and the more panel.
		case R.id.SearchListView:
			InputMethodManager imManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			if(imManager.isActive()){
				imManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}			
			rvMore.setVisibility(View.GONE);
			break;
		case R.id.bt_chat_send:
			String msg = etChatContent.getText().toString();
			if (!TextUtils.isEmpty(msg)) {
				if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
					// The box is cleared before the cooperation check, so the text is dropped even
					// when the send is refused.
					etChatContent.setText("");
					if(HyrApplication.isCop){
					ChatMessage chatMessage = new ChatMessage();
					User user = HyrApplication.getApplication().getCurrentUser();
					String date = null ;
					try {
						// Both branches use the same pattern; on a 12-hour device getPeroidText's
						// suffix is appended, e.g. a time of 14:05 gets "PM".
						if (DateFormat.is24HourFormat(HyrApplication.getApplication())) {
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");  
								date = sDateFormat.format(new java.util.Date()); 
							}else{
								 	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");  
								    date = sDateFormat.format(new java.util.Date())+getPeroidText();
							}
						chatMessage.setCreatetime(date);
						chatMessage.setOrgcode(HyrApplication.getApplication().getCurrentUser().getOrgcode());
						chatMessage.setContents(msg);
						chatMessage.setCompany_type_name(CompanyTypeHelper.getCompanyType(mContext, user.getOrgan().getCompany_type()));
						chatMessage.setName(user.getOrgan().getName());
						chatMessage.setCompany_type(user.getOrgan().getCompany_type());
						chatMessage.setCreateuser_name(user.getRealname());
					} catch (Exception e) {
						e.printStackTrace();
					}
					messageList.size();
					// The message is added to the list and scrolled to, but it is not written to
					// the local table here.
					messageList.add(chatMessage);
					messageList.size();
					if (messageList.size() > 0)
						adapter.notifyDataSetChanged();
					pullListView.getRefreshableView().setSelection(
							messageList.size() - 1);
					// Posted after the list update, so a failure reply shows a toast but leaves
					// the message on screen.
					sendMessage(getSendMessageParams(msg));
					}else {
						ToastUtils.show(mContext, "对方已取消合作");
					}
				} else {
					ToastUtils.show(mContext, R.string.tip_no_net);
				}
			} else {
				ToastUtils.show(mContext, "请输入信息");
			}
			break;
		case R.id.tv_share_car:
			// SelectMainActivity reads these static fields, so they must be set before it starts.
			SelectMainActivity.currMode = SelectMainActivity.MODE_MULTI_TRUCK;
			SelectMainActivity.currTitle = "选择车辆";
			Intent intentTruck = new Intent(mContext, SelectMainActivity.class);
			intentTruck.putExtra("follow_orgcode", HyrApplication
					.getApplication().getCurrentUser().getOrgcode());
			mContext.startActivity(intentTruck);
			break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the vertical band of the input box is tested, e.g. top 800 and height 100 gives 800
		// to 900. A touch in that band lets the list follow to the bottom while the keyboard
		// opens; any other touch hides the keyboard and stops auto-scroll.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int location[] = { 0, 0 };
			etChatContent.getLocationInWindow(location);
			int top = location[1];
			int bottom = top + etChatContent.getHeight();
			if (! (ev.getY() < top || ev.getY() > bottom)) {
				pullListView.getRefreshableView().setTranscriptMode(
						ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				if (messageList.size() > 0)
					adapter.notifyDataSetChanged();
			}else{
				imm.hideSoftInputFromWindow(etChatContent.getWindowToken(), 0);
				pullListView.getRefreshableView().setTranscriptMode(
						ListView.TRANSCRIPT_MODE_DISABLED);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 发送消息
	 * 
	 * @param params
	 * 
	 */
	private void sendMessage(Map<String, String> params) {
		new DataSync(mContext).sendMessage(params,
				new DataSync.DataSyncListener() {

					@Override
					public void onResponse(Object response) {
						Log.v("ChatActivity", (String) response);
						try {
							JSONObject jsonObject = new JSONObject((String) response);
							int code = jsonObject.getInt("code");
							// Code 2 shows the server's text and clears the static flag, so later
							// sends from any chat screen are refused locally until a chat is
							// opened again.
							if (code == 2) {
								String message = jsonObject.getString("message");
								ToastUtils.show(mContext, message);
								HyrApplication.isCop = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(mContext, R.string.error_net_failed);
						error.printStackTrace();
					}

				});
	}

	/**
	 * 获取消息列表
	 * 
	 * @param params
	 */
	private void getMessageList(Map<String, String> params) {
		new DataSync(mContext).getMessageList(params,
				new DataSync.DataSyncListener() {

					@Override
					public void onResponse(Object response) {
						Log.v("ChatActivity", (String) response);
						try {
							JSONObject jsonObject = new JSONObject((String) response);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								String result = jsonObject.getString("data");
								if (!result.equals("[]")) {
									// 返回"data":"[]"时不进行解析
									Gson gson = new Gson();
									List<ChatMessage> list = gson.fromJson(result, new TypeToken<List<ChatMessage>>() {
												}.getType());
											if (list != null && list.size() > 0) {
												for(ChatMessage messageItem : list){
													// Gives fetched rows the same conversation key that
													// getBuilder queries, so the local read finds them.
													messageItem.setConversation(orgcode+myOrgCode);//根据对方的id创建会话id
												}
												try {
													// Rows are saved for every page, but only page 1
													// redraws the list below.
													mDbUtils.saveOrUpdateAll(list);
												} catch (DbException e) {
													e.printStackTrace();
												}	
												// Shows the last ten rows in server order, e.g.
												// server rows a1..a20 are reversed to a20..a1, the
												// first ten (a20..a11) are taken, and the reverse
												// gives a11..a20.
												if (list.size() > 0 && page == 1) {
													Collections.reverse(list);
													if (messageList.size() > 0) {
														messageList.clear();
													}
													if (list.size() >= 10) {
													messageList.addAll(list.subList(0,10));
													} else {
													messageList.addAll(list.subList(0, list.size()));
													}
													Collections.reverse(messageList);
													adapter.notifyDataSetChanged();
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

	/**
	 * Reuses one map across sends, overwriting the same three keys; type is always "1".
	 */
	private Map<String, String> getSendMessageParams(String msg) {
		sendParams.put("type", "1");
		sendParams.put("contents", msg);
		sendParams.put("follow_orgcode", orgcode);
		return sendParams;
	}

	private Map<String, String> getMessageListParams() {
		messageListParams.put("from_orgcode", orgcode);
		messageListParams.put("pageNo", String.valueOf(page));
		// pageSize is 10 on every path shown, so the server is asked for 20 rows per page, e.g.
		// pageNo 2 with pageSize 20.
		messageListParams.put("pageSize", String.valueOf(pageSize + 10));
		return messageListParams;
	}

	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		public MyOnRefreshListener2() {

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Each pull moves one page further back; the load below keeps the rows already shown
			// unless page is 1.
			page++;
			pageSize = 10;
			getDataFromDatabase(getBuilder());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

	}

	@Override
	public void finish() {
		// A second finish (back key and title back together) must not unregister the receiver again.
		if (isFinishing()) {
			return;
		}
		super.finish();
		Intent mIntent = new Intent(ACTION_NOTICE_SHOW);
		mIntent.putExtra("chat", "false");
		sendBroadcast(mIntent);
		this.unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish (e.g. on rotation), the receiver is let go here.
		if (!isFinishing()) {
			this.unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 消息通知 BroadcastReceiver
	 */
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Back to the newest page, so the load below replaces the list instead of appending.
			page = 1;
			getDataFromDatabase(getBuilder());
		}
	};
	/**
	 * handler
	 */
	private Handler contchatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The server fetch runs on the main thread after each database load has posted this
			// message.
			switch (msg.what) {
			case MSG_GET_NEW_MESSAGE:
				getMessageList(getMessageListParams());
				break;
			}
		}
	};

	/**
	 * 构建查询条件
	 * 
	 * @return
	 */
	private WhereBuilder getBuilder() {
		// A fresh builder is stored in the field, which getDataFromDatabase's query reads.
		builder = WhereBuilder.b();
		builder.expr("conversation", "=", orgcode+myOrgCode);
		return builder;

	}

	/**
	 * 从数据库获取消息列表
	 * 
	 * @param builer
	 */
	private void getDataFromDatabase(final WhereBuilder builer) {
		new AsyncTask<Void, Void, List<ChatMessage>>() {
			@Override
			protected List<ChatMessage> doInBackground(Void... params) {
				List<ChatMessage> list = null;
				// Skips earlier pages, e.g. page 3 with pageSize 10 gives offset 20, so rows 21 to
				// 30 are read.
				int offset = (page - 1) * pageSize;
				Selector selector;
				// Reads the builder field set by getBuilder just before this call, not the
				// parameter.
				if (builder != null && !TextUtils.isEmpty(builder.toString())) {
					selector = Selector
							.from(ChatMessage.class)
							.where(builder)
							.limit(pageSize)
							.offset(offset)
							.orderBy("createtime",
									true);
				} else {
					selector = Selector.from(ChatMessage.class)
							.limit(pageSize).offset(offset)
							.orderBy("createtime", true);
				}
				try {
					list = mDbUtils.findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<ChatMessage> result) {
				// Stops the pull spinner even when no rows come back.
				pullListView.onRefreshComplete();
				if (result != null && result.size() > 0) {

					if (page == 1) {
						messageList.clear();
					}
					// With rows arriving newest first, reversing the shown list, appending and
					// reversing back keeps it oldest first with the older page on top, e.g. shown
					// m11..m20 plus a page m10..m1 becomes m1..m20.
					Collections.reverse(messageList);
					messageList.addAll(result);
					Collections.reverse(messageList);
					adapter.notifyDataSetChanged();
					// Index result.size()-1 is the newest row on page 1; on later pages it is the
					// newest row of the older page, so the view stays near where the pull started.
					pullListView.getRefreshableView()
							.setSelection(result.size() - 1);
				}
				// Every local load, including pulls and broadcasts, is followed by a server fetch
				// when the network is up.
				if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
					contchatHandler.sendEmptyMessage(MSG_GET_NEW_MESSAGE);
				}

				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through finish so its guard keeps the receiver from being released
		// twice.
		finish();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            // The detail screen reports a deleted relation with isdelete true,
                            // which closes this chat.
                            boolean delete = data.getBooleanExtra("isdelete", false);
                            if(delete){
                            	finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

	private CharSequence getPeroidText() {
		Date date = Calendar.getInstance().getTime();
		// Hours from 12 on count as PM, so 12:30 gives "PM" and 0:30 gives "AM".
		return date.getHours() >= 12 ? "PM" : "AM";
	}
}
