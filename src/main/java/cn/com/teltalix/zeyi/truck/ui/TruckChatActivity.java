/*
 * Shows one conversation, whose counterpart comes from the "orgcode" intent extra, and lets the
 * current user send text messages into it. Each load first reads a page of messages from the local
 * database on a background task and shows them oldest-first. Then, if the network is up, it asks
 * the server through the handler, saves the reply to the database and, on page 1, replaces the
 * shown list. page, pageSize, the builder field and messageList are shared by these steps, and the
 * conversation key is orgcode followed by the user's own orgcode. A receiver registered in
 * onCreate reloads page 1 on every ACTION_NOTICE_MESSAGE_COMING broadcast, and ACTION_NOTICE_SHOW
 * broadcasts with "chat" set to "true" or "false" mark when the screen opens and closes.
 */
package cn.com.teltalix.zeyi.truck.ui;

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
import cn.com.teltalix.zeyi.contact.entity.ChatMessage;
import cn.com.teltalix.zeyi.contact.ui.ContactDetailActivity;
import cn.com.teltalix.zeyi.main.entity.User;
import cn.com.teltalix.zeyi.main.selector.SelectMainActivity;
import cn.com.teltalix.zeyi.main.util.common.LogUtils;
import cn.com.teltalix.zeyi.contact.adapter.ChatAdapter;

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

public class TruckChatActivity extends Activity implements View.OnClickListener {
	private EditText etChatContent;
	private Button btSend;
	private Context mContext;
	private ImageButton ivContactDetail;
	private ImageButton ivOptional;
	private String orgcode;
	private TextView tvShareCar,tvBack;
	/**
	 * Each map is created once in onCreate and then reused: every getter overwrites the same keys,
	 * so a returned map holds only the latest call's values.
	 */
	private Map<String, String> sendParams,messageListParams,sendMultipleParams;
	private DbUtils mDbUtils;
	/**
	 * Set by each getBuilder call; the background query in getDataFromDatabase reads this field,
	 * not its parameter.
	 */
	private WhereBuilder builder;
	/**
	 * Backing list of the adapter, kept oldest-first. It is changed in place and never reassigned
	 * after onCreate, so notifyDataSetChanged is enough to redraw it.
	 */
	private List<ChatMessage> messageList;
	private PullToRefreshListView pullListView;
	private ChatAdapter adapter;
	/**
	 * Result code from the contact detail screen that makes onActivityResult close this chat as
	 * well.
	 */
	private final static int RESULT_CODE_DELETE_RELATION = 1001;
	private final static int REQUEST_CODE_DETAIL = 15;
	private RelativeLayout rvMore;
	private InputMethodManager imm;
	private String source;
	private String strContent;
	private final String ACTION_NAME = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_NOTIFICATION";
	private final String ACTION_NOTICE_MESSAGE_COMING = "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_COMING";
	private final String ACTION_NOTICE_SHOW= "cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_SHOW";
	/**
	 * 1-based page shared by local and server paging. Local offset is (page-1)*pageSize, so page 3
	 * with pageSize 10 reads rows 20 to 29; pull-down raises it and a new-message broadcast resets
	 * it to 1.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Read at construction and read again in onResume, so the conversation key follows the current
	 * user.
	 */
	private String myOrgCode = HyrApplication.getApplication().getCurrentUser().getOrgcode();
	private boolean justCreated = false;
    
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getWindow().setBackgroundDrawable(null);
		
		mContext = this;
		justCreated = true;
		Intent intent = getIntent();
		orgcode = intent.getStringExtra("orgcode");
		source = intent.getStringExtra("source");
		messageList = new LinkedList<ChatMessage>();
		sendParams = new HashMap<String, String>();
		sendMultipleParams = new HashMap<String, String>();
		messageListParams = new HashMap<String, String>();
		mDbUtils = DbHelper.getDbUtils((short) 1);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Views must be found before initView wires them, and initView must create the adapter
		// before the load's onPostExecute notifies it.
		getView();
		initView();
		setView();
		getDataFromDatabase(getBuilder());
		IntentFilter messageFilter = new IntentFilter(ACTION_NOTICE_MESSAGE_COMING);
		registerReceiver(messageReceiver, messageFilter);
		// Tells listeners this chat is now on screen; finish sends the same action with "false".
		Intent mIntent = new Intent(ACTION_NOTICE_SHOW);  
        mIntent.putExtra("chat", "true");  
        sendBroadcast(mIntent);   
	}

	@Override
	protected void onResume() {
		// justCreated is set in onCreate, so this reload is skipped in the resume that follows it.
		if(!justCreated){
		    // Re-reads both orgcodes before rebuilding the conversation key; page is not reset, so
		    // the reload uses the current page.
		    orgcode = getIntent().getStringExtra("orgcode");
		    myOrgCode =  HyrApplication.getApplication().getCurrentUser().getOrgcode();
		    getDataFromDatabase(getBuilder());
		}
		justCreated = false;
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@SuppressLint("WrongViewCast")
	private void getView(){
		tvBack = (TextView) findViewById(R.id.tv_back);
		ivOptional = (ImageButton) findViewById(R.id.iv_optional);
		ivContactDetail = (ImageButton) findViewById(R.id.iv_more);
		etChatContent = (EditText) findViewById(R.id.et_chat_content);
		btSend = (Button) findViewById(R.id.bt_chat_send);
		tvShareCar =  (TextView) findViewById(R.id.tv_share_car);
		rvMore = (RelativeLayout) findViewById(R.id.rv_more);
		pullListView = (PullToRefreshListView) findViewById(R.id.SearchListView);
	}
	
	private void initView(){
		tvBack.setOnClickListener(this);
		tvBack.setText(getResources().getString(R.string.chat_detail));
		ivContactDetail.setVisibility(View.GONE);
		ivContactDetail.setOnClickListener(this);
		ivContactDetail.setBackgroundResource(R.drawable.chat_contact_detail);
		btSend.setOnClickListener(this);
		tvShareCar.setOnClickListener(this);
		rvMore.setVisibility(View.GONE);
		etChatContent.setOnClickListener(this);
		// Keeps the send button enabled only while the box holds at least one character.
		etChatContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					btSend.setBackgroundResource(R.drawable.btn_style_one_normal);
					btSend.setEnabled(true);
				}else{
					btSend.setBackgroundResource(R.drawable.btn_pressed);
					btSend.setEnabled(false);
				}
			}
		});
		String adapterOrgcode = HyrApplication.getApplication().getCurrentUser().getOrgcode();
		// Only pull-down is offered; each pull loads the next older page from the database.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        adapter = new ChatAdapter(mContext, messageList,adapterOrgcode);
        pullListView.setAdapter(adapter);  
        pullListView.setOnRefreshListener(new MyOnRefreshListener2());
		// In normal transcript mode the list scrolls to new items only when its last row is
		// already visible.
		pullListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	}
	
	private void setView(){
		ivOptional.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_more:
			// Opens the detail screen for a result, and onActivityResult checks that result under
			// REQUEST_CODE_DETAIL.
			Intent intent = new Intent(mContext, ContactDetailActivity.class);
			if(orgcode != null){
				intent.putExtra("orgcode", orgcode);
			}
			if(source != null){
				intent.putExtra("source",source);
			}
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
			break;
		// Hides the soft keyboard if it is active and collapses the more panel.
		case R.id.SearchListView:
			InputMethodManager imManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imManager.isActive()){
				imManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			rvMore.setVisibility(View.GONE);
			break;
		case R.id.bt_chat_send:
		    String msg = etChatContent.getText().toString();
		    if(!TextUtils.isEmpty(msg)){
		        if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
		            etChatContent.setText("");
		            ChatMessage chatMessage = new ChatMessage();
		            User user = HyrApplication.getApplication().getCurrentUser();
		            try{
		                String date;
		                // Both branches format the time the same way; in 12-hour mode
		                // getPeroidText's "AM" or "PM" is appended right after the seconds.
		                if(DateFormat.is24HourFormat(HyrApplication.getApplication())){
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                            date = sDateFormat.format(new java.util.Date());
		                }else{
		                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
                            date = sDateFormat.format(new java.util.Date()) + getPeroidText();
		                }
		                
		                chatMessage.setCreatetime(date);    
	                    chatMessage.setOrgcode(HyrApplication.getApplication().getCurrentUser().getOrgcode());
	                    chatMessage.setContents(msg);
	                    chatMessage.setCompany_type_name(CompanyTypeHelper.getCompanyType(mContext, user.getOrgan().getCompany_type()));
	                    chatMessage.setName(user.getOrgan().getName());
	                    chatMessage.setCompany_type(user.getOrgan().getCompany_type());
	                    chatMessage.setCreateuser_name(user.getRealname());
	                }catch(Exception e){
	                    e.printStackTrace();
	                }
	                
		            // The message is shown at once, before the server answers; a refusal is only
		            // told in a toast and does not remove it.
		            messageList.add(chatMessage);
                    adapter.notifyDataSetChanged();
                    pullListView.getRefreshableView().setSelection(messageList.size() - 1);
                    // An orgcode shorter than seven characters is sent with follow_orgcode through
                    // sendMessage; a longer one goes as sendlist with sendmode "0" through
                    // sendMessageS.
                    if(this.orgcode.length() < 7){
                        sendMessage(getSendMessageParams(msg));
                    }else{
                        sendMessageS(getSendMultipleMessageParams(msg));
                    }
                    // Returning here skips the no-network toast below, which is reached only when
                    // the network check fails.
                    return;
		        }
		        ToastUtils.show(mContext, R.string.tip_no_net);
		    }else{
                ToastUtils.show(mContext, "请输入信息");
            }
			break;
		case R.id.et_chat_content:
		    // Selecting index size, one past the last row, scrolls the list to its end.
		    pullListView.getRefreshableView().setSelection(messageList.size());
			break;
		case R.id.tv_share_car:
			// SelectMainActivity reads these static fields, so they are set before it starts.
			SelectMainActivity.currMode = SelectMainActivity.MODE_MULTI_TRUCK;
			SelectMainActivity.currTitle = "选择车辆";
			Intent intentTruck = new Intent(mContext,SelectMainActivity.class);
			intentTruck.putExtra("follow_orgcode",HyrApplication.getApplication().getCurrentUser().getOrgcode());
			mContext.startActivity(intentTruck);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, the touch's y is compared with the edit box's vertical band in the
		// window. For example, with the box at y 1500 and height 100, a touch at 1550 keeps the
		// keyboard and makes the list always follow to its bottom, while a touch at 1400 hides the
		// keyboard and stops auto-scroll.
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			int[] xy = new int[]{0, 0};
			etChatContent.getLocationInWindow(xy);
			final int y = xy[1];
			if((ev.getY() < y ) || (ev.getY() > y + etChatContent.getHeight()))
			{
				imm.hideSoftInputFromWindow(etChatContent.getWindowToken(), 0);  
				pullListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}else{
			    pullListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			    adapter.notifyDataSetChanged();
			}
		}
		// The event is always passed on, so views still get the touch after the keyboard decision.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Server code 0 is silent; any other code shows the server's "message" text, and network
	 * failures show a generic error toast.
	 */
	private void sendMessage(Map<String,String> params){
		DataSync dataSync = new DataSync(mContext);
		dataSync.sendMessage(params, new DataSync.DataSyncListener() {
			
			@Override
			public void onResponse(Object response) {
				Log.v("ChatActivity", (String)response);
				try{
					JSONObject jsonObject = new JSONObject((String)response);
					int code = jsonObject.getInt("code");
					if(code == 0){
					}else{
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				}catch(Exception e){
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
	 * Same response handling as sendMessage, but through DataSync.sendMessageS for the longer
	 * orgcode case.
	 */
	private void sendMessageS(Map<String,String> params){
		DataSync dataSync = new DataSync(mContext);
		dataSync.sendMessageS(params, new DataSync.DataSyncListener() {
			
			@Override
			public void onResponse(Object response) {
				Log.v("ChatActivity", (String)response);
				try{
					JSONObject jsonObject = new JSONObject((String)response);
					int code = jsonObject.getInt("code");
					if(code == 0){
					}else{
						ToastUtils.show(mContext, jsonObject.getString("message"));
					}
				}catch(Exception e){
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
	
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		    // Moving to the next page reads older rows; pageSize is reset to 10 so the offset
		    // stays page-based.
		    page++;
			pageSize = 10;
			getDataFromDatabase(getBuilder());
		}

		/**
		 * Not reached, since the list mode allows only pull-down.
		 */
		@Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            
        }
	}
	
	
	/**
	 * Fetches the server list, tags every item with the conversation key so getBuilder's filter
	 * finds it locally, and saves all items with saveOrUpdateAll. A reply whose data is the
	 * literal "[]" is ignored.
	 */
	private void getMessageList(Map<String,String> params){
		DataSync dataSync = new DataSync(mContext);
		dataSync.getMessageList(params, new DataSync.DataSyncListener() {
			@Override
			public void onResponse(Object response) {
				Log.v("ChatActivity", (String)response);
				try{
					JSONObject jsonObject = new JSONObject((String)response);
					int code = jsonObject.getInt("code");
					if(code == 0){
						String result = jsonObject.getString("data");
						if(!result.equals("[]")){
			    			Gson gson = new Gson();
			    			List<ChatMessage> list = gson.fromJson(result,
			    			        new TypeToken<List<ChatMessage>>() {
			    			}.getType());
			    			if(list != null && list.size()>0){
			    			        for(ChatMessage messageItem : list){
	    			                    messageItem.setConversation(orgcode+myOrgCode);
	    			                }
			    				try{
			    					mDbUtils.saveOrUpdateAll(list);
			    				} catch (DbException e) {
			    					e.printStackTrace();
			    				}
			    				//刷掉多余的数据
			    				if(list.size() > 0 && page == 1){
			    				    Collections.reverse(list);
			    				    if(messageList.size() > 0){
			    				        messageList.clear();
			    				    }
				    				if(list.size() >=10){
				    				    messageList.addAll(list.subList(0, 10));
				    				}else{
				    				    messageList.addAll(list.subList(0, list.size()));
				    				}
				    				Collections.reverse(messageList);
				    				adapter.notifyDataSetChanged();
                                }
			    			}
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
	}
	
	private Map<String, String> getSendMessageParams(String message){
		sendParams.put("type", "1");
		sendParams.put("contents",message);
		sendParams.put("follow_orgcode", orgcode);
		return sendParams;
	}
	
	/**
	 * Same message fields as getSendMessageParams, but the counterpart goes under "sendlist" with
	 * "sendmode" set to "0".
	 */
	private Map<String, String> getSendMultipleMessageParams(String message){
		sendMultipleParams.put("type", "1");
		sendMultipleParams.put("contents",message);
		sendMultipleParams.put("sendlist", orgcode);
		sendMultipleParams.put("sendmode", "0");
		return sendMultipleParams;
	}
	
	private WhereBuilder getBuilder(){
		builder = WhereBuilder.b();
		// The key is the plain concatenation of the two orgcodes, so "A1" and "B2" give "A1B2",
		// the same key getMessageList writes.
		builder.expr("conversation","=",orgcode+myOrgCode);
		return builder;
	}
	
	private Map<String, String> getMessageListParams(){
		messageListParams.put("from_orgcode", orgcode);
		messageListParams.put("pageNo", String.valueOf(page));
		// Asks the server for pageSize+10 items, which is 20 with the default pageSize.
		messageListParams.put("pageSize", String.valueOf(pageSize+10));
		return messageListParams;
	}
	
	@Override
	public void finish(){
		// A second finish (back tapped twice) must not unregister the receiver again.
		if (isFinishing()) {
			return;
		}
		// Returns RESULT_OK with an empty intent to whichever screen started this chat.
		Intent intent=new Intent();  
		setResult(RESULT_OK, intent);  
		super.finish();
		Intent mIntent = new Intent(ACTION_NOTICE_SHOW);  
        mIntent.putExtra("chat", "false");  
        sendBroadcast(mIntent);
        // The receiver is registered in onCreate and removed here, or in onDestroy when the
        // screen is destroyed without finish (e.g. on rotation).
        unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onDestroy() {
		// When the screen is finishing, finish has already unregistered the receiver, so only the
		// other case does it here.
		if(!isFinishing()){
			unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Reads one page from the database off the main thread, then merges it into the shown list on
	 * the main thread and starts the server fetch.
	 */
	private void getDataFromDatabase(final WhereBuilder builer){
		new AsyncTask<Void, Void, List<ChatMessage>>() {  
		    @Override  
		    protected List<ChatMessage> doInBackground(Void... params) {	       
		    	Selector selector;	
		    	// This local list shadows the field; the shown list is only changed in
		    	// onPostExecute on the main thread.
		    	List<ChatMessage> messageList = null;
		    	int limit = pageSize;
		    	int offset = (page-1) * pageSize;
		    	// Falls back to an unfiltered query when no filter text is set.
		    	if(builder != null && !TextUtils.isEmpty(builder.toString())){
                    selector = Selector.from(
                            ChatMessage.class).where(builder)
                            .limit(limit).offset(offset)
                            .orderBy("createtime",true);
                }else{
                	 selector = Selector.from(
                             ChatMessage.class)
                             .limit(limit).offset(offset)
                             .orderBy("createtime",true);
                }
                try {
                	 messageList = mDbUtils.findAll(selector);
                	 LogUtils.e("getDataFromDatabase"+messageList);
                } catch (DbException e) {
		             e.printStackTrace();
		        }
		        return messageList;  
		    }  
		  
		    @Override  
		    protected void onPostExecute(List<ChatMessage> result) {
		    	// Always called, so the pull indicator stops even when no rows come back.
		    	pullListView.onRefreshComplete();
		    	if(result != null && result.size() > 0){
		    	    if(page == 1){
		    	        messageList.clear();
		    	    }
		    	    // The new rows are put in front of the shown ones, in reverse query order. For
		    	    // example, [m1,m2] plus result [r1,r2] becomes [m2,m1], then [m2,m1,r1,r2],
		    	    // then [r2,r1,m1,m2]. Page 1 clears the list first.
		    	    Collections.reverse(messageList);
		    	    messageList.addAll(result);
			        Collections.reverse(messageList);
                    adapter.notifyDataSetChanged();
			        // After prepending, index result.size()-1 is the newest of the loaded rows,
			        // just above the rows that were shown before.
			        pullListView.getRefreshableView().setSelection(result.size()-1);
		    	}
		    	
                // Every local load, pull-down ones included, is followed by a server fetch for the
                // current page when the network is available.
                if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
                    truckchatHandler.sendEmptyMessage(MSG_GET_NEW_MESSAGE);
                }
                
		    	super.onPostExecute(result);
		    }  
		  
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a delete-relation result from the detail screen acts; it closes this chat too.
		switch(requestCode){
		case REQUEST_CODE_DETAIL:
			switch(resultCode){
			case RESULT_CODE_DELETE_RELATION:
				finish();
				break;
			default:
				break;
			}
			break;
		}
	}
	
	
	private final static int MSG_GET_NEW_MESSAGE = 12;
	/**
	 * Created with the activity on the main thread, so getMessageList and its list changes run
	 * there.
	 */
	private Handler truckchatHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			switch (msg.what) {
				case MSG_GET_NEW_MESSAGE:
	                getMessageList(getMessageListParams());
	                break;
                default:
            }
		}
	};
	
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Resetting to page 1 makes the reload clear the list and show the newest page.
            page = 1;
            getDataFromDatabase(getBuilder());
        }  
    };
    
    /**
     * Returns "AM" for hours 0 to 11 and "PM" for 12 to 23; hour 13, for example, gives "PM".
     */
    private CharSequence getPeroidText(){
        Calendar calendar=Calendar.getInstance();
        Date date= calendar.getTime();
        int pHour=date.getHours();
        return pHour >= 12 ? "PM" : "AM";
    }
}
