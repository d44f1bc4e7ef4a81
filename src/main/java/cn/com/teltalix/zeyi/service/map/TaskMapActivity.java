/*
 * Shows a task's vehicle on a map and replays its recorded track. onCreate loads the Task row by
 * the id in EXTRA_TASK_ID and builds the views and a progress dialog. It then either asks the
 * server for the current location or, when offline, falls back to the last position saved as
 * TaskLnglat. A code-0 location reply saves the position, reveals the map and chains into
 * requestPointsByTaskId, which fills mPoints and sizes the SeekBar to match. Moving the SeekBar,
 * by hand or through the timer, runnable and handler replay loop, calls drawLine to redraw the
 * path up to that step.
 */
package cn.com.teltalix.zeyi.service.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.utils.CoorTransferUtils;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.RequestUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.task.entity.TaskLnglat;
import cn.com.teltalix.zeyi.truck.entity.TruckLngLat;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.chinaway.framework.swordfish.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskMapActivity extends FragmentActivity {
	
	/**
	 * Intent extra key for the task id, which is also the primary key of both the Task and the
	 * TaskLnglat rows.
	 */
	public static final String EXTRA_TASK_ID = "taskid";
	
	 private Context mContext;
	 
	 
	 /**
	  * Moving replay marker; drawLine destroys the previous one before adding a new one.
	  */
	 private Marker marker = null;
	 
	 /**
	  * timer posts runnable, runnable sends message 1 to handler, and handler advances the SeekBar
	  * and posts runnable again, forming the replay loop.
	  */
	 public Handler timer = new Handler();	
	 public Runnable runnable = null;
	 private static final LatLng BEIJING = new LatLng(39.90403, 116.407525);
	 
	 private AMap aMap;
	 private SupportMapFragment aMapFragment;
	 private Button btnPlay;
	 private FrameLayout fragmantbg;
	 private FrameLayout fragmantmap;
	 private TextView tvBack;
	 private SeekBar processBar;
	 private Task mTask;
	 private String mTaskId;
	 
	 /**
	  * Track points in time order, with index 0 as the start; null until a getTrace reply arrives,
	  * which replay and drawLine check for.
	  */
	 private List<MapPoint> mPoints;
	 
	 private ProDialog proDialog;
	 
	 public static final short MODE_REPLAY = 1;
	 public static final short MODE_SHOW_PATH = 2;
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_map);
		
		mContext = this;
		
		mTaskId = getIntent().getStringExtra(EXTRA_TASK_ID);
		
		try {
			// If the lookup throws or finds nothing, mTask stays null, and both requests check for
			// that before reading the driver phone or times.
			mTask = DbHelper.getDbUtils((short) 1).findById(Task.class, mTaskId);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		LinearLayout backgroud = (LinearLayout)findViewById(R.id.ll_task_map_curr_info);
		// A Drawable's alpha runs from 0 to 255, so 100 leaves the info panel background partly
		// see-through over the map.
		backgroud.getBackground().setAlpha(100);
		
		// Must come before either branch, because it creates proDialog and the frame layouts that
		// both branches use.
		setupViews();
		
		if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
			requestCurrLoc();
		} else {
			// The dialog opened by setupViews is closed here because no request will be made.
			proDialog.dismiss();
			try {
				TaskLnglat taskLnglat = DbHelper.getDbUtils((short) 1).findById(TaskLnglat.class, mTaskId);
				if(taskLnglat != null){
					initMap();
					// Saved values are raw GPS strings, converted to map coordinates before the
					// marker is placed and the camera is centered at zoom 14.
					LatLng lastPos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(taskLnglat.getLat()), Double.parseDouble(taskLnglat.getLng())));
					aMap.addMarker(new MarkerOptions().position(lastPos).icon(BitmapDescriptorFactory.defaultMarker()));
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPos, 14));
				}else{
					initMap();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			ToastUtils.show(mContext, "无法获取位置，请稍后再试");
			// The placeholder frame is swapped for the map frame whether or not a saved position
			// was found.
			fragmantbg.setVisibility(View.GONE);
			fragmantmap.setVisibility(View.VISIBLE);
		}
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	
	/**
	 * Fetches the map once and wires the SeekBar only on that first success, so the repeated calls
	 * from the location reply do not add listeners again.
	 */
	private void initMap(){
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_task_track)).getMap();
            if (aMap != null) {
                aMap.getUiSettings().setZoomPosition(1);
                processBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int current = seekBar.getProgress();
						// Progress 0 means no step; drawLine indexes current - 1, so 0 would reach
						// index -1.
						if (current != 0) {
							//进程改变后更新页面
							drawLine(current, aMap.getCameraPosition().zoom);
						}
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (progress != 0) {
							// Fires for user drags and for the handler's setProgress calls alike,
							// so replay redraws through here while keeping the current zoom.
							drawLine(progress, aMap.getCameraPosition().zoom);
						}
					}
				});
            }
        }
    }
	private void setupViews() {

		 Selector selector = Selector.from(Task.class)
					.limit(10).offset(0).orderBy("createtime", true);

		 try {
			 DbHelper.getDbUtils((short) 1).findAll(selector);
		 } catch (DbException e) {
			 e.printStackTrace();
		 }
		 
		 fragmantbg = (FrameLayout)findViewById(R.id.bg_write);
		 fragmantmap = (FrameLayout)findViewById(R.id.bg_map);
		 
		 tvBack = (TextView)findViewById(R.id.map_back);
		 tvBack.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 finish();				
			 }
		 });
		 
		 btnPlay = (Button)findViewById(R.id.btn_play);
		 btnPlay.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				replay(v);			
			}
		});
		 
		 processBar = (SeekBar) findViewById(R.id.process_bar);
		 processBar.setSelected(false);
		 
		 
		 // Each run only sends message 1, and the stepping logic lives in handler.
		 runnable = new Runnable() {
		     @Override
		     public void run() {
		         handler.sendMessage(Message.obtain(handler, 1));
		     }
		 };
		 
		 // Dismissed either by onCreate's offline branch or by one of the two listeners in
		 // requestCurrLoc; outside touches cannot cancel it.
		 proDialog = new ProDialog(mContext, "正在请求....");
		 proDialog.setCanceledOnTouchOutside(false);
		 proDialog.show();
	}
	 
	 /**
	  * Asks the server through hyr.mobile.getLocation for the vehicle's latest position. The reply
	  * JSON carries code, data and message. Code 0 with data draws the position, empty lat or lng
	  * falls back to the saved TaskLnglat, and any other code shows message.
	  */
	 private void requestCurrLoc() {
		 final Response.Listener<String> listener = new Response.Listener<String>() {
			 
			 @Override
			 public void onResponse(String response) {
				 proDialog.dismiss();
				 try {
					 JSONObject jsonObject = new JSONObject(response);
					 int code = jsonObject.getInt("code");
					 if (code == 0) {
						 // Empty data returns here, so the map stays hidden and the track is never
						 // requested.
						 if (TextUtils.isEmpty(jsonObject.getString("data"))) {
							 Toast.makeText(mContext, "没有获取到车辆位置", Toast.LENGTH_SHORT).show();
							 return;
						 }
						 String data = jsonObject.getString("data");
						 Gson gson = new Gson();
						 MapPoint point = gson.fromJson(data, MapPoint.class);
						 // With no usable coordinates, this reuses the position saved by an
						 // earlier reply, the same way the offline branch of onCreate does.
						 if(TextUtils.isEmpty(point.getLat())|| TextUtils.isEmpty(point.getLng())){
							 try {
								 TaskLnglat taskLnglat = DbHelper.getDbUtils((short) 1).findById(TaskLnglat.class, mTaskId);
								 if(taskLnglat != null){
									 initMap();
									 LatLng lastPos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(taskLnglat.getLat()), Double.parseDouble(taskLnglat.getLng())));
									 aMap.addMarker(new MarkerOptions().position(lastPos).icon(BitmapDescriptorFactory.defaultMarker()));
									 aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPos, 14));
								 }else{
									 initMap();
									 ToastUtils.show(mContext, "无法获取位置，请稍后再试");
								 }
							 } catch (DbException e) {
								 e.printStackTrace();
							 }
						 }else{
							 //请求并地图上设置当前的位置
							 initMap();
							 
							 final LatLng lastPos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(point.getLat()), Double.parseDouble(point.getLng())));
							 // Clears earlier markers before the new position is added.
							 aMap.clear();
							 aMap.addMarker(new MarkerOptions().position(lastPos).icon(BitmapDescriptorFactory.defaultMarker()));
							 TaskLnglat lngLat = new TaskLnglat();
							 lngLat.setId(mTaskId);
							 lngLat.setLat(point.getLat());
							 lngLat.setLng(point.getLng());
							 // Stores the raw GPS strings under the task id, so the offline path
							 // and the empty-coordinate path can convert and reuse them later.
							 DbHelper.getDbUtils((short) 1).saveOrUpdate(lngLat);
							 // Tapping the info panel later recenters the map on this position at
							 // zoom 14.
							 findViewById(R.id.ll_task_map_curr_info)
								.setOnClickListener(new View.OnClickListener() {			
											
									@Override
									public void onClick(View v) {
										aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPos, 14));
									}
							});
							 aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPos, 14));
						 }
						 
						 // Address and GPS time come from the same reply on both the coordinate
						 // path and the fallback path.
						 TextView tvAddr = (TextView)findViewById(R.id.tv_task_map_address);
						 tvAddr.setText(point.getAddress());
						 
						 TextView tvGpsTime = (TextView)findViewById(R.id.tv_task_map_gpstime);
						 tvGpsTime.setText(point.getGpstime());
						 
						 fragmantbg.setVisibility(View.GONE);
						 fragmantmap.setVisibility(View.VISIBLE);
						 
						 // Runs only after a code-0 reply with data and after initMap, since its
						 // parameters read the map's current zoom.
						 requestPointsByTaskId();
						 
						 
					 } else {
						 Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					 }
					 
					 
				 } catch (JSONException e) {
					 e.printStackTrace();
					 Toast.makeText(mContext, "数据格式错误", Toast.LENGTH_SHORT).show();
				 }	catch (Exception e) {
					 e.printStackTrace();
					 Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				 }
			 }
		 };
		 
		 Response.ErrorListener errListener = new Response.ErrorListener() {
			 
			 @Override
			 public void onErrorResponse(VolleyError error) {
				 proDialog.dismiss();
				 ToastUtils.show(mContext, "获取失败，请稍后再试");
				 error.printStackTrace();
			 }
		 };
		 
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("taskid", mTaskId);
		 // An empty phone is sent when the task was not found locally.
		 params.put("phone", mTask == null ? "" : mTask.getDriver_phone());
		 
		 RequestUtils.createRequest(this, Urls.getMopHostUrl(), "hyr.mobile.getLocation", false, params, true, listener, errListener);
	}

	/**
	 * Fetches the task's track through hyr.mobile.getTrace and stores it in mPoints. The window
	 * runs from the task start time to its finish time, or to the current time while finishtime is
	 * empty. The SeekBar max becomes the point count, so progress n selects the first n points.
	 */
	private void requestPointsByTaskId() {
		final Response.Listener<String> listener = new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String data = jsonObject.getString("data");
						 Gson gson = new Gson();
						 mPoints = gson.fromJson(data, new TypeToken<List<MapPoint>>(){}.getType());
						 // For example, 50 points give a max of 50, and progress 1 to 50 maps to
						 // indices 0 to 49 in drawLine.
						 processBar.setMax(mPoints.size());
					} else {
						 Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据格式错误", Toast.LENGTH_SHORT).show();
				}	catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		Response.ErrorListener errListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures here are only logged, and mPoints keeps its previous value.
				error.printStackTrace();
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		 // Without a local Task, the request is sent with an empty parameter map.
		 if (mTask != null) {
		     params.put("taskid", mTaskId);
		     params.put("phone", mTask.getDriver_phone());
		     params.put("starttime", mTask.getStarttime());
		     String finishTime = mTask.getFinishtime();
		     if (TextUtils.isEmpty(finishTime)) {
		         finishTime = TimeUtils.getTime();
		     }
		     params.put("endtime", finishTime);	 
		     //当前地图缩放级别
		     params.put("zoom", String.valueOf(aMap.getCameraPosition().zoom));  
		     params.put("returntype", "");
		 }
		 
		 RequestUtils.createRequest(this, Urls.getMopHostUrl(), "hyr.mobile.getTrace", false, params, true, listener, errListener);
	}
	
    /**
     * Redraws the map for replay step current, counted from 1. It clears the map, centers on point
     * current - 1 at the given zoom, and adds the moving marker plus a start marker at point 0.
     * With two or more points it draws the polyline through the first current points, and at the
     * last step it replaces the moving marker with an end marker.
     */
    private void drawLine(int current, float zoom) {
    	
        // clear also removes the current-location marker placed by requestCurrLoc.
        aMap.clear();
    	if (mPoints!=null) {

            final LatLng pos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(mPoints.get(current - 1).getLat()) , Double.parseDouble(mPoints.get(current - 1).getLng())));
        	//定位显示当前回放位置
        	aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
        	
        	//当前位置标记
        	if(marker != null){
        		marker.destroy();
        	}
        	
        	MarkerOptions markerOptions=new MarkerOptions();
        	markerOptions.position(pos).icon(BitmapDescriptorFactory.defaultMarker(240)).anchor(0.5f, 1);
        	marker = aMap.addMarker(markerOptions);
        	
        	//起点
        	final LatLng startPos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(mPoints.get(0).getLat()) , Double.parseDouble(mPoints.get(0).getLng())));
        	aMap.addMarker(new MarkerOptions()
        							.position(startPos)
        							.title("起点")
        							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
        										   getResources(), R.drawable.nav_route_result_start_point))).anchor(0.5f, 1));
        	
        	if (mPoints.size() > 1) {
        		// subList(0, current) covers indices 0 to current - 1 and ends where the marker
        		// sits; for current 3 it draws points 0, 1 and 2.
        		List<MapPoint> subList = mPoints.subList(0, current);
	        	List<LatLng> points = new ArrayList<LatLng>(subList.size());
	        	
	        	for(MapPoint point : subList)  {
	        		LatLng p = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(point.getLat()) , Double.parseDouble(point.getLng())));
	        		points.add(p);
	        	}
	        	
	        	PolylineOptions polylineOptions = new PolylineOptions()
												.addAll(points)
												.color(Color.rgb(9, 129, 240))
												.width(6.0f);
	        	aMap.addPolyline(polylineOptions);
        	}
        	
        	// True when progress reaches the SeekBar max, which equals the point count.
        	if (mPoints.size() == current) {//结束时显示终点标志
	        	marker.destroy();
	        	aMap.addMarker(new MarkerOptions()
	        							.position(pos)
	        							.title("终点")
	        							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
	        										   getResources(), R.drawable.nav_route_result_end_point))).anchor(0.5f, 1));
        	}
        } 
    }
    
	
	/**
	 * Uses the button text as the play state. Starting requires a track, rewinds first if the bar
	 * is at the end, and schedules the first step after 10 ms. Stopping removes any pending run
	 * and restores the replay label.
	 */
	public void replay(View v) {
		 if (btnPlay.getText().toString().trim().equals("回放")) {
			 if (mPoints == null || mPoints.size() <= 0) {
				Toast.makeText(mContext, "没有获取到任务执行轨迹", Toast.LENGTH_SHORT).show();
				return;
			 }
			 //保证回放时从最开始播放
			 if (processBar.getProgress() == processBar.getMax()) {
				 processBar.setProgress(0);
			 }
			 btnPlay.setText("停止");
			 timer.postDelayed(runnable, 10);
		 } else {
			timer.removeCallbacks(runnable);
			btnPlay.setText("回放");
		 }
	}
	
	/**
	 * Each message 1 advances one point and schedules the next step 500 ms later; at max it stops
	 * rescheduling, and the button text is not changed here.
	 */
	private Handler handler = new Handler() {
	     
	     @Override
	     public void handleMessage(Message msg) {
	             if(msg.what == 1){
	            	 int curpro = processBar.getProgress();
	            	 //到达末尾后停止前进
	            	 if (curpro != processBar.getMax()) {
	            		 processBar.setProgress(curpro + 1);
	            		 timer.postDelayed(runnable, 500);
					 }
	             }
	      }  
     };  
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the replay loop once the activity is hidden, and resets the label so the next tap
		// starts a new replay.
		if (timer != null && runnable != null) {
			timer.removeCallbacks(runnable);
		}
		btnPlay.setText("回放");
	}
}
