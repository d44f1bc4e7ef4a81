/*
 * Logs at verbose and error level under the single tag hyr.
 */
package cn.com.teltalix.zeyi.main.util.common;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "hyr";

    public static void v(String msg) {
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
