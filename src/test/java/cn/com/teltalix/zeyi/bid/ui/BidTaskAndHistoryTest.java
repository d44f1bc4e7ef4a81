/*
 * Robolectric tests of the two screens opened for one bid: its task list and its quote history.
 * Each is built straight from an intent carrying bid_id after logging in. The third test makes
 * pull-ups fail by pointing the router property at port 1. It then checks that a failure neither
 * advances the history's page counter nor skips a page of the task list.
 */
package cn.com.teltalix.zeyi.bid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;
import cn.com.teltalix.zeyi.task.ui.TaskDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class BidTaskAndHistoryTest extends BidTestSupport {

    /** B14: the tasks made from a bid; a row opens its detail and the add icon a new task. */
    @Test
    public void listsTasksOfBid() throws Exception {
        launch("zeyi");
        BidTaskActivity a = start(BidTaskActivity.class, new Intent().putExtra("bid_id", "E001"));
        ListView lv = list(a.getWindow().getDecorView());
        until(() -> lv.getAdapter().getCount() == 3);
        assertTrue(texts(lv).contains("京B33333"));
        // Position 1 is the first row after the header, as in openDetail.
        lv.performItemClick(null, 1, 0);
        // The row opens TaskDetailActivity with the waybill id under taskid.
        assertEquals("W001", next(a, TaskDetailActivity.class).getStringExtra("taskid"));
        click(a, R.id.iv_bid_task_add);
        // next() alone is the check: it throws if no CreateTaskActivity was started.
        next(a, CreateTaskActivity.class);
    }

    /** B15: a bid's quote history, the winning quote marked. */
    @Test
    public void listsQuoteHistory() throws Exception {
        launch("zeyi");
        BidHistoryActivity a = start(BidHistoryActivity.class, new Intent().putExtra("bid_id", "E001").putExtra("bid_status", "1"));
        ListView lv = list(a.getWindow().getDecorView());
        until(() -> lv.getAdapter().getCount() == 4);
        // Children 1 and 2 are the first two rows on screen, the header being child 0.
        assertTrue(texts(lv.getChildAt(1)).startsWith("沪A12345 申通达车队|出价：3200元|"));
        assertTrue(texts(lv.getChildAt(2)).startsWith("京B33333 泽一物流|出价：3000元|"));
        // Only the winning quote's marker is visible.
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tv_quote_win).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.tv_quote_win).getVisibility());
    }

    /** B14, B15: a pull-up that fails leaves the page as it was, so the next pull-up loads the page after the shown one. */
    @Test
    public void failedPullUpKeepsPage() throws Exception {
        launch("zeyi");
        // Five more waybills are created on bid E001, so the task list grows past one page: 7
        // adapter items at first, 8 after the next page.
        for (int i = 0; i < 5; i++) {
            send("hyr.mobile.createWayBill", "type", "1", "from_city", "北京市", "to_city", "武汉市", "exchange_id", "E001");
        }
        BidTaskActivity a = start(BidTaskActivity.class, new Intent().putExtra("bid_id", "E001"));
        ListView lv = list(a.getWindow().getDecorView());
        until(() -> lv.getAdapter().getCount() == 7);
        String url = System.getProperty("hyr.mop.url");
        // From here requests go to port 1, so the pull-ups below fail.
        System.setProperty("hyr.mop.url", "http://127.0.0.1:1/router");
        pullUp(a);
        BidHistoryActivity h = start(BidHistoryActivity.class, new Intent().putExtra("bid_id", "E001").putExtra("bid_status", "1"));
        pullUp(h);
        // page is private, so it is read by reflection; a value of 1 shows the failed pull-up left
        // it unchanged.
        java.lang.reflect.Field page = BidHistoryActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(1, page.getInt(h));
        // The URL is restored before the last pull-up, which then adds just the one remaining row:
        // 7 becomes 8.
        System.setProperty("hyr.mop.url", url);
        pullUp(a);
        assertEquals(8, lv.getAdapter().getCount());
    }

    /**
     * Pulls from the end and waits until the refresh ends, whether its request succeeded or
     * failed.
     */
    private static void pullUp(Activity a) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview);
        ptr.setMode(Mode.PULL_FROM_END);
        ptr.setRefreshing(true);
        until(() -> !ptr.isRefreshing());
    }
}
