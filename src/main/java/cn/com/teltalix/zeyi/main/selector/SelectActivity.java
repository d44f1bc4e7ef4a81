/*
 * Shows one of three pickers chosen by the "type" extra: 0 for cities, 1 for an option grid, 2 for
 * a date and time; any other value finishes at once. The window is stretched to full width and
 * pinned to the top. Each path reads its inputs from the launching intent and makes its own hidden
 * layout visible. On confirmation it puts the choice under "result", sets RESULT_OK and finishes.
 * In the grid path, the SelectInfo objects in list are shared with GridAdapter: its checkbox
 * listeners write status 1 or 0 into them, and the search button later collects every status-1
 * entry.
 */
package cn.com.teltalix.zeyi.main.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.widget.selector.city.CitySelectorView;
import cn.com.teltalix.zeyi.widget.selector.city.SelectedCallBack;
import cn.com.teltalix.zeyi.widget.time.DateTimePicker;

import com.chinaway.framework.swordfish.util.TimeUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SelectActivity extends Activity {
    
    /**
     * The current-time string from TimeUtils must have this shape, to the minute, for the date
     * picker to start from it.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private List<City> selectedCity;
    private List<SelectInfo> list;
    private List<SelectInfo> result = new ArrayList<SelectInfo>();
    /**
     * Grid selection mode from the "mode" extra: 0 gives single choice, any other value gives
     * multiple choice.
     */
    private int mode = 1;
    /**
     * Previously chosen items. Each one's getIndex() is a position in list, used to pre-check
     * entries and, in single mode, to uncheck the first one when another is picked.
     */
    private List<SelectInfo> selectedList;
    private DatePicker dpDate;
    private TimePicker tpTime;
    private DateTimePicker date_time_picker;
    private String title;
    /**
     * The city level handed to CitySelectorView; DEFAULT when the caller passes none.
     */
    private CityType cityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);
        getWindow().setBackgroundDrawable(null);
        // Full width and top gravity make the activity appear as a panel along the top edge.
        LayoutParams lp = getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        getWindow().setAttributes(lp);
        cityType = (CityType)getIntent().getSerializableExtra("cityType");
        // The extra may be absent, so fall back before initSeletctor passes cityType on.
        if(cityType == null){
            cityType = CityType.DEFAULT;
        }
        // A missing "type" gives -1, which reaches the default branch and finishes.
        initSeletctor(getIntent().getIntExtra("type", -1));
    }

    private void initSeletctor(int type) {
        title = getIntent().getStringExtra("title");
        TextView tvTitle = (TextView) findViewById(R.id.tv_description);
        // The layout's own title text stays unless a non-empty title was passed.
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
        switch(type){
        case 0:
            // Type 0 reads the prior cities from "select" and a boolean "mode", default true, for
            // CitySelectorView.
            selectedCity = (ArrayList<City>)getIntent().getSerializableExtra("select");
            initCityView(selectedCity,getIntent().getBooleanExtra("mode", true),cityType);
            break;
        case 1:
            // Type 1 reads all options from "list", prior choices from "select", and an int
            // "mode", default 1.
            list = (ArrayList<SelectInfo>)getIntent().getSerializableExtra("list");
            selectedList = (ArrayList<SelectInfo>)getIntent().getSerializableExtra("select");
            mode = getIntent().getIntExtra("mode", 1);
            initGridView(mode);
            break;
        case 2:
            initDateView();
            break;
        default:
            finish();
        }
    }
    
    /**
     * Adds a CitySelectorView seeded with the preselected cities, both as a set and as an ordered
     * list, plus the "pid" extra. When the view calls back, its list is returned as the
     * Serializable "result".
     */
    private void initCityView(List<City> selectedCity,boolean mode,CityType cityType){
        LinearLayout selector = (LinearLayout)findViewById(R.id.layout_city_selector);
        selector.setVisibility(View.VISIBLE);
        LinkedList<City> cities = new LinkedList<City>();
        // A null or empty selection yields empty collections rather than null.
        if(selectedCity != null && selectedCity.size() > 0){
            cities.addAll(selectedCity);
        }
        selector.addView(new CitySelectorView(this, mode, new HashSet<City>(cities), cities, cityType,getIntent().getStringExtra("pid"),new SelectedCallBack() {
            @Override
            public void callback(List<City> result) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", (Serializable) result);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
            
        }));
        
    }
    
    
    /**
     * initSelectStatus runs before setData, so the adapter gets the same list objects already
     * marked with status 1 for prior choices.
     */
    private void initGridView(int mode) {
        // Mode 0 gives single choice; any other value gives multiple choice.
        GridAdapter mAdapter = new GridAdapter(SelectActivity.this, mode != 0 ? true : false);
        if (list != null && list.size() != 0) {
            initSelectStatus();
            mAdapter.setData(list);
        }
        else {
            finish();
        }
        
        LinearLayout llItemSelector = (LinearLayout)findViewById(R.id.layout_item_selector);
        llItemSelector.setVisibility(View.VISIBLE);
        GridView mGridView = (GridView) findViewById(R.id.gv);
        // Column count comes from the "column" extra, 3 when absent.
        mGridView.setNumColumns(getIntent().getIntExtra("column", 3));
        mGridView.setAdapter(mAdapter);
        TextView tvSearch = (TextView)findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Collects entries with status 1 in list order; for example, with A, B, C where B
                // and C are checked, result gets B then C.
                for (SelectInfo info : list) {
                    if (info.getStatus() == 1)
                        result.add(info);
                }
                bundle.putSerializable("result", (ArrayList<SelectInfo>)result);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
            
        });
    }
    
    /**
     * Shows one CheckBox per SelectInfo, checked and coloured from its status (1 means checked).
     * The listeners write the new state back into the shared objects; in single mode they also
     * clear the earlier pick and redraw every row.
     */
    class GridAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private List<SelectInfo> mList = null;

        private boolean isMultiMode = true;

        /**
         * Position most recently checked in single mode; -1 until the first check.
         */
        private int lastSelectedIndex = -1;

        public GridAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            mList = new ArrayList<SelectInfo>();
        }

        public GridAdapter(Context context, boolean mode) {
            this.mInflater = LayoutInflater.from(context);
            mList = new ArrayList<SelectInfo>();
            isMultiMode = mode;
        }


        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        public void setData(List<SelectInfo> list){
            // Keeps the caller's list object itself, so status changes made here are what the
            // activity's search button reads.
            mList = list;
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int index = position;
            SelectInfo info = mList.get(position);
            ViewHolder holder = new ViewHolder();
            // A fresh row is inflated on every call instead of reusing convertView, so each row
            // gets its own listener bound to its index.
            convertView = mInflater.inflate(R.layout.item_grid_task_search, null);
            holder.cbItem = (CheckBox) convertView.findViewById(R.id.cb_item);
            convertView.setTag(holder);
            // Check state and colour are set before the listener is attached below, so drawing a
            // row does not write its status back.
            if (info.getStatus() == 1) {
                holder.cbItem.setChecked(true);
                holder.cbItem.setTextColor(getResources().getColor(R.color.text_color_pressed));
            }
            else {
                holder.cbItem.setChecked(false);
                holder.cbItem.setTextColor(getResources().getColor(R.color.text_color));
            }
            holder.cbItem.setText(info.getName());
            holder.cbItem.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isMultiMode) {
                        if (isChecked) {
                            buttonView.setTextColor(getResources().getColor(R.color.text_color_pressed));
                            mList.get(index).setStatus(1);
                        }
                        else {
                            buttonView.setTextColor(getResources().getColor(R.color.text_color));
                            mList.get(index).setStatus(0);
                        }
                    }
                    else {
                        // Single mode clears the last pick and the first preselected item before
                        // marking this one. Example: item 2 is preselected, and the user checks 1:
                        // item 2 gets status 0, item 1 gets 1, and lastSelectedIndex becomes 1.
                        // notifyDataSetChanged then redraws every row from status, which unchecks
                        // item 2 and sets the colours.
                        if (isChecked) {
                            if (lastSelectedIndex > -1) 
                                mList.get(lastSelectedIndex).setStatus(0);
                            if (selectedList != null && selectedList.size() > 0) 
                                mList.get(selectedList.get(0).getIndex()).setStatus(0);
                            mList.get(index).setStatus(1);
                            lastSelectedIndex = index;
                        }
                        else {
                            buttonView.setTextColor(getResources().getColor(R.color.text_color));
                            mList.get(index).setStatus(0);
                            
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {

            CheckBox cbItem;

        }

    }
    
    /**
     * The picker starts from the TimeUtils time parsed with dateFormat. If parsing fails, the
     * calendar keeps the device's current time from Calendar.getInstance().
     */
    private void initDateView(){
        LinearLayout llDateSelector = (LinearLayout)findViewById(R.id.layout_date_selector);
        llDateSelector.setVisibility(View.VISIBLE);
        date_time_picker = (DateTimePicker) findViewById(R.id.date_time_picker);
        String time = TimeUtils.getTime();
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date_time_picker.init(calendar, 5);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new OnClickListener() {
                    
            @Override
            public void onClick(View v) {
                // The picker's string is returned directly as the "result" extra, not inside a
                // Bundle as the other paths do.
                String time = date_time_picker.getDateTime();
                Intent intent = new Intent();
                intent.putExtra("result", time);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    /**
     * Marks each prior choice by its index in list; an index outside list's range throws
     * IndexOutOfBoundsException.
     */
    private void initSelectStatus(){
        if (selectedList != null && selectedList.size() > 0) {
            for (SelectInfo info : selectedList) {
                list.get(info.getIndex()).setStatus(1);
            }
        }
    }

    /**
     * Click handler for the back view; it finishes without setResult, so the caller receives
     * RESULT_CANCELED.
     */
    public void back(View v) {
        finish();
    }

    /**
     * The option grid (type 1) over one dictionary; each choice carries its dictionary id. mode 0
     * picks one, mode 1 several, with the choices made before (selected, may be null) checked.
     */
    public static Intent dictIntent(Context context, String title, String dictType, ArrayList<SelectInfo> selected, int mode, int column) {
        // Position i becomes the item's index, so a prior choice's getIndex() points at the same
        // dictionary entry. A null dictionary gives an empty list, which makes initGridView call
        // finish().
        ArrayList<SelectInfo> list = new ArrayList<SelectInfo>();
        List<DictModel> dicts = DictSyncHelper.getDictByType(dictType);
        for (int i = 0; dicts != null && i < dicts.size(); i++) {
            list.add(new SelectInfo(i, dicts.get(i).getId(), dicts.get(i).getValue(), 0));
        }
        Intent intent = new Intent(context, SelectActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", title);
        intent.putParcelableArrayListExtra("list", list);
        intent.putParcelableArrayListExtra("select", selected);
        intent.putExtra("mode", mode);
        intent.putExtra("column", column);
        return intent;
    }
    
    
    /**
     * Passed to CitySelectorView as the level to select at.
     */
    public enum CityType{
        PROVINCE,CITY,DISTRICT,DEFAULT
        
    }

}
