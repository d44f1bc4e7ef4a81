/*
 * Robolectric tests of MainActivity: task sub-tabs, badge counts, the add menu, pushed scramble
 * alerts, list reloads, one-time guides, double Back and the settings entries. open() logs in and
 * builds the main window from the intent the login started. call() changes the test server's data
 * in the middle of a test, so reloads and badges can be checked against new counts. The static
 * helpers rows, texts and clickText read and drive views by their visible text, and other tests
 * use them too.
 */
package cn.com.teltalix.zeyi.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.net.DataSync;
import cn.com.teltalix.zeyi.common.utils.GuideHelper;
import cn.com.teltalix.zeyi.scramble.CreateBidAndScrambleActivity;
import cn.com.teltalix.zeyi.scramble.Scramble;
import cn.com.teltalix.zeyi.scramble.ScrambleDetailActivity;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;
import cn.com.teltalix.zeyi.task.ui.TaskFragment;
import cn.com.teltalix.zeyi.truck.ui.CreateTruckActivity;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends AppTestSupport {

    /**
     * The password is always "123456"; idle() runs work the screen posted while starting, such as
     * its first loads.
     */
    private ActivityController<MainActivity> open(String user) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, login(user, "123456")).setup();
        idle();
        return c;
    }

    /** Sends one call through the app's DataSync and waits for the server's reply. */
    public static String call(String method, String... kv) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // A one-element array, because the lambdas can only capture effectively final locals.
        final String[] reply = new String[1];
        // Both callbacks fill reply, so a failure ends the wait with "error" and the assert below
        // then fails with that text as its message.
        new DataSync(RuntimeEnvironment.getApplication()).sendRequest("hyr.mobile." + method, p, r -> reply[0] = r, e -> reply[0] = "error");
        waitFor(() -> reply[0] != null);
        // Any reply without "code":0 fails the test and shows the reply.
        assertTrue(reply[0], reply[0].contains("\"code\":0"));
        return reply[0];
    }

    /**
     * Returns the simple name of the first visible fragment in the manager's order, skipping null
     * entries, or null if none is visible.
     */
    private static String visible(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) return f.getClass().getSimpleName();
        }
        return null;
    }

    private static void tap(ViewGroup group, int child) {
        group.getChildAt(child).performClick();
        // Idling after the click lets the fragment switch finish before the caller checks it.
        idle();
    }

    private static String badge(Activity a, int id) {
        TextView t = (TextView) a.findViewById(id);
        // A hidden or invisible badge reads as "", so an empty result means no badge is shown.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** M2: the sub-tabs at children 0, 3 and 6 show their lists; the tasks tab comes back to the last one. */
    @Test
    public void taskSubTabsSwitchAndAreRemembered() throws Exception {
        MainActivity main = open("shentong").get();
        RadioGroup tasks = (RadioGroup) main.findViewById(R.id.layout_task);
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.radio_group);
        // Indexes are child positions in the group, which is why the sub-tabs are reached at 0, 3
        // and 6.
        tap(tasks, 3);
        assertEquals("ScrambleFragment", visible(main));
        tap(tasks, 6);
        assertEquals("BidFragment", visible(main));
        tap(bar, 1);
        assertEquals("TruckFragment", visible(main));
        // Coming back to the tasks tab shows the bid list, the last sub-tab chosen, and not the
        // first one.
        tap(bar, 0);
        assertEquals("BidFragment", visible(main));
        tap(tasks, 0);
        assertEquals("TaskFragment", visible(main));
    }

    /** M3: the badges count the running tasks, open scrambles and open quotes; a count of 0 hides its badge on the next resume. */
    @Test
    public void badgesCountWhatNeedsAttention() throws Exception {
        final ActivityController<MainActivity> c = open("zeyi");
        // The counts load asynchronously, so the test waits until all three badges are shown.
        waitFor(() -> !badge(c.get(), R.id.bid_badge).isEmpty() && !badge(c.get(), R.id.scramble_badge).isEmpty() && !badge(c.get(), R.id.task_badge).isEmpty());
        assertEquals("1", badge(c.get(), R.id.task_badge));
        assertEquals("1", badge(c.get(), R.id.scramble_badge));
        assertEquals("2", badge(c.get(), R.id.bid_badge));

        final ActivityController<MainActivity> s = open("shentong");
        waitFor(() -> !badge(s.get(), R.id.bid_badge).isEmpty() && !badge(s.get(), R.id.scramble_badge).isEmpty());
        assertEquals("", badge(s.get(), R.id.task_badge));
        assertEquals("1", badge(s.get(), R.id.scramble_badge));
        // Bidding on W003 through the server takes it out of the open scrambles and adds an open
        // quote.
        call("submitBid", "waybill_id", "W003");
        // The badges are only recounted on resume, so the activity is paused and resumed to pick
        // up the change.
        s.pause().resume();
        // A count of 0 hides the badge, which badge() reports as "".
        waitFor(() -> badge(s.get(), R.id.scramble_badge).isEmpty());
        assertEquals("2", badge(s.get(), R.id.bid_badge));
    }

    /** M4: a Zeyi account's add menu opens the three create screens; other accounts have no add control. */
    @Test
    public void addMenuOpensTheCreateScreens() throws Exception {
        MainActivity main = open("zeyi").get();
        View add = main.findViewById(R.id.add_line_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        String[] screens = {CreateTaskActivity.class.getName(), CreateBidAndScrambleActivity.class.getName(), CreateBidAndScrambleActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            // The menu is opened again on every pass because choosing an item dismisses it.
            add.performClick();
            idle();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            ListView items = (ListView) menu.getContentView();
            // Clicks item i with position and id both i; the view argument is not needed here.
            items.performItemClick(null, i, i);
            idle();
            assertFalse(menu.isShowing());
            Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(screens[i], next.getComponent().getClassName());
            // The type extra is only checked for the scramble and bid entries, where it equals the
            // index, 1 or 2.
            if (i > 0) assertEquals(i, next.getIntExtra("type", -1));
        }

        MainActivity other = open("shentong").get();
        // INVISIBLE, not GONE: the control keeps its space in the layout.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.add_line_btn).getVisibility());
    }

    /** M5: each pushed scramble is shown in the alert, and OK opens the one last shown. */
    @Test
    public void newScrambleAlertOpensItsDetail() throws Exception {
        MainActivity main = open("shentong").get();
        String[] lines = {"沪京专线", "京汉干线"};
        for (String line : lines) {
            // Broadcast code 1000 carries the scramble as JSON in "data"; both pushes use the same
            // id W003 and differ only in line name.
            main.sendBroadcast(new Intent(MainActivity.ACTION_NAME).putExtra("broadcast", 1000)
                    .putExtra("data", "{\"id\":\"W003\",\"line_name\":\"" + line + "\",\"schedule_depart_at\":\"2026-12-15 10:00:00\"}"));
            idle();
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        String text = texts(alert.getWindow().getDecorView());
        // texts() joins each TextView's text with "|", so the whole multi-line message must sit in
        // one TextView.
        assertTrue(text, text.contains("您有新的抢单任务\n线路名称：京汉干线\n靠站时间：2026-12-15 10:00:00"));
        clickText(alert.getWindow().getDecorView(), "确定");
        assertFalse(alert.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrambleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen opened is for the second push, so a later push replaces what the alert
        // shows and what OK opens.
        assertEquals("京汉干线", ((Scramble) next.getParcelableExtra("scramble")).getLine_name());
    }

    /** M6: tab_index and the add-truck result reload the list from the server; a list not shown yet is left alone. */
    @Test
    public void listsReloadWhenAsked() throws Exception {
        final ActivityController<MainActivity> c = open("shentong");
        final MainActivity main = c.get();
        // tab_index arrives before the truck list has been shown.
        c.newIntent(new Intent().putExtra("tab_index", 2));
        tap((RadioGroup) main.findViewById(R.id.radio_group), 1);
        final ListView trucks = ((PullToRefreshListView) main.findViewById(R.id.listview_truck)).getRefreshableView();
        call("truckCreate", "carnum", "沪C10001", "phone", "13900000011");
        c.newIntent(new Intent().putExtra("tab_index", 3));
        // The list only reaches 4 rows after the second newIntent, once the truck created above
        // has been loaded.
        waitFor(() -> rows(trucks) == 4);

        // Child 1 of the garage layout opens the add-truck screen for a result.
        tap((ViewGroup) main.findViewById(R.id.layout_garage), 1);
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CreateTruckActivity.class.getName(), add.getComponent().getClassName());
        call("truckCreate", "carnum", "沪C10002", "phone", "13900000012");
        // A RESULT_OK result is delivered by hand; it must make the list reload and pick up the
        // second truck.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> rows(trucks) == 5);
    }

    /** M7: the task guide shows once; OK marks it seen; the bid list shows its own guide. */
    @Test
    public void guidesShowOncePerScreen() throws Exception {
        MainActivity main = open("shentong").get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(texts(guide.getWindow().getDecorView()).contains("顶部可在"));
        // Pressing OK on the task guide must both close it and record TaskFragment as guided.
        guide.findViewById(R.id.iv_ok).performClick();
        idle();
        assertFalse(guide.isShowing());
        assertTrue(GuideHelper.activityIsGuided(main, TaskFragment.class.getName()));

        tap((RadioGroup) main.findViewById(R.id.layout_task), 6);
        Dialog bid = ShadowDialog.getLatestDialog();
        assertTrue(bid.isShowing());
        assertTrue(texts(bid.getWindow().getDecorView()).contains("报价任务列出"));
        // The bid guide is closed by cancel rather than OK, and must still not show again.
        bid.cancel();
        idle();

        // A new MainActivity that shows no new dialog on the bid tab proves both guides were
        // remembered beyond the first activity.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap((RadioGroup) again.findViewById(R.id.layout_task), 6);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** M8: the first Back only arms (the main window warns); a second one within 2 s moves the app to the background. */
    @Test
    public void doubleBackLeaves() throws Exception {
        MainActivity main = open("shentong").get();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Sleeping past the 2 s window means the next Back only arms again.
        Thread.sleep(2200);
        main.onBackPressed();
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // Pressed straight after the armed one, so it falls inside the window.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen follows the same two-press rule; its toast is not checked.
        login.onBackPressed();
        assertFalse(shadowOf(login).isTaskMovedToBack());
        login.onBackPressed();
        assertTrue(shadowOf(login).isTaskMovedToBack());
    }

    /** M9, M10: the settings entries open the personal details (for a result that updates the tab), the account details and the help page. */
    @Test
    public void settingsOpenTheEditAndHelpScreens() throws Exception {
        MainActivity main = open("shentong").get();
        tap((RadioGroup) main.findViewById(R.id.radio_group), 3);
        assertEquals("李强", ((TextView) main.findViewById(R.id.tv_settings_name)).getText().toString());
        click(main, R.id.tv_settings_user_edit);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserEditActivity.class.getName(), edit.getComponent().getClassName());
        final UserEditActivity form = start(UserEditActivity.class, edit);
        // A name of only a space counts as empty and is refused.
        type(form, R.id.et_name, " ");
        click(form, R.id.btn_sure);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "李强强");
        click(form, R.id.btn_sure);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The result is delivered by hand; it refreshes the name shown on the settings tab.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("李强强", ((TextView) main.findViewById(R.id.tv_settings_name)).getText().toString());

        click(main, R.id.tv_settings_edit_info);
        Intent info = shadowOf(main).getNextStartedActivityForResult().intent;
        // The account details reuse RegisterActivity in the "editUserInfo" mode.
        assertEquals("editUserInfo", info.getStringExtra("modetype"));
        RegisterActivity account = start(RegisterActivity.class, info);
        assertEquals("编辑资料", ((TextView) account.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("申通达车队", ((TextView) account.findViewById(R.id.et_company)).getText().toString());

        click(main, R.id.tv_settings_help);
        // The help page is started without a result.
        HelpActivity help = start(HelpActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("使用帮助", ((TextView) help.findViewById(R.id.tv_back)).getText().toString());
        click(help, R.id.tv_back);
        assertTrue(help.isFinishing());
    }

    public static int rows(ListView list) {
        // Counts only data rows: for example, a count of 6 with 1 header and 1 footer gives 4.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Depth-first walk in child order that appends each TextView's text followed by "|"; other
     * views add nothing, and an empty tree gives "".
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Clicks the first shown TextView, depth-first, whose text equals the given text exactly,
     * idles, and stops. contentEquals lets styled text match, and hidden matches are skipped.
     * Returns false if nothing matched.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            v.performClick();
            idle();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
