/*
 * Robolectric tests of the bid detail screen and the screens it leads to, each run against a fresh
 * backend. A test logs in through BidTestSupport, opens the bid list and a waybill's detail, and
 * acts through real clicks and typed text. It then checks the texts, toasts and intents the app
 * produces. Screens the app starts are not run on their own, so each test takes the intent with
 * next() and builds it with start(). Anything that depends on a reply goes through until or
 * waitFor; the rest reads the views at once.
 */
package cn.com.teltalix.zeyi.bid.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.scramble.DispatchingConfirmActivity;
import cn.com.teltalix.zeyi.scramble.ResultShowActivity;
import cn.com.teltalix.zeyi.scramble.SelectBidderActivity;
import cn.com.teltalix.zeyi.scramble.SelectTruckActivity;
import cn.com.teltalix.zeyi.service.map.TruckMapActivity;

@RunWith(RobolectricTestRunner.class)
public class BidDetailTest extends BidTestSupport {

    /** B4, B5: the shipper's quote waybill in full, with how many quoted and the lowest quote. */
    @Test
    public void showsDetailWithQuoteCountAndLowestPrice() throws Exception {
        BidDetailActivity d = openDetail(openBids("zeyi"), "W005");
        assertEquals("线路名称：武广快线", text(d, R.id.line_alias));
        assertEquals("目的地址：广东省广州市天河区天河路2号", text(d, R.id.destination));
        assertEquals("需求车长：6.8", text(d, R.id.car_length));
        assertEquals("预算价格：5000", text(d, R.id.order_price));
        assertEquals("6.8m, 冷藏", text(d, R.id.tv_bid_trunk_required));
        // The status marker is checked by the drawable resource it was created from, as its shadow
        // records it.
        assertEquals(R.drawable.triangle_daipin, shadowOf(d.findViewById(R.id.iv_status).getBackground()).getCreatedFromResId());
        // The lowest price arrives with a later reply, so it is waited for; the quote count is
        // read only after it.
        until(() -> text(d, R.id.lowest_price).equals("最低价格：4800"));
        assertEquals("抢单人数：3", text(d, R.id.people_num));
        assertEquals(View.VISIBLE, d.findViewById(R.id.choose).getVisibility());
    }

    /** B6: a carrier quotes on an open waybill; an empty price is refused at once, a wrong one by the server. */
    @Test
    public void submitsPrice() throws Exception {
        BidFragment bids = openBids("shentong");
        BidDetailActivity d = openDetail(bids, "W006");
        // With the price box empty the detail shows a toast and starts no result screen.
        click(d, R.id.option_btn);
        assertEquals("出价不能为空", ShadowToast.getTextOfLatestToast());

        type(d, R.id.bid_price, "abc");
        // A price that is not a number is answered through a ResultShowActivity intent whose text
        // extra carries the refusal.
        assertEquals("请输入正确的出价", result(d).getStringExtra("text"));
        // The second attempt runs on a detail built again from the same intent.
        d = start(BidDetailActivity.class, d.getIntent());
        type(d, R.id.bid_price, "2800");
        Intent ok = result(d);
        assertEquals("报价成功!", ok.getStringExtra("text"));
        // isTrue marks the reply as a success, and the detail then finishes itself.
        assertTrue(ok.getBooleanExtra("isTrue", false));
        assertTrue(d.isFinishing());

        // After the quote, the participation tab lists W006 as well, ahead of W005.
        bids.getView().findViewById(R.id.tv_bid_search_participation).performClick();
        until(() -> ids(bids.getView()).equals(asList("W006", "W005")));
    }

    /**
     * Clicks the option button and waits until a screen is started. It returns the last
     * ResultShowActivity intent; next() throws if none was started.
     */
    private static Intent result(Activity detail) throws Exception {
        click(detail, R.id.option_btn);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return next(detail, ResultShowActivity.class);
    }

    /** B7: the chosen carrier sends one of its trucks on the won quote; the waybill is then ready to depart. */
    @Test
    public void assignsTruckToWonQuote() throws Exception {
        launch("zeyi");
        // The winner is set straight through the API while the first user is logged in, before the
        // next user logs in; the test requires code 0 in the reply.
        assertTrue(send("hyr.mobile.setBid", "waybill_id", "W005", "bid_id", "B003").contains("\"code\":0"));
        BidFragment bids = openBids("chutian");
        // With its bid chosen, W005 no longer shows in the open list; it is found under the
        // participation tab instead.
        until(() -> ids(bids.getView()).equals(asList("W006")));
        bids.getView().findViewById(R.id.tv_bid_search_participation).performClick();
        until(() -> ids(bids.getView()).equals(asList("W005")));
        BidDetailActivity d = openDetail(bids, "W005");
        // On a won quote the option button reads as the truck assignment instead of a price
        // submit.
        assertEquals("指派车辆", text(d, R.id.option_btn));
        click(d, R.id.option_btn);
        SelectTruckActivity trucks = start(SelectTruckActivity.class, next(d, SelectTruckActivity.class));
        ListView lv = list(trucks.getWindow().getDecorView());
        until(() -> lv.getAdapter().getCount() == 3);
        // The position counts the header row, as in openDetail; the chosen truck's plate is then
        // checked on the confirm screen.
        lv.performItemClick(null, 1, 0);
        DispatchingConfirmActivity confirm = start(DispatchingConfirmActivity.class, next(trucks, DispatchingConfirmActivity.class));
        assertTrue(text(confirm, R.id.carnum).endsWith("鄂B44444"));
        click(confirm, R.id.confirm);
        until(() -> "派车成功".equals(ShadowToast.getTextOfLatestToast()));
        // main is still the window opened by openBids. Handing it the MainActivity intent the
        // confirm screen started stands in for returning to it, after which the list is waited on
        // to empty.
        main.newIntent(next(confirm, MainActivity.class));
        until(() -> ids(bids.getView()).isEmpty());
    }

    /** B8, B9, B10: the shipper lists the quotes cheapest first, calls or locates a bidder, and chooses the winner once. */
    @Test
    public void choosesWinningBidder() throws Exception {
        BidFragment bids = openBids("zeyi");
        BidDetailActivity d = openDetail(bids, "W005");
        click(d, R.id.choose);
        SelectBidderActivity sel = start(SelectBidderActivity.class, next(d, SelectBidderActivity.class));
        ListView lv = list(sel.getWindow().getDecorView());
        until(() -> lv.getAdapter().getCount() == 5);
        // The bidders' joined texts run in rising price order: 4800, 5000, 5200.
        assertTrue(texts(lv).contains("楚天快运||出价：4800|鄂B|鄂B44444|6.8米,箱车|出价：5000|申通|申通达车队||出价：5200|"));

        // Child indexes count views on screen, the header included. Each call icon starts a dial
        // intent with no component, which next(sel, null) matches.
        lv.getChildAt(3).findViewById(R.id.iv_call).performClick();
        assertEquals("tel:13900000003", next(sel, null).getDataString());
        lv.getChildAt(1).findViewById(R.id.iv_call).performClick();
        assertEquals("tel:02788000000", next(sel, null).getDataString());
        lv.getChildAt(2).findViewById(R.id.iv_dingwei).performClick();
        // The locate icon starts TruckMapActivity with the bidder's phone under EXTRA_PHONE.
        assertEquals("13900000006", next(sel, TruckMapActivity.class).getStringExtra(TruckMapActivity.EXTRA_PHONE));

        // Position 3 picks the bidder quoting 5200, the amount the confirm screen then shows.
        lv.performItemClick(null, 3, 0);
        DispatchingConfirmActivity confirm = start(DispatchingConfirmActivity.class, next(sel, DispatchingConfirmActivity.class));
        assertEquals("确认中标", text(confirm, R.id.confirm));
        assertTrue(text(confirm, R.id.money).endsWith("5200"));
        click(confirm, R.id.confirm);
        until(() -> "已成功选择竞标人".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = next(confirm, MainActivity.class);
        // tab_index 2 is the same value closesBidTask hands MainActivity to return to the bid
        // list.
        assertEquals(2, back.getIntExtra("tab_index", -1));
        main.newIntent(back);
        until(() -> ids(bids.getView()).equals(asList("W006")));

        // Confirming a second time on the same screen is refused with a toast, since a winner is
        // already set.
        click(confirm, R.id.confirm);
        until(() -> "该任务已选定中标人".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** B8, B5: quotes outside half to 1.1 times the budget neither count nor show: "暂无人报价". */
    @Test
    public void leavesOutQuotesOutsideThePriceBand() throws Exception {
        launch("shentong");
        // The out-of-band quote is still accepted with code 0; only the counts and the bidder list
        // leave it out.
        assertTrue(send("hyr.mobile.submitBid", "waybill_id", "W006", "money", "9999").contains("\"code\":0"));
        BidDetailActivity d = openDetail(openBids("zeyi"), "W006");
        until(() -> text(d, R.id.people_num).equals("抢单人数：0"));
        click(d, R.id.choose);
        // The bidder list opens with nothing to show, which only a toast reports.
        start(SelectBidderActivity.class, next(d, SelectBidderActivity.class));
        until(() -> "暂无人报价".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** B11: the shipper closes a quote waybill, which leaves its open list. */
    @Test
    public void closesBidTask() throws Exception {
        BidFragment bids = openBids("zeyi");
        BidDetailActivity d = openDetail(bids, "W006");
        click(d, R.id.tv_close_task);
        // Closing goes through a dialog; once it is hidden the close request has been answered.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An intent with tab_index 2 stands in for returning to the bid tab, so the list is loaded
        // again.
        main.newIntent(new Intent().putExtra("tab_index", 2));
        until(() -> ids(bids.getView()).equals(asList("W005")));
        // The detail stays open after the task is closed.
        assertFalse(d.isFinishing());
    }
}
