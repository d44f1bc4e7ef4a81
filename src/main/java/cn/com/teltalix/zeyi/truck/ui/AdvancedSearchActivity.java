/*
 * Keeps the current filter choices in fields. The city and picker lists come back from
 * SelectActivity through onActivityResult. The plate is typed on a PlateSelector view laid over
 * the screen and arrives through the PlateSlectorCallback methods. Clear empties both the text
 * views and the lists. Search turns the lists into id or name strings with join and writes only
 * non-empty values, so a blank field adds no key.
 */
package cn.com.teltalix.zeyi.truck.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.selector.TruckSelectFragment;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.widget.selector.plate.PlateSelector;
import cn.com.teltalix.zeyi.widget.selector.plate.PlateSlectorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高级搜索--车辆信息: plate (on the PlateSelector keyboard), phone, location city, often-run city,
 * length and carriage type. Search writes the filters into the caller's static maps (origin
 * "truck": TruckFragment's request and database maps; origin "bid": TruckSelectFragment's request
 * map) and returns result code 17; an empty form leaves the maps empty.
 */
public class AdvancedSearchActivity extends Activity implements View.OnClickListener, PlateSlectorCallback {
    private static final String TAG = "AdvancedSearchActivity";
    /**
     * Sent as the result code in place of RESULT_OK. No Intent data goes back, because the filters
     * travel only through the static maps.
     */
    private static final int RESULT_ADVANCED_SEARCH = 17;
    /**
     * Request codes for the four pickers, which onActivityResult uses to route each result.
     */
    private static final int REQ_LOCATION = 1, REQ_OFTEN_CITY = 2, REQ_LENGTH = 3, REQ_TYPE = 4;
    private Context mContext;
    private TextView tvPlate, tvLocation, tvOftenCity, tvLength, tvType;
    private EditText etPhone;
    private PlateSelector plateSelector;
    private ArrayList<City> locationList, oftenCityList;
    private ArrayList<SelectInfo> lengthList, typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_search);
        mContext = this;
        initView();
    }

    private void initView() {
        tvPlate = (TextView) findViewById(R.id.tv_search_plate);
        etPhone = (EditText) findViewById(R.id.et_search_phone);
        tvLocation = (TextView) findViewById(R.id.tv_search_location);
        tvOftenCity = (TextView) findViewById(R.id.tv_search_often_city);
        tvLength = (TextView) findViewById(R.id.tv_search_length);
        tvType = (TextView) findViewById(R.id.tv_search_type);
        // All clickable views share this activity as their listener. onClick treats any id it does
        // not match as back.
        int[] ids = {R.id.tv_back, R.id.tv_search_plate, R.id.tv_search_location, R.id.tv_search_often_city,
                R.id.tv_search_length, R.id.tv_search_type, R.id.bt_search_clear, R.id.bt_search_confirm};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_plate:
                showPlateSelector();
                break;
            case R.id.tv_search_location:
                selectCity(locationList, REQ_LOCATION);
                break;
            case R.id.tv_search_often_city:
                selectCity(oftenCityList, REQ_OFTEN_CITY);
                break;
            case R.id.tv_search_length:
                // Opens SelectActivity's dictionary picker for hyr_truck.length and passes the
                // current choices so they show as selected.
                startActivityForResult(SelectActivity.dictIntent(mContext, getString(R.string.choose_truck_length), "hyr_truck.length", lengthList, 1, 3), REQ_LENGTH);
                break;
            case R.id.tv_search_type:
                startActivityForResult(SelectActivity.dictIntent(mContext, getString(R.string.choose_truck_type), "hyr_truck.carriagetype", typeList, 1, 2), REQ_TYPE);
                break;
            case R.id.bt_search_clear:
                tvPlate.setText("");
                etPhone.setText("");
                tvLocation.setText("");
                tvOftenCity.setText("");
                tvLength.setText("");
                tvType.setText("");
                // Null lists make join return "", so search writes no key for them and the pickers
                // open with nothing preselected.
                locationList = oftenCityList = null;
                lengthList = typeList = null;
                break;
            case R.id.bt_search_confirm:
                search();
                break;
            default:// tv_back
                finish();
                break;
        }
    }

    private void selectCity(ArrayList<City> selected, int requestCode) {
        Intent intent = new Intent(mContext, SelectActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("mode", true);
        // Passes the previous choices, which may be null, so the picker can show them.
        intent.putParcelableArrayListExtra("select", selected);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the current choice unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Raw ArrayList: it holds City items for the two city requests and SelectInfo items for
        // length and type. The assignments below are unchecked, so a wrong element type only fails
        // later in join's casts.
        ArrayList result = (ArrayList) data.getSerializableExtra("result");
        switch (requestCode) {
            case REQ_LOCATION:
                locationList = result;
                // The field shows names, while search later sends ids.
                tvLocation.setText(join(result, 1, ""));
                break;
            case REQ_OFTEN_CITY:
                oftenCityList = result;
                tvOftenCity.setText(join(result, 1, ""));
                break;
            case REQ_LENGTH:
                lengthList = result;
                tvLength.setText(join(result, 1, ""));
                break;
            case REQ_TYPE:
                typeList = result;
                tvType.setText(join(result, 1, ""));
                break;
        }
    }

    /**
     * Joins the ids (what 0) or names (what 1) of chosen cities or picker items with ",", each
     * value wrapped in quote; e.g. ids a and b with quote "'" give "'a','b'".
     */
    private static String join(List<?> items, int what, String quote) {
        StringBuilder sb = new StringBuilder();
        // A null list ends the loop at once and yields "", so a filter that was never chosen adds
        // no key.
        for (int i = 0; items != null && i < items.size(); i++) {
            Object item = items.get(i);
            // Every item that is not a City is cast to SelectInfo.
            String value = item instanceof City ? (what == 0 ? ((City) item).getId() : ((City) item).getName())
                    : (what == 0 ? ((SelectInfo) item).getId() : ((SelectInfo) item).getName());
            // The separator goes before every value except the first. A null id or name is
            // appended as the text "null".
            sb.append(i > 0 ? "," : "").append(quote).append(value).append(quote);
        }
        return sb.toString();
    }

    private static void put(Map<String, String> map, String key, String value) {
        // Skips null and empty values so the maps carry only the filters that were set.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * The request keys are the truck list's filter keys; the database keys are the ones
     * TruckFragment's offline query reads (bare ids for city, quoted codes, LIKE texts).
     */
    private void search() {
        // Any origin other than "bid", including none at all, writes to TruckFragment's maps.
        boolean fromBid = "bid".equals(getIntent().getStringExtra("origin"));
        Map<String, String> request = fromBid ? TruckSelectFragment.advancedSearchParams : TruckFragment.advancedSearchParams;
        // When the origin is bid, the database values go into a local map that is dropped, since
        // only the request map is shared with that caller.
        Map<String, String> database = fromBid ? new HashMap<String, String>() : TruckFragment.advancedDatabaseParams;
        // Clearing first means that a field emptied since the last search also drops its old key.
        request.clear();
        database.clear();
        String plate = tvPlate.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        put(request, "carnum", plate);
        put(database, "carnum", plate);
        put(request, "phone", phone);
        put(database, "phone", phone);
        put(request, "fromcity", join(locationList, 0, ""));
        // The database key is city, while the request key is fromcity, and both get bare ids. For
        // example, ids 1 and 2 give "1,2" in both.
        put(database, "city", join(locationList, 0, ""));
        put(request, "oftencity", join(oftenCityList, 0, ""));
        // The often-run city goes to the database as names but to the request as ids.
        put(database, "oftencity", join(oftenCityList, 1, ""));
        put(request, "length", join(lengthList, 0, ""));
        // The database gets quoted codes, so codes a and b give "'a','b'", while the request gets
        // "a,b".
        put(database, "length_code", join(lengthList, 0, "'"));
        put(request, "carriagetype", join(typeList, 0, ""));
        put(database, "carriagetype_code", join(typeList, 0, "'"));
        setResult(RESULT_ADVANCED_SEARCH);
        finish();
    }

    /**
     * Shows the plate keyboard at the bottom of the screen, starting from the plate typed so far.
     */
    private void showPlateSelector() {
        // A keyboard that is already showing is not added a second time. Otherwise the soft
        // keyboard is hidden first so it does not sit over the plate keyboard.
        if (plateSelector != null) {
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(tvPlate.getWindowToken(), 0);
        // Starts from the current plate text, so editing continues rather than starting over.
        plateSelector = new PlateSelector(this, tvPlate.getText().toString());
        plateSelector.setBackgroundColor(Color.WHITE);
        // Laid over the existing content, anchored to the bottom, with its height wrapped to the
        // keyboard.
        addContentView(plateSelector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void refresh(String strPlate) {
        // PlateSelector calls this with its plate text, which becomes the value search reads.
        tvPlate.setText(strPlate);
    }

    @Override
    public void dismissPlateSelector() {
        // Detaches the keyboard view and clears the field so showPlateSelector can add a fresh
        // one. A second call does nothing.
        if (plateSelector != null) {
            ((ViewGroup) plateSelector.getParent()).removeView(plateSelector);
            plateSelector = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the plate keyboard first.
        if (plateSelector != null) {
            dismissPlateSelector();
        } else {
            super.onBackPressed();
        }
    }
}
