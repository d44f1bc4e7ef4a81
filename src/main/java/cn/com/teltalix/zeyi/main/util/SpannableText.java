/*
 * Both public methods wrap the whole text in a single span and append it to what the view already
 * shows.
 */
package cn.com.teltalix.zeyi.main.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Appends styled text after what a TextView already shows.
 */
public class SpannableText {

    public static void addForeColorSpan(TextView tv, String text, int color) {
        append(tv, text, new ForegroundColorSpan(color));
    }

    /**
     * The appended text reacts to taps.
     */
    public static void setClickableSpan(TextView tv, String text, ClickableSpan span) {
        append(tv, text, span);
        // Without LinkMovementMethod the ClickableSpan would show but ignore taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void append(TextView tv, String text, Object span) {
        // A null text appends nothing. setClickableSpan still sets the movement method.
        if (text == null) {
            return;
        }
        SpannableString s = new SpannableString(text);
        // Exclusive on both ends, so text later inserted at either edge is not styled. For
        // example, "abc" gets the span over 0..3.
        s.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(s);
    }
}
