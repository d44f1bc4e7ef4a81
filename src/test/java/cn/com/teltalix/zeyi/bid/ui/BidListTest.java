/*
 * Robolectric tests of the bid list fragment inside the main window. They cover the order of the
 * waybills shown, the tab switches between all, participated and sent-by-me, and the city, length
 * and carriage-type filters. Filters are set by answering the picker activity the fragment starts
 * for a result. The offline part removes the shadow connectivity manager's active network. From
 * then on the same filters must work on the rows cached from earlier loads.
 */
package cn.com.teltalix.zeyi.bid.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

@RunWith(RobolectricTestRunner.class)
public class BidListTest extends BidTestSupport {

    /** B1: the Zeyi company's quote waybills come after the cached page, with the bid guide; a pull-up past the end keeps them. */
    @Test
    public void listsQuoteWaybills() throws Exception {
        BidFragment bids = openBids("zeyi");
        View root = bids.getView();
        until(() -> ids(root).equals(asList("W006", "W005")));
        // The guide shows as a dialog over the list; its texts are searched for the guide
        // sentence.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("报价任务列出待竞价的运单"));
        // In the all tab both the participation bar and the empty-state view are gone.
        assertEquals(View.GONE, root.findViewById(R.id.layout_participation).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_default).getVisibility());
        // A row's texts, in order: start city, a view holding only a line break, end city, then
        // the truck need.
        assertTrue(texts(list(root)).contains("武汉市|\n|广州市|6.8m, 冷藏|"));

        PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.listview);
        // Pulling from the end asks for the next page; when the refresh ends the same two rows
        // remain, neither lost nor doubled.
        ptr.setMode(Mode.PULL_FROM_END);
        ptr.setRefreshing(true);
        until(() -> !ptr.isRefreshing());
        assertEquals(asList("W006", "W005"), ids(root));
    }

    /** B2: a carrier sees all open quotes, the ones it took part in, and none it sent. */
    @Test
    public void switchesTabs() throws Exception {
        View root = openBids("shentong").getView();
        until(() -> ids(root).equals(asList("W006", "W005")));
        // Each tab click loads its own list, and until lets the delayed reload fire before the
        // rows are read.
        root.findViewById(R.id.tv_bid_search_participation).performClick();
        until(() -> ids(root).equals(asList("W005")));
        root.findViewById(R.id.tv_bid_search_send_by_me).performClick();
        until(() -> ids(root).isEmpty());
        // With no rows, the empty-state view is shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_default).getVisibility());
        root.findViewById(R.id.tv_bid_search_all).performClick();
        until(() -> ids(root).size() == 2);
    }

    /** B3: the picked cities, lengths and carriage types filter the list online and, offline, the cached rows. */
    @Test
    public void filtersOnlineAndInTheCache() throws Exception {
        BidFragment bids = openBids("shentong");
        View root = bids.getView();
        until(() -> ids(root).size() == 2);
        filter(bids, R.id.tv_bid_search_from_city, city("420100", "武汉市"));
        until(() -> ids(root).equals(asList("W005")));
        // An empty list clears the from-city filter before the length is set, so the two do not
        // combine.
        filter(bids, R.id.tv_bid_search_from_city, new ArrayList<City>());
        // Only W006 matches the length picked here.
        filter(bids, R.id.tv_bid_search_truck_length, choice("0", "多车"));
        until(() -> ids(root).equals(asList("W006")));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline, so from here on the filters
        // apply to the cached rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The online length filter is cleared first, so the cache is filtered by the end city
        // alone.
        filter(bids, R.id.tv_bid_search_truck_length, new ArrayList<SelectInfo>());
        filter(bids, R.id.tv_bid_search_to_city, city("440100", "广州市"));
        until(() -> ids(root).equals(asList("W005")));
        filter(bids, R.id.tv_bid_search_to_city, new ArrayList<City>());
        filter(bids, R.id.tv_bid_search_truck_length, choice("0", "多车"));
        until(() -> ids(root).equals(asList("W006")));
        // The length picked just before is still set, and the carriage type on top of it leaves no
        // cached row.
        filter(bids, R.id.tv_bid_search_carriage_type, choice("C04", "冷藏"));
        until(() -> ids(root).isEmpty());
    }

    /** Picks a filter once the list's last refresh has ended (a refresh under way ignores a new one). */
    private void filter(BidFragment bids, int label, java.io.Serializable result) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) bids.getView().findViewById(R.id.listview);
        until(() -> !ptr.isRefreshing());
        bids.getView().findViewById(label).performClick();
        // Idling runs the click so the picker has been started before pick answers it.
        idle();
        pick(bids.getActivity(), result);
    }

}
