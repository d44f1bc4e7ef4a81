/*
 * Helpers for contact-list tests: they log in, switch the main screen to its third tab and drive
 * the ContactFragment found there. The fragment's pull-to-refresh list is read through its
 * header-wrapping adapter, so row indexes start at 0 with the first data row. A refresh starts
 * when the list is set refreshing and counts as finished once the list stops refreshing. pick
 * drives a SelectActivity from the intent a caller would have started.
 */
package cn.com.teltalix.zeyi.contact.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;

/** Opens the contacts tab and reads its rows as a user sees them. */
abstract class ContactTestSupport extends AppTestSupport {

    /**
     * The main screen from the last openContacts call; it is null until then and is replaced on
     * each call.
     */
    MainActivity main;

    /** Logs in, opens the contacts tab and waits for the list the server sends. */
    ContactFragment openContacts(String user) throws Exception {
        main = start(MainActivity.class, login(user, "123456"));
        ((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(2).performClick();
        // Runs the queued tab switch so the fragment is attached before the fragment manager is
        // searched.
        idle();
        // The first ContactFragment in the manager's list is used; if none is attached the call
        // ends in an AssertionError.
        for (Fragment x : main.getSupportFragmentManager().getFragments()) {
            if (x instanceof ContactFragment) {
                ContactFragment f = (ContactFragment) x;
                reload(f);
                return f;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /** Lets the delayed refresh start and waits for its reply. */
    static void reload(ContactFragment f) throws Exception {
        settle();
        waitFor(() -> !f.mPullToRefreshListView.isRefreshing());
    }

    /**
     * Moves the main looper's clock on by ms milliseconds and runs every task due by then, for
     * code posted with a delay.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void pull(PullToRefreshListView v, boolean up) throws Exception {
        // Pulling up loads from the end, the next page; otherwise the pull is from the start, a
        // full reload.
        v.setMode(up ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
        // Setting the list refreshing from code fires the same listener a user's pull would; idle
        // lets it run, and the wait lasts until the reply ends the refresh.
        v.setRefreshing(true);
        idle();
        waitFor(() -> !v.isRefreshing());
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity checks see the device as offline for the
        // rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static ListView list(ContactFragment f) {
        return f.mPullToRefreshListView.getRefreshableView();
    }

    static int rows(ListView lv) {
        // Counts only the wrapped adapter, so the header views the pull-to-refresh list adds are
        // left out; an empty list gives 0.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    static View row(ListView lv, int i) {
        // Builds a fresh view for data row i without a recycled one, so it shows the adapter's
        // current data.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The names of the list's rows, joined by commas. */
    static String names(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(lv); i++) {
            // Three rows named A, B and C give "A,B,C"; a list with no rows gives an empty string.
            sb.append(i == 0 ? "" : ",").append(text(row(lv, i), R.id.tv_plate));
        }
        return sb.toString();
    }

    /** Ticks the named items on the SelectActivity the intent starts and confirms; returns its result. */
    static Intent pick(Intent select, String... names) {
        SelectActivity a = start(SelectActivity.class, select);
        GridView gv = (GridView) a.findViewById(R.id.gv);
        for (String name : names) {
            // Every grid item is compared with each name, so a name shared by two items ticks both
            // and a name that is not shown ticks nothing.
            for (int i = 0; i < gv.getAdapter().getCount(); i++) {
                CheckBox cb = (CheckBox) gv.getAdapter().getView(i, null, gv).findViewById(R.id.cb_item);
                if (name.contentEquals(cb.getText())) {
                    cb.performClick();
                }
            }
        }
        // The search button confirms the picks; the result intent is whatever the activity set
        // before it finished.
        click(a, R.id.tv_search);
        return shadowOf(a).getResultIntent();
    }

    static Intent next(Activity a) {
        // Returns and removes the oldest intent that a started, or null when it started none.
        return shadowOf(a).getNextStartedActivity();
    }
}
