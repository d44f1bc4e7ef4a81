/*
 * Uploads one picture in the background. It builds a signed request URL on the host from
 * Urls.getMopHostUrl(), runs HttpUtils.upload with that URL and the file path on an AsyncTask,
 * parses the reply as JSON, and hands the result to the listener on the main thread.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.os.AsyncTask;
import android.util.Log;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.common.Constants;
import cn.com.teltalix.zeyi.common.Urls;

import com.chinaway.framework.swordfish.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageUtil {
    public static void uploadImage(String urlMethod, boolean isSign, String picPath, final OnUploadImageListener listener) {
        // Collects the request parameters that are signed and then copied into the query string.
        Map<String, String> map = new HashMap<String, String>();

        /**
         * 准备数据
         */
        Map<String, String> mapData = new HashMap<String, String>();
        String encodeString = null;
        try {
            // mapData is empty, so "data" holds the encoded "{}", that is "%7B%7D".
            encodeString = URLEncoder.encode(new JSONObject(mapData).toString(), "UTF-8");
            map.put("data", encodeString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 根据是否签名获取相应的key
         */
        String appKey;
        if (isSign) {
            appKey = HyrApplication.hyrApplication.getCurrentUser().getId();
        } else {
            appKey = Constants.DEAD_APP_KEY;
        }
        map.put("method", urlMethod);
        map.put("app_key", appKey);
        map.put("clienttype", "driver");
        map.put("timestamp", TimeUtils.getTime());
        String sign = "";
        if (isSign) {
            // The sign is computed before "sign" itself is put into the map, so it is not part of
            // its own input. An unsigned request sends an empty sign.
            sign = SignGenerator.createSign(map, HyrApplication.hyrApplication.getCurrentUser().getToken());
        }
        map.put("sign", sign);

        StringBuilder sb = new StringBuilder();
        sb.append(Urls.getMopHostUrl() + "?");
        sb.append("method=" + map.get("method"));
        sb.append("&app_key=" + map.get("app_key"));
        sb.append("&clienttype=" + map.get("clienttype"));
        sb.append("&timestamp=" + map.get("timestamp"));
        try {
            // "data" is encoded a second time here, so "%7B%7D" goes out as "%257B%257D". The
            // other values are appended exactly as they are.
            sb.append("&data=" + URLEncoder.encode(map.get("data"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&sign=" + map.get("sign"));
        String URL = sb.toString();

        /**
         * 上传图片到服务器
         */
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                String status = HttpUtils.upload(params[0], params[1], null);
                Log.v("PictureSendActivity", status);
                JSONObject data = null;
                try {
                    // A failed upload returns "", which is not valid JSON, so data stays null and
                    // the listener receives null.
                    data = new JSONObject(status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // This runs on the UI thread, and a null listener simply drops the result.
                if (listener != null) {
                    listener.onUploaded(result);
                }
            }
        }.execute(URL, picPath);
    }

    public interface OnUploadImageListener {
        void onUploaded(JSONObject result);
    }
}
