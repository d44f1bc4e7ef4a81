/*
 * Converts a time string into seconds elapsed relative to the device clock. It picks the pattern
 * by length, so both the seconds form and the minutes form parse.
 */
package cn.com.teltalix.zeyi.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateCompute {

    /**
     * Seconds from the given time ("yyyy-MM-dd HH:mm:ss", or without seconds) until now: negative
     * while it is still ahead. An empty or unreadable time gives 0.
     */
    public static long getTime(String time) {
        if (time == null) {
            return 0;
        }
        // Length is measured after trimming: a 19-character value takes the seconds pattern and a
        // 16-character one the minutes pattern.
        String pattern = time.trim().length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
        try {
            long at = new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim()).getTime();
            // Integer division truncates toward zero, so a difference of 1500 ms gives 1 and one
            // of -900 ms gives 0.
            return (System.currentTimeMillis() - at) / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
