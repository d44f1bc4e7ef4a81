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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.main.ui.SplashActivity;
import cn.com.teltalix.zeyi.scramble.TaskBase;

/** Bid screens' helpers: delayed refreshes, list rows and shown texts. */
abstract class BidTestSupport extends AppTestSupport {

    /** Like waitFor, but lets the main looper's clock run, so delayed refreshes fire. */
    static void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /** Starts the app from its launcher, which syncs the dictionaries, and logs in; returns the screen it opens. */
    Intent launch(String user) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        until(() -> DictSyncHelper.getDictByType("hyr_truck.length") != null);
        return login(user, "123456");
    }

    /** Logs in and opens the bid sub-tab of the main window. */
    BidFragment openBids(String user) throws Exception {
        MainActivity main = start(MainActivity.class, launch(user));
        click(main, R.id.bid);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BidFragment) return (BidFragment) f;
        }
        throw new AssertionError("no bid list");
    }

    static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The ids of the waybills a list shows, in order. */
    static List<String> ids(View root) {
        ListView lv = list(root);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof TaskBase) out.add(((TaskBase) o).getId());
        }
        return out;
    }

    /** The texts shown under a view, joined by "|". */
    static String texts(View v) {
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

    /** Answers the picker the activity opened last with the chosen items. */
    static void pick(Activity host, java.io.Serializable result) {
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result", result));
        idle();
    }
}
