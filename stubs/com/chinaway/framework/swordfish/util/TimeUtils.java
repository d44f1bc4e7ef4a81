// Stand-in for swordfish's time helpers: the current time as fixed-width text.
package com.chinaway.framework.swordfish.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Now as "yyyy-MM-dd HH:mm:ss"; requests send it as their timestamp. */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Now as "yyyy-MM-dd HH:mm", the date pickers' format, so the two compare as text. */
    public static String getCurrentDay() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
