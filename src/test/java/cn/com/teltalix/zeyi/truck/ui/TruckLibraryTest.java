/*
 * Robolectric tests of the truck library tab: listing and paging, the favourites and all tabs, the
 * filter pickers, the plate search and multi-select delete. Each test starts with openTrucks. A
 * picker opens by clicking its layout on main and is played with answer, which starts it, lets the
 * lambda tap cells and returns its result to main. The list is then read with plates once settle
 * has let the refresh run. Whether a filter is active is also checked by its label taking the
 * pressed text colour.
 */
package cn.com.teltalix.zeyi.truck.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;

@RunWith(RobolectricTestRunner.class)
public class TruckLibraryTest extends TruckTestSupport {

    /**
     * Gives the current text colour of a label inside the truck fragment, for comparison with
     * pressed().
     */
    private int colour(int id) {
        return ((TextView) trucks.getView().findViewById(id)).getCurrentTextColor();
    }

    /**
     * This is the colour a tab or filter label takes while it is selected.
     */
    private int pressed() {
        return main.getResources().getColor(R.color.text_color_pressed);
    }

    /** V1: the library comes from the server newest first (plate, length and type, position, age, unread badge), ten a page; offline, a pull-down only says so. */
    @Test
    public void libraryListsAndPagesTheCompanysTrucks() throws Exception {
        openTrucks("shentong", 3);
        // Newest comes first. Position 0 of the ListView is the header, so row 3 below is the
        // third and oldest truck.
        assertEquals(Arrays.asList("鄂A11111", "沪B67890", "沪A12345"), plates(trucks.truckListView));
        View row = row(trucks.truckListView, 3);
        assertEquals("沪A", ((TextView) row.findViewById(R.id.tv_truck_sponsor_type)).getText().toString());
        assertEquals("9.6米,箱车", ((TextView) row.findViewById(R.id.tv_length_type)).getText().toString());
        assertEquals("上海市浦东新区张江路", ((TextView) row.findViewById(R.id.tv_truck_position)).getText().toString());
        assertEquals("30分钟前", ((TextView) row.findViewById(R.id.tv_postion_time)).getText().toString());
        // The unread badge has no id, so it is found as the second child of the plate label's
        // parent, and the layout must keep that order.
        TextView unread = (TextView) ((ViewGroup) row.findViewById(R.id.tv_truck_sponsor_type).getParent()).getChildAt(1);
        assertEquals("1", unread.getText().toString());
        assertEquals(View.VISIBLE, unread.getVisibility());

        // Nine more trucks make twelve in all. A pull from the start reloads a first page of ten,
        // a pull from the end adds the last two, and the oldest seeded truck ends at index 11.
        for (int i = 0; i < 9; i++) call("truckCreate", "carnum", "沪C1000" + i, "phone", "1390000100" + i);
        pull(trucks.truckListView, Mode.PULL_FROM_START);
        settle(() -> plates(trucks.truckListView).size() == 10);
        pull(trucks.truckListView, Mode.PULL_FROM_END);
        settle(() -> plates(trucks.truckListView).size() == 12);
        assertEquals("沪A12345", plates(trucks.truckListView).get(11));

        // Offline, a pull from the start ends in the no-network toast.
        offline();
        pull(trucks.truckListView, Mode.PULL_FROM_START);
        idle();
        assertEquals(main.getString(R.string.tip_no_net), toast());
    }

    /** V2: "我的收藏" shows only the favourites (from the cache when offline); "全部" shows all again. */
    @Test
    public void favouritesTabNarrowsAndAllTabRestores() throws Exception {
        openTrucks("shentong", 3);
        // The favourites tab reloads the list with the single favourite truck and colours its
        // label as pressed.
        click(main, R.id.tv_truck_my_collect);
        settle(() -> plates(trucks.truckListView).size() == 1);
        assertEquals(Collections.singletonList("沪A12345"), plates(trucks.truckListView));
        assertEquals(pressed(), colour(R.id.tv_truck_my_collect));
        click(main, R.id.tv_truck_lib);
        settle(() -> plates(trucks.truckListView).size() == 3);

        // With no network there is no reply to wait for, yet the tab must still yield the one
        // favourite.
        offline();
        click(main, R.id.tv_truck_my_collect);
        settle(() -> plates(trucks.truckListView).size() == 1);
    }

    /** V3: the pickers filter by online status, location city and length; none matching shows the empty view. */
    @Test
    public void filtersNarrowTheList() throws Exception {
        openTrucks("shentong", 3);
        click(main, R.id.layout_online_status);
        answer(main, SelectActivity.class, s -> {
            // Two of the three trucks are online, and they keep the list's own order.
            tapCell(s, R.id.gv, 0);// 在线
            s.findViewById(R.id.tv_search).performClick();
        });
        settle(() -> plates(trucks.truckListView).size() == 2);
        assertEquals(Arrays.asList("鄂A11111", "沪A12345"), plates(trucks.truckListView));
        assertEquals(pressed(), colour(R.id.tv_online_status));

        click(main, R.id.layout_truck_position);
        answer(main, SelectActivity.class, s -> {
            // The province list is laid out first so the view tagged 420000 can be found and
            // tapped. Only after that does the city grid hold the cities whose cell 0 is picked.
            laidOut(s.getWindow().getDecorView()).findViewWithTag("420000").performClick();
            tapCell(s, R.id.cities, 0);// 武汉市
            s.findViewById(R.id.selector_ok).performClick();
        });
        // Filters add up: online plus the chosen city leave one truck.
        settle(() -> plates(trucks.truckListView).size() == 1);
        assertEquals("鄂A11111", plates(trucks.truckListView).get(0));

        click(main, R.id.layout_truck_length);
        answer(main, SelectActivity.class, s -> {
            // Length 9.6 on top of the earlier filters matches nothing, so the list empties and
            // the empty view ll_default shows.
            tapCell(s, R.id.gv, 3);// 9.6
            s.findViewById(R.id.tv_search).performClick();
        });
        settle(() -> plates(trucks.truckListView).isEmpty());
        assertEquals(View.VISIBLE, trucks.getView().findViewById(R.id.ll_default).getVisibility());
    }

    /** V3: each filter picked and then cleared again no longer narrows the cache shown offline. */
    @Test
    public void clearedFiltersNoLongerNarrowTheCache() throws Exception {
        openTrucks("shentong", 3);
        // Each pair holds a picker layout and the grid cell to tap. A cell of -1 means the
        // two-level city picker instead of a grid.
        int[][] picks = {{R.id.layout_truck_position, -1}, {R.id.layout_often_city, -1}, {R.id.layout_truck_length, 0},
                {R.id.layout_truck_type, 1}, {R.id.layout_online_status, 1}, {R.id.layout_create_type, 0}};
        for (int[] p : picks) {
            // Tapping the same choice a second time is expected to clear it, so every filter ends
            // unset.
            for (int pass = 0; pass < 2; pass++) {// pick, then clear the same
                click(main, p[0]);
                answer(main, SelectActivity.class, s -> {
                    if (p[1] < 0) {
                        laidOut(s.getWindow().getDecorView()).findViewWithTag("440000").performClick();
                        tapCell(s, R.id.cities, 0);// 广州市
                        s.findViewById(R.id.selector_ok).performClick();
                    } else {
                        tapCell(s, R.id.gv, p[1]);
                        s.findViewById(R.id.tv_search).performClick();
                    }
                });
                // Waits until the refresh a pick started has finished before the next picker
                // opens, so one reply is not taken for the next.
                settle(() -> !trucks.truckListView.isRefreshing());
            }
        }
        // The offline favourites view reads the cache. Any filter still in force would narrow it,
        // so only the exact one-favourite list passes.
        offline();
        click(main, R.id.tv_truck_my_collect);
        settle(() -> plates(trucks.truckListView).equals(Collections.singletonList("沪A12345")));
    }

    /** V3: a type picked while the main window was built anew still filters. */
    @Test
    public void filterPickedAcrossARebuild() throws Exception {
        openTrucks("shentong", 3);
        click(main, R.id.layout_truck_type);
        // main is rebuilt while the type picker is open. findTrucks then points trucks at the
        // restored fragment, and the picker's result goes to the new activity.
        main = screen.recreate().get();
        findTrucks();
        answer(main, SelectActivity.class, s -> {
            tapCell(s, R.id.gv, 1);// 平板
            s.findViewById(R.id.tv_search).performClick();
        });
        settle(() -> plates(trucks.truckListView).equals(Collections.singletonList("沪B67890")));
    }

    /** V4: the advanced search (plate typed on the plate keyboard) filters the list and marks its label; a plate no truck has empties it. */
    @Test
    public void advancedSearchFiltersByPlate() throws Exception {
        openTrucks("shentong", 3);
        // Province cell 17 of the plate keyboard. searchPlate checks that it types 鄂.
        searchPlate(17, "鄂");
        settle(() -> plates(trucks.truckListView).size() == 1);
        assertEquals("鄂A11111", plates(trucks.truckListView).get(0));
        // The advanced-search label is coloured as pressed while the plate search applies.
        assertEquals(pressed(), colour(R.id.tv_advanced_search));

        searchPlate(18, "粤");
        // No truck's plate starts with this province, so the list empties.
        settle(() -> plates(trucks.truckListView).isEmpty());
    }

    /**
     * Taps the plate field to open the province keyboard, taps a province and checks the field
     * shows it, then confirms. answer hands the search back to main.
     */
    private void searchPlate(int province, String plate) throws Exception {
        click(main, R.id.tv_advanced_search);
        answer(main, AdvancedSearchActivity.class, s -> {
            s.findViewById(R.id.tv_search_plate).performClick();
            tapCell(s, R.id.gv_provinces, province);
            assertEquals(plate, ((TextView) s.findViewById(R.id.tv_search_plate)).getText().toString());
            s.findViewById(R.id.bt_search_confirm).performClick();
        });
    }

    /** V15-V17: a long press opens multi-select; taps toggle the mark; the chosen trucks are deleted after a confirm. */
    @Test
    public void multiSelectDeletesTheChosenTrucks() throws Exception {
        openTrucks("shentong", 3);
        ListView lv = trucks.truckListView.getRefreshableView();
        // A long press on row 1 starts MessageActivity as the multi-select screen, which loads its
        // own list of the same three trucks.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(trucks.truckListView, 1), 1, 0);
        Intent started = next(main);
        MessageActivity multi = start(MessageActivity.class, started);
        PullToRefreshListView list = (PullToRefreshListView) multi.findViewById(R.id.listview_message);
        settle(() -> plates(list).size() == 3);

        // With nothing chosen, both delete and more stop at a please-select toast. The second
        // toast's text comes from a string resource.
        click(multi, R.id.iv_optional);
        assertEquals("请选择车辆", toast());
        click(multi, R.id.iv_more);
        assertEquals(multi.getString(R.string.please_select_truck), toast());

        ListView rows = list.getRefreshableView();
        // Row 1 is tapped three times and ends chosen, because an odd count toggles it on. Row 2
        // is tapped once. That marks two trucks, and the mark icon shows on row 1.
        for (int p : new int[]{1, 1, 1, 2}) rows.performItemClick(row(list, p), p, 0);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_plate).getVisibility());
        click(multi, R.id.iv_optional);
        // The confirm button of the dialog has no id, so it is found by its text.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The two chosen trucks are deleted, leaving the oldest one.
        settle(() -> "删除车辆成功".equals(toast()) && plates(list).size() == 1);
        assertEquals("沪A12345", plates(list).get(0));

        multi.finish();
        // Handing the finished screen's result to main makes the library reload down to the one
        // remaining truck.
        handBack(main, started, multi);
        settle(() -> plates(trucks.truckListView).size() == 1);
    }
}
