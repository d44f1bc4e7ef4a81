/*
 * Downloads system dictionary entries and stores them as DictModel rows keyed by id, with the
 * dictionary key kept in their type field. syncDictList requests five fixed keys at once and
 * records the outcome under key_sys_dict_sync in the hyr_manager preferences. syncDictListByType
 * requests one key and records nothing. Both send an update time taken from the stored rows.
 * getDictByType and getDictById read the stored rows back.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.teltalix.zeyi.common.Urls;
import cn.com.teltalix.zeyi.common.entity.DictModel;

import com.chinaway.framework.swordfish.DbUtils;
import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.table.DbModel;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictSyncHelper {

    public static void syncDictList(final Context context) {

        // Unlike the city sync, the reply code is not checked. A reply whose data is empty, "[]"
        // or "null" leaves the sync status unchanged.
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String dataStr = json.getString("data");
                    if (!TextUtils.isEmpty(dataStr) && !"[]".equals(dataStr) && !"null".equals(dataStr)) {
                        JSONObject data = json.getJSONObject("data");

                        List<DictModel> dict = new ArrayList<>();

                        // Each key is optional; a missing key is skipped. Every item must carry
                        // id, setvalue and updatetime strings, or a JSONException sets the status
                        // to -1.
                        if(data.has("hyr_exchange.goodstype")) {
                            JSONArray goodsType = data.getJSONArray("hyr_exchange.goodstype");
                            int goodsTypeLength = goodsType.length();
                            for (int i = 0; i < goodsTypeLength; i++) {
                                JSONObject o = goodsType.getJSONObject(i);
                                dict.add(new DictModel(o.getString("id"), "hyr_exchange.goodstype", o.getString("setvalue"), o.getString("updatetime")));
                            }
                        }
                        if(data.has("hyr_org.company_type")) {
                            JSONArray companyType = data.getJSONArray("hyr_org.company_type");
                            int companyTypeLength = companyType.length();
                            for (int i = 0; i < companyTypeLength; i++) {
                                JSONObject o = companyType.getJSONObject(i);
                                dict.add(new DictModel(o.getString("id"), "hyr_org.company_type", o.getString("setvalue"), o.getString("updatetime")));
                            }
                        }
                        if(data.has("hyr_truck.carriagetype")) {
                            JSONArray carriageType = data.getJSONArray("hyr_truck.carriagetype");
                            int carriageTypeLength = carriageType.length();
                            for (int i = 0; i < carriageTypeLength; i++) {
                                JSONObject o = carriageType.getJSONObject(i);
                                dict.add(new DictModel(o.getString("id"), "hyr_truck.carriagetype", o.getString("setvalue"), o.getString("updatetime")));
                            }
                        }
                        if(data.has("hyr_truck.length")) {
                            JSONArray truckLength = data.getJSONArray("hyr_truck.length");
                            int truckLengthCount = truckLength.length();
                            for (int i = 0; i < truckLengthCount; i++) {
                                JSONObject o = truckLength.getJSONObject(i);
                                dict.add(new DictModel(o.getString("id"), "hyr_truck.length", o.getString("setvalue"), o.getString("updatetime")));
                            }
                        }
                        if(data.has("hyr_exchange.subcarriagetype")) {
                            JSONArray tempRange = data.getJSONArray("hyr_exchange.subcarriagetype");
                            int tempRangeLength = tempRange.length();
                            for (int i = 0; i < tempRangeLength; i++) {
                                JSONObject o = tempRange.getJSONObject(i);
                                dict.add(new DictModel(o.getString("id"), "hyr_exchange.subcarriagetype", o.getString("setvalue"), o.getString("updatetime")));
                            }
                        }

                        // All parsing finishes before this single write, so a bad item of any type
                        // means no type is stored.
                        DbUtils dbHelper = DbHelper.getDbUtils((short) 0);
                        dbHelper.configAllowTransaction(true);
                        dbHelper.saveOrUpdateAll(dict);

                        // 1 is saved only after the write returns.
                        PrefUtils.saveIntPreferences(context, "hyr_manager", "key_sys_dict_sync", 1);
                    }
                } catch (Exception e) {
                    // Also reached on a DbException from the write.
                    PrefUtils.saveIntPreferences(context, "hyr_manager", "key_sys_dict_sync", -1);
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure marks the same key as -1.
                PrefUtils.saveIntPreferences(context, "hyr_manager", "key_sys_dict_sync", -1);
                error.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<>();
        try {
            // One query over every type picks a single update time, ordered on updatetime with the
            // flag true. An empty table yields null, and a DbException is logged; either way the
            // request goes out without updatetime.
            DbModel updatetime = DbHelper.getDbUtils((short) 0).findDbModelFirst(Selector
                    .from(DictModel.class)
                    .select("updatetime")
                    .limit(1).orderBy("updatetime", true));
            if(updatetime != null) {
                params.put("updatetime", updatetime.getString("updatetime"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Comma-separated list naming the same five keys that the listener looks for.
        String setkey =
                "hyr_exchange.goodstype,"
                + "hyr_org.company_type,"
                + "hyr_truck.carriagetype,"
                + "hyr_truck.length,"
                + "hyr_exchange.subcarriagetype";
        params.put("setkey", setkey);

        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "hyr.mobile.sysDictList", true, params, true, listener, errListener);
    }

    public static void syncDictListByType(final Context context, final String type) {

        // Same handling for one key, but it sets no sync status and makes no
        // configAllowTransaction call.
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String dataStr = json.getString("data");
                    if (!TextUtils.isEmpty(dataStr) && !"[]".equals(dataStr) && !"null".equals(dataStr)) {
                        JSONObject data = json.getJSONObject("data");

                        List<DictModel> dict = new ArrayList<>();

                        // getJSONArray throws when the reply lacks this key; the JSONException is
                        // logged and nothing is stored.
                        JSONArray dictType = data.getJSONArray(type);
                        int length = dictType.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject o = dictType.getJSONObject(i);
                            dict.add(new DictModel(o.getString("id"), type, o.getString("setvalue"), o.getString("updatetime")));
                        }

                        DbUtils dbHelper = DbHelper.getDbUtils((short) 0);
                        dbHelper.saveOrUpdateAll(dict);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<>();
        try {
            // Same update-time query as syncDictList, limited to rows of this type.
            DbModel updatetime = DbHelper.getDbUtils((short) 0).findDbModelFirst(Selector
                    .from(DictModel.class)
                    .select("updatetime")
                    .where("type", "=", type)
                    .limit(1).orderBy("updatetime", true));
            if(updatetime != null) {
                params.put("updatetime", updatetime.getString("updatetime"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        params.put("setkey", type);

        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "hyr.mobile.sysDictList", true, params, true, listener, errListener);
    }
    
    /**
     * Filters on the type field set when the rows were stored. Returns an empty list when the
     * query throws DbException.
     */
    public static List<DictModel> getDictByType(String type) {
        List<DictModel> dict;
        try {
            dict = DbHelper.getDbUtils((short) 0).findAll(Selector.from(DictModel.class).where("type", "=", type));
        } catch (DbException e) {
            dict = Collections.emptyList();
            e.printStackTrace();
        }
        return dict;
    }
    
    /**
     * Returns null when the lookup throws DbException.
     */
    public static DictModel getDictById(String id) {
        DictModel dict = null;
        try {
            dict = DbHelper.getDbUtils((short) 0).findById(DictModel.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dict;
    }
}
