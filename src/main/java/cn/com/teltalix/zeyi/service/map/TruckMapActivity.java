/*
 * Shows a truck's position on an AMap map and replays its recent GPS track with a seek bar. On
 * create, if the network is up, requestCurrLoc marks and caches the current position and then
 * calls requestPoints for one day of track; offline, a cached TruckLngLat position is shown
 * instead. requestPoints fills mPoints and sets the seek bar maximum to their count, and each
 * progress change redraws the track up to that point through drawLine. Replay posts runnable on
 * timer, which messages handler, which advances the progress and reposts itself every 500 ms until
 * the end. initMap must run before any drawing, since it fetches aMap and installs the seek bar
 * listener.
 */
package cn.com.teltalix.zeyi.service.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.CoorTransferUtils;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.RequestUtils;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;
import cn.com.teltalix.zeyi.truck.entity.TruckLngLat;
import cn.com.teltalix.zeyi.widget.PopMenu;
import cn.com.teltalix.zeyi.widget.ProDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机轨迹回放
 * 
 */
@SuppressLint("SimpleDateFormat")
public class TruckMapActivity extends FragmentActivity {

	/**
	 * Intent extra key for the truck's phone; its value is sent as the "phone" parameter of both
	 * server requests.
	 */
	public static final String EXTRA_PHONE = "phone";

	public static final short MODE_REPLAY = 1;

	public static final short MODE_SHOW_PATH = 2;
	
	private static final LatLng BEIJING = new LatLng(39.90403, 116.407525);	// 北京市经纬度
	
	// 如果是今天
	public static final int SHOW_MODE_ONE_DAY = 1;
	// 如果是三天内的数据
	public static final int SHOW_MODE_THREE_DAY = 2;
	// 如果是五天内的数据
	public static final int SHOW_MODE_FIVE_DAY = 3;

	/**
	 * Stays null until initMap fetches it from the map fragment; the seek bar listener and
	 * drawLine dereference it.
	 */
	private AMap aMap;

	/**
	 * Moving-position marker placed by drawLine; destroyed before each replacement and when the
	 * last point is reached.
	 */
	private Marker marker = null;

	/**
	 * Drives replay: each posted runnable sends message 1 to handler, which reposts it while
	 * progress can still grow.
	 */
	public Handler timer = new Handler();

	public Runnable runnable = null;

	private TextView tvBack;
	private Button btnPlay;
	private Button btnTrack;
	private SeekBar processBar;
	private PopMenu pmMenu;

	private Context mContext;
	private ProDialog proDialog;

	private String mPhone;

	/**
	 * Track from the latest successful getTrace response, null until then; seek bar progress p
	 * selects point p-1, so the bar's maximum equals this list's size.
	 */
	private List<MapPoint> mPoints;
	
	/**
	 * Placeholder layer shown until a location is known; it is hidden and fragmantmap shown in its
	 * place.
	 */
	private FrameLayout fragmantbg;
	private FrameLayout fragmantmap;
	
	/**
	 * Stays null if the database lookup throws, since the exception is only printed.
	 */
	private TruckInfo truckInfo;

	// 控制画图
	private Handler handler = new Handler() {

		// Each tick goes through setProgress, which fires onProgressChanged and so drawLine. With
		// 3 points (max 3) the progress goes 1, 2, 3, and the next tick sees 3 == max, resets to 0
		// (which drawLine skips), stops the timer and restores the button label.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int curpro = processBar.getProgress();
				if (curpro != processBar.getMax()) {
					processBar.setProgress(curpro+1);
					// 每0.5s更新一次
					timer.postDelayed(runnable, 500);
				} else {
					processBar.setProgress(0);
					timer.removeCallbacks(runnable);
					btnPlay.setText("回放");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_truck_map);

		mContext = this;
		mPhone = getIntent().getStringExtra(EXTRA_PHONE);
		String id = getIntent().getStringExtra("id");
		try {
			truckInfo=DbHelper.getDbUtils((short) 1).findById(TruckInfo.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		//设置信息区域背景透明度
		LinearLayout backgroud= (LinearLayout) findViewById(R.id.ll_truck_map_curr_info);
		// Alpha runs from 0 to 255, so 100 leaves the info panel partly transparent.
		backgroud.getBackground().setAlpha(100);
		// Must come before the branch below: it creates proDialog and looks up the two frame
		// layouts that both branches use.
		setupViews();
		
		//判断是否网络可用
		if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
			// 请求当前位置
			requestCurrLoc();
		}else{
			// The dialog shown in setupViews is never answered by a response offline, so it is
			// closed here.
			proDialog.dismiss();
			try {
				TruckLngLat lngLat=DbHelper.getDbUtils((short) 1).findById(TruckLngLat.class, id);
				if(lngLat!=null){
					// initMap runs in both branches so the map exists even with no cached
					// position.
					initMap();
					// Cached coordinates are stored as raw GPS strings and converted to AMap
					// coordinates before use, then centred at zoom 14.
					LatLng lastPos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(lngLat.getLat()),Double.parseDouble(lngLat.getLng())));
					aMap.addMarker(new MarkerOptions().position(lastPos)
							.icon(BitmapDescriptorFactory.defaultMarker()));
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPos, 14));
				}else{
					initMap();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			ToastUtils.show(mContext, "无法获取位置，请稍后再试");
			fragmantbg.setVisibility(View.GONE);
			fragmantmap.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds the views and their listeners, then opens the progress dialog that requestCurrLoc's
	 * callbacks or onCreate's offline branch close.
	 */
	private void setupViews() {
		fragmantbg=(FrameLayout) findViewById(R.id.bg_write);
		fragmantmap=(FrameLayout) findViewById(R.id.bg_map);
		
		// 返回键
		tvBack = (TextView) findViewById(R.id.map_back);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TruckMapActivity.this.finish();
			}
		});

		// 选择显示轨迹的时间范围
		btnTrack = (Button) findViewById(R.id.btn_truck_track);
		btnTrack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pmMenu.showAsDropDown(v);
			}
		});

		// 回放
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replay(v);
			}
		});

		processBar = (SeekBar) findViewById(R.id.process_bar);
		processBar.setSelected(false);
		// Posted with a delay on timer; it only messages handler, where the progress step happens.
		runnable = new Runnable() {

			@Override
			public void run() {
				handler.sendMessage(Message.obtain(handler, 1));
			}
		};
		
		setupPopMenu();

		proDialog = new ProDialog(mContext, "正在请求....");
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.show();
	}

	private void setupPopMenu() {
		pmMenu = new PopMenu(mContext);
		pmMenu.addItem("最近一天");
		pmMenu.addItem("最近三天");
		pmMenu.addItem("最近五天");
		pmMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a range stops any running replay and rewinds to 0 before the new track
				// is requested.
				pmMenu.dismiss();
				
				processBar.setProgress(0);
				timer.removeCallbacks(runnable);

				 int lastDay;
				 // Menu position 0 asks for 1 day, 1 for 3 days, and any other position for 5.
				 if (position == 0) {
				 lastDay = 1;
				 } else if (position == 1) {
				 lastDay = 3;
				 } else {
				 lastDay = 5;
				 }

				 requestPoints(lastDay);
			}
		});
	}

	private void initMap() {
		// The guard makes repeated calls harmless: the map is fetched and the seek bar listener
		// installed only once.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_truck_track)).getMap();
			if (aMap != null) {
				aMap.getUiSettings().setZoomPosition(1);

				processBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								int current = seekBar.getProgress();
								// Progress 0 means no point is selected; drawLine indexes current
								// - 1, so 0 must be skipped.
								if (current != 0) {
									drawLine(current, aMap.getCameraPosition().zoom);
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (progress != 0) {
									drawLine(progress, aMap.getCameraPosition().zoom);
								}
							}
						});
			}
		}
	}

	/**
	 * Fetches the current location; a code of 0 with non-empty data is parsed as a MapPoint,
	 * otherwise the server message or an error toast is shown.
	 */
	private void requestCurrLoc() {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				proDialog.dismiss();
				Log.v("point",response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
							String data = jsonObject.getString("data");
							Gson gson = new Gson();
							MapPoint point = gson.fromJson(data, MapPoint.class);
							// A reply with no coordinates falls back to the position cached under
							// the intent's id, as in the offline path.
							if (TextUtils.isEmpty(point.getLat())
									|| TextUtils.isEmpty(point.getLng())) {
								try {
									TruckLngLat lngLat=DbHelper.getDbUtils((short) 1).findById(TruckLngLat.class, getIntent().getStringExtra("id"));			
									if(lngLat!=null){
										initMap();
										LatLng lastPos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double.parseDouble(lngLat.getLat()),Double.parseDouble(lngLat.getLng())));
										aMap.addMarker(new MarkerOptions().position(lastPos)
												.icon(BitmapDescriptorFactory.defaultMarker()));
										aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPos, 14));
									}else{
										initMap();
										ToastUtils.show(mContext, "无法获取位置，请稍后再试");
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							} else {
								initMap();
								LatLng lastPos = new LatLng(Double.parseDouble(point.getLat()), Double.parseDouble(point.getLng()));
								
								LatLng gaodeLoc = CoorTransferUtils.gps2amap(mContext, lastPos);
								
								// Removes any marker left from earlier drawing before the fresh
								// position is marked.
								aMap.clear();
								aMap.addMarker(new MarkerOptions().position(gaodeLoc)
										.icon(BitmapDescriptorFactory.defaultMarker()));
								
								TruckLngLat lngLat=new TruckLngLat();
								lngLat.setId(getIntent().getStringExtra("id"));
								lngLat.setLat(point.getLat());
								lngLat.setLng(point.getLng());
								// Caches the raw GPS strings under the intent's id for offline
								// use; a failure here drops to the generic catch, which skips
								// showing the map and requesting the track.
								DbHelper.getDbUtils((short) 1).saveOrUpdate(lngLat);
								
								final LatLng finalLastPos=gaodeLoc;
								// Tapping the info panel recentres on the reported position at
								// zoom 14.
								findViewById(R.id.ll_truck_map_curr_info).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(finalLastPos, 14));
									}
								});
								aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gaodeLoc, 14));
								TextView tvAddr=(TextView) findViewById(R.id.tv_truck_map_address);
								tvAddr.setText(point.getAddress());
								TextView tvGpsTime=(TextView) findViewById(R.id.tv_truck_map_gpstime);
								tvGpsTime.setText(point.getGpstime());
							}
							//请求成功之后隐藏布局
							fragmantbg.setVisibility(View.GONE);
							fragmantmap.setVisibility(View.VISIBLE);
							
							// The track is only requested after a location reply with data,
							// including the empty-coordinate branch.
							requestPoints(SHOW_MODE_ONE_DAY);
						} else {
							Toast.makeText(mContext, "没有获取到车辆位置", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据格式错误", Toast.LENGTH_SHORT).show();
				}catch (Exception e){
					e.printStackTrace();
					Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the placeholder stays visible, the map stays hidden and no track is
				// requested.
				proDialog.dismiss();
				ToastUtils.show(mContext, "获取失败，请稍后再试");
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mPhone);
		new DataSync(this).sendRequest("hyr.mobile.getLocation", params, listener, errListener);
	}

	/**
	 * Asks getTrace for points between midnight lastDay - 1 days ago and now.
	 */
	private void requestPoints(int lastDay) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				//成功
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						String data = jsonObject.getString("data");
						Gson gson = new Gson();
						mPoints = gson.fromJson(data,
								new TypeToken<List<MapPoint>>() {
								}.getType());
						// An empty list gives a maximum of 0; a failed reply leaves the previous
						// mPoints and maximum unchanged.
						processBar.setMax(mPoints.size());
					} else {
						Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "数据格式错误", Toast.LENGTH_SHORT).show();
				}catch (Exception e){
					e.printStackTrace();
					Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", mPhone);
		Calendar cal = Calendar.getInstance();
		// Example: with lastDay 3 on the 10th, the start becomes the 8th at 00:00:00 and the
		// finish is the current time.
		cal.add(Calendar.DATE, 1 - lastDay);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String startTime = sdf.format(cal.getTime()) + " 00:00:00";
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cal = Calendar.getInstance();
		String finishTime = sdf.format(cal.getTime());
		 params.put("locate_timeGT", startTime);
		 params.put("locate_timeLT", finishTime);
		
		RequestUtils.createRequest(this, Urls.getMopHostUrl(), "hyr.mobile.getTrace", false, params, true,  listener, errListener);
	}

	/**
	 * current is a 1-based count of points to show; the whole picture is rebuilt on each call
	 * because the map is cleared first.
	 */
	private void drawLine(int current, float zoom) {
		// Before a track has arrived, or after its request failed, there is nothing to draw.
		if (mPoints == null) {
			return;
		}
		aMap.clear();

		LatLng pos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double
				.parseDouble(mPoints.get(current - 1).getLat()), Double
				.parseDouble(mPoints.get(current - 1).getLng())));
		// Recentres on the current point while keeping the zoom passed in, so the user's zoom
		// survives replay.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));

		// The marker has already been removed from the map by clear, so destroying it here only
		// releases the old object before reassignment.
		if (marker != null) {
			marker.destroy();
		}
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(pos)
				.icon(BitmapDescriptorFactory.defaultMarker(240)).anchor(0.5f, 1.0f);
		marker = aMap.addMarker(markerOptions);
		
		// 起点
		LatLng startPos = CoorTransferUtils.gps2amap(mContext, new LatLng(Double
				.parseDouble(mPoints.get(0).getLat()), Double
				.parseDouble(mPoints.get(0).getLng())));
		aMap.addMarker(new MarkerOptions().position(startPos).title("起点").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.nav_route_result_start_point)))
					.anchor(0.5f, 1.0f));

		// A polyline needs at least two points; subList(0, current) takes the first current
		// points, all converted to AMap coordinates.
		if(mPoints.size() >1){
			List<MapPoint> subList = mPoints.subList(0, current);
			List<LatLng> points = new ArrayList<LatLng>(subList.size());
			for(MapPoint point : subList){
				LatLng p = CoorTransferUtils.gps2amap(mContext,
						new LatLng(Double.parseDouble(point.getLat()),
								Double.parseDouble(point.getLng())));
				points.add(p);
			}
			PolylineOptions polylineOptions = new PolylineOptions().addAll(points).color(
					Color.rgb(9, 129, 240)).width(6);
			aMap.addPolyline(polylineOptions);
		}
		
		// At the last point the blue moving marker is replaced by the end icon. Example: 5 points
		// and current 5 draw the line through all 5 with the end icon on the fifth.
		if(mPoints.size() == current){
			marker.destroy();
			aMap.addMarker(new MarkerOptions().position(pos).title("终点")
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.nav_route_result_end_point)))
					.anchor(0.5f, 1.0f));
		}
	}

	/**
	 * Toggles on the button label: "回放" starts playback and "停止" stops it.
	 */
	public void replay(View v) {
		if (btnPlay.getText().toString().trim().equals("回放")) {
			if (mPoints != null && mPoints.size() > 0) {
				// Playback that had reached the end restarts from the beginning.
				if (processBar.getProgress() == processBar.getMax()) {
					processBar.setProgress(0);
				}
				btnPlay.setText("停止");
				// The first tick comes after 10 ms; later ticks are spaced 500 ms apart by
				// handler.
				timer.postDelayed(runnable, 10);
			} else {
				Toast.makeText(mContext, "没有获取到历史轨迹", Toast.LENGTH_SHORT).show();
			}
		} else {
			timer.removeCallbacks(runnable);
			btnPlay.setText("回放");
		}
	}

}
