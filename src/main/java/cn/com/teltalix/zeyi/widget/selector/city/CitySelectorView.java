/*
 * A LinearLayout that lets the user pick cities from database-backed province and city grids, or
 * from a list of most-used cities, in single- or multi-select mode. The constructor inflates the
 * layout and records the starting selection; setupViews then wires the tabs and buttons and either
 * builds one province grid per area code or, for the CITY type, shows the cities of the given pid
 * directly. Tapping a province clears the selection, reports that province, or swaps to a grid of
 * its cities, depending on the entry and the type. Every adapter reads and writes the one
 * mSelectedCities set, the OK buttons report a copy of it, and refreshUI recolours province labels
 * by finding them through their id tags.
 */
package cn.com.teltalix.zeyi.widget.selector.city;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.Province;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.DisplayUtil;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.table.DbModel;
import com.chinaway.framework.swordfish.exception.DbException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 城市选择器
 */
public class CitySelectorView extends LinearLayout implements View.OnClickListener {

    /**
     * Number of province labels in each row of every per-area grid built by initData.
     */
    private static final int PROVINCE_GRID_COLUMN_NUMS = 6;
    private static final int PROVINCE_GRID_ITEM_TEXT_SIZE = 15;
    private static final int CITY_GRID_ITEM_TEXT_SIZE = 15;
    /**
     * Height in dp of one province label; dip2px converts it to pixels before use.
     */
    private static final int GRID_ITEM_HEIGHT = 25;
    /**
     * 常用城市选择
     */
    private GridView gvMostUsedCities;

    private GridView gvCities;
    private ImageView ivProvinceSelectedFlag;
    private ImageView ivMostUsedSelectedFlag;

    private LinearLayout llProvinces;

    private LinearLayout llCities;
    private LinearLayout llMostUsed;

    private FrameLayout flProvinceAndCities;
    //多选 单选模式选择
    private boolean mMultiSelectMode;

    /**
     * Selection shared by every adapter and reported by the OK buttons; when the constructor gets
     * a non-empty set, it holds that same object, so selection changes also show in the caller's
     * set.
     */
    private Set<City> mSelectedCities = new HashSet<>();
    private LinkedList<City> mMostUsedCities = new LinkedList<>();
    /**
     * Filled only in the constructor, and read only by ProvinceAdapter to colour labels when they
     * are built; refreshUI works from mSelectedCities instead.
     */
    private Set<Province> mSelectedProvinces = new HashSet<>();

    private Context mContext;

    private DbUtils mDbHelper;

    private BaseAdapter mMostUsedAdapter;

    private SelectActivity.CityType cityType;
    /**
     * Province id whose cities are listed directly in CITY mode; it must parse as an integer.
     */
    private String pid;
    private SelectedCallBack mCallBack;

    /**
     * 城市选择器 构造函数
     */
    public CitySelectorView(Context context, boolean multiSelectMode, Set<City> selectedCities,
                            LinkedList<City> mostUsedCities, SelectActivity.CityType cityType, String pid, SelectedCallBack callback) {
        super(context);
        mContext = context;
        mMultiSelectMode = multiSelectMode;

        // A null list keeps the empty default, so the most-used grid simply shows no items.
        if (mostUsedCities != null) {
            mMostUsedCities = mostUsedCities;
        }
        this.cityType = cityType;
        this.pid = pid;
        mCallBack = callback;
        LayoutInflater inflaterDl = LayoutInflater.from(context);
        LayoutInflater inflater = inflaterDl.cloneInContext(context);
        inflater.inflate(R.layout.city_selector, this, true);
        //传入的已选择城市 集合不为空 选择城市源数据 重新初始化
        if (selectedCities != null && selectedCities.size() > 0) {
            mSelectedCities = selectedCities;
            for (City city : selectedCities) {
                if (!mSelectedProvinces.contains(city.province)) {
                    mSelectedProvinces.add(city.province);
                }
            }
        } else {
            // With no starting cities, the id "0" entry (labelled as the whole country) is the one
            // highlighted.
            mSelectedProvinces.add(new Province("0", "0", "全国"));//没有已选城市时默认选中“全国”
        }
        mDbHelper = DbHelper.getDbUtils((short) 0);
        // Only the province query in initData can raise DbException here; it is printed, and the
        // view is still built with every listener wired but with only the area grids added before
        // the failure.
        try {
            setupViews();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //单选、默认类型、无回调
    public CitySelectorView(Context context) {
        // Single-select, DEFAULT type, no preselection and no callback, so the OK buttons report
        // nothing.
        this(context, false, null, null, SelectActivity.CityType.DEFAULT, "-1", null);
    }

    /**
     * 初始化界面,绑定事件
     *
     * @throws DbException
     */
    private void setupViews() throws DbException {
        TextView tvProvinceSelectTitle = (TextView) findViewById(R.id.title_provices_or_cities);
        tvProvinceSelectTitle.setOnClickListener(this);
        ivProvinceSelectedFlag = (ImageView) findViewById(R.id.province_selected_tab_flag);

        TextView tvMostUsedSelectTitle = (TextView) findViewById(R.id.title_most_used_cities);
        tvMostUsedSelectTitle.setOnClickListener(this);
        ivMostUsedSelectedFlag = (ImageView) findViewById(R.id.most_used_selected_tab_flag);

        flProvinceAndCities = (FrameLayout) findViewById(R.id.layout_province_and_cities);
        llProvinces = (LinearLayout) findViewById(R.id.provinces);
        llCities = (LinearLayout) findViewById(R.id.layout_cities);
        gvCities = (GridView) findViewById(R.id.cities);

        llMostUsed = (LinearLayout) findViewById(R.id.layout_most_used);
        gvMostUsedCities = (GridView) findViewById(R.id.most_used_cities);
        //填充常用城市
        mMostUsedAdapter = new CityAdapter(mMostUsedCities);
        gvMostUsedCities.setAdapter(mMostUsedAdapter);
        Button btnBack = (Button) findViewById(R.id.selector_back);
        btnBack.setOnClickListener(this);
        Button btnOk = (Button) findViewById(R.id.selector_ok);
        btnOk.setOnClickListener(this);
        Button btnMostUsedOk = (Button) findViewById(R.id.most_used_city_selector_ok);
        btnMostUsedOk.setOnClickListener(this);

        //非默认类型时隐藏标题栏
        if (cityType != SelectActivity.CityType.DEFAULT) {
            findViewById(R.id.layout_title).setVisibility(GONE);
        }

        // With CITY type and a null pid, neither initData nor a city adapter runs, so no province
        // or city items are shown.
        if (cityType == SelectActivity.CityType.CITY) {
            //只显示市级列表
            btnBack.setVisibility(GONE);
            if (pid != null) {
                llProvinces.setVisibility(GONE);
                llCities.setVisibility(VISIBLE);
                // Integer.valueOf throws NumberFormatException for a non-numeric pid, and that
                // escapes the constructor because only DbException is caught.
                gvCities.setAdapter(new CityAdapter(Integer.valueOf(pid)));
            }
        } else {
            //加载省份
            initData();
        }
    }

    /**
     * Builds one 6-column GridView per distinct areacode, in ascending order, and stacks them in
     * llProvinces; each grid's ProvinceAdapter runs its own query for that areacode, so areacodes
     * 1, 2 and 3 give three grids and four queries in all.
     */
    private void initData() throws DbException {
        //加载全部省份数据
        List<DbModel> dbModels = mDbHelper.findDbModelAll(Selector.from(Province.class)
                .select("DISTINCT(areacode) as areacode").orderBy("areacode")); //areacode区域
        for (DbModel model : dbModels) {
            int areacode = model.getInt("areacode");
            GridView gvProvince = new GridView(mContext);
            gvProvince.setNumColumns(PROVINCE_GRID_COLUMN_NUMS);
            gvProvince.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            //加入grdiView布局中
            gvProvince.setAdapter(new ProvinceAdapter(areacode));
            llProvinces.addView(gvProvince);
        }
    }

    /**
     * 刷新界面元素(省份颜色)
     */
    private void refreshUI() {
        // First resets every province label to the normal colour, looking each one up by its id
        // tag, because a label may still be highlighted from an earlier selection; labels not
        // currently created are skipped through the null check.
        try {
            List<DbModel> provinceIds = mDbHelper.findDbModelAll(Selector.from(Province.class).select("id"));
            if (provinceIds != null) {
                for (DbModel model : provinceIds) {
                    TextView tvProvince = (TextView) findViewWithTag(model.getString("id"));
                    if (tvProvince != null) {
                        tvProvince.setTextColor(mContext.getResources().getColor(R.color.text_color));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // With nothing selected, the label tagged "0" is highlighted; it exists only if the
        // province table has a row with id "0".
        if (mSelectedCities.size() == 0) {
            TextView tvProvince = (TextView) findViewWithTag("0");
            if (tvProvince != null) {
                tvProvince.setTextColor(mContext.getResources().getColor(R.color.text_color_pressed));
            }
        } else {
            // provinceSet makes sure each province is looked up and coloured once, even when
            // several of its cities are selected.
            Set<Province> provinceSet = new HashSet<>();
            for (City city : mSelectedCities) {
                if (!provinceSet.contains(city.province)) {
                    provinceSet.add(city.province);
                    TextView tvProvince = (TextView) findViewWithTag(city.province.getId());
                    if (tvProvince != null) {
                        tvProvince.setTextColor(mContext.getResources().getColor(R.color.text_color_pressed));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_provices_or_cities:
                ivMostUsedSelectedFlag.setVisibility(GONE);
                ivProvinceSelectedFlag.setVisibility(VISIBLE);

                llMostUsed.setVisibility(GONE);
                flProvinceAndCities.setVisibility(VISIBLE);
                // Selections may have changed in the city grid since the province labels were
                // drawn, so they are recoloured on return.
                refreshUI();
                break;
            case R.id.title_most_used_cities:
                ivProvinceSelectedFlag.setVisibility(GONE);
                ivMostUsedSelectedFlag.setVisibility(VISIBLE);

                flProvinceAndCities.setVisibility(GONE);
                llMostUsed.setVisibility(VISIBLE);
                // Rebuilds the most-used items so checkboxes and highlights match choices made in
                // the city grid.
                mMostUsedAdapter.notifyDataSetChanged();
                break;
            case R.id.most_used_city_selector_ok:
            // Both OK buttons report a copy of the selection, so the receiver cannot change this
            // view's set. A view built without a callback reports nothing.
            case R.id.selector_ok:
                if (mCallBack != null) {
                    mCallBack.callback(new ArrayList<City>(mSelectedCities));
                }
                break;
            case R.id.selector_back:
                // Returns from a province's city grid to the province grids; the city adapter
                // stays set but hidden until another province is tapped.
                llProvinces.setVisibility(VISIBLE);
                llCities.setVisibility(GONE);
                refreshUI();
                break;
        }
    }

    /**
     * Lists the provinces of one areacode ordered by xnum; if the query throws, the list stays
     * empty and the grid shows nothing.
     */
    class ProvinceAdapter extends BaseAdapter {

        private List<Province> mProvinceList = new ArrayList<>();

        public ProvinceAdapter(int areacode) {
            try {
                mProvinceList = mDbHelper.findAll(Selector.from(Province.class).where("areacode", "=", areacode).orderBy("xnum"));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return mProvinceList.size();
        }

        @Override
        public Object getItem(int i) {
            return mProvinceList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is made on every call and convertView is ignored, so each label gets
            // a fresh listener and the colour taken from mSelectedProvinces.
            final Province province = mProvinceList.get(i);
            TextView tvProvince = new TextView(mContext);
            tvProvince.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tvProvince.setTextSize(PROVINCE_GRID_ITEM_TEXT_SIZE);
            tvProvince.setHeight(DisplayUtil.dip2px(mContext, GRID_ITEM_HEIGHT));
            if (mSelectedProvinces.contains(province)) {
                tvProvince.setTextColor(mContext.getResources().getColor(R.color.text_color_pressed));
            } else {
                tvProvince.setTextColor(mContext.getResources().getColor(R.color.text_color));
            }
            // Long official names are mapped to short labels so they fit in a 6-column cell; any
            // other name is shown unchanged.
            if ("黑龙江省".equals(province.getName())) {
                tvProvince.setText("黑龙江");
            } else if ("内蒙古自治区".equals(province.getName())) {
                tvProvince.setText("内蒙古");
            } else if ("广西壮族自治区".equals(province.getName())) {
                tvProvince.setText("广西");
            } else if ("香港特别行政区".equals(province.getName())) {
                tvProvince.setText("香港");
            } else if ("西藏自治区".equals(province.getName())) {
                tvProvince.setText("西藏");
            } else if ("澳门特别行政区".equals(province.getName())) {
                tvProvince.setText("澳门");
            } else if ("宁夏回族自治区".equals(province.getName())) {
                tvProvince.setText("宁夏");
            } else if ("新疆维吾尔自治区".equals(province.getName())) {
                tvProvince.setText("新疆");
            } else {
                tvProvince.setText(province.getName());
            }

            tvProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id "0" entry clears the selection and reports null rather than a list,
                    // so receivers have to accept null.
                    if ("0".equals(province.getId())) {
                        mSelectedCities.clear();
                        if (mCallBack != null) {
                            mCallBack.callback(null);
                        }
                    } else if (cityType == SelectActivity.CityType.PROVINCE) {
                        mSelectedCities.add(new City(null, null, null, null, province));
                        mCallBack.callback(new ArrayList<City>(mSelectedCities));
                    } else {
                        // Any other type swaps to the city grid and loads the cities whose pid is
                        // this province id parsed as an integer.
                        llProvinces.setVisibility(GONE);
                        llCities.setVisibility(VISIBLE);
                        gvCities.setAdapter(new CityAdapter(Integer.valueOf(province.getId())));
                    }
                }
            });
            // The id tag is how refreshUI finds this label again.
            tvProvince.setTag(province.getId());
            return tvProvince;
        }
    }

    /**
     * Lists cities either from the database by parent id, ordered by xnum, or from a list it is
     * given, kept by reference; a failed query leaves the list empty.
     */
    class CityAdapter extends BaseAdapter {

        private List<City> mCityList = new ArrayList<>();

        public CityAdapter(int pid) {
            try {
                mCityList = mDbHelper.findAll(Selector.from(City.class).where("pid", "=", pid).orderBy("xnum"));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        public CityAdapter(List<City> data) {
            mCityList = data;
        }

        @Override
        public int getCount() {
            return mCityList.size();
        }

        @Override
        public Object getItem(int i) {
            return mCityList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            City city = mCityList.get(position);


            // Multi-select builds a new CheckBox on every call, while single-select reuses rows
            // through TextViewHolder.
            if (mMultiSelectMode) {
                final CheckBox checkBox = new CheckBox(mContext);
                checkBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                checkBox.setPadding(0, 5, 0, 5);
                checkBox.setButtonDrawable(android.R.color.transparent);
                checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_checkbox_wei, 0, 0, 0);
                checkBox.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 10));
                checkBox.setTextSize(CITY_GRID_ITEM_TEXT_SIZE);
                checkBox.setTextColor(mContext.getResources().getColor(R.color.text_color));
                checkBox.setText(city.getName());
                // Names longer than four characters drop from 15 to 13 so they fit the cell; a
                // five-character name is shown at 13.
                if (city.getName().length() > 4) {
                    checkBox.setTextSize(13);
                }
                checkBox.setHeight(DisplayUtil.dip2px(mContext, 35));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_checkbox, 0, 0, 0);
                            checkBox.setTextColor(mContext.getResources().getColor(R.color.text_color_pressed));
                            mSelectedCities.add(city);
                        } else {
                            checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.com_checkbox_wei, 0, 0, 0);
                            checkBox.setTextColor(mContext.getResources().getColor(R.color.text_color));
                            mSelectedCities.remove(city);
                        }
                    }
                });
                // The listener is set before this call, so checking a preselected city runs it as
                // well, which applies the checked drawable and colour; the add it repeats leaves
                // the set as it was.
                if (mSelectedCities.contains(city)) {
                    checkBox.setChecked(true);
                }
                return checkBox;
            } else {
                TextViewHolder holder;
                if (convertView != null) {
                    holder = (TextViewHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(mContext, R.layout.activity_city_item, null);
                    holder = new TextViewHolder();
                    holder.tvCity = (AutoScaleTextView) convertView.findViewById(R.id.autoTextSize);
                    convertView.setTag(holder);
                }
                // Colour and padding are reset on every bind because a reused row may still show
                // the highlight of the city it showed before.
                holder.tvCity.setPadding(0, 5, 0, 5);
                holder.tvCity.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.tvCity.setTextColor(mContext.getResources().getColor(R.color.text_color));
                holder.tvCity.setText(city.getName());
                holder.tvCity.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one row per adapter stays highlighted: the previous tvSelected is
                        // turned back to normal before this one is marked.
                        if (v instanceof TextView) {
                            if (tvSelected != null) {
                                tvSelected.setTextColor(mContext.getResources().getColor(R.color.text_color));
                            }
                            TextView tv = (TextView) v;
                            tv.setTextColor(mContext.getResources().getColor(R.color.text_color_pressed));
                            tvSelected = tv;
                        }
                        // Clearing before adding keeps exactly one city in the shared set in
                        // single-select mode.
                        mSelectedCities.clear();
                        mSelectedCities.add(city);
                    }
                });
                // A preselected city is shown by simulating a click, which highlights it, records
                // it as tvSelected and leaves it as the only city in the set.
                if (mSelectedCities.contains(city)) {
                    holder.tvCity.performClick();
                }
                return convertView;
            }
        }

        //单选模式下当前选中的城市
        private TextView tvSelected;
    }

    /**
     * Stored as the tag of each inflated single-select row, so a reused row gives back its text
     * view without another findViewById.
     */
    private static class TextViewHolder {
        AutoScaleTextView tvCity;
    }
}
