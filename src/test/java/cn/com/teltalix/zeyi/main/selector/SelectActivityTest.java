/*
 * Robolectric tests for the picker screen SelectActivity in its city, option-grid and date-time
 * forms, each opened from a real caller the way the app opens it. The caller clicks a control, and
 * pick takes the intent it started, runs the picker with scripted taps and checks that the picker
 * finishes. pick then hands the result code and intent back to the caller, so the tests cover both
 * the picker's result and the caller's handling of it. tap and find locate views by their shown
 * text, searching depth-first from the window's root.
 */
package cn.com.teltalix.zeyi.main.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.utils.SyncTest;
import cn.com.teltalix.zeyi.main.ui.AuxiliaryMainActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;
import cn.com.teltalix.zeyi.widget.selector.city.CitySelectorView;
import cn.com.teltalix.zeyi.widget.time.WheelView;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest extends AppTestSupport {

    /** The user's taps on an open picker. */
    public interface Taps {
        /**
         * Runs on the picker once it has started; the taps must finish it, since pick asserts that
         * afterwards.
         */
        void on(SelectActivity picker) throws Exception;
    }

    /** Opens the picker the caller has just started, does the taps and hands the picker's result back to the caller. */
    public static Intent pick(Activity caller, Taps taps) throws Exception {
        // The caller must already have started the picker, or be about to; next waits until it
        // has.
        final Intent started = next(caller);
        assertEquals(SelectActivity.class.getName(), started.getComponent().getClassName());
        SelectActivity picker = start(SelectActivity.class, started);
        taps.on(picker);
        idle();
        // A picker still open after the taps has returned nothing, so the test fails here rather
        // than reading an empty result.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result goes back with the intent that started the picker, so the caller's
        // onActivityResult runs as it would on a device; idle then runs whatever that posts.
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), result);
        idle();
        return result;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The simple name of the screen an intent opens. */
    public static String screen(Intent i) {
        // The greedy pattern drops everything up to the last dot, so "a.b.MainActivity" becomes
        // "MainActivity".
        return i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent next(final Activity a) throws Exception {
        // A one-slot array, because the lambda can capture only an effectively final variable; the
        // lambda stores the intent it saw so it can be returned.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the shown cell (province, city or option) with this text. */
    public static void tap(Activity a, String text) {
        // Searches from the window's root, so views in the title bar and on the shown page are
        // both reached.
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("not shown: " + text, v != null);
        v.performClick();
        idle();
    }

    public static View find(View v, String text) {
        // Checkboxes and buttons are TextViews too, so option cells and province names match; a
        // hidden view with the same text is skipped.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Searches depth-first in child order and returns the first match, so when a text is shown
        // twice the earlier view wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> cities(Intent result) {
        List<String> names = new ArrayList<String>();
        // The picker returns a List of City under "result"; each city becomes its province name
        // followed by its own name.
        for (City c : (List<City>) result.getSerializableExtra("result")) {
            names.add(c.province.getName() + c.getName());
        }
        // Sorting makes the check independent of pick order; by char code, "广东省深圳市" (广 is U+5E7F)
        // sorts before "湖北省武汉市" (湖 is U+6E56).
        Collections.sort(names);
        return names;
    }

    private MainActivity contacts() throws Exception {
        // Cities are synced before login so the city picker has provinces to show.
        SyncTest.syncCities(RuntimeEnvironment.getApplication());
        MainActivity main = start(MainActivity.class, login("shentong", "123456"));
        ((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(2).performClick();
        // Runs the switch to the third tab, which holds the city and type filters the tests click.
        idle();
        return main;
    }

    /** P1: several cities checked across provinces; the pick comes back checked and under "常用城市"; "全国" returns none. */
    @Test
    public void picksSeveralCities() throws Exception {
        MainActivity main = contacts();
        click(main, R.id.ll_select_city);
        Intent result = pick(main, p -> {
            tap(p, "湖北省");
            tap(p, "武汉市");
            // A second tap on the same city unticks it, so only one city of this province comes
            // back.
            tap(p, "宜昌市");
            tap(p, "宜昌市");
            // Goes back to the province list, where a province with a ticked city is drawn in the
            // pressed colour.
            click(p, R.id.selector_back);
            TextView hubei = (TextView) find(p.getWindow().getDecorView(), "湖北省");
            assertEquals(p.getResources().getColor(R.color.text_color_pressed), hubei.getCurrentTextColor());
            tap(p, "广东省");
            tap(p, "深圳市");
            click(p, R.id.selector_ok);
        });
        assertEquals("[广东省深圳市, 湖北省武汉市]", cities(result).toString());

        click(main, R.id.ll_select_city);
        result = pick(main, p -> {
            tap(p, "湖北省");
            // On reopening, the last pick is already ticked.
            assertTrue(((CompoundButton) find(p.getWindow().getDecorView(), "武汉市")).isChecked());
            // The frequently used tab lists the city picked last time.
            click(p, R.id.title_most_used_cities);
            assertTrue(find(p.getWindow().getDecorView(), "深圳市").isShown());
            click(p, R.id.title_provices_or_cities);
            click(p, R.id.selector_back);
            // Choosing the whole country finishes the picker with no city list at all, so the
            // extra is null rather than an empty list.
            tap(p, "全国");
        });
        assertNull(result.getSerializableExtra("result"));
    }

    /** P1: a selector built without a callback takes OK and "全国" without a result. */
    @Test
    public void selectorWithoutCallbackTakesOkAndNationwide() throws Exception {
        SyncTest.syncCities(RuntimeEnvironment.getApplication());
        // A bare activity hosts the view, so nothing is listening for its choices.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(new CitySelectorView(a));
        idle();
        // Both OK and the nationwide choice must work with no listener set, and the province list
        // stays shown afterwards.
        click(a, R.id.selector_ok);
        tap(a, "全国");
        assertTrue(a.findViewById(R.id.provinces).isShown());
    }

    /** P3: an option grid with several picks, preselected on the next open; nothing checked returns an empty list. */
    @Test
    @SuppressWarnings("unchecked")
    public void picksOptionsFromAGrid() throws Exception {
        MainActivity main = contacts();
        click(main, R.id.ll_select_type);
        Intent result = pick(main, p -> {
            // The picker shows the title its caller passed for the type filter.
            assertEquals("选择类型", text(p, R.id.tv_description));
            tap(p, "快运");
            tap(p, "冷链");
            click(p, R.id.tv_search);
        });
        List<SelectInfo> picked = (List<SelectInfo>) result.getSerializableExtra("result");
        // Names come back in grid order: the two picked items, one after the other.
        assertEquals("快运冷链", picked.get(0).getName() + picked.get(1).getName());

        click(main, R.id.ll_select_type);
        result = pick(main, p -> {
            // Both items ticked last time are ticked again, so tapping each one unticks it.
            assertTrue(((CompoundButton) find(p.getWindow().getDecorView(), "冷链")).isChecked());
            tap(p, "快运");
            tap(p, "冷链");
            click(p, R.id.tv_search);
        });
        // With nothing ticked, the result is an empty list, not a null extra.
        assertTrue(((List<SelectInfo>) result.getSerializableExtra("result")).isEmpty());
    }

    /** Turns the year wheel of the date picker by some steps and confirms. */
    private static void turnYear(SelectActivity p, int steps) {
        // The first child of the date-time picker is taken as the year wheel.
        WheelView year = (WheelView) ((ViewGroup) p.findViewById(R.id.date_time_picker)).getChildAt(0);
        year.setCurrentItem(year.getCurrentItem() + steps);
        // Confirming with the wheel moved hands the chosen date and time back to the caller.
        click(p, R.id.tv_confirm);
    }

    /** The default time zone, which P4's test changes. */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // JUnit makes a new test object for each test, so zone holds the default from before this
        // test; restoring it keeps the changed zone out of the other tests.
        TimeZone.setDefault(zone);
    }

    /** P4: date and time in 5-minute steps from now on a 24-hour clock; the task form takes a later day and refuses one before today. */
    @Test
    public void picksADateAndTime() throws Exception {
        // a zone where it is half past noon now
        TimeZone.setDefault(new SimpleTimeZone((int) (750 * 60000L - new Date().getTime() % 86400000L), "noon"));
        // The zone above has an offset of 12:30 minus the current UTC time of day, so local time
        // is 12:30. At 03:00 UTC the offset is 45,000,000 − 10,800,000 ms, which is +9:30; at
        // 20:00 UTC it is −7:30.
        AuxiliaryMainActivity aux = start(AuxiliaryMainActivity.class, login("zeyi", "123456"));
        // Opens the assigned-task form from the auxiliary home screen by its label.
        tap(aux, "创建指派任务");
        CreateTaskActivity task = start(CreateTaskActivity.class, shadowOf(aux).getNextStartedActivity());
        click(task, R.id.layout_start_end_time);
        // One year ahead is a later day, which the form accepts.
        String chosen = pick(task, p -> turnYear(p, 1)).getStringExtra("result");
        // The hour is 12, the hour of the noon zone, and the minutes end in 0 or 5, so times are
        // offered in 5-minute steps on a 24-hour clock.
        assertTrue(chosen, chosen.matches("\\d{4}-\\d\\d-\\d\\d 12:\\d[05]"));
        assertEquals(chosen, text(task, R.id.tv_date_end));

        click(task, R.id.layout_start_end_time);
        // One year back falls before today, so the form shows the arrival-before-departure toast
        // and keeps the end time chosen earlier.
        pick(task, p -> turnYear(p, -1));
        assertEquals("到达时间不能早于出发时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(chosen, text(task, R.id.tv_date_end));
    }
}
