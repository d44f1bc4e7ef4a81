/*
 * Builds a form POST, signs it for the logged-in user if there is one, and adds it to a single
 * static Volley queue. createRequest fills the field map in a fixed order, so that the signature
 * is computed over all other fields. It then wraps the map in a StringRequest and queues it
 * through getQueue. The queue is shared by every caller and is rebuilt only when the application
 * context differs.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.main.entity.User;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.toolbox.StringRequest;
import com.chinaway.framework.swordfish.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one call to the gateway as a form POST with the fields method, app_key, clienttype,
 * timestamp, data (the parameters as a JSON object) and sign, the format UploadImageUtil uses.
 * While a user is logged in, app_key is the user's id and the call is signed with the user's
 * token; otherwise app_key is Constants.DEAD_APP_KEY and sign is empty. The reply body goes to
 * the listener on the main thread.
 */
public class RequestUtils {

    /**
     * Timeout for the single attempt. With zero retries, 15 seconds is the whole wait before the
     * error listener runs.
     */
    private static final int TIMEOUT_MS = 15000;

    private static RequestQueue sQueue;
    private static Context sQueueContext;

    /**
     * Synchronized so that concurrent callers share one queue. If the stored application context
     * differs, the old queue is stopped before a new one replaces it.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        Context appContext = context.getApplicationContext();
        if (sQueue == null || sQueueContext != appContext) {
            if (sQueue != null) {
                sQueue.stop();
            }
            sQueue = Volley.newRequestQueue(appContext);
            sQueueContext = appContext;
        }
        return sQueue;
    }

    /**
     * isSign and the last flag are kept as the callers pass them: whether a call is signed
     * follows from whether a user is logged in.
     */
    public static StringRequest createRequest(Context context, String url, String method, boolean isSign,
                                              Map<String, String> params, boolean b2,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("method", method);
        map.put("clienttype", "driver");
        map.put("timestamp", TimeUtils.getTime());
        // A null params map is sent as the empty object "{}".
        map.put("data", params == null ? "{}" : new JSONObject(params).toString());

        User user = HyrApplication.hyrApplication == null ? null : HyrApplication.hyrApplication.getCurrentUser();
        // A user without an id counts as not logged in.
        String appKey = user == null ? null : user.getId();
        if (appKey == null) {
            map.put("app_key", Constants.DEAD_APP_KEY);
            map.put("sign", "");
        } else {
            map.put("app_key", appKey);
            // The signature covers every field but itself.
            map.put("sign", SignGenerator.createSign(map, user.getToken()));
        }

        // getParams returns the final map, so Volley form-encodes exactly the fields that were
        // signed.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        // A POST may change data on the server, so it is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        // Replies are not cached, so every call reaches the server.
        request.setShouldCache(false);
        getQueue(context).add(request);
        // The request is already queued when it is returned; callers can keep it, for example to
        // cancel it.
        return request;
    }
}
