/*
 * Wraps a DatePicker that starts at today's date in an AlertDialog. OK passes the chosen date to
 * the TimeListiner as text; cancel passes nothing.
 */
package cn.com.teltalix.zeyi.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框，确定后以"yyyy-MM-dd"回传所选日期
 */
public class TimeDialog {

    private Context mContext;
    private TimeListiner mListener;

    public interface TimeListiner {
        void setTime(String time);
    }

    public TimeDialog(Context context, TimeListiner listener) {
        mContext = context;
        mListener = listener;
    }

    public Dialog createDialog() {
        // Final so the OK callback reads the picker's values at click time.
        final DatePicker picker = new DatePicker(mContext);
        Calendar calendar = Calendar.getInstance();
        // Starts from the device's current date; the null listener means no callback on each
        // change.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        return new AlertDialog.Builder(mContext).setTitle("选择日期").setView(picker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are 0-based, hence the +1, so month index 0 prints as
                        // 01. Locale.US keeps ASCII digits whatever the device locale.
                        mListener.setTime(String.format(Locale.US, "%04d-%02d-%02d",
                                picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                    }
                }).setNegativeButton("取消", null).create();
    }
}
