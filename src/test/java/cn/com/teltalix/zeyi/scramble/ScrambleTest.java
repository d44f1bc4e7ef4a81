/*
 * Runs the scramble (grab-order) features through real screens against the backend replacement.
 * `scrambles` builds MainActivity through a controller, opens the scramble sub-tab and stores
 * `mc`, `fragment` and `list`. `loaded`, `tap` and `row` all read those fields, so every test
 * calls `scrambles` first, and a later call replaces them with another user's session. Navigation
 * is followed by taking the next started intent from an activity's shadow and starting the target
 * with `start`. Picker answers and results are fed back with `receiveResult`. Lists are compared
 * as waybill ids in display order.
 */
package cn.com.teltalix.zeyi.scramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.Province;
import cn.com.teltalix.zeyi.common.utils.DictSyncHelper;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.scramble.view.LinearLayoutFocus;
import cn.com.teltalix.zeyi.service.map.TruckMapActivity;
import cn.com.teltalix.zeyi.task.entity.SelectInfo;
import cn.com.teltalix.zeyi.task.ui.ChooseLineActivity;

/** Scramble jobs G1–G17 through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ScrambleTest extends AppTestSupport {
    /**
     * Kept so that intents sent back to MainActivity by detail and confirm screens can be
     * delivered to the same instance with newIntent, which refreshes the list.
     */
    private ActivityController<MainActivity> mc;
    /**
     * Taken from the fragment manager after the scramble tab is clicked. If several
     * ScrambleFragments are present, the last one in the list wins.
     */
    private ScrambleFragment fragment;
    private PullToRefreshListView list;

    /** Logs in, opens the scramble sub-tab and waits for its first load (1 s after the first resume). */
    private List<String> scrambles(String user) throws Exception {
        mc = Robolectric.buildActivity(MainActivity.class, login(user, "123456")).setup();
        click(mc.get(), R.id.scramble);
        // If no ScrambleFragment is found, the field keeps its earlier value or stays null, and
        // the next line would throw.
        for (Fragment f : mc.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ScrambleFragment) fragment = (ScrambleFragment) f;
        }
        list = (PullToRefreshListView) fragment.getView().findViewById(R.id.listview);
        settle();
        return loaded();
    }

    /** The dictionary sync the launcher starts. */
    private void dicts() throws Exception {
        // Starts the dictionary sync, then polls until both the truck length and the carriage type
        // dictionaries exist, since the length and type pickers and filters read them.
        DictSyncHelper.syncDictList(mc.get().getApplicationContext());
        waitFor(() -> DictSyncHelper.getDictByType("hyr_truck.length") != null && DictSyncHelper.getDictByType("hyr_truck.carriagetype") != null);
    }

    private static void later(long ms) {
        // Moves the main looper clock forward. The truck pickers below use 800 ms before their
        // list fills.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the running refresh and returns the waybill ids shown. */
    private List<String> loaded() throws Exception {
        // Waits for the running pull-to-refresh to end before reading. Every item is cast to
        // Scramble, so the list must only hold scramble rows.
        waitFor(() -> !list.isRefreshing());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) ids.add(((Scramble) rows(list).getItem(i)).getId());
        return ids;
    }

    private static ListAdapter rows(PullToRefreshListView lv) {
        // The pull-to-refresh ListView wraps its adapter in a HeaderViewListAdapter for the
        // header. Unwrapping gives the fragment's own adapter, whose positions start at 0.
        return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private List<String> tap(int id) throws Exception {
        // Used for the sub-tabs and filters: it clicks a view of the fragment and returns the ids
        // once the reload it starts has finished.
        fragment.getView().findViewById(id).performClick();
        return loaded();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent. Each poll consumes a started
        // activity, so the first one not yet read is returned.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> cls, Activity from) throws Exception {
        Intent intent = next(from);
        // Fails early with the class name when navigation leads somewhere other than the expected
        // screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Taps the row of the waybill and opens its detail; returns the intent it was opened with. */
    private Intent row(String id) throws Exception {
        // ListView positions are the data index plus one because the header occupies position 0.
        // An id not in the list gives index -1, which lands on the header. The detail intent is
        // read from MainActivity because the fragment starts it from there.
        list.getRefreshableView().performItemClick(null, loaded().indexOf(id) + 1, 0);
        return next(mc.get());
    }

    /** Answers the picker the activity (or its fragment) just started. */
    private static void pick(Activity a, Serializable result) {
        // Consumes the picker request and answers RESULT_OK with the value under the "result"
        // extra, then idles so the activity applies it. Callers pass lists of City or SelectInfo,
        // or a plain String for the time picker.
        Intent request = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", result));
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) throws Exception {
        // Polls the latest toast text, for messages that only appear after a server round trip.
        waitFor(() -> text.equals(toast()));
    }

    /** G1, G2: the open scrambles of other companies, "sent by me" (19) and "I took part" (10, 19, 20). */
    @Test
    public void listsScramblesByTab() throws Exception {
        // shentong only sees the open scramble of another company.
        assertEquals(Arrays.asList("W003"), scrambles("shentong"));
        View row = rows(list).getView(0, null, list.getRefreshableView());
        // The row's fields are joined with "|" so one assertion checks sponsor, cities, truck
        // requirement and cargo.
        assertEquals("张伟|上海市|北京市|9.6m, 箱车|15T, 50m³", text(row, R.id.tv_bid_sponsor) + "|" + text(row, R.id.tv_bid_from_city)
                + "|" + text(row, R.id.tv_bid_to_city) + "|" + text(row, R.id.tv_bid_trunk_required) + "|" + text(row, R.id.tv_bid_cargo));
        // The status icon is identified by the resource id that the shadow records for the
        // background drawable.
        assertEquals(R.drawable.triangle_jingxing, shadowOf(row.findViewById(R.id.iv_status).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.ll_default).getVisibility());

        // an empty next page gives its page number back (#9)
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Pulling from the end asks for the next page. The server has none, so the list stays the
        // same.
        list.setRefreshing(true);
        assertEquals(Arrays.asList("W003"), loaded());
        // `page` is private and read through reflection, so renaming that field breaks this test.
        Field page = ScrambleFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(1, page.getInt(fragment));

        assertEquals(Arrays.asList("W009"), tap(R.id.tv_bid_search_send_by_me));
        // The participation tab lists W009 and W004. The first row shows its pass city, and the
        // second row, the won one, shows the winning status icon.
        assertEquals(Arrays.asList("W009", "W004"), tap(R.id.tv_bid_search_participation));
        assertEquals("石家庄市", text(rows(list).getView(0, null, list.getRefreshableView()), R.id.tv_bid_pass_city));
        View won = rows(list).getView(1, null, list.getRefreshableView());
        assertEquals(R.drawable.triangle_zhongbiao, shadowOf(won.findViewById(R.id.iv_status).getBackground()).getCreatedFromResId());
    }

    /** G3: each filter narrows the list and lights its label; the all tab clears them. */
    @Test
    public void filtersScrambles() throws Exception {
        scrambles("shentong");
        dicts();
        // The pressed colour is the highlight a filter label takes while its filter is active.
        int pressed = mc.get().getResources().getColor(R.color.text_color_pressed);
        fragment.getView().findViewById(R.id.tv_bid_search_from_city).performClick();
        // The filter pickers are started from the activity hosting the fragment, so the answer
        // goes to mc.get().
        pick(mc.get(), new ArrayList<>(Arrays.asList(new City("310100", "1", "上海市"))));
        assertEquals(Arrays.asList("W003"), loaded());
        assertEquals(pressed, ((TextView) fragment.getView().findViewById(R.id.tv_bid_search_from_city)).getCurrentTextColor());
        fragment.getView().findViewById(R.id.tv_bid_search_truck_length).performClick();
        pick(mc.get(), new ArrayList<>(Arrays.asList(new SelectInfo(3, "L04", "9.6", 1))));
        assertEquals(Arrays.asList("W003"), loaded());
        fragment.getView().findViewById(R.id.tv_bid_search_carriage_type).performClick();
        // The 9.6 length still matches W003, but this carriage type does not. The list empties and
        // the empty-state view appears.
        pick(mc.get(), new ArrayList<>(Arrays.asList(new SelectInfo(1, "C02", "平板", 1))));
        assertEquals(Arrays.asList(), loaded());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_default).getVisibility());
        fragment.getView().findViewById(R.id.tv_bid_search_to_city).performClick();
        pick(mc.get(), new ArrayList<>(Arrays.asList(new City("440100", "1", "广州市"))));
        // Adding the destination filter to an already empty result keeps it empty.
        assertEquals(Arrays.asList(), loaded());

        // The all tab drops every filter. W003 returns and the destination label loses its
        // highlight.
        assertEquals(Arrays.asList("W003"), tap(R.id.tv_bid_search_all));
        assertFalse(pressed == ((TextView) fragment.getView().findViewById(R.id.tv_bid_search_to_city)).getCurrentTextColor());
    }

    /** G4, G5, G9, G10, G11, G14: detail, grab, the result page, pick a truck, dispatch; a second grab fails. */
    @Test
    public void grabsAndDispatchesATruck() throws Exception {
        scrambles("shentong");
        // The intent is kept so the same waybill can be opened again after it has been grabbed.
        Intent w003 = row("W003");
        ScrambleDetailActivity detail = start(ScrambleDetailActivity.class, w003);
        assertEquals("出发地：上海市浦东新区张江路100号", text(detail.getWindow().getDecorView(), R.id.start_addr));
        assertEquals("参考基价：6000", text(detail.getWindow().getDecorView(), R.id.order_price));
        assertEquals("立即抢单", text(detail.getWindow().getDecorView(), R.id.confirm));
        click(detail, R.id.confirm);

        ResultShowActivity result = open(ResultShowActivity.class, detail);
        assertEquals("抢单成功，未及时派车视为违约", text(result.getWindow().getDecorView(), R.id.show_text));
        click(result, R.id.ok_btn);
        SelectTruckActivity select = open(SelectTruckActivity.class, result);
        assertEquals("抢单任务", text(select.getWindow().getDecorView(), R.id.tv_title));
        // The truck list only fills after 800 ms of looper time. The test then waits for the three
        // trucks.
        later(800);
        PullToRefreshListView trucks = (PullToRefreshListView) select.findViewById(R.id.listview);
        waitFor(() -> rows(trucks).getCount() == 3);
        // Position 1 is the first truck, right after the header.
        trucks.getRefreshableView().performItemClick(null, 1, 0);
        DispatchingConfirmActivity confirm = open(DispatchingConfirmActivity.class, select);
        click(confirm, R.id.confirm);
        // Confirming sends an intent back toward MainActivity with tab_index 1. Delivering it with
        // newIntent reloads the open list, which no longer holds W003.
        Intent back = next(confirm);
        assertEquals("派车成功", toast());
        assertEquals(1, back.getIntExtra("tab_index", -1));
        mc.newIntent(back);
        assertEquals(Arrays.asList(), loaded());
        assertEquals(Arrays.asList("W003", "W009"), tap(R.id.tv_bid_search_send_by_me));

        // the same open waybill grabbed again: the failure page, whose button only closes
        ScrambleDetailActivity again = start(ScrambleDetailActivity.class, w003);
        // The reused intent now points at a waybill that is no longer open, so the grab fails.
        click(again, R.id.confirm);
        ResultShowActivity failed = open(ResultShowActivity.class, again);
        assertEquals("抢单失败", text(failed.getWindow().getDecorView(), R.id.show_text));
        click(failed, R.id.ok_btn);
        assertTrue(failed.isFinishing());
        // On the failure page the button only finishes; it starts nothing.
        assertEquals(null, shadowOf(failed).getNextStartedActivity());
    }

    /** G7: the Zeyi company confirms one grab and rejects another; a stale confirm is refused. */
    @Test
    public void zeyiConfirmsOrRejectsGrabs() throws Exception {
        assertEquals(Arrays.asList("W003"), scrambles("zeyi"));
        // The participation tab is hidden for zeyi.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.layout_participation).getVisibility());
        assertEquals(Arrays.asList("W009", "W008"), tap(R.id.tv_bid_search_send_by_me));
        // W008 has a grab waiting for the owner, so its detail button reads as confirm instead of
        // grab.
        Intent w008 = row("W008");
        ScrambleDetailActivity detail = start(ScrambleDetailActivity.class, w008);
        assertEquals("确认", text(detail.getWindow().getDecorView(), R.id.confirm));
        click(detail, R.id.confirm);
        ResultShowActivity result = open(ResultShowActivity.class, detail);
        assertEquals("指派成功", text(result.getWindow().getDecorView(), R.id.show_text));
        click(result, R.id.ok_btn);
        assertTrue(result.isFinishing());

        // The cancel button on W009 rejects the pending grab and opens the result page.
        detail = start(ScrambleDetailActivity.class, row("W009"));
        click(detail, R.id.cancel);
        assertEquals("任务已取消", text(open(ResultShowActivity.class, detail).getWindow().getDecorView(), R.id.show_text));
        // After one confirm and one rejection, the sent-by-me tab has no scrambles left.
        assertEquals(Arrays.asList(), tap(R.id.tv_bid_search_send_by_me));

        // The old W008 intent is stale after the confirm. The server refuses, a toast explains
        // why, and the detail screen stays open.
        detail = start(ScrambleDetailActivity.class, w008);
        click(detail, R.id.confirm);
        waitToast("该任务当前不能确认");
        assertFalse(detail.isFinishing());
    }

    /** G6, G8: the owner revokes an open scramble (the list refreshes without it) and closes a grabbed one. */
    @Test
    public void zeyiRevokesAndClosesScrambles() throws Exception {
        scrambles("zeyi");
        ScrambleDetailActivity detail = start(ScrambleDetailActivity.class, row("W003"));
        // Cancelling an open scramble revokes it and sends an intent back. newIntent delivers it
        // to MainActivity, which reloads the list without W003.
        click(detail, R.id.cancel);
        Intent back = next(detail);
        assertEquals("该任务已撤销", toast());
        mc.newIntent(back);
        assertEquals(Arrays.asList(), loaded());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_default).getVisibility());

        tap(R.id.tv_bid_search_send_by_me);
        detail = start(ScrambleDetailActivity.class, row("W008"));
        // A one-element array, so the anonymous observer can set the flag.
        boolean[] redrawn = new boolean[1];
        // Closing a task starts no screen. An observer on the unwrapped adapter detects the list
        // redraw that follows.
        rows(list).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        detail.findViewById(R.id.tv_close_task).performClick();
        waitFor(() -> redrawn[0]);
        // Once W008 is closed, only W009 is left in sent-by-me.
        assertEquals(Arrays.asList("W009"), tap(R.id.tv_bid_search_send_by_me));
    }

    /** G10–G14: a won scramble's truck picker: plate search, call, locate, a truck not in the library; mode 10 returns the truck. */
    @Test
    public void picksTrucksForAWonScramble() throws Exception {
        scrambles("shentong");
        tap(R.id.tv_bid_search_participation);
        ScrambleDetailActivity detail = start(ScrambleDetailActivity.class, row("W004"));
        // W004 was won by shentong, so its detail button leads to dispatch instead of grab.
        assertEquals("中标派车", text(detail.getWindow().getDecorView(), R.id.confirm));
        click(detail, R.id.confirm);
        SelectTruckActivity select = open(SelectTruckActivity.class, detail);
        later(800);
        PullToRefreshListView trucks = (PullToRefreshListView) select.findViewById(R.id.listview);
        waitFor(() -> rows(trucks).getCount() == 3);

        View search = select.findViewById(R.id.search_et);
        // A single ACTION_DOWN ENTER event triggers the search. With an empty field it only
        // toasts.
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        search.dispatchKeyEvent(enter);
        assertEquals("请输入车牌号查询", toast());
        type(select, R.id.search_et, "鄂A");
        search.dispatchKeyEvent(enter);
        // The plate prefix narrows the three trucks to one.
        waitFor(() -> rows(trucks).getCount() == 1);
        type(select, R.id.search_et, "粤Z");
        search.dispatchKeyEvent(enter);
        // A plate with no match only toasts. The list keeps the earlier single truck, which the
        // row checks below read.
        waitToast("未找到相关车辆");

        View row = rows(trucks).getView(0, null, trucks.getRefreshableView());
        assertEquals("鄂A11111", text(row, R.id.tv_plate));
        row.findViewById(R.id.iv_call).performClick();
        // The call icon starts an intent whose data is the driver's tel: URI.
        assertEquals("tel:13900000003", shadowOf(select).getNextStartedActivity().getData().toString());
        row.findViewById(R.id.iv_dingwei).performClick();
        Intent map = shadowOf(select).getNextStartedActivity();
        assertEquals(TruckMapActivity.class.getName(), map.getComponent().getClassName());
        // The locate icon opens the truck map with the truck's id.
        assertEquals("T003", map.getStringExtra("id"));

        click(select, R.id.unregister_truck);
        Intent request = next(select);
        AssignUnregisterTruckActivity unregistered = start(AssignUnregisterTruckActivity.class, request);
        type(unregistered, R.id.et_unregister_carnum, "沪C88888");
        type(unregistered, R.id.et_unregister_driver_name, "周强");
        type(unregistered, R.id.et_unregister_driver_phone, "13912345678");
        click(unregistered, R.id.tv_unregister_length);
        pick(unregistered, new ArrayList<>(Arrays.asList(new SelectInfo(1, "L02", "6.8", 1))));
        click(unregistered, R.id.tv_unregister_type);
        pick(unregistered, new ArrayList<>(Arrays.asList(new SelectInfo(0, "C01", "箱车", 1))));
        click(unregistered, R.id.bt_unregister_confirm);
        // The form's result code and intent are copied to the truck picker by hand with
        // receiveResult. The picker then goes on to the dispatch confirmation.
        shadowOf(select).receiveResult(request, shadowOf(unregistered).getResultCode(), shadowOf(unregistered).getResultIntent());
        DispatchingConfirmActivity confirm = open(DispatchingConfirmActivity.class, select);
        click(confirm, R.id.confirm);
        assertEquals(1, next(confirm).getIntExtra("tab_index", -1));
        assertEquals("派车成功", toast());

        // In MODE_TASK the unregistered-truck button is hidden, and a row click returns the truck
        // as the activity result instead of opening a confirmation.
        SelectTruckActivity forTask = start(SelectTruckActivity.class, new Intent().putExtra("mode", SelectTruckActivity.MODE_TASK));
        assertEquals(View.GONE, forTask.findViewById(R.id.unregister_truck).getVisibility());
        later(800);
        PullToRefreshListView own = (PullToRefreshListView) forTask.findViewById(R.id.listview);
        waitFor(() -> rows(own).getCount() == 3);
        // Position 3 is the third truck. Its plate and driver uid come back in the result intent.
        own.getRefreshableView().performItemClick(null, 3, 0);
        assertEquals("沪A12345", shadowOf(forTask).getResultIntent().getStringExtra("carnum"));
        assertEquals("D001", shadowOf(forTask).getResultIntent().getStringExtra("uid"));
    }

    /** G15, G16: a scramble created from a saved line; the owner's list refreshes and the other company can grab it. */
    @Test
    public void createsAScrambleFromASavedLine() throws Exception {
        scrambles("zeyi");
        dicts();
        CreateBidAndScrambleActivity create = start(CreateBidAndScrambleActivity.class,
                new Intent().putExtra("type", 1));
        assertEquals("张伟", text(create.getWindow().getDecorView(), R.id.contact));
        click(create, R.id.tv_line);
        Intent request = shadowOf(create).getNextStartedActivity();
        ChooseLineActivity choose = start(ChooseLineActivity.class, request);
        type(choose, R.id.search_et, "京汉");
        // The search is triggered by calling the handler directly. The test then waits for the
        // single matching line.
        choose.onSearchBtnClick(null);
        PullToRefreshListView lines = (PullToRefreshListView) choose.findViewById(R.id.listview);
        waitFor(() -> rows(lines).getCount() == 1);
        lines.getRefreshableView().performItemClick(null, 1, 0);
        // The chosen line's result is relayed to the form by hand. The form fills its route fields
        // afterwards, so the test waits for the end city.
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        View form = create.getWindow().getDecorView();
        waitFor(() -> "武汉市".equals(text(form, R.id.city_end)));
        assertEquals("汽运干线|北京市|石家庄市|12.0|1177", text(form, R.id.line_type) + "|" + text(form, R.id.city) + "|"
                + text(form, R.id.city01) + "|" + text(form, R.id.runtime) + "|" + text(form, R.id.total_mileage));
        LinearLayoutFocus g7line = (LinearLayoutFocus) create.findViewById(R.id.layout_g7line);
        // The line section intercepts touches while the line name equals the chosen line's name.
        // Typing another name releases it, and typing the original name locks it again.
        assertTrue(g7line.isInterceptTouch());
        type(create, R.id.line_name, "京汉加班");
        assertFalse(g7line.isInterceptTouch());
        type(create, R.id.line_name, "京汉干线");
        assertTrue(g7line.isInterceptTouch());

        type(create, R.id.client_name, "华中电商");
        click(create, R.id.layout_start_end_time);
        // The time picker is answered with a plain String, unlike the list pickers.
        pick(create, "2099-01-01 08:00");
        click(create, R.id.tv_truck_length_choose);
        pick(create, new ArrayList<>(Arrays.asList(new SelectInfo(3, "3", "9.6", 1))));
        click(create, R.id.tv_truck_type_choose);
        pick(create, new ArrayList<>(Arrays.asList(new SelectInfo(0, "0", "箱车", 1))));
        type(create, R.id.truck_load, "10");
        type(create, R.id.truck_volume, "40");
        type(create, R.id.tv_bid, "5000");
        type(create, R.id.valid_time, "60");
        // Submits through the handler directly. Success sends an intent back, and newIntent
        // reloads the owner's list, which must now hold two scrambles.
        create.onOK(null);
        Intent back = next(create);
        assertEquals("任务创建成功！", toast());
        mc.newIntent(back);
        List<String> ids = loaded();
        assertEquals(2, ids.size());

        // A second `scrambles` call replaces `mc`, `fragment` and `list` with chutian's session.
        // The new scramble is listed first, ahead of W003, and carries the line's pass city.
        scrambles("chutian");
        assertEquals(Arrays.asList(ids.get(0), "W003"), loaded());
        View row = rows(list).getView(0, null, list.getRefreshableView());
        assertEquals("石家庄市", text(row, R.id.tv_bid_pass_city));
    }

    /** G17 and the form's checks: the first empty field, a district before its city, the pickers filling the rows. */
    @Test
    public void entersARouteByHand() throws Exception {
        login("shentong", "123456");
        // Type 2 is the form where the route is entered by hand.
        CreateBidAndScrambleActivity create = start(CreateBidAndScrambleActivity.class, new Intent().putExtra("type", 2));
        // Submitting an empty form reports only the first missing field, the client name.
        create.onOK(null);
        assertEquals("请填写客户名称", toast());
        click(create, R.id.layout_district);
        assertEquals("请先选择省市", toast());

        click(create, R.id.line_type);
        pick(create, new ArrayList<>(Arrays.asList(new SelectInfo(0, "0", "汽运干线", 1))));
        click(create, R.id.layout_province);
        // The province picker's answer is a City carrying its Province. The city picker then opens
        // with that province's id.
        pick(create, new ArrayList<>(Arrays.asList(new City("110100", "1", "北京市", "1", new Province("110000", "1", "北京市")))));
        click(create, R.id.layout_city);
        // peek leaves the intent in place, so the following `pick` can still consume and answer
        // it.
        assertEquals("110000", shadowOf(create).peekNextStartedActivity().getStringExtra("pid"));
        pick(create, new ArrayList<>(Arrays.asList(new City("110100", "1", "北京市"))));
        click(create, R.id.layout_district);
        Intent districts = next(create);
        // The district picker receives its options in the "list" extra. The test answers with the
        // second option.
        List<SelectInfo> offered = districts.getParcelableArrayListExtra("list");
        assertEquals("朝阳区", offered.get(0).getName());
        shadowOf(create).receiveResult(districts, Activity.RESULT_OK,
                new Intent().putExtra("result", new ArrayList<>(Arrays.asList(offered.get(1)))));
        View form = create.getWindow().getDecorView();
        assertEquals("汽运干线|北京市|北京市|海淀区", text(form, R.id.line_type) + "|" + text(form, R.id.province) + "|"
                + text(form, R.id.city) + "|" + text(form, R.id.district));

        // The second pass-city row stays hidden until onAddPass shows it.
        assertEquals(View.GONE, create.findViewById(R.id.layout_pass02).getVisibility());
        create.onAddPass(null);
        assertEquals(View.VISIBLE, create.findViewById(R.id.layout_pass02).getVisibility());
        type(create, R.id.client_name, "华中电商");
        type(create, R.id.line_name, "京汉零担");
        create.onOK(null);
        // With client and line name filled, the next missing field reported is the detailed start
        // address.
        assertEquals("请填写详细出发地址", toast());
    }
}
