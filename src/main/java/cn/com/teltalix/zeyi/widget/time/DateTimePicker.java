/*
 * Five WheelViews side by side choose year, month, day, hour and minute, and getDateTime reads
 * them back as text. init must be called first: it sets the adapters, a year range of ten years
 * either side of the given year, and the starting items. The day adapter is rebuilt whenever year
 * or month changes, so its count matches that month's length. Indices map to values by offset:
 * year is mStartYear plus index, month and day are index plus one, and minute is index times the
 * step.
 */
package cn.com.teltalix.zeyi.widget.time;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器：年、月、日、时、分五个滑轮
 */
public class DateTimePicker extends LinearLayout {

    private static final int YEAR_RANGE = 10;
    private WheelView wvYear, wvMonth, wvDay, wvHour, wvMinute;
    private int mStartYear;
    private int mMinuteStep = 1;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // The year wheel gets weight 3 and the others 2, since its labels are longer.
        wvYear = addWheel(context, 3);
        wvMonth = addWheel(context, 2);
        wvDay = addWheel(context, 2);
        wvHour = addWheel(context, 2);
        wvMinute = addWheel(context, 2);
        // Year is not cyclic, so it stops at both ends of its range.
        wvMonth.setCyclic(true);
        wvDay.setCyclic(true);
        wvHour.setCyclic(true);
        wvMinute.setCyclic(true);
        // 年月变化时日的条目数随之变化
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // The listeners are added before init, so the setCurrentItem calls inside init also
        // rebuild the day adapter.
        wvYear.addChangingListener(listener);
        wvMonth.addChangingListener(listener);
    }

    private WheelView addWheel(Context context, float weight) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /**
     * 以calendar的时间为初始值，分钟按minuteStep取整
     */
    public void init(Calendar calendar, int minuteStep) {
        // A step of zero or less becomes 1, which keeps the division below from dividing by zero.
        mMinuteStep = Math.max(1, minuteStep);
        mStartYear = calendar.get(Calendar.YEAR) - YEAR_RANGE;
        // For year Y the wheel runs from Y-10 to Y+10, 21 items, and index 10 is Y.
        wvYear.setAdapter(new NumericAdapter(mStartYear, mStartYear + 2 * YEAR_RANGE, 1, "%d年"));
        wvMonth.setAdapter(new NumericAdapter(1, 12, 1, "%02d月"));
        wvHour.setAdapter(new NumericAdapter(0, 23, 1, "%02d时"));
        // With step 5 the items are 00, 05 up to 55, twelve in all.
        wvMinute.setAdapter(new NumericAdapter(0, 59, mMinuteStep, "%02d分"));
        wvYear.setCurrentItem(YEAR_RANGE);
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        // Days are rebuilt after year and month are set and before the day is chosen, so the day
        // index is clamped to that month's length.
        updateDays();
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        // Minutes are truncated to the step: minute 37 with step 5 gives index 7, shown as 35.
        wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE) / mMinuteStep);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear and day 1 give the month's length without the current day carrying over; a 31st
        // set in a shorter month would roll into the next.
        calendar.clear();
        calendar.set(mStartYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        // setAdapter clamps the kept index, so day 31 becomes day 30 on moving to a 30-day month.
        wvDay.setAdapter(new NumericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 1, "%02d日"));
    }

    /**
     * 返回"yyyy-MM-dd HH:mm"格式的选中时间
     */
    public String getDateTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", mStartYear + wvYear.getCurrentItem(),
                wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1, wvHour.getCurrentItem(),
                wvMinute.getCurrentItem() * mMinuteStep);
    }

    /**
     * 从min到max、间隔step的数字条目
     */
    private static class NumericAdapter implements WheelAdapter {
        private int mMin, mMax, mStep;
        private String mFormat;

        NumericAdapter(int min, int max, int step, String format) {
            mMin = min;
            mMax = max;
            mStep = step;
            mFormat = format;
        }

        @Override
        public int getItemsCount() {
            // Integer division drops a partial last step: 0 to 59 in steps of 5 gives 11 + 1 = 12
            // items.
            return (mMax - mMin) / mStep + 1;
        }

        @Override
        public String getItem(int index) {
            return String.format(Locale.US, mFormat, mMin + index * mStep);
        }

        @Override
        public int getMaximumLength() {
            // The last item is taken as the widest; WheelView sizes its width from this length.
            return getItem(getItemsCount() - 1).length();
        }
    }
}
