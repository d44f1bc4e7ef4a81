/*
 * Walks task creation through its real screens. The add menu or a truck's detail opens the form.
 * Each picker is started from the intent the form recorded, and its result is handed back with
 * answer. The summary screen's confirm then creates the task on the test server. syncDicts must
 * finish first, because the length and type pickers list synced dictionary entries. The tests
 * check what each screen shows, which extras each intent carries and which toast each refusal
 * shows.
 */
package cn.com.teltalix.zeyi.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.utils.CitySyncHelper;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.scramble.SelectTruckActivity;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.truck.ui.TruckDetailActivity;
import cn.com.teltalix.zeyi.widget.time.WheelView;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskTest extends TaskTestSupport {

    /** T13, P8, T14, T15: from the add menu, fill the form, pick line and truck, confirm; the new task is listed. */
    @Test
    public void newTaskIsCreatedDispatchedAndListed() throws Exception {
        login("zeyi", "123456");
        syncDicts();
        final TaskFragment tab = openTaskTab();
        // The task tab lists three tasks before creation and four after.
        assertEquals(3, count(tab));
        // onAdd is called directly with the add button's view. Popup item 0 then opens the form in
        // mode 0.
        main.get().onAdd(main.get().findViewById(R.id.add_line_btn));
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        Intent open = next(main.get(), CreateTaskActivity.class);
        assertEquals(0, open.getIntExtra("mode", -1));
        CreateTaskActivity form = start(CreateTaskActivity.class, open);

        type(form, R.id.client_name, "华中电商");
        click(form, R.id.tv_line);
        Intent req = next(form, ChooseLineActivity.class);
        ChooseLineActivity lines = start(ChooseLineActivity.class, req);
        type(lines, R.id.search_et, "京汉");
        tap(lines.getWindow().getDecorView(), "搜索");
        ListView found = ((PullToRefreshListView) lines.findViewById(R.id.listview)).getRefreshableView();
        // The keyword matches three lines; position 1 is the one later shown as the chosen line.
        waitFor(() -> found.getAdapter().getCount() == 3);
        found.performItemClick(null, 1, 0);
        // answer returns the chooser's result to the form for the request it made, as a real
        // finish would.
        answer(form, req, lines);
        assertEquals("京汉干线", text(form, R.id.tv_line));

        click(form, R.id.layout_start_end_time);
        req = next(form, SelectActivity.class);
        SelectActivity date = start(SelectActivity.class, req);
        WheelView year = (WheelView) ((ViewGroup) date.findViewById(R.id.date_time_picker)).getChildAt(0);
        // Moving the year wheel one ahead puts the time in the future, so it is not refused as
        // past.
        year.setCurrentItem(year.getCurrentItem() + 1);
        click(date, R.id.tv_confirm);
        answer(form, req, date);
        String time = text(form, R.id.tv_date_end);
        // The time is only checked for its format, since it depends on the current date.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Grid position 4 shows "13" and sends code L05, and type position 2 shows the high-rail
        // type and sends C03, as the truck request's extras confirm.
        pick(form, R.id.tv_truck_length_choose, 4);
        assertEquals("13", text(form, R.id.tv_truck_length_choose));
        pick(form, R.id.tv_truck_type_choose, 2);
        assertEquals("高栏", text(form, R.id.tv_truck_type_choose));
        type(form, R.id.truck_load, "30");
        type(form, R.id.truck_volume, "80");

        tap(form.getWindow().getDecorView(), "下一步");
        req = next(form, SelectTruckActivity.class);
        assertEquals(10, req.getIntExtra("mode", 0));
        assertEquals("L05", req.getStringExtra("length"));
        assertEquals("C03", req.getStringExtra("carriagetype"));
        SelectTruckActivity trucks = start(SelectTruckActivity.class, req);
        // The support class's later(800) runs before the truck list is polled.
        later(800);
        ListView truckList = ((PullToRefreshListView) trucks.findViewById(R.id.listview)).getRefreshableView();
        waitFor(() -> truckList.getAdapter().getCount() == 3);
        truckList.performItemClick(null, 1, 0);
        answer(form, req, trucks);

        ShowInfoForCreateTaskActivity summary = start(ShowInfoForCreateTaskActivity.class, next(form, ShowInfoForCreateTaskActivity.class));
        View root = summary.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("起点地址：北京市朝阳区东高路8号"));
        // The summary lists the form's values together with the line's addresses, duration and
        // mileage and the chosen truck's plate and driver.
        assertShows(root, "客户名称：华中电商", "线路类型：汽运干线", "途经地址：01：河北省石家庄市长安区中山路", "终点地址：湖北省武汉市黄陂区横店街",
                "运行时长（小时）：12.0", "总里程：1177", "靠站时间：" + time, "需求车长：13", "需求箱型：高栏", "车牌号：京B33333", "司机：刘洋");
        tap(root, "确认派车");
        Intent[] back = new Intent[1];
        // A one-element array lets the lambda keep the intent the summary starts after confirming.
        waitFor(() -> (back[0] = shadowOf(summary).getNextStartedActivity()) != null);
        assertEquals("任务创建并指派成功！", ShadowToast.getTextOfLatestToast());

        // The returned intent is delivered to the running main window, which reloads the task
        // list.
        main.newIntent(back[0]);
        idle();
        waitFor(() -> count(tab) == 4);
        Task created = (Task) tab.mListView.getRefreshableView().getAdapter().getItem(1);
        // The fields are joined with "|" so one assert checks customer, type 1, status 25, plate
        // and the two cities.
        assertEquals("华中电商|1|25|京B33333|北京市|武汉市", created.getCustomer_name() + "|" + created.getType() + "|" + created.getStatus()
                + "|" + created.getTruck_num() + "|" + created.getFrom_city() + "|" + created.getTo_city());
    }

    /** T14 from a truck: the form names the first missing field, refuses a past 靠站 time, then goes on with the truck preset; an empty line keyword is refused. */
    @Test
    public void formRefusesMissingAndPastInput() throws Exception {
        login("zeyi", "123456");
        syncDicts();
        TruckDetailActivity truck = start(TruckDetailActivity.class, new Intent(app(), TruckDetailActivity.class).putExtra("id", "T005"));
        waitFor(() -> texts(truck.getWindow().getDecorView()).contains("京B33333"));
        click(truck, R.id.bt_create_truck);
        CreateTaskActivity form = start(CreateTaskActivity.class, next(truck, CreateTaskActivity.class));
        View root = form.getWindow().getDecorView();
        // The form refuses the first empty field in this order, so each pass taps next, checks
        // that field's refusal, then fills only it. The line is set by tag L001 instead of the
        // chooser, and null entries are picked at grid position 0.
        String[] fill = {"华中电商", null, "2999-01-01 08:00", null, null, "30", "80"};
        String[] refusal = {"请填写客户名称", "请选择线路", "靠站时间不能为空", "请选择车长", "请选择箱型", "请填写载重", "请填写体积"};
        int[] field = {R.id.client_name, R.id.tv_line, R.id.tv_date_end, R.id.tv_truck_length_choose, R.id.tv_truck_type_choose, R.id.truck_load, R.id.truck_volume};
        for (int i = 0; i < field.length; i++) {
            tap(root, "下一步");
            assertEquals(refusal[i], ShadowToast.getTextOfLatestToast());
            if (i == 1) {
                form.findViewById(R.id.tv_line).setTag("L001");
            } else if (fill[i] != null) {
                ((TextView) form.findViewById(field[i])).setText(fill[i]);
            } else {
                pick(form, field[i], 0);
            }
        }
        click(form, R.id.layout_start_end_time);
        // The result is fed straight to the form. A time in 2000 is earlier than the start, so it
        // is refused and the 2999 time stays.
        shadowOf(form).receiveResult(next(form, SelectActivity.class), Activity.RESULT_OK, new Intent().putExtra("result", "2000-01-01 08:00"));
        idle();
        assertEquals("到达时间不能早于出发时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("2999-01-01 08:00", text(form, R.id.tv_date_end));
        tap(root, "下一步");
        Intent summary = next(form, ShowInfoForCreateTaskActivity.class);
        // From a truck, the summary intent carries that truck's plate, driver id D005 and the
        // accepted time.
        assertEquals("京B33333|D005|2999-01-01 08:00", summary.getStringExtra("carnum") + "|" + summary.getStringExtra("uid") + "|" + summary.getStringExtra("endTime"));

        ChooseLineActivity lines = start(ChooseLineActivity.class, new Intent(app(), ChooseLineActivity.class));
        tap(lines.getWindow().getDecorView(), "搜索");
        // Searching with an empty keyword only toasts.
        assertEquals("请输入线路关键字", ShadowToast.getTextOfLatestToast());
    }

    /** T13: the form recreated (turned) while the length or type picker is open still takes the pick. */
    @Test
    public void pickerAnswerReachesARecreatedForm() throws Exception {
        login("zeyi", "123456");
        syncDicts();
        // An ActivityController is used so the form can be recreated; setup runs it through
        // create, start and resume.
        ActivityController<CreateTaskActivity> form = Robolectric.buildActivity(CreateTaskActivity.class, new Intent(app(), CreateTaskActivity.class)).setup();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.tv_truck_length_choose, R.id.tv_truck_type_choose}) {
            click(form.get(), id);
            Intent req = next(form.get(), SelectActivity.class);
            SelectActivity picker = start(SelectActivity.class, req);
            GridView grid = (GridView) picker.findViewById(R.id.gv);
            ((CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.cb_item)).performClick();
            click(picker, R.id.tv_search);
            // The picker stays open across recreation; answer then reaches the new form instance
            // from form.get().
            form.recreate();
            answer(form.get(), req, picker);
            shown.append(text(form.get(), id)).append('|');
        }
        assertEquals("7.6|高栏|", shown.toString());
    }

    /** The dictionary and city syncs, as the launcher starts them. */
    private void syncDicts() throws Exception {
        CitySyncHelper.syncCityDict(app());
        DictSyncHelper.syncDictList(app());
        // Polls until the truck-length dictionary has exactly five entries and at least one city
        // is stored.
        waitFor(() -> {
            List<DictModel> lengths = DictSyncHelper.getDictByType("hyr_truck.length");
            List<City> cities = DbHelper.getDbUtils((short) 0).findAll(Selector.from(City.class));
            return lengths != null && lengths.size() == 5 && cities != null && !cities.isEmpty();
        });
    }

    /** Ticks one row of the real dictionary picker and confirms. */
    private static void pick(Activity form, int field, int position) {
        click(form, field);
        Intent req = next(form, SelectActivity.class);
        SelectActivity picker = start(SelectActivity.class, req);
        GridView grid = (GridView) picker.findViewById(R.id.gv);
        ((CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.cb_item)).performClick();
        click(picker, R.id.tv_search);
        answer(form, req, picker);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
