/*
 * Robolectric tests for SelectMainActivity, which picks trucks, contacts or both on the pages of a
 * ViewPager. Each page holds a pull-to-refresh list filled page by page from the server the tests
 * call. open runs the launcher so dictionaries and cities get synced, logs in, sets the screen's
 * static mode and title and starts it. Filters open other screens for a result; pick and reply
 * play those screens and feed their results back through receiveResult, and the tests then wait
 * for the list to reload. Data rows sit at adapter positions 1 and up, because the pull-to-refresh
 * list puts a header at position 0.
 */
package cn.com.teltalix.zeyi.main.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.utils.CitySyncHelper;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.contact.ui.SearchActivity;
import cn.com.teltalix.zeyi.main.ui.MainWindowTest;
import cn.com.teltalix.zeyi.main.ui.SplashActivity;
import cn.com.teltalix.zeyi.truck.ui.AdvancedSearchActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectMainTest extends AppTestSupport {

    /** Opens the picker in a mode, as its callers do, after the launcher has synced the dictionaries and cities. */
    private SelectMainActivity open(String user, int mode) throws Exception {
        // The launcher starts the dictionary and city sync that the filters and the city results
        // depend on.
        Robolectric.buildActivity(SplashActivity.class).setup();
        login(user, "123456");
        // Waits until the truck length dictionary holds its five entries and city 420100 can be
        // looked up, so the grids and city lookups are ready.
        waitFor(() -> DictSyncHelper.getDictByType("hyr_truck.length").size() == 5 && CitySyncHelper.getCityById("1", "420100") != null);
        // Set before the screen starts so it opens in this mode; because the fields are static,
        // they also hold for later starts in the same test.
        SelectMainActivity.currMode = mode;
        SelectMainActivity.currTitle = "选择车辆";
        return start(SelectMainActivity.class, new Intent());
    }

    private static ListView list(View root, int id) {
        // Every list on the pager is a pull-to-refresh list, and its rows are read from the inner
        // ListView.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The rows' first text views (plate or company name), in list order. */
    private static List<String> shown(ListView l, int textId) {
        List<String> out = new ArrayList<String>();
        // Reads positions 1 through rows, since position 0 is the header; three trucks are read at
        // 1, 2 and 3.
        for (int i = 1; i <= MainWindowTest.rows(l); i++) {
            out.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static void tapRow(ListView l, int row) {
        // Clicks at the raw position, header included, so row 1 is the first data row.
        l.performItemClick(null, row, row);
        idle();
    }

    private static boolean checked(ListView l, int row) {
        // A row counts as checked when its check mark view is visible.
        return l.getAdapter().getView(row, null, l).findViewById(R.id.iv_plate).getVisibility() == View.VISIBLE;
    }

    /** Picks grid items on the SelectActivity a filter opened and hands its result back to the picker. */
    private static void pick(SelectMainActivity host, int... positions) {
        // Takes and removes the activity the filter started for a result; it must be a
        // SelectActivity with a grid.
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        SelectActivity sel = start(SelectActivity.class, asked);
        GridView grid = (GridView) sel.findViewById(R.id.gv);
        for (int p : positions) {
            // Grid positions are 0-based, and each click toggles that item.
            grid.getAdapter().getView(p, null, grid).findViewById(R.id.cb_item).performClick();
        }
        click(sel, R.id.tv_search);
        // The picker's code and intent go back with the request intent, so the host's result
        // handler sees the request it made.
        shadowOf(host).receiveResult(asked, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        idle();
    }

    private static void reply(SelectMainActivity host, Activity screen) {
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        // Fails if the host asked for a different screen from the one the test filled in.
        assertEquals(screen.getClass().getName(), asked.getComponent().getClassName());
        shadowOf(host).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** P5: trucks and contacts picked on two tabs are counted together and returned as one id list. */
    @Test
    public void picksTrucksAndContactsOnTwoTabs() throws Exception {
        SelectMainActivity sel = open("shentong", SelectMainActivity.MODE_MULTI_TRUCK_CONTACT);
        assertEquals("选择车辆", ((TextView) sel.findViewById(R.id.tv_title)).getText().toString());
        final ListView trucks = list(sel.findViewById(R.id.viewpager), R.id.listview_truck);
        final ListView contacts = list(sel.findViewById(R.id.viewpager), R.id.listview);
        // Mixed mode loads three trucks and one contact.
        waitFor(() -> MainWindowTest.rows(trucks) == 3 && MainWindowTest.rows(contacts) == 1);
        assertEquals(Arrays.asList("鄂A11111", "沪B67890", "沪A12345"), shown(trucks, R.id.tv_carnum));
        // Rows 1 and 2 are the first two trucks shown, 鄂A11111 and 沪B67890.
        tapRow(trucks, 1);
        tapRow(trucks, 2);
        assertTrue(checked(trucks, 1) && checked(trucks, 2));
        TextView ok = (TextView) sel.findViewById(R.id.tv_select_ok);
        // The OK button counts every pick, so two trucks give "确定(2)".
        assertEquals("确定(2)", ok.getText().toString());

        ((ViewPager) sel.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        // Select all on the contacts page ticks its one contact and turns the button into cancel;
        // the count becomes 2 + 1 = 3.
        click(sel, R.id.tv_select_all);
        assertEquals("取消", ((TextView) sel.findViewById(R.id.tv_select_all)).getText().toString());
        assertEquals("确定(3)", ok.getText().toString());
        click(sel, R.id.tv_select_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        // Trucks contribute D-numbered ids and the contact its code, all in one list; only
        // membership is checked, so a set is compared.
        assertEquals(new HashSet<String>(Arrays.asList("D003", "D002", "2000ZE")),
                new HashSet<String>(shadowOf(sel).getResultIntent().getStringArrayListExtra("result")));
    }

    /** P5: a truck pick from a chat offers fleet trucks only; a single pick keeps one row checked and returns its details. */
    @Test
    public void truckModesReturnWhatTheirCallersRead() throws Exception {
        // Multi-truck mode lists only the fleet's one truck.
        SelectMainActivity multi = open("shentong", SelectMainActivity.MODE_MULTI_TRUCK);
        final ListView fleet = list(multi.findViewById(R.id.viewpager), R.id.listview_truck);
        waitFor(() -> MainWindowTest.rows(fleet) == 1);
        tapRow(fleet, 1);
        click(multi, R.id.tv_select_ok);
        Intent r = shadowOf(multi).getResultIntent();
        // result holds the D-numbered id, and carsid holds the matching T-numbered truck id.
        assertEquals(Arrays.asList("D001"), r.getStringArrayListExtra("result"));
        assertEquals(Arrays.asList("T001"), r.getStringArrayListExtra("carsid"));

        // Reuses the login and the synced data from the first screen; only the mode changes.
        SelectMainActivity.currMode = SelectMainActivity.MODE_SINGLE_TRUCK;
        SelectMainActivity single = start(SelectMainActivity.class, new Intent());
        final ListView all = list(single.findViewById(R.id.viewpager), R.id.listview_truck);
        waitFor(() -> MainWindowTest.rows(all) == 3);
        tapRow(all, 1);
        tapRow(all, 2);
        // In single mode the second tap moves the check from row 1 to row 2.
        assertTrue(!checked(all, 1) && checked(all, 2));
        click(single, R.id.tv_select_ok);
        r = shadowOf(single).getResultIntent();
        // A single pick returns the truck's id, plate, length, type and driver name as separate
        // extras.
        assertEquals("T002", r.getStringExtra("id"));
        assertEquals("沪B67890", r.getStringExtra("value"));
        assertEquals("4.2", r.getStringExtra("truckLength"));
        assertEquals("平板", r.getStringExtra("truckType"));
        assertEquals("李大海", r.getStringExtra("drivername"));
    }

    /** P6: each filter narrows the list and stays in force on the next page, also after a row is tapped. */
    @Test
    public void truckFiltersNarrowAndPage() throws Exception {
        final SelectMainActivity sel = open("shentong", SelectMainActivity.MODE_SINGLE_TRUCK);
        final View root = sel.findViewById(R.id.viewpager);
        final ListView trucks = list(root, R.id.listview_truck);
        waitFor(() -> MainWindowTest.rows(trucks) == 3);

        // The online status filter: grid item 1 leaves one truck.
        root.findViewById(R.id.layout_online_status).performClick();
        pick(sel, 1);
        waitFor(() -> shown(trucks, R.id.tv_carnum).equals(Arrays.asList("沪B67890")));
        // An active filter draws its label in the pressed colour.
        assertEquals(sel.getResources().getColor(R.color.text_color_pressed), ((TextView) root.findViewById(R.id.tv_online_status)).getCurrentTextColor());

        // The truck library tab clears the filters, which brings back all three trucks.
        root.findViewById(R.id.tv_truck_lib).performClick();
        waitFor(() -> MainWindowTest.rows(trucks) == 3);
        root.findViewById(R.id.layout_truck_length).performClick();
        // Length item 3 leaves only 沪A12345.
        pick(sel, 3);
        waitFor(() -> shown(trucks, R.id.tv_carnum).equals(Arrays.asList("沪A12345")));
        root.findViewById(R.id.tv_truck_lib).performClick();
        waitFor(() -> MainWindowTest.rows(trucks) == 3);
        // Favourites show only 沪A12345.
        root.findViewById(R.id.tv_truck_my_collect).performClick();
        waitFor(() -> shown(trucks, R.id.tv_carnum).equals(Arrays.asList("沪A12345")));

        root.findViewById(R.id.tv_advanced_search).performClick();
        // Peeks without removing the request, so reply can still take it afterwards and check its
        // target.
        AdvancedSearchActivity search = start(AdvancedSearchActivity.class, shadowOf(sel).peekNextStartedActivityForResult().intent);
        type(search, R.id.et_search_phone, "13900000003");
        click(search, R.id.bt_search_confirm);
        reply(sel, search);
        // The search by driver phone narrows the list to 鄂A11111.
        waitFor(() -> shown(trucks, R.id.tv_carnum).equals(Arrays.asList("鄂A11111")));

        for (int i = 0; i < 10; i++) {
            // Ten more trucks, 沪D10000 to 沪D10009, make 13 in all, more than one page.
            MainWindowTest.call("truckCreate", "carnum", "沪D" + (10000 + i), "phone", "1390001" + (1000 + i));
        }
        root.findViewById(R.id.tv_truck_lib).performClick();
        // A full reload shows only the first page of ten rows.
        waitFor(() -> MainWindowTest.rows(trucks) == 10);
        root.findViewById(R.id.layout_online_status).performClick();
        final PullToRefreshListView pull = (PullToRefreshListView) root.findViewById(R.id.listview_truck);
        pick(sel, 1);
        waitFor(() -> !pull.isRefreshing());
        // A tapped row must not reset the filter used for the next page.
        tapRow(trucks, 2);
        pull.setMode(Mode.PULL_FROM_END);
        pull.setRefreshing(true);
        // The next page adds one row; 沪B67890 shows while 沪A12345, which the online filter dropped
        // before, still stays out, so the filter went with the page request.
        waitFor(() -> MainWindowTest.rows(trucks) == 11);
        assertTrue(shown(trucks, R.id.tv_carnum).contains("沪B67890"));
        assertTrue(!shown(trucks, R.id.tv_carnum).contains("沪A12345"));
    }

    /** P6: a failed or empty next page is asked again without repeats; a pick on page 2 survives a shorter list; a row without length shows none. */
    @Test
    public void truckPagesAfterFailuresAndTheEnd() throws Exception {
        final SelectMainActivity sel = open("shentong", SelectMainActivity.MODE_SINGLE_TRUCK);
        final View root = sel.findViewById(R.id.viewpager);
        final ListView trucks = list(root, R.id.listview_truck);
        final PullToRefreshListView pull = (PullToRefreshListView) root.findViewById(R.id.listview_truck);
        waitFor(() -> MainWindowTest.rows(trucks) == 3);
        // Ten new trucks make 13, so the library shows a page of ten and three are left over.
        for (int i = 0; i < 10; i++) {
            MainWindowTest.call("truckCreate", "carnum", "沪D" + (10000 + i), "phone", "1390001" + (1000 + i));
        }
        root.findViewById(R.id.tv_truck_lib).performClick();
        waitFor(() -> MainWindowTest.rows(trucks) == 10);
        String url = System.getProperty("hyr.mop.url");
        // Points the app at a closed local port so the first next-page request fails; the real
        // address is restored before the second pull.
        System.setProperty("hyr.mop.url", "http://127.0.0.1:1/router");
        // Four pulls: one that fails, one that brings the last three trucks, then end-of-list
        // pulls that must add nothing.
        for (int i = 0; i < 4; i++) {
            if (i == 1) System.setProperty("hyr.mop.url", url);
            pull.setMode(Mode.PULL_FROM_END);
            pull.setRefreshing(true);
            idle();
            waitFor(() -> !pull.isRefreshing());
        }
        // 10 + 3 = 13 rows, so the failed page was asked for again and no row appears twice.
        assertEquals(13, MainWindowTest.rows(trucks));
        // Builds a view for row 13 and reuses it for row 1; the empty length text shows that a
        // recycled view keeps no length from the row it showed before.
        View row = trucks.getAdapter().getView(13, null, trucks);
        assertEquals("", ((TextView) trucks.getAdapter().getView(1, row, trucks).findViewById(R.id.tv_length_type)).getText().toString());

        // Picks a row on the second page before the list shrinks.
        tapRow(trucks, 12);
        root.findViewById(R.id.layout_online_status).performClick();
        // Online status item 0 leaves two rows, fewer than the picked row's position.
        pick(sel, 0);
        waitFor(() -> MainWindowTest.rows(trucks) == 2);
        // Tapping the first row afterwards still works and checks it.
        tapRow(trucks, 1);
        assertTrue(checked(trucks, 1));
    }

    /** P6: a length picked while the picker screen was built anew still filters. */
    @Test
    public void truckFilterPickedAcrossARebuild() throws Exception {
        open("shentong", SelectMainActivity.MODE_SINGLE_TRUCK);
        // A second screen, built and set up on its own, is the one the test rebuilds.
        ActivityController<SelectMainActivity> screen = Robolectric.buildActivity(SelectMainActivity.class, new Intent()).setup();
        // Opens the length picker; the screen is then recreated before the pick arrives.
        screen.get().findViewById(R.id.layout_truck_length).performClick();
        SelectMainActivity sel = screen.recreate().get();
        // The result goes to the rebuilt screen, which must still know which filter asked for it.
        pick(sel, 3);
        final ListView trucks = list(sel.findViewById(R.id.viewpager), R.id.listview_truck);
        waitFor(() -> shown(trucks, R.id.tv_carnum).equals(Arrays.asList("沪A12345")));
    }

    /** P7: cooperated contacts only, narrowed by favourites, city, type and the detailed search; an empty next page keeps the list. */
    @Test
    public void contactFiltersNarrowToCooperatedContacts() throws Exception {
        // Contact mode for this user lists only cooperated contacts, one row.
        final SelectMainActivity sel = open("zeyi", SelectMainActivity.MODE_MULTI_CONTACT);
        final View root = sel.findViewById(R.id.viewpager);
        final ListView contacts = list(root, R.id.listview);
        waitFor(() -> MainWindowTest.rows(contacts) == 1);
        assertEquals(Arrays.asList("申通达车队"), shown(contacts, R.id.tv_plate));
        tapRow(contacts, 1);
        assertTrue(checked(contacts, 1));
        assertEquals("确定(1)", ((TextView) sel.findViewById(R.id.tv_select_ok)).getText().toString());

        PullToRefreshListView pull = (PullToRefreshListView) root.findViewById(R.id.listview);
        // Refreshing in the list's current mode with nothing more to load keeps the single row.
        pull.setRefreshing(true);
        waitFor(() -> !pull.isRefreshing());
        assertEquals(1, MainWindowTest.rows(contacts));

        // Favourites still hold the one contact.
        root.findViewById(R.id.ll_select_my_contact).performClick();
        waitFor(() -> MainWindowTest.rows(contacts) == 1);
        root.findViewById(R.id.ll_select_city).performClick();
        Intent asked = shadowOf(sel).getNextStartedActivityForResult().intent;
        Bundle b = new Bundle();
        // Answers the city request directly with city 420100, as the city picker would.
        b.putSerializable("result", (Serializable) new ArrayList<City>(Arrays.asList(CitySyncHelper.getCityById("1", "420100"))));
        shadowOf(sel).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtras(b));
        // Lets real time pass for the reloaded request before the main looper runs; no contact is
        // in that city.
        Thread.sleep(300);
        idle();
        assertEquals(0, MainWindowTest.rows(contacts));

        // The all tab clears the filters.
        root.findViewById(R.id.tv_all).performClick();
        waitFor(() -> MainWindowTest.rows(contacts) == 1);
        root.findViewById(R.id.ll_select_type).performClick();
        // Type item 3 still keeps the contact.
        pick(sel, 3);
        waitFor(() -> MainWindowTest.rows(contacts) == 1);

        // Two searches in a row; the second replaces the first, so the list shows the match for
        // the second name.
        for (String name : new String[]{"楚天", "申通"}) {
            root.findViewById(R.id.tv_search_ad).performClick();
            SearchActivity search = start(SearchActivity.class, shadowOf(sel).peekNextStartedActivityForResult().intent);
            type(search, R.id.et_company_search, name);
            click(search, R.id.bt_confirm_search);
            reply(sel, search);
        }
        waitFor(() -> shown(contacts, R.id.tv_plate).equals(Arrays.asList("申通达车队")));
        tapRow(contacts, 1);
        click(sel, R.id.tv_select_ok);
        // Multi-contact mode returns the contact's code in the result list.
        assertEquals(Arrays.asList("3100AB"), shadowOf(sel).getResultIntent().getStringArrayListExtra("result"));
    }

    /** The picker's result for the cities, as the city picker returns it. */
    private static Intent cities(String id) {
        // Wraps the city with this id, looked up the same way as in open's wait, in a list under
        // "result", the form the city picker returns.
        Bundle b = new Bundle();
        b.putSerializable("result", new ArrayList<City>(Arrays.asList(CitySyncHelper.getCityById("1", id))));
        return new Intent().putExtras(b);
    }

    /** P5, P7: one pick on the shown tab is returned; a pick survives a shorter list, and a reply for an older filter is dropped. */
    @Test
    public void singleTruckAndContactModeReturnsTheShownTabsPick() throws Exception {
        final SelectMainActivity sel = open("zeyi", SelectMainActivity.MODE_SINGLE_TRUCK_CONTACT);
        final View root = sel.findViewById(R.id.viewpager);
        final ListView contacts = list(root, R.id.listview);
        ((ViewPager) root).setCurrentItem(1);
        // The contacts page is the second pager page and starts with one cooperated contact.
        waitFor(() -> MainWindowTest.rows(contacts) == 1);
        // The server now counts 4200CD as cooperated, so a reload shows two rows.
        MainWindowTest.call("relationAgree", "orgcode", "4200CD");
        root.findViewById(R.id.tv_all).performClick();
        waitFor(() -> MainWindowTest.rows(contacts) == 2);
        // Picks the second row before the list shrinks.
        tapRow(contacts, 2);

        root.findViewById(R.id.ll_select_city).performClick();
        // The city request stays open while the all tab starts another reload.
        Intent asked = shadowOf(sel).getNextStartedActivityForResult().intent;
        root.findViewById(R.id.tv_all).performClick();
        // City 110100 arrives after the all reload started, so that older reload's reply is
        // dropped; the city filter leaves no rows, and the pick at row 2 causes no error.
        shadowOf(sel).receiveResult(asked, Activity.RESULT_OK, cities("110100"));
        Thread.sleep(300);
        idle();
        assertEquals(0, MainWindowTest.rows(contacts));

        root.findViewById(R.id.ll_select_city).performClick();
        // City 420100 brings back the one matching contact.
        shadowOf(sel).receiveResult(shadowOf(sel).getNextStartedActivityForResult().intent, Activity.RESULT_OK, cities("420100"));
        waitFor(() -> MainWindowTest.rows(contacts) == 1);
        tapRow(contacts, 1);
        click(sel, R.id.tv_select_ok);
        // Single mode on the contacts page returns that contact's code as id and its name as
        // value.
        assertEquals("4200CD", shadowOf(sel).getResultIntent().getStringExtra("id"));
        assertEquals("楚天快运", shadowOf(sel).getResultIntent().getStringExtra("value"));
    }
}
