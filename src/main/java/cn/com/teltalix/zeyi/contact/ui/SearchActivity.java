/*
 * Lets the user build contact search conditions (company name, phone, company type, cooperation
 * status, cities) and hands them back to the calling screen as one string map. onCreate takes any
 * earlier map passed in as "adparams", getView binds the widgets and initView fills the form back
 * in from that map. Type, status and city rows each open SelectActivity; onActivityResult turns
 * each returned selection into a comma-joined id string in the map plus a space-joined label.
 * Confirm copies the two text fields into the map and returns it with result code 90; Clear
 * empties the map and the form.
 */
package cn.com.teltalix.zeyi.contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements View.OnClickListener{
    private Button tvClear;
    private TextView titleTv;
    private Button confirm;
    private RelativeLayout titleLayout;
    private TextView companyType;
    private TextView hezuoStatus;
    private TextView citys;
    private EditText etCompanyName;
    private EditText phoneNumble;
    private String telNumber;
    private String companyName;
    private RelativeLayout statusLayout;
    private RelativeLayout rlCompanyType;
    private RelativeLayout rlHeZuoStatus;
    private RelativeLayout rlCity;
    private ImageButton optional;
    private ImageButton more;
    private Context mContext;
    /**
     * Current picks for each picker; each is passed to SelectActivity under "select" and replaced
     * by whatever that screen returns.
     */
    private ArrayList<City> cityList=new ArrayList<City>();
    private ArrayList<SelectInfo> list = new ArrayList<SelectInfo>();
    private ArrayList<SelectInfo> complist = new ArrayList<SelectInfo>();
    private List<City> calcitys = new ArrayList<City>();
    private DbUtils mDbUtils;
    /**
     * Search conditions keyed by "search_orgname", "search_phone", "company_type", "status" and
     * "search_org_city"; id-valued entries hold ids joined by commas.
     */
    public HashMap<String, String> params;

    /**
     * Request codes that onActivityResult uses to tell which picker answered.
     */
    private static final int REQUEST_SEARCH_CITY = 70;
    private static final int REQUEST_SEARCH_COMPANY_TYPE = 71;
    private static final int REQUEST_SEARCH_STATUS = 72;
    /**
     * Static, so these belong to the class, not to one screen instance; each is rebuilt from
     * scratch whenever its picker returns.
     */
    private static StringBuilder cityName ;
    private static StringBuilder comName;
    private static StringBuilder comStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        mContext = this;
        // A caller passing its earlier map under "adparams" gets the form reopened with those
        // conditions; the cast assumes the extra is a HashMap of strings.
        if(getIntent().getSerializableExtra("adparams") != null){
            params = (HashMap<String, String>) getIntent().getSerializableExtra("adparams");
        }else{
            params = new HashMap<String, String>();
            if (complist != null && complist.size() > 0) {
                complist.clear();
            }
            if (list != null && list.size() > 0) {
                list.clear();
            }
            if (cityList != null && cityList.size() > 0){
                cityList.clear();
            }
        }
        // getView must run first, since initView sets listeners on and writes into the views it
        // looks up.
        getView();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_company_type:
                Intent companyTypeIntent = new Intent(mContext,SelectActivity.class);
                companyTypeIntent.putExtra("title", "选择类型");
                companyTypeIntent.putExtra("type", 1);
                // The picker gets the full option list under "list" and the current picks under
                // "select"; the same pattern is used for status with getStatusList.
                companyTypeIntent.putParcelableArrayListExtra("list", (ArrayList<SelectInfo>) CompanyTypeHelper.getCompanyTypeList());
                companyTypeIntent.putExtra("mode", 1);
                companyTypeIntent.putParcelableArrayListExtra("select", complist);
                startActivityForResult(companyTypeIntent, REQUEST_SEARCH_COMPANY_TYPE);
                break;
            case R.id.layout_hezuo_status:
                Intent statusIntent = new Intent(mContext,SelectActivity.class);
                statusIntent.putExtra("title", "选择合作状态");
                statusIntent.putExtra("type", 1);
                statusIntent.putParcelableArrayListExtra("list", (ArrayList<SelectInfo>) getStatusList());
                statusIntent.putExtra("mode", 1);
                statusIntent.putParcelableArrayListExtra("select", list);
                startActivityForResult(statusIntent, REQUEST_SEARCH_STATUS);
                break;
            case R.id.layout_city_search:
                // The city picker gets no option list or title, only type 0 and the current
                // cityList.
                Intent intentcity = new Intent(mContext,SelectActivity.class);
                intentcity.putExtra("type", 0);
                intentcity.putExtra("mode", true);
                intentcity.putParcelableArrayListExtra("select", cityList);
                startActivityForResult(intentcity, REQUEST_SEARCH_CITY);
                break;
            case R.id.bt_clear:
                // Clear resets the map, the picks and every field but keeps the screen open;
                // nothing goes back to the caller until confirm.
                params.clear();
                if (complist != null && complist.size() > 0) {
                    complist.clear();
                }
                if (list != null && list.size() > 0) {
                    list.clear();
                }
                if (cityList != null && cityList.size() > 0){
                    cityList.clear();
                }
                etCompanyName.setText("");
                companyType.setText("");
                hezuoStatus.setText("");
                citys.setText("");
                phoneNumble.setText("");
                break;
            case R.id.bt_confirm_search:
                // setParams must run before the check so companyName and telNumber hold the
                // current trimmed input.
                setParams();
                // When all five fields are blank the map is emptied, so the caller gets an empty
                // map rather than keys holding empty strings.
                if("".equals(companyName) && "".equals(telNumber) &&"".equals(companyType.getText().toString().trim()) &&
                        "".equals(hezuoStatus.getText().toString().trim()) &&"".equals(citys.getText().toString().trim())){
                    params.clear();
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("adparams", params);
                intent.putExtras(bundle);
                // The result code is 90, not RESULT_OK, so the caller has to test for 90.
                setResult(90, intent);
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the earlier picks, map entries and labels untouched.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_SEARCH_CITY){
                cityList=(ArrayList<City>) data.getSerializableExtra("result");
                cityName = new StringBuilder();
                StringBuilder sbOftenCity = new StringBuilder();
                // An empty or null result still writes the key with an empty string, so a cleared
                // choice overrides an older value in the map.
                if (cityList == null || cityList.size() == 0){
                    citys.setTextColor(getResources().getColor(R.color.text_color));
                    params.put("search_org_city", "");
                    citys.setText("");
                }else{
                    for (City city : cityList) {
                        sbOftenCity.append(city.getId() + ",");
                        cityName.append(city.getName() + " ");
                    }
                    // Each id is followed by a comma, and the last one is removed: cities with ids
                    // 3 and 7 give "3,7," and store "3,7".
                    params.put("search_org_city", sbOftenCity.deleteCharAt(sbOftenCity.length() - 1).toString());
                    citys.setText(cityName);
                }
            }else if(requestCode == REQUEST_SEARCH_COMPANY_TYPE){
                // Same scheme as the city branch, written to "company_type" and the company type
                // label.
                complist = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                comName = new StringBuilder();
                StringBuilder sbOfcomType = new StringBuilder();
                if (complist == null || complist.size() == 0){
                    companyType.setTextColor(getResources().getColor(R.color.text_color));
                    params.put("company_type", "");
                    companyType.setText("");
                }else{
                    for (SelectInfo info : complist) {
                        sbOfcomType.append(info.getId() + ",");
                        comName.append(info.getName() + " ");
                    }
                    // The trailing comma is dropped as in the city branch; the label keeps its
                    // trailing space.
                    params.put("company_type", sbOfcomType.deleteCharAt(sbOfcomType.length() - 1).toString());
                    companyType.setText(comName);
                }
            }else if(requestCode == REQUEST_SEARCH_STATUS){
                // Same scheme again for cooperation status, written to "status"; list is also what
                // the status picker preselects next time.
                list = (ArrayList<SelectInfo>) data.getSerializableExtra("result");
                comStatus = new StringBuilder();
                StringBuilder sbOfStatus = new StringBuilder();
                if (list == null || list.size() == 0){
                    hezuoStatus.setTextColor(getResources().getColor(R.color.text_color));
                    params.put("status", "");
                    hezuoStatus.setText("");
                }else{
                    for (SelectInfo info : list) {
                        sbOfStatus.append(info.getId() + ",");
                        comStatus.append(info.getName() + " ");
                    }
                    params.put("status", sbOfStatus.deleteCharAt(sbOfStatus.length() - 1).toString());
                    hezuoStatus.setText(comStatus);
                }
            }
        }
    }

    /**
     * Copies the two free-text fields into the map; empty input is stored as an empty string, so
     * after a call both keys are always present.
     */
    public void setParams(){
        companyName = etCompanyName.getEditableText().toString().trim();
        telNumber = phoneNumble.getEditableText().toString().trim();
        companyType.getText().toString();
        hezuoStatus.getText().toString();
        citys.getText().toString();
        if(!"".equals(companyName)){
            params.put("search_orgname", companyName);
        }else{
            params.put("search_orgname", "");
        }
        if(!"".equals(telNumber)){
            params.put("search_phone", telNumber);
        }else{
            params.put("search_phone", "");
        }
        // Hides the status row again when the caller passed taskinfo "1", matching what getView
        // does.
        if(getIntent().getStringExtra("taskinfo") != null && "1".equals(getIntent().getStringExtra("taskinfo"))){
            statusLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every widget, taking the back label and the two image buttons from inside the title
     * bar layout. The status row is hidden when taskinfo is "1" or fromType is "twofree"; this
     * only hides it and leaves any "status" entry in the map as it was.
     */
    private void getView() {
        titleLayout = (RelativeLayout) findViewById(R.id.layout_contact_search_title);
        statusLayout = (RelativeLayout) findViewById(R.id.layout_truck_type_search);
        titleTv = (TextView) titleLayout.findViewById(R.id.tv_back);
        optional= (ImageButton) titleLayout.findViewById(R.id.iv_optional);
        more= (ImageButton) titleLayout.findViewById(R.id.iv_more);
        tvClear = (Button) findViewById(R.id.bt_clear);
        etCompanyName = (EditText) findViewById(R.id.et_company_search);
        phoneNumble = (EditText) findViewById(R.id.et_phone_search);
        rlCompanyType = (RelativeLayout) findViewById(R.id.layout_company_type);
        rlHeZuoStatus = (RelativeLayout) findViewById(R.id.layout_hezuo_status);
        rlCity = (RelativeLayout) findViewById(R.id.layout_city_search);
        companyType = (TextView) findViewById(R.id.tv_company_type);
        hezuoStatus = (TextView) findViewById(R.id.tv_hezuo_status);
        citys = (TextView) findViewById(R.id.tv_city_search);
        confirm = (Button) findViewById(R.id.bt_confirm_search);
        if(getIntent().getStringExtra("taskinfo") != null && "1".equals(getIntent().getStringExtra("taskinfo"))){
            statusLayout.setVisibility(View.GONE);
        }
        if(getIntent().getStringExtra("fromType") != null && "twofree".equals(getIntent().getStringExtra("fromType"))){
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title, hides the two title bar image buttons and routes every clickable view to
     * onClick.
     */
    private void initView() {

        titleTv.setText(R.string.advanced_search);
        titleTv.setTextSize(18);
        optional.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        confirm.setOnClickListener(this);
        rlCompanyType.setOnClickListener(this);
        rlCity.setOnClickListener(this);
        rlHeZuoStatus.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // Restore the previously chosen search conditions into the form
        if(params !=null && params.size() > 0){
            // Each key is handled on its own, so the map's iteration order does not change the
            // result.
            for(Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext();){
                Map.Entry<String, String> entry = it.next();
                if("search_orgname".equals(entry.getKey()) ){
                    if( entry.getValue() != null && !"".equals(entry.getValue())){
                        etCompanyName.setText(entry.getValue());
                    }
                }
                if("company_type".equals(entry.getKey()) ){
                    if( entry.getValue() != null && !"".equals(entry.getValue())){
                        // Ids are matched in stored order against the helper's type list; "2,5"
                        // adds the entries with ids "2" and then "5", and an id with no match is
                        // skipped without notice.
                        String[] ids = entry.getValue().split(",");
                        ArrayList<SelectInfo> companyTypes = (ArrayList<SelectInfo>) CompanyTypeHelper.getCompanyTypeList();
                        // Cleared first so the restored picks replace the list's contents instead
                        // of being added to them.
                        complist.clear();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < ids.length; i++) {
                            for (SelectInfo si : companyTypes) {
                                if (ids[i].equals(si.getId())) {
                                    complist.add(si);
                                    sb.append(si.getName() + " ");
                                }
                            }
                        }
                        companyType.setText(sb.toString());
                    }
                }
                if("status".equals(entry.getKey()) ){
                    if( entry.getValue() != null && !"".equals(entry.getValue())){
                        String[] ids = entry.getValue().split(",");
                        list.clear();
                        StringBuilder sb = new StringBuilder();
                        for (int i =0; i < ids.length; i++){
                            // getStatusList builds a new list on each call, so it is rebuilt once
                            // per stored id while matching.
                            for (SelectInfo si : getStatusList()){
                                if (ids[i].equals(si.getId())){
                                    list.add(si);
                                    sb.append(si.getName() + " ");
                                }
                            }
                        }
                        hezuoStatus.setText(sb.toString());
                    }
                }
                if("search_org_city".equals(entry.getKey()) ){
                    if( entry.getValue() != null && !"".equals(entry.getValue())){
                        String[] ids = entry.getValue().split(",");
                        cityList.clear();
                        StringBuilder sb = new StringBuilder();
                        // The handle is fetched with the argument 0 and reused for every id in the
                        // loop below.
                        mDbUtils = DbHelper.getDbUtils((short) 0);
                        for (int i = 0; i < ids.length; i++) {
                            try {
                                // Looks up one city row per stored id; only the first match is
                                // used, and an id with no row adds nothing.
                                List<City> cities = mDbUtils.findAll(Selector.from(City.class).where("id", "=", ids[i]));
                                if (cities.size() > 0) {
                                    cityList.add(cities.get(0));
                                    sb.append(cities.get(0).getName() + " ");
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        citys.setText(sb.toString());
                    }
                }
                if("search_phone".equals(entry.getKey()) ){
                    if( entry.getValue() != null && !"".equals(entry.getValue())){
                        phoneNumble.setText(entry.getValue());
                    }
                }

            }
        }
    }

    /**
     * Builds the fixed status options shown by the status picker and used to turn stored status
     * ids back into labels. The five entries are created fresh on each call.
     */
    private List<SelectInfo> getStatusList() {
        List<SelectInfo> list = new ArrayList<>();
        list.add(new SelectInfo(0, "", "全部", 0));
        list.add(new SelectInfo(1, "0", "未合作", 0));
        list.add(new SelectInfo(2, "1", "申请中", 0));
        list.add(new SelectInfo(3, "2", "待我同意", 0));
        list.add(new SelectInfo(4, "3", "已合作", 0));
        return list;
    }

}
