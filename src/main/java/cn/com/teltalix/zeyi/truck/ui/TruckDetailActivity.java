/*
 * Shows the details of one truck and offers delete, edit, favourite, call, map and create-task
 * actions for it. onCreate reads the "id" extra and tries DbHelper handle 1 for a cached TruckInfo
 * row; if one exists, views are bound at once, and in both cases truckShow asks the server for the
 * same truck. The server's JSON is parsed with Gson, its comma-separated city ids are turned into
 * names from DbHelper handle 0, and the result is drawn again through getTruckInfo then setView.
 * getTruckInfo copies row values into fields that setView and the click listeners read, so it must
 * run before them, and getView and initView must each have run once before setView. Outcomes go
 * back to the caller through setResult: 111 after a delete, RESULT_OK with extra "result" 115
 * after an edit or a favourite change.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.main.util.SpannableText;
import cn.com.teltalix.zeyi.service.map.TruckMapActivity;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TruckDetailActivity extends Activity{
	private Context mContext;
	private DbUtils mDbUtils; 
	private TextView tvOwnerName;
	private TextView tvOwnerPhone;
	private Button btnCreateTask;
	/**
	 * Reused for every show request; it only ever holds the "id" key, and each call overwrites
	 * that key.
	 */
	private Map<String,String> params;
	private String length;
	private String phone;
	private LinearLayout carOfInformationLayout;
	/**
	 * page and PAGE_SIZE feed both the local task query and getTaskParams; with page 1 and size 5,
	 * getTaskParams sends pageNo "1" and pageSize "5".
	 */
	private int page = 1;
	/**
	 * String codes for the three fromType values; setView and the edit button compare against the
	 * same literals "0", "1" and "2" directly.
	 */
	private final String ZI_JIAN="0";
	private final String GUAN_ZHU="1";
	private final String CHE_DUI="2";
	private WhereBuilder builder;
	private List<Task> taskListALL;
	private static final int PAGE_SIZE=5;
	private String truckid;
	private String id;
	private Map<String,String> taskParams;
	private String strIsBtn;
	private String strOftenCity;
	private String strTeamOrgName;
	private String fromType;
	private String carriageType;
	private JSONObject jsnTruck = null;
	
	/**
	 * 信息
	 */
	private ImageView ivZijian;
	private TextView tvWeight;
	private TextView tvVolume;
	private TextView tvDriverName;
	private TextView tvDriverPhone;
	private TextView tvIdCard;
	private String isAuth;
	/**
	 * These Integer codes are compared as strings through toString, so an isAuth of "2" counts as
	 * authorized and a favourite of "1" counts as collected.
	 */
	private Integer FAVOURITE_YES=1;
	private Integer AUTH_NO=0;
	private Integer AUTH_PROCESSING=1;
	private Integer AUTH_YES=2;
	/**
	 * Tracks what the favourite icon shows. setView sets it to true when isCollect is "1", and
	 * collectListener flips it before the server answers.
	 */
	private boolean isCollected = false;
	private String strStatus;
	/**
	 * 图标
	 */
	private ImageView ivCall;
	private ImageView ivCollect;
	private TextView titleTv;
	private ImageButton deleteBtn;
	private ImageButton editBtn;
	private final int RESULT_OK = Activity.RESULT_OK;
	/**
	 * These request maps are fields that are reused, so each request overwrites the same keys
	 * instead of building a new map.
	 */
	private Map<String,String> favouriteParams = new HashMap<String,String>();
	private Map<String,String> deleteParams = new HashMap<String,String>();
	private Map<String, String> authParams = new HashMap<String, String>();
	private String strDriverName;
	private String strRemark;
	private String strDriverPhone;
	private String strIdCard;
	private String strOwnerPhone;
	private String strOwnerName;
	private String strWeight;
	private String strVolume;
	private String isCollect;
	private boolean isEdit = true;
	private Button btPlate;
	private ImageView ivDingwei;
	private TextView tvPlate;
	private TextView tvLengthType;
	private TruckInfo truckInfo;
	private String carNum;
	private String ONLINE = "1";
	private String OFFLINE = "0";
	private String strFollowOrgcode;
	private String strTeamOrgCode = "";
	private TextView tvUnReadNum;
	private TextView carLength;
	private TextView carType;
	private TextView carOfInformation;
	private TextView tvTruckPosition;
	private TextView tvPositionTime;
	private Activity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_truck_detail);
		mContext = this;
		/**
		 * 从列表中拿到id值
		 */
		id=getIntent().getStringExtra("id");
		params=new HashMap<String,String>();
		// Handle 1 is where TruckInfo and Task rows are read and deleted; handle 0 is used only
		// for City name lookups.
		mDbUtils = DbHelper.getDbUtils((short) 1);
		taskParams=new HashMap<String,String>();
		// Without an id extra nothing is loaded, the views are never looked up, and no click
		// listener is attached.
		if(null!=id){
			try {
				// A DbException leaves truckInfo null, so only the network branch below can fill
				// the screen.
				truckInfo =DbHelper.getDbUtils((short) 1).findById(TruckInfo.class, id);
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Views are bound from a local row when one exists; the network refresh runs in both
			// cases and lays the views out itself when there was none.
			if(null != truckInfo){
				getTruckInfo(truckInfo);
				getView();
				initView();
				setView();
				List<Task> taskList = new LinkedList<Task>();
				truckid=truckInfo.getTruckid();
				truckShow();
			}else{
				truckShow();
			}
		}
	}
	/**
	 * The selector is built from the builder field that getBuilder fills, not from the builer
	 * argument.
	 */
	private void getDataFromDatabase(WhereBuilder builer){
		int offset=page*PAGE_SIZE;
		new AsyncTask<Void, Void, List<Task>>() {
			@Override
			protected List<Task> doInBackground(Void... params) {
				Selector selector = null;
				// A where clause is added only when builder exists and its text is not a single
				// space; otherwise the query takes the newest tasks of every truck.
				if(builder!=null&&!" ".equals(builder.toString())){
					// Newest first by createtime, capped at PAGE_SIZE rows, so at most 5 tasks
					// come back per call.
					selector  = Selector.from(Task.class).where(builder).limit(PAGE_SIZE).orderBy("createtime",true);
				}else{
					selector  = Selector.from(Task.class).limit(PAGE_SIZE).orderBy("createtime",true);
				}
				List<Task> list=null;
				try {
					list = mDbUtils.findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				}
	            return list;
	        }
			@Override
			protected void onPostExecute(List<Task> result) {
				// onPostExecute runs on the UI thread. result is null when findAll failed, and
				// taskListALL must already have been created by initView, or addAll would have no
				// list to add to.
				if(null != result){
					taskListALL.addAll(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * 删除车辆网络请求
	 * @param params
	 */
	private void deleteDataFromNetwork(Map<String, String> params) {
		// A code of 0 in the JSON reply removes the local TruckInfo row, returns result code 111
		// and closes the screen; any other code only shows a failure toast.
		new DataSync(this).truckDelete(params, new DataSync.DataSyncListener() {
				@Override
				public void onResponse(Object response) {
					Log.v("TruckDetail",(String) response);
					JSONObject jsonObject = null;
					Intent intent = null;
					int code = 0;
					try {
						jsonObject = new JSONObject((String) response);
						code = jsonObject.getInt("code");
						if(0 == code){
							ToastUtils.show(mContext, "删除成功");
							//删除相应数据库数据
							DbHelper.getDbUtils((short) 1).deleteById(TruckInfo.class,id);
							intent = new Intent();
							setResult(111,intent);
							TruckDetailActivity.this.finish();
						}else{
							ToastUtils.show(mContext, "删除失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					ToastUtils.show(mContext, R.string.error_net_failed);
				}
			});
	}
	
	private WhereBuilder getBuilder(){
		/**
		 * 有条件的查询
		 */
		builder=WhereBuilder.b();
		StringBuilder sb=new StringBuilder();
		String resultStr="";
		// Example: truckid "T1" builds " truckid in ('T1') and ". lastIndexOf("and") is 19, and
		// substring(0, 18) leaves " truckid in ('T1')". An empty truckid leaves the expression
		// empty.
		if(!"".equals(truckid)){
			sb.append(" truckid in ('"+truckid+"') and ");
		}
		if(!"".equals(sb.toString())){
			resultStr=sb.substring(0, sb.lastIndexOf("and")-1);
		}
		builder.expr(resultStr);	
		return builder;
	}
	private Map<String,String> deleteParams(){
		deleteParams.put("id", id);
		return deleteParams;
	}
	
	/**
	 * Offline, nothing is requested, so a truck with no cached row stays unbound and has no
	 * listeners.
	 */
	public  void truckShow(){
		
		if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
			getDataFromNetwork(getShowParams());
		}
	}
	
	private void getDataFromNetwork(Map<String, String> params) {
	new DataSync(mContext).truckShow(params, new DataSync.DataSyncListener() {
				@Override
				public void onResponse(Object response) {
					Log.v("TruckDetail",(String) response);
					try {
						// The JSON reply has code and data keys. id is replaced by the server's id
						// before code is checked, and any parse error goes to the outer catch, so
						// nothing is drawn.
						JSONObject jsonObject = new JSONObject((String) response);
						String data= jsonObject.getString("data");
						jsnTruck = new JSONObject(data);
						id=jsnTruck.getString("id");
						int code=jsonObject.getInt("code");
						if(code==0){
							truckInfo = new Gson().fromJson(data, new TypeToken<TruckInfo>() {}.getType());
							if(null != truckInfo){
								
								String[] cityIds = truckInfo.getOftencity().split(",");
								StringBuilder sb = new StringBuilder();
								for (int i = 0;i<cityIds.length;i++) {
									try {
										List<City> cities = DbHelper.getDbUtils((short) 0).findAll(Selector.from(City.class).where("id", "=", cityIds[i]));
										if(cities.size() > 0){
											sb.append(cities.get(0).getName()+",");
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								// An empty name list is stored as ""; otherwise the trailing comma
								// is cut off.
								if(TextUtils.isEmpty(sb.toString())){
									truckInfo.setOftencity(sb.toString());
								}else{
									truckInfo.setOftencity(sb.toString().substring(0, sb.toString().lastIndexOf(",")));
								}
								getTruckInfo(truckInfo);
								// titleTv is still null only when no cached row was drawn in
								// onCreate, so the views are looked up and given listeners once
								// here; later refreshes only rebind values.
								if(null == titleTv){ getView(); initView(); }
								setView();
								mDbUtils = DbHelper.getDbUtils((short) 1);
								List<Task> taskList = new LinkedList<Task>();
								taskParams=new HashMap<String,String>();
								truckid=truckInfo.getTruckid();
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
	 * Sends the current id. After a show response this is the server's id from the data object.
	 */
	public Map<String,String> getShowParams(){
		params.put("id", id);
		return params;
	}
	/**
	 * Builds the paged task request for the current truck from page, PAGE_SIZE and truckid.
	 */
	private Map<String,String> getTaskParams(){
		taskParams.put("pageNo", page+"");
		taskParams.put("pageSize", PAGE_SIZE+"");
		taskParams.put("truckid", truckid);
		return taskParams;
	}
	
	/**
	 * 获得控件
	 */
	private void getView(){
		//返回键
		titleTv = (TextView) findViewById(R.id.tv_back);
		//删除键
		deleteBtn = (ImageButton) findViewById(R.id.delete);
		//编辑键
		editBtn = (ImageButton) findViewById(R.id.edit);
		//重量
		tvWeight = (TextView) findViewById(R.id.tv_truck_detail_weight);
		//容积
		tvVolume = (TextView) findViewById(R.id.tv_truck_detail_volume);
		//司机姓名
		tvDriverName = (TextView) findViewById(R.id.tv_truck_detail_driver_name);
		//司机电话
		tvDriverPhone = (TextView) findViewById(R.id.tv_truck_detail_driver_phone);
		//身份证号码
		tvIdCard = (TextView) findViewById(R.id.tv_truck_detail_id_card);
		//车主姓名
		tvOwnerName = (TextView) findViewById(R.id.tv_truck_detail_owner_name);
		//车主电话
		tvOwnerPhone = (TextView) findViewById(R.id.tv_truck_detail_owner_phone);
		//派任务
		btnCreateTask = (Button) findViewById(R.id.bt_create_truck);
		tvUnReadNum = (TextView) findViewById(R.id.un_read_num);
		carLength = (TextView) findViewById(R.id.car_length);
		carType = (TextView) findViewById(R.id.car_type);
		carOfInformation = (TextView) findViewById(R.id.tv_truck_detail_of_information);
		// This layout and the create-task button are hidden by initView when the application flag
		// it checks is false.
		carOfInformationLayout = (LinearLayout) findViewById(R.id.truck_detail_of_information);
	}
	
	
	@SuppressLint("NewApi")
	private void initView(){
		// The unread badge is removed from the layout when the count is null or "0"; otherwise it
		// shows the count text as received.
		if(null == truckInfo.getUnReadMsgNum() || "0".equals(truckInfo.getUnReadMsgNum())){
			tvUnReadNum.setVisibility(View.GONE);
		}else{
			tvUnReadNum.setVisibility(View.VISIBLE);
			tvUnReadNum.setText(truckInfo.getUnReadMsgNum());
		}
		titleTv.setOnClickListener(backListener);
		// These views are looked up here rather than in getView, so setView depends on initView
		// having run first.
		btPlate = (Button) findViewById(R.id.plate_button);
		tvPlate = (TextView) findViewById(R.id.tv_plate);
		ivZijian = (ImageView) findViewById(R.id.iv_zijian);
		tvLengthType = (TextView) findViewById(R.id.tv_length_type);
		ivDingwei = (ImageView) findViewById(R.id.iv_dingwei);
		ivCall = (ImageView) findViewById(R.id.iv_call);
		ivCollect = (ImageView) findViewById(R.id.iv_collect_truck);
		tvTruckPosition = (TextView) findViewById(R.id.tv_truck_position);
		tvPositionTime = (TextView) findViewById(R.id.tv_postion_time);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
					List<String> ids = new ArrayList<String>();
					ids.add(id);
					// The ids list is built but not sent; the request carries only the single "id"
					// from deleteParams.
					deleteDataFromNetwork(deleteParams());
				}else{
					ToastUtils.show(mContext, R.string.tip_no_net);
				}
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
					Intent intent = null;
					// fromType "2" opens EditCheduiTruckActivity; "0", "1" and every other value
					// open EditZijianTruckActivity. The TruckInfo goes in a Bundle under "bundle",
					// and request code 9 is handled in onActivityResult. Offline, the click does
					// nothing.
					if(("0").equals(truckInfo.getFromtype())||("1").equals(truckInfo.getFromtype())){
						intent = new Intent(mContext,EditZijianTruckActivity.class);
					}else if(("2").equals(truckInfo.getFromtype())){
						intent = new Intent(mContext,EditCheduiTruckActivity.class);
					}else{
						intent = new Intent(mContext,EditZijianTruckActivity.class);
					}
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("truckInfo", truckInfo);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 9);
				}
			}
		});
		btnCreateTask.setOnClickListener(createTaskListener);
		// Created here, so getDataFromDatabase can only add tasks after initView has run.
		taskListALL=new ArrayList<Task>(PAGE_SIZE);
		mActivity = this;
		// When the flag is false, the create-task button and the team row are hidden.
		if(HyrApplication.isZeyi){
			
		}else{
			btnCreateTask.setVisibility(View.GONE);
			carOfInformationLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 车辆信息赋值
	 * @param truckInfo
	 */
	public void getTruckInfo(TruckInfo truckInfo){
		// Overwrites id as well, so later delete, favourite and auth requests use the id of the
		// row that was drawn last.
		id = truckInfo.getId();
		carNum = truckInfo.getCarnum();
		phone = truckInfo.getPhone();
		length = truckInfo.getLength();
		isAuth = truckInfo.getIsauth();
		fromType = truckInfo.getFromType();
		carriageType=truckInfo.getCarriagetype();
		isCollect = truckInfo.getFavourite();
		strWeight = truckInfo.getWeight();
		strVolume = truckInfo.getVolume();
		strDriverName = truckInfo.getDrivername();
		strDriverPhone = truckInfo.getPhone();
		strRemark = truckInfo.getRemark();
		strIdCard = truckInfo.getIdcard();
		strOwnerName = truckInfo.getTruck_owner();
		strOwnerPhone = truckInfo.getTruck_owner_phone();
		strFollowOrgcode = truckInfo.getFollow_orgcode();
		strTeamOrgName = truckInfo.getTeam_orgname();
		strTeamOrgCode = truckInfo.getTeam_orgcode();
		strStatus = truckInfo.getStatus();
		strIsBtn = truckInfo.getIs_btn();
		strOftenCity = truckInfo.getOftencity();
	}
	/**
	 * 为详情设置信息
	 */
	@SuppressLint("ResourceAsColor")
	public void setView(){
		
		// These plain values are set again near the end of setView, with units added to weight and
		// volume.
		tvWeight.setText(strWeight);
		tvVolume.setText(strVolume);
		tvIdCard.setText(strIdCard);
		tvDriverName.setText(strDriverName);
		tvDriverPhone.setText(strDriverPhone);
		tvOwnerName.setText(strOwnerName);
		tvOwnerPhone.setText(strOwnerPhone);
		
		// Plate colour: an empty status or "0" gives grey. Otherwise an isAuth that is null or "2"
		// gives blue, and any other isAuth gives orange, for example status "1" with isAuth "1".
		if(TextUtils.isEmpty(strStatus) || OFFLINE.equals(strStatus)){
			btPlate.setBackgroundResource(R.color.truck_item_grey);
		}else{
			if((null != isAuth && AUTH_YES.toString().equals(isAuth)) || null==isAuth){
				btPlate.setBackgroundResource(R.color.trcuk_item_blue);
			}else
				btPlate.setBackgroundResource(R.color.truck_item_orange);
		}
		
		//车牌
		String strPlate=carNum.substring(0,2);
		
		tvPlate.setText(carNum);
		btPlate.setText(strPlate);
		
		// Picks the badge icon from fromType "1", "0" or "2"; any other value leaves the icon
		// unchanged.
		if(fromType != null){
			if (fromType.equals("1"))  
	        {  
				ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jiaru));
	        }else if(fromType.equals("0"))  
	        {  
	        	ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.car_zijian));
	        }else if(fromType.equals("2"))  
	        {  
	        	ivZijian.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chedui));
	        }
		}		
			
		/**
		 * 电话响应
		 */
		ivCall.setOnClickListener(callListener);
		
		// Only switches to collected. Any value other than "1" leaves isCollected and the icon as
		// they were.
		if (Integer.toString(FAVOURITE_YES).equals(isCollect)){
			isCollected =true;
			ivCollect.setBackgroundResource(R.drawable.com_list_collect);
		}
		ivCollect.setOnClickListener(collectListener);
		
		// Example: length "9.6" with carriageType "X" shows "9.6米,X"; with no carriage type it
		// shows "9.6米".
		if(!TextUtils.isEmpty(carriageType)){
			tvLengthType.setText((length+"米"+ "," +carriageType));
		}else{
			tvLengthType.setText((length+"米"));
		}
		
		ivDingwei.setOnClickListener(dingweiListener);
		
		// Position and GPS time are shown only when isAuth is null or "2"; otherwise the
		// no-location text is shown.
		if(null == isAuth || isAuth.equals(AUTH_YES.toString())){
			tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color));
			// Only an exact "" counts as no address; a null address is passed to setText as it is.
			if("".equals(truckInfo.getAddress())){
				tvTruckPosition.setText(R.string.no_location);
			}else{
				tvTruckPosition.setText(truckInfo.getAddress());
			}
			tvPositionTime.setText(truckInfo.getGpstime_str());
			if( truckInfo.getGpstime_str() != null){
				// Trims the relative time text. "3小时20分钟" becomes "3小时前", and "2天5小时" takes the
				// day branch and becomes "2天前"; other text is shown unchanged.
				if(truckInfo.getGpstime_str().contains("小时") && !truckInfo.getGpstime_str().contains("天")){
					tvPositionTime.setText(truckInfo.getGpstime_str().substring(0, truckInfo.getGpstime_str().indexOf("时")+1)+"前");
				}else if(truckInfo.getGpstime_str().contains("天")){
					tvPositionTime.setText(truckInfo.getGpstime_str().substring(0, truckInfo.getGpstime_str().indexOf("天")+1)+"前");
				}else{
					tvPositionTime.setText(truckInfo.getGpstime_str());
				}
			}else{
				tvPositionTime.setText("");
			}
			
		}else {
			// Here isAuth is non-null and not "2". "0" and "1" grey out the no-location text, and
			// any other value leaves the position text as it was.
			tvPositionTime.setText(null);
			if (isAuth.equals(AUTH_NO.toString())) {
				tvTruckPosition.setText(R.string.no_location);
				tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color_grey));
			}else if(isAuth.equals(AUTH_PROCESSING.toString())){
				tvTruckPosition.setText(R.string.no_location);
				tvTruckPosition.setTextColor(getResources().getColor(R.color.text_color_grey));
			}
		}
		
		// The same values are shown again with tons and cubic metres appended.
		tvWeight.setText(strWeight+"吨");
		tvVolume.setText(strVolume+"米³");
		tvIdCard.setText(strIdCard);
		tvDriverName.setText(strDriverName);
		tvDriverPhone.setText(strDriverPhone);
		tvOwnerName.setText(strOwnerName);
		tvOwnerPhone.setText(strOwnerPhone);
		
		tvPlate.setText(carNum);
		btPlate.setText(strPlate);
		
		carLength.setText("车 长：");
		carType.setText("厢 型：");
		// The labels are always written, but the coloured length and carriage type values are
		// appended only when length is not empty.
		if(!TextUtils.isEmpty(length)){
			SpannableText.addForeColorSpan(carLength,(length + "M"),getResources().getColor(R.color.text_color));
			SpannableText.addForeColorSpan(carType,carriageType,getResources().getColor(R.color.text_color));
		}
		
		carOfInformation.setText("所属车队：");
		if(!TextUtils.isEmpty(strTeamOrgName)){
			SpannableText.addForeColorSpan(carOfInformation,strTeamOrgName,getResources().getColor(R.color.text_color));
		}
	}
	
	/**
	 * 车辆关注网络请求
	 * @param params
	 */
	private void CollectFromNetwork(Map<String, String> params){
		// A code of 0 shows a toast chosen from the favourite value that was sent and returns
		// RESULT_OK with result 115. The icon and isCollected were already switched by
		// collectListener and stay that way whatever the reply.
		new DataSync(mContext).truckCollect( params, new DataSync.DataSyncListener() {
					@Override
					public void onResponse(Object response) {
						Log.v("TruckDetail",(String) response);
						JSONObject jsonObject = null;
						Intent intent = null;
						int code = 0;
						try {
							jsonObject = new JSONObject((String) response);
							code = jsonObject.getInt("code");
							if(0 == code){
								
								// favouriteParams is the same map passed in, so this reads the
								// value the listener just set: "1" for collect, "0" for uncollect.
								if(favouriteParams.get("favourite").equals("1")){
									ToastUtils.show(mContext, "收藏车辆成功");
								}else if(favouriteParams.get("favourite").equals("0")){
									ToastUtils.show(mContext, "取消收藏车辆成功");
								}
								intent = new Intent();
								intent.putExtra("result", 115);
								// RESULT_OK is returned both after a favourite change and after an edit.
								setResult(RESULT_OK,intent);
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
	 * Writes truckid and the favourite flag into the shared map; 1 collects and 0 uncollects.
	 */
	public Map<String,String> getFavouriteParams(int favourite){
		favouriteParams.put("truckid", id);
		favouriteParams.put("favourite", Integer.toString(favourite));
		return favouriteParams;
	}
	
	
	/**
	 * Requests cooperation with the truck using a fixed message text.
	 */
	public Map<String, String> getAuthParams(){
		authParams.put("truckid", id);
		authParams.put("message", "请和我建立合作");
		return authParams;
	}
	
	/**
	 * Only a code of 0 gives feedback, a success toast. Other codes and network errors are just
	 * logged.
	 */
	private void authFromNetwork(Map<String, String> params){
		new DataSync(mContext).truckAuth(params, new DataSync.DataSyncListener() {
			@Override
			public void onResponse(Object response) {
				Log.v("TruckDetail", (String) response);
				JSONObject jsonObject = null;
				int code;
				try {
					jsonObject = new JSONObject((String) response);
					code = jsonObject.getInt("code");
					if(0 == code){
						ToastUtils.show(mContext, "发起授权成功");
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
	
	// 返回
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TruckDetailActivity.this.finish();
		}
	};
	//为车发布任务
	private View.OnClickListener createTaskListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Passes the truck's plate, creator, length, carriage type and driver details to
			// CreateTaskActivity, marked as coming from "Truck", using request code 117.
			if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
				Intent intent=new Intent();
				intent.setClass(mContext, CreateTaskActivity.class);
				intent.putExtra("carnum", truckInfo.getCarnum());
				intent.putExtra("uid", truckInfo.getCreateuser());
				intent.putExtra("truckLength", truckInfo.getLength());
				intent.putExtra("truckType", truckInfo.getCarriagetype());
				intent.putExtra("driverphone", truckInfo.getPhone());
				intent.putExtra("drivername", truckInfo.getDrivername());
				intent.putExtra("from", "Truck");
				startActivityForResult(intent,117);
			
		}else{
			ToastUtils.show(mContext, R.string.tip_no_net);
		}
		}
	};
	
	//车辆响应
	private View.OnClickListener collectListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(!NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
				ToastUtils.show(mContext, R.string.tip_no_net);
				return;
			}
			// The icon and flag change before the request is sent; the listener for the response
			// does not undo them.
			if (isCollected) {
				ivCollect.setBackgroundResource(R.drawable.com_list_collect_grey);
				CollectFromNetwork(getFavouriteParams(0));
				isCollected = false;
			}else {
				ivCollect.setBackgroundResource(R.drawable.com_list_collect);
				CollectFromNetwork(getFavouriteParams(1));
				isCollected = true;
			}
		}
	};
	
	//电话响应
	private View.OnClickListener callListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// phone is the truck's phone field copied by getTruckInfo, the same value shown as the
			// driver's phone.
			intent.setData(Uri.parse("tel:" + phone));
			// 开启一个新的activity
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	};
	
	private View.OnClickListener authListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Sends the authorization request for the current id through authFromNetwork.
			authFromNetwork(getAuthParams());
		}
	};
	
	//定位，查看车的位置. 
	private View.OnClickListener dingweiListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the map for this truck's id and phone; CLEAR_TOP reuses a map screen that is
			// already in the back stack.
			Intent intent = new Intent(mContext, TruckMapActivity.class);
			intent.putExtra("id", truckInfo.getId());
			intent.putExtra("phone", phone);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored for every request code.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			// After an edit the truck is fetched again from the server, and RESULT_OK tells the
			// caller it changed.
			case 9:
				
				truckShow();
				Intent intent = new Intent();
				intent.putExtra("result", 115);
				setResult(RESULT_OK,intent);
				break;
			// Returns RESULT_OK with no extras and hides the unread badge while keeping its space,
			// unlike the GONE used in initView.
			case 118:
				
				tvUnReadNum.setVisibility(View.INVISIBLE);
				Intent messageIntent = new Intent();
				setResult(RESULT_OK,messageIntent);
				break;
			}
		}
		
	}
	
}
