/*
 * Fetches an organisation's own-truck counts and renders them as two tables, one by truck length
 * and one by carriage type. onCreate reads orgcode and orgname from the intent and adds mode to
 * the request only when it equals "1". It then requests the data once. The response callback
 * parses two JSON arrays into OwnTruck lists and adds one three-column TableRow per entry: a
 * category label column, the type name, and the total. The label text is set on just one row,
 * chosen near the middle of each table.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.contact.entity.OwnTruck;

import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自有车辆车长车型分布列表
 */
public class OwnTrucksActivity extends Activity {
	private Context mContext;
	private RelativeLayout titleLayout;
	private TextView titleTv;
	private ImageButton optional;
	private ImageButton more;
	private TableLayout tbLayoutLength;//车长分布
	private TableLayout tbLayoutType;//车型分布
	/**
	 * Shown as the title text and also tapped to close the screen.
	 */
	private String orgname;//用于页头显示企业名称
	private Map<String, String> params;
	
	//表格行布局参数常量
	final private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Table rows are added with full width and wrapped height.
     */
    final private int FP = ViewGroup.LayoutParams.FILL_PARENT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_own_trucks);
		mContext = this;
		String orgcode = getIntent().getStringExtra("orgcode");
		orgname = getIntent().getStringExtra("orgname");
		//获取View
		getView();
		//初始化UI
		initView();
		
		//获取自有车辆车型车长分布数据并添加到TableLayout
		params = new HashMap<String, String>();
		params.put("orgcode", orgcode);
		//mode为1时一并提交mode参数
		if(getIntent().getStringExtra("mode") != null && "1".equals(getIntent().getStringExtra("mode"))){
			String mode = getIntent().getStringExtra("mode");
			params.put("mode", mode);
		}
		
		getOwnTruckFromNetwork(params);
	}
	
	//获取UI控件
    public void getView() {
		titleLayout = (RelativeLayout) findViewById(R.id.own_trucks_title);
		titleTv = (TextView) titleLayout.findViewById(R.id.tv_back);
		optional = (ImageButton) titleLayout.findViewById(R.id.iv_optional);
		more = (ImageButton) titleLayout.findViewById(R.id.iv_more);
		tbLayoutLength = (TableLayout) findViewById(R.id.tblayout_length);
		tbLayoutType = (TableLayout) findViewById(R.id.tblayout_type);
	}
    
    //初始化UI
	private void initView() {
		titleTv.setText(orgname);
		titleTv.setTextSize(18);
		titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		optional.setVisibility(View.INVISIBLE);
		more.setVisibility(View.INVISIBLE);
		List<String> listData =new ArrayList<String>();
		if(listData !=null){
			// Stretching lets the three columns share the full table width.
			tbLayoutLength.setStretchAllColumns(true);// 将表格内容拉伸，以自动使用剩余空间
			tbLayoutType.setStretchAllColumns(true);// 将表格内容拉伸
		}
	}
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void getOwnTruckFromNetwork(Map<String, String> params) {
		new DataSync(mContext).getOwnTrucks(params, new DataSync.DataSyncListener() {

			@Override
			public void onResponse(Object response) {
				Log.v("owntruck", (String) response);
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					int code = jsonObject.getInt("code");
					if(code == 0){
						// data is a JSON string holding countByLength and countByCarriageType,
						// each itself array text. If either key is missing, getString throws and
						// the catch shows the failure toast; any rows already added stay in place.
						JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
						String length = dataObject.getString("countByLength");
						String type = dataObject.getString("countByCarriageType");
						
						//车长
						if (!"".equals(length)) {
							List<OwnTruck> lengthList = new Gson().fromJson(length, new TypeToken<List<OwnTruck>>(){}.getType());
							if (lengthList != null && lengthList.size() != 0) {
								int size = lengthList.size();
								for (int i = 0; i < lengthList.size(); i++) {
									TableRow tableRow = new TableRow(mContext);
									for (int j = 0; j < 3; j++) {
										TextView textView = new TextView(mContext);
										textView.setGravity(Gravity.CENTER);
										// setHeight and setWidth take pixels, so rows and the name
										// column have fixed pixel sizes whatever the screen
										// density.
										textView.setHeight(72);
										textView.setTextSize(15);
										textView.setTextColor(getResources().getColor(R.color.black));
										if (j == 0) {
											// Picks the label row for lengths. With 4 entries,
											// size/2-1 = 1, so row index 1 gets the label. With 5
											// entries, size/2 = 2, the exact middle row.
											if(size % 2 == 0 && i == size/2-1){
												textView.setText("车长分类");
											}else if(size % 2 == 1 && i == size/2){
												textView.setText("车长分类");
											}else{
												textView.setText("");
											}
										} else if (j == 1) {
											textView.setBackgroundResource(R.drawable.background_own_truck);
											textView.setWidth(160);
											// Length names get a metre suffix; type names below
											// are shown as they are.
											textView.setText(lengthList.get(i).getTypename()+ "米");
										} else if (j == 2) {
											textView.setBackgroundResource(R.drawable.background_own_truck);
											textView.setText(lengthList.get(i).getTotal());
										}
										tableRow.addView(textView);
									}
									// 将TableRow添加到TableLayout里面
									tbLayoutLength.addView(tableRow, new TableLayout.LayoutParams(FP, WC));
								}
							}
						}

						//车型
						if (!"".equals(type)) {
							List<OwnTruck> typeList = new Gson().fromJson(type, new TypeToken<List<OwnTruck>>(){}.getType());
							if (typeList != null && typeList.size() != 0) {
								int size = typeList.size();
								for (int i = 0; i < typeList.size(); i++) {
									TableRow tableRow = new TableRow(mContext);
									for (int j = 0; j < 3; j++) {
										TextView textView = new TextView(mContext);
										textView.setGravity(Gravity.CENTER);
										textView.setHeight(72);
										textView.setTextColor(getResources().getColor(R.color.black));
										textView.setTextSize(15);
										if (j == 0) {
											// Picks the label row for types. With 4 entries, index
											// size/2 = 2. With 5 entries, also index 2, the middle
											// row.
											if(size % 2 == 0 && i == size/2){
												textView.setText("车型分类");
											}else if(size % 2 == 1 && i == size/2){
												textView.setText("车型分类");
											}else
												textView.setText("");
										} else if (j == 1) {
											textView.setBackgroundResource(R.drawable.background_own_truck);
											textView.setWidth(160);
											textView.setText(typeList.get(i).getTypename());
										} else if (j == 2) {
											textView.setBackgroundResource(R.drawable.background_own_truck);
											textView.setText(typeList.get(i).getTotal());
										}
										tableRow.addView(textView);
									}
									// 将TableRow添加到TableLayout里面
									tbLayoutType.addView(tableRow, new TableLayout.LayoutParams(FP, WC));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse failures show the same toast as network errors, so the user cannot
					// tell them apart.
					Toast.makeText(mContext, "网络数据获取失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(mContext, "网络数据获取失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Counts and items come straight from the given list, and item ids equal positions. getView
	 * hands back the recycled view it is given without building or filling one.
	 */
	class MyAdapter extends BaseAdapter {
		private List<String> list;

		MyAdapter(Context mContext, List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return convertView;
		}
	}
}
