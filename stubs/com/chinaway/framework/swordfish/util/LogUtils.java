// Stand-in for swordfish's log helper: android.util.Log tagged with the calling class.
package com.chinaway.framework.swordfish.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(tag(), String.valueOf(msg));
    }

    private static String tag() {
        String className = new Throwable().getStackTrace()[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
