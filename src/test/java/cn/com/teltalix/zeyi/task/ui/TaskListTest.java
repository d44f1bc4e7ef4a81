/*
 * Checks the task tab's list: paging ten rows at a time with pull-up for more, and the origin,
 * destination and status filters. Each check runs online and then on the local cache after
 * `offline()`. City filters are answered with a made-up picker result (`pickCity`). Status filters
 * go through the real picker screen (`pickStatus`). Every helper waits until the list stops
 * refreshing, so the counts read afterwards are settled.
 */
package cn.com.teltalix.zeyi.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest extends TaskTestSupport {

    /** T1: the tab lists the company's tasks ten a page, pull-up adds the next page; offline it shows the cache. */
    @Test
    public void listShowsTasksTenAPage() throws Exception {
        login("zeyi", "123456");
        // Eight new dispatched tasks plus the three already listed make 11: ten on the first page,
        // one more after pull-up.
        for (int i = 0; i < 8; i++) {
            String id = call("hyr.mobile.createWayBill", "type", "1", "line_name", "加班" + i, "from_city", "北京市", "to_city", "天津市")
                    .getJSONObject("data").getString("id");
            call("hyr.mobile.dispatchTask", "waybill_id", id, "uid", "D005");
        }
        final TaskFragment tab = openTaskTab();
        assertEquals(10, count(tab));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ll_default).getVisibility());
        // The digit is left open because any of the eight new tasks may come first.
        assertTrue(rowText(tab, 0).matches("派单\\|线   路：加班\\d\\|车牌号：京B33333\\|司   机：刘洋\\|发：北京市 至 天津市\\|"));

        // Switching the mode to pull-from-end before `setRefreshing` makes the refresh load the
        // next page instead of reloading the first.
        tab.mListView.setMode(Mode.PULL_FROM_END);
        tab.mListView.setRefreshing(true);
        waitFor(() -> count(tab) == 11);
        // Row 10, the eleventh, is an older task that was pushed to the second page.
        assertEquals("抢单|线   路：沪汉直达|车牌号：沪A12345|司   机：王建国|发：上海市 至 武汉市|", rowText(tab, 10));

        offline();
        TaskFragment cached = openTaskTab();
        // The cache gives ten rows, and the toast tells the user to go online.
        assertEquals(10, count(cached));
        assertEquals("请联网后再试！", ShadowToast.getTextOfLatestToast());
    }

    /** T2, T3: origin, destination and status filters list only matching tasks, online and on the cache; 全部 clears them. */
    @Test
    public void filtersListOnlyMatchingTasks() throws Exception {
        login("zeyi", "123456");
        final TaskFragment tab = openTaskTab();
        // The three tasks available without added data.
        assertEquals(3, count(tab));
        Activity a = main.get();

        pickCity(tab, R.id.layout_task_from, "上海市");
        assertEquals(1, count(tab));
        assertTrue(rowText(tab, 0).contains("发：上海市 至 武汉市"));
        // The active filter's label takes the pressed text color.
        assertEquals(a.getResources().getColor(R.color.text_color_pressed), ((TextView) a.findViewById(R.id.tv_task_from)).getCurrentTextColor());
        pickCity(tab, R.id.layout_task_to, "广州市");
        // Origin and destination filters combine: no task goes from the first city to the second,
        // so the empty view shows.
        assertEquals(0, count(tab));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_default).getVisibility());
        showAll(tab);
        assertEquals(3, count(tab));

        // Picks the grid row at position 1, whose filtered result is the one task with that plate.
        pickStatus(tab, 1);
        assertEquals(1, count(tab));
        assertTrue(rowText(tab, 0).contains("京A22222"));
        // reopened, the picker ticks the row that was picked (在途), not the one at its old index
        click(a, R.id.layout_task_status);
        GridView grid = (GridView) start(SelectActivity.class, next(a, SelectActivity.class)).findViewById(R.id.gv);
        // A status of 1 marks a ticked picker row; 0 marks an unticked one.
        assertEquals(1, ((SelectInfo) grid.getAdapter().getItem(1)).getStatus());
        assertEquals(0, ((SelectInfo) grid.getAdapter().getItem(0)).getStatus());

        offline();
        // The same filters must match the same rows when the list comes from the cache.
        showAll(tab);
        assertEquals(3, count(tab));
        pickCity(tab, R.id.layout_task_from, "上海市");
        assertEquals(1, count(tab));
        showAll(tab);
        pickStatus(tab, 1);
        assertEquals(1, count(tab));
        assertTrue(rowText(tab, 0).contains("京A22222"));
        // A status filter and a destination filter together still match that one task.
        pickCity(tab, R.id.layout_task_to, "武汉市");
        assertEquals(1, count(tab));
    }

    private void showAll(TaskFragment tab) throws Exception {
        click(main.get(), R.id.tv_task_all);
        // Waits out the refresh that the reset triggers.
        waitFor(() -> !tab.mListView.isRefreshing());
    }

    /** Answers the city picker as it answers a tap on one city. */
    private void pickCity(TaskFragment tab, int filter, String name) throws Exception {
        click(main.get(), filter);
        Intent pick = next(main.get(), SelectActivity.class);
        // One City with the given name, in an ArrayList under "result", stands in for the picker's
        // reply.
        ArrayList<City> result = new ArrayList<City>(Arrays.asList(new City("0", "1", name)));
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", result));
        idle();
        waitFor(() -> !tab.mListView.isRefreshing());
    }

    /** Ticks one row of the real status picker and confirms. */
    private void pickStatus(TaskFragment tab, int position) throws Exception {
        click(main.get(), R.id.layout_task_status);
        Intent pick = next(main.get(), SelectActivity.class);
        SelectActivity picker = start(SelectActivity.class, pick);
        GridView grid = (GridView) picker.findViewById(R.id.gv);
        ((CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.cb_item)).performClick();
        click(picker, R.id.tv_search);
        answer(main.get(), pick, picker);
        waitFor(() -> !tab.mListView.isRefreshing());
    }

    private static String rowText(TaskFragment tab, int i) {
        // Drops the action button labels so assertions compare only the task's data texts.
        return texts(row(tab, i)).replaceAll("\\|(现场照片|车辆位置|联系司机)", "");
    }
}
