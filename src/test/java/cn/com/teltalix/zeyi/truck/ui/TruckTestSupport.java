/*
 * Shared setup and helpers for the truck UI tests, built on AppTestSupport's start, login, idle
 * and waitFor. openTrucks must run first, because it sets the screen, main and trucks fields that
 * the tests and other helpers read. After main is recreated, findTrucks must be called again so
 * that trucks points at the restored fragment. Screens the app starts are taken with next, run
 * with start, and their results are returned with handBack or answer. settle moves the main
 * looper's clock forward so delayed work runs between checks.
 */
package cn.com.teltalix.zeyi.truck.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.concurrent.Callable;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.main.ui.SplashActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

/** The truck tab of a logged-in company, and waits that let the fragment's delayed refreshes run. */
abstract class TruckTestSupport extends AppTestSupport {
    /**
     * Kept so tests can recreate the main activity. main and trucks must then be reassigned from
     * it.
     */
    ActivityController<MainActivity> screen;
    MainActivity main;
    TruckFragment trucks;

    /** From the launcher (which syncs cities and dictionaries) logs in, opens the trucks tab and waits for the first page. */
    void openTrucks(String user, int rows) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The launcher's sync is awaited until both the length dictionary and the city table hold
        // rows, because the main screen is built straight after.
        waitFor(() -> has(DictSyncHelper.getDictByType("hyr_truck.length")) && has(DbHelper.getDbUtils((short) 0).findAll(Selector.from(City.class))));
        screen = Robolectric.buildActivity(MainActivity.class, login(user, "123456")).setup();
        main = screen.get();
        idle();
        ((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        idle();
        findTrucks();
        // The first page must show exactly rows trucks. The header is not counted, because plates
        // keeps only TruckInfo items.
        settle(() -> plates(trucks.truckListView).size() == rows);
    }

    /** The first truck tab of the main window: after a rebuild, the one restored from before. */
    void findTrucks() {
        // Returns at the first TruckFragment. If there is none, trucks keeps its earlier value.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TruckFragment) {
                trucks = (TruckFragment) f;
                return;
            }
        }
    }

    private static boolean has(List<?> rows) {
        // Null and empty both count as not yet synced.
        return rows != null && !rows.isEmpty();
    }

    /** Like waitFor, but lets time pass so delayed messages (the 1 s refreshes) run too. */
    static void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll first advances the main looper by 300 ms, so a refresh posted with a 1 s
            // delay runs by the fourth poll (1200 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.call();
        });
    }

    /** The plates a truck list shows, in order. */
    static List<String> plates(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            // Items that are not TruckInfo, such as the header, are skipped.
            if (o instanceof TruckInfo) out.add(((TruckInfo) o).getCarnum());
        }
        return out;
    }

    static void pull(PullToRefreshListView list, Mode mode) {
        // The mode decides which direction setRefreshing(true) refreshes in, and so which page the
        // list's refresh listener loads.
        list.setMode(mode);
        list.setRefreshing(true);
    }

    /** The next activity the screen started. */
    static Intent next(Activity from) {
        // The started intent is taken off Robolectric's queue. A second call returns the next one,
        // or null if there is none.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lays the view out on a phone-sized screen, so lists and grids make their rows. */
    static <V extends View> V laidOut(V v) {
        // The view is measured and laid out at a fixed 1080 by 1920 px so that lists and grids
        // create the child views the helpers fetch by index.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    /** A row view of a list as on screen (position counts the header row). */
    static View row(PullToRefreshListView list, int position) {
        ListView lv = laidOut(list.getRefreshableView());
        // getChildAt counts only visible children, so the first visible position is subtracted. A
        // row off screen gives null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** Taps the cell of a picker's grid. */
    static void tapCell(Activity a, int grid, int position) {
        ((ViewGroup) laidOut(a.getWindow().getDecorView()).findViewById(grid)).getChildAt(position).performClick();
    }

    /** Runs the picker the activity started, as the user picks in it, and hands its result back. */
    static <T extends Activity> void answer(Activity from, Class<T> picker, Consumer<T> use) {
        // The picker's intent is taken off the starter's queue here, so the caller must not call
        // next for it first.
        Intent started = next(from);
        T screen = start(picker, started);
        use.accept(screen);
        handBack(from, started, screen);
    }

    /** Gives the screen's result to the activity that started it. */
    static void handBack(Activity from, Intent started, Activity screen) {
        // Idling first lets the screen's clicks finish and set its result. Idling afterwards runs
        // whatever the starter does with that result.
        idle();
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * The intent of the last detail opened, kept so a test can start a second copy or hand the
     * detail's result back to main.
     */
    Intent detailIntent;

    /** Taps a row of the library and opens the detail screen it starts, once the server's reply is shown. */
    TruckDetailActivity openDetail(int position) throws Exception {
        trucks.truckListView.getRefreshableView().performItemClick(row(trucks.truckListView, position), position, 0);
        TruckDetailActivity d = start(TruckDetailActivity.class, detailIntent = next(main));
        // The detail counts as shown once the weight ends with its unit and the plate is
        // non-empty.
        settle(() -> text(d, R.id.tv_truck_detail_weight).endsWith("吨") && text(d, R.id.tv_plate).length() > 0);
        return d;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Calls the server through the app's DataSync and returns its reply. */
    String call(String method, String... keysAndValues) throws Exception {
        Map<String, String> p = new HashMap<>();
        // Keys and values alternate, so they must come in pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) p.put(keysAndValues[i], keysAndValues[i + 1]);
        String[] reply = new String[1];
        // The method name gets the hyr.mobile. prefix. The one-element array lets both lambdas
        // store a reply, and an error is stored as its toString so waitFor still ends.
        new DataSync(main).sendRequest("hyr.mobile." + method, p, r -> reply[0] = r, e -> reply[0] = e.toString());
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Taps the view showing the text (a button with no id), searching the view tree. */
    static boolean tapText(View v, String text) {
        // Search is depth-first, and the first TextView in tree order showing the text is clicked.
        // If none matches, the result is false.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    void offline() {
        // With no active network info the app behaves as offline, as the no-network toasts show.
        // Nothing restores the network within a test.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String toast() {
        // Only the latest toast's text is returned, so an earlier toast is not seen.
        return ShadowToast.getTextOfLatestToast();
    }
}
