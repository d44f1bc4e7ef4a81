/*
 * Helpers the bid screen tests share on top of AppTestSupport. launch runs the launcher, waits for
 * the dictionary sync and logs in. openBids builds MainActivity from the login's intent, keeps it
 * in main and switches to the bid tab. openDetail and next turn a tap into the started screen's
 * intent. The rest reads the list's waybill ids and shown texts, sends raw API calls as the
 * logged-in user, and answers filter pickers. until extends waitFor by also moving the looper
 * clock, which the lists' delayed refreshes need.
 */
package cn.com.teltalix.zeyi.bid.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.main.ui.SplashActivity;
import cn.com.teltalix.zeyi.scramble.TaskBase;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

/** Bid screens' helpers: delayed refreshes, list rows and shown texts. */
abstract class BidTestSupport extends AppTestSupport {

    /** Like waitFor, but lets the main looper's clock run, so delayed refreshes fire. */
    static void until(Callable<Boolean> condition) throws Exception {
        // Each poll also moves the looper clock by 200 ms, so a refresh posted with a delay fires
        // within a few polls. waitFor's own idle runs only what is already due.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /** Starts the app from its launcher, which syncs the dictionaries, and logs in; returns the screen it opens. */
    Intent launch(String user) throws Exception {
        // the login screen the launcher opens is not the one login() waits on for its next screen
        shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        // The sync counts as done once the truck-length dictionary can be read; only then does
        // login start.
        until(() -> DictSyncHelper.getDictByType("hyr_truck.length") != null);
        return login(user, "123456");
    }

    /** The main window of the last openBids, to hand it the intents that return to it. */
    ActivityController<MainActivity> main;

    /** Logs in and opens the bid sub-tab of the main window. */
    BidFragment openBids(String user) throws Exception {
        // Builds a new MainActivity from the login's next intent and keeps its controller in main
        // for later intents.
        main = Robolectric.buildActivity(MainActivity.class, launch(user)).setup();
        // Clicking the bid tab adds the fragment, which is then found among the fragment manager's
        // fragments.
        click(main.get(), R.id.bid);
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof BidFragment) return (BidFragment) f;
        }
        throw new AssertionError("no bid list");
    }

    /** Taps the row of a waybill in the bid list once it shows, and opens the detail it starts. */
    BidDetailActivity openDetail(BidFragment bids, String id) throws Exception {
        until(() -> ids(bids.getView()).contains(id));
        list(bids.getView()).performItemClick(null, ids(bids.getView()).indexOf(id) + 1, 0); // after the header row
        return start(BidDetailActivity.class, next(main.get(), BidDetailActivity.class));
    }

    /** The latest screen the activity started of the given class (null: with no class, as the dialler). */
    static Intent next(Activity a, Class<?> cls) {
        Intent found = null;
        // Drains every queued started activity and keeps the last one that matches. Earlier
        // matches and other screens are dropped, so a later call will not see them.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            String name = i.getComponent() == null ? null : i.getComponent().getClassName();
            if (cls == null ? name == null : cls.getName().equals(name)) found = i;
        }
        if (found == null) throw new AssertionError("did not start " + cls);
        return found;
    }

    /** Sends one call as the logged-in user, as the app does, and returns the reply. */
    static String send(String method, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Keys and values are read two at a time; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        String[] reply = new String[1];
        // Both the reply and the error go into the same slot, the error as its string form, so
        // waitFor ends either way.
        new DataSync(RuntimeEnvironment.getApplication()).sendRequest(method, params, r -> reply[0] = r, e -> reply[0] = "" + e);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    static ListView list(View root) {
        // The pull-to-refresh wrapper holds the real ListView, which all the row helpers read.
        return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The ids of the waybills a list shows, in order. */
    static List<String> ids(View root) {
        ListView lv = list(root);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Items that are not TaskBase are skipped, so only waybills count.
            if (o instanceof TaskBase) out.add(((TaskBase) o).getId());
        }
        return out;
    }

    /** The texts shown under a view, joined by "|". */
    static String texts(View v) {
        // Every text view adds a trailing bar, even when empty; a view that is neither a text view
        // nor a group adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ArrayList<City> city(String id, String name) {
        return new ArrayList<City>(Collections.singletonList(new City(id, "2", name)));
    }

    static ArrayList<SelectInfo> choice(String id, String name) {
        return new ArrayList<SelectInfo>(Collections.singletonList(new SelectInfo(0, id, name, 1)));
    }

    /** Answers the picker the activity opened last with the chosen items. */
    static void pick(Activity host, java.io.Serializable result) {
        // Taking the intent removes it from the queue. It is handed back so that receiveResult can
        // match it to the request code it was started with.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // Idling runs what the result handler posted, such as the filtered reload.
        idle();
    }
}
