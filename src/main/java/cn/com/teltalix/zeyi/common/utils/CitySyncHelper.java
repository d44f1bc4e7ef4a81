/*
 * Fetches the city dictionary from the server, flattens its nested area, province and city JSON
 * into Province and City entities, and writes them to the local database through storeCities. The
 * request sends the last stored update time. The reply handler saves it back and records the
 * outcome under key_sys_city_sync in the hyr_manager preferences: 1 when cities are stored, -1 on
 * a failed request or any exception. parse builds the same entities from an XML asset instead.
 * getCityById reads a stored City back.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.Province;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CitySyncHelper {

    /**
     * Type value stamped on every City this helper builds, both from the server reply and from the
     * XML asset.
     */
    public static final String CITY_TYPE_CHINAWAY = "2";
    public static final String CITY_TYPE_STANDARD = "1";

    /**
     * 同步城市模型
     *
     * @param context
     */
    public static void syncCityDict(final Context context) {

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only code 0 is handled; any other code returns without touching the sync
                    // status or the saved update time.
                    if (json.getInt("code") == 0) {
                        String dataStr = json.getString("data");
                        // getString returns the raw text of data, so an empty reply, an empty
                        // array or a JSON null is skipped here; calling getJSONObject on "[]"
                        // would throw and be counted as a failure.
                        if (!TextUtils.isEmpty(dataStr) && !"[]".equals(dataStr) && !"null".equals(dataStr)) {
                            JSONObject data = json.getJSONObject("data");
                            // Read first and required: a reply without updatetime throws and sets
                            // the status to -1 before anything is stored.
                            String updateTime = data.getString("updatetime");

                            List<Province> provinceList = new ArrayList<>();
                            List<City> cityList = new ArrayList<>();

                            String resultStr = data.getString("result");
                            if (!TextUtils.isEmpty(resultStr) && !"[]".equals(resultStr) && !"null".equals(resultStr)) {
                                JSONObject result = data.getJSONObject("result");

                                // Three levels of keys: area code, then province id, then city id.
                                // For example
                                // {"1":{"11":{"name":"A","abbreviation":"a","xnum":"x","cityList":{"1101":{"name":"B","xnum":"y"}}}}}
                                // yields Province("11","1","A") and City("1101","2","B","y", that
                                // province).
                                Iterator<String> aKeys = result.keys();
                                while (aKeys.hasNext()) {
                                    String areacode = aKeys.next();
                                    JSONObject area = result.getJSONObject(areacode);
                                    Iterator<String> pKeys = area.keys();
                                    while (pKeys.hasNext()) {
                                        String pId = pKeys.next();
                                        JSONObject pJson = area.getJSONObject(pId);

                                        Province province = new Province(pId, areacode, pJson.getString("name"));
                                        province.setAbbreviation(pJson.getString("abbreviation"));
                                        province.setXnum(pJson.getString("xnum"));
                                        provinceList.add(province);

                                        JSONObject citysJson = pJson.getJSONObject("cityList");
                                        Iterator<String> cKeys = citysJson.keys();
                                        while (cKeys.hasNext()) {
                                            String cId = cKeys.next();
                                            JSONObject cJson = citysJson.getJSONObject(cId);

                                            // Each City keeps a reference to the Province object
                                            // built just above, not only its id.
                                            City city = new City(cId, CITY_TYPE_CHINAWAY, cJson.getString("name"), cJson.getString("xnum"), province);
                                            cityList.add(city);
                                        }
                                    }
                                }

                                // storeCities also appends the nationwide province to provinceList
                                // before writing, and a DbException here lands in the catch with
                                // status -1.
                                storeCities(context, provinceList, cityList);
                                PrefUtils.saveIntPreferences(context, "hyr_manager", "key_sys_city_sync", 1);
                            }
                            // Saved only once the cities are stored: a failed reply or write keeps the
                            // old time, so the next sync asks for the missed changes again.
                            PrefUtils.saveStringPreferences(context, "hyr_manager", "key_sys_dict_city_updatetime", updateTime);
                        }
                    }
                } catch (Exception e) {
                    PrefUtils.saveIntPreferences(context, "hyr_manager", "key_sys_city_sync", -1);
                    e.printStackTrace();
                }
            }
        };

        // Network failures also mark the sync as -1 and leave the saved update time unchanged.
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PrefUtils.saveIntPreferences(context, "hyr_manager", "key_sys_city_sync", -1);
                error.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<>();
        // Sends the update time saved by the last sync, or an empty string if none has been saved.
        params.put("updatetime", PrefUtils.getStringPreference(context, "hyr_manager", "key_sys_dict_city_updatetime", ""));

        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "hyr.mobile.cityList", true, params, true, listener, errListener);
    }


    /**
     * Reads an XML asset with area, province and city tags. The latest area id is carried into
     * each following province, and the open province is attached to each city inside it.
     * Attributes are read by position, id at index 0 and province name at index 1. A non-numeric
     * id throws NumberFormatException to the caller.
     */
    public void parse(Context context, String xmlFileName) throws Exception {
        List<Province> provinceList = new ArrayList<Province>();
        Province province = null;
        List<City> cityList = new ArrayList<City>();
        City city = null;
        int areaId = 0;


        InputStream is = context.getAssets().open(xmlFileName);

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");                   // 设置输入流 并指明编码方式

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // Resets the province list at the document start, so only entries parsed after
                    // it are stored.
                    provinceList = new ArrayList<Province>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("area")) {
                        areaId = Integer.parseInt(parser.getAttributeValue(0));
                    } else if (parser.getName().equals("province")) {
                        int id = Integer.parseInt(parser.getAttributeValue(0));
                        String name = parser.getAttributeValue(1);
                        province = new Province(id + "", areaId + "", name);

                    } else if (parser.getName().equals("city")) {
                        int id = Integer.parseInt(parser.getAttributeValue(0));
                        // nextText leaves the parser on the city END_TAG. The parser.next() at the
                        // end of the loop steps past it, so this city is not seen again by the
                        // END_TAG branch.
                        String name = parser.nextText();
                        city = new City(id + "", CITY_TYPE_CHINAWAY, name);

                        city.province = province;
                        cityList.add(city);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("city")) {
                        cityList.add(city);
                        city = null;
                    } else if (parser.getName().equals("province")) {
                        // A province is listed only when its END_TAG is reached, after all of its
                        // cities.
                        provinceList.add(province);
                        province = null;
                    }
                    break;
            }
            eventType = parser.next();
        }

        storeCities(context, provinceList, cityList);
    }

    /**
     * 城市入库
     *
     * @param context  context
     * @param province province
     * @param city     city
     * @throws DbException DbException
     */
    private static void storeCities(Context context, List<Province> province, List<City> city) throws DbException {
        DbUtils dbHelper = DbHelper.getDbUtils((short) 0);

        // Nationwide entry with id, area and xnum all "0", added on every call.
        Province allCountry = new Province("0", "0", "全国");
        allCountry.setXnum("0");
        province.add(allCountry);

        dbHelper.configAllowTransaction(true);
        dbHelper.saveOrUpdateAll(province);
        dbHelper.saveOrUpdateAll(city);

    }

    /**
     * Looks up by id alone. Returns null when the lookup throws DbException.
     */
    public static City getCityById(String type, String id) {
        City city = null;
        try {
            city = DbHelper.getDbUtils((short) 0).findById(City.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return city;
    }

}
