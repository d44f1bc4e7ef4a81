/*
 * Shared helpers for the task-area tests, on top of the base support class. `openTaskTab` builds
 * the main window, stores it in `main`, and waits for the task fragment's first refresh; the other
 * helpers read `main` afterwards. The view helpers walk view trees for text (`texts`, `find`) or
 * index list rows past their header entries. `next` and `answer` pass intents and results between
 * screens. `call` sends one server request and blocks on the reply.
 */
package cn.com.teltalix.zeyi.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.main.ui.MainActivity;

import com.chinaway.framework.swordfish.network.http.VolleyError;

/** Task-area helpers: the task tab and its rows, screens opened from others, answers to pickers. */
public abstract class TaskTestSupport extends AppTestSupport {

    /**
     * Null until `openTaskTab` runs; each call replaces it with a new main window.
     */
    protected ActivityController<MainActivity> main;

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the main window (after a login) and waits for the task tab's first refresh. */
    protected TaskFragment openTaskTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        TaskFragment tab = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // The last TaskFragment found wins; the tab must be among the fragments after setup.
            if (f instanceof TaskFragment) tab = (TaskFragment) f;
        }
        final TaskFragment t = tab;
        // `settle` runs first, then the wait lasts until the tab's first refresh has ended.
        settle();
        waitFor(() -> !t.mListView.isRefreshing());
        return t;
    }

    /** Runs the main looper's clock forward: delayed posts (first refreshes) run. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void offline() {
        // With no active network info, the app sees itself as offline for the rest of the test.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static int count(TaskFragment tab) {
        ListView lv = tab.mListView.getRefreshableView();
        // Header and footer entries are subtracted, so only task rows are counted.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Row i (from 0) as drawn. */
    protected static View row(TaskFragment tab, int i) {
        ListView lv = tab.mListView.getRefreshableView();
        // Row 0 is the adapter position just after the headers.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    /** Every text shown under the view, joined by "|". */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Only the TextView's own visibility is checked; a hidden parent's visible children are
        // still collected. Buttons are TextViews, so their labels appear too: a label "A" over a
        // button "B" gives "A|B|".
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    protected static void assertShows(View root, String... parts) {
        String shown = texts(root);
        for (String p : parts) assertTrue(p + " in " + shown, shown.contains(p));
    }

    /** Clicks the view under root whose text is the given one. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        // The failure lists every text shown, to show what was there instead.
        if (v == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        // Depth-first, first match wins, and visibility is not checked.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The screen the activity asked for, checked by class. */
    protected static Intent next(Activity from, Class<?> cls) {
        // The shadow hands each started intent out once, so consecutive calls walk through the
        // started screens in order.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Hands the picker's result back to the activity that asked for it. */
    protected static void answer(Activity from, Intent request, Activity picker) {
        // Copies the picker's result code and intent into the requester's `onActivityResult`, then
        // runs the posted work.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** One server call through the app's DataSync as the logged-in user; the reply. */
    protected static JSONObject call(String method, String... keysAndValues) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        // Arguments alternate key and value.
        for (int i = 0; i < keysAndValues.length; i += 2) p.put(keysAndValues[i], keysAndValues[i + 1]);
        // Holder the listener fills; the polling lambda reads it.
        final Object[] out = new Object[1];
        new DataSync(app()).sendRequest(method, p, new DataSync.DataSyncListener() {
            @Override
            public void onResponse(Object response) {
                out[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors become a JSON body with code -1, so callers parse failures like replies.
                out[0] = "{\"code\":-1,\"message\":\"" + error + "\"}";
            }
        });
        waitFor(() -> out[0] != null);
        // The reply is expected as a JSON string.
        return new JSONObject((String) out[0]);
    }
}
