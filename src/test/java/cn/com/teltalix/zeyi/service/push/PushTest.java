/*
 * Exercises the push path from payload to screen. push() broadcasts a payload in the shape the
 * push SDK's receiver action carries, and the app turns it into a notification, a dialog or a list
 * reload. tap() reads the notification posted under id 0 and returns the intent its tap would
 * send. Some cases first change server state with call(), which posts a request as another user,
 * so the data the push points to already exists. Each test logs in and starts MainActivity first,
 * because that window starts push.
 */
package cn.com.teltalix.zeyi.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.entity.Exchange;
import cn.com.teltalix.zeyi.bid.ui.BidDetailActivity;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.contact.entity.ChatMessage;
import cn.com.teltalix.zeyi.contact.ui.ChatActivity;
import cn.com.teltalix.zeyi.contact.ui.ContactDetailActivity;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.main.ui.SplashActivity;
import cn.com.teltalix.zeyi.scramble.ScrambleDetailActivity;
import cn.com.teltalix.zeyi.truck.ui.TruckChatActivity;
import cn.com.teltalix.zeyi.truck.ui.TruckDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /**
     * A chat push body whose contents or orgtype are swapped by String.replace. replace changes
     * every occurrence, so each replaced substring appears here exactly once.
     */
    private static final String MESSAGE = "{\"orgcode\":\"3100AB\",\"company_type\":\"AEFA3457E1C1A45F5F2BB3E9049356E7\","
            + "\"orgtype\":\"1\",\"createtime\":\"2016-09-23 15:51:15\",\"contents\":\"明天有两台车\",\"company_type_name\":\"车队\","
            + "\"name\":\"申通达车队\",\"createuser_name\":\"李强\"}";

    /** S1, S2: the main window starts push, and the client id the push service hands over reaches the server. */
    @Test
    public void mainWindowStartsPushAndRegistersTheDevice() throws Exception {
        start(MainActivity.class, login("zeyi", "123456"));
        // The client id on the server stays empty until the push service's id has been registered.
        waitFor(() -> !server.clientId("zeyi").isEmpty());
        // The id the server holds must equal the one MainActivity kept in its static cid field.
        assertEquals(MainActivity.cid, server.clientId("zeyi"));
    }

    /** S4, S3: no notification while that chat is open, which shows the message; after it a message is notified and stored. */
    @Test
    public void chatMessageIsNotifiedUnlessTheChatIsOpen() throws Exception {
        start(MainActivity.class, login("zeyi", "123456"));
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("orgcode", "3100AB"));
        peerSays("明天有两台车");
        waitFor(() -> chatShows(chat, "明天有两台车"));
        // With the chat for that orgcode open, the message shows in the list and no notification
        // is posted.
        assertEquals(0, shadowOf(notifications()).size());

        chat.finish();
        // a reload the chat still awaits lands before the next message
        Thread.sleep(300);
        // Thread.sleep lets real time pass for the pending reload; idle then runs what it posted
        // on the main looper.
        idle();
        peerSays("好的");
        Intent tap = tap("您有新消息，请点击查看！");
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("3100AB", tap.getStringExtra("orgcode"));
        List<String> stored = new ArrayList<String>();
        // The conversation key joins the peer's orgcode and this company's code: "3100AB" +
        // "2000ZE" gives "3100AB2000ZE".
        for (Object m : DbHelper.getDbUtils((short) 1).findAll(Selector.from(ChatMessage.class).where("conversation", "=", "3100AB2000ZE"))) {
            stored.add(((ChatMessage) m).getContents());
        }
        assertTrue(stored.contains("好的"));
    }

    /** The other company sends a chat message through the server, which pushes it to this device. */
    private static void peerSays(String contents) throws Exception {
        // The message is first stored on the server by user U002, addressed to company 2000ZE, so
        // the chat reload finds it.
        call("U002", "sendMessage", new JSONObject().put("type", "1").put("contents", contents).put("follow_orgcode", "2000ZE"));
        push("hyr/message_new", MESSAGE.replace("明天有两台车", contents));
    }

    /** Calls the server as another device of the given user does. */
    private static void call(String userId, String method, JSONObject data) throws Exception {
        // The server URL comes from the hyr.mop.url system property; setDoOutput makes the request
        // a POST with a form body.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hyr.mop.url")).openConnection();
        c.setDoOutput(true);
        // Only the JSON data is URL-encoded, and the method name is prefixed with hyr.mobile.
        c.getOutputStream().write(("method=hyr.mobile." + method + "&app_key=" + userId + "&data="
                + URLEncoder.encode(data.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The \A delimiter reads the whole response as one token, which must report code 0. An
        // empty body makes next() throw, failing the test.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":0"));
    }

    /** S11: a push's refresh broadcast reloads the matching list: a truck joined, so the truck list. */
    @Test
    public void pushReloadsTheMatchingList() throws Exception {
        MainActivity main = start(MainActivity.class, login("zeyi", "123456"));
        ((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(1).performClick();
        idle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview_truck)).getRefreshableView();
        // The list count differs by one truck between this check and the one after the push; the
        // constant 2 is the same in both.
        waitFor(() -> tick() && list.getCount() == 2 + 2);
        // One more second lets the first load settle, so its result cannot be mistaken for the
        // reload.
        tick();
        call("U001", "truckCreate", new JSONObject().put("carnum", "京A99999").put("phone", "13900000099"));
        // A truck_join body of "0" triggers a reload of the truck list, as the count then shows.
        push("hyr/truck_join", "0");
        waitFor(() -> list.getCount() == 2 + 3);
    }

    /** Lets one second pass on the main looper, so delayed posts run. */
    private static boolean tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    /** S3, S5-S8, S10: each topic's notification and the screen its tap opens. */
    @Test
    public void eachTopicNotifiesAndItsTapOpensItsScreen() throws Exception {
        start(MainActivity.class, login("zeyi", "123456"));
        // Each row holds the topic, push body, expected notification text, expected screen, extra
        // key and expected extra value. Row two turns orgtype "1" into "0", so the same message
        // topic opens the truck chat instead of the company chat.
        Object[][] cases = {
                {"hyr/message_new", "0", "您有新消息，请点击查看！", MainActivity.class, "tab_index", 4},
                {"hyr/message_new", MESSAGE.replace("\"1\"", "\"0\""), "您有新消息，请点击查看！", TruckChatActivity.class, "orgcode", "3100AB"},
                {"hyr/truck_join", "{\"id\":\"T004\"}", "有车辆申请加入您的车库，请点击查看！", TruckDetailActivity.class, "id", "T004"},
                {"hyr/truck_join", "0", "有车辆申请加入您的车库，请点击查看！", MainActivity.class, "tab_index", 3},
                {"hyr/truckJoinTeam", "{\"id\":\"T004\"}", "有车辆申请加入您的车队，请点击查看！", MainActivity.class, "tab_index", 3},
                {"hyr/task_new", "", "您有新的任务，请点击查看！", MainActivity.class, "tab_index", 0},
                {"hyr/task_pic", "", "任务照片有更新，请点击查看！", MainActivity.class, "tab_index", 0},
                {"hyr/task_arrive", "", "您有任务已到达目的地，请点击查看！", MainActivity.class, "tab_index", 0},
                {"hyr/task_late", "", "您有任务晚点了，请点击查看！", MainActivity.class, "tab_index", 0},
                {"hyr/contact_new", "3100AB", "您有新的人脉动态，请点击查看！", ContactDetailActivity.class, "orgcode", "3100AB"},
                {"hyr/bid_new", "W004", "收到新的竞价消息，请点击查看！", BidDetailActivity.class, "bid_id", "W004"},
                {"hyr/bid_winbid", "0", "恭喜您中标了，请点击查看！", MainActivity.class, "tab_index", 2},
                {"hyr/bid_quote", "{\"bidid\":\"W004\",\"name\":\"申通达车队\",\"price\":\"3200\"}", "申通达车队 出价 3200元，请点击查看！",
                        BidDetailActivity.class, "bid_id", "W004"},
                {"hyr/mgr/upgrade", "", "货运人管车版升级啦！", SplashActivity.class, "tab_index", null},
        };
        // Each push replaces the notification under id 0, so tap always reads the latest topic's
        // notification.
        for (Object[] c : cases) {
            push((String) c[0], (String) c[1]);
            Intent tap = tap((String) c[2]);
            assertEquals(c[0].toString(), ((Class<?>) c[3]).getName(), tap.getComponent().getClassName());
            // The topic name labels failures. An intent with no extras is compared as null, which
            // is what the upgrade row expects.
            assertEquals(c[0].toString(), c[5], tap.getExtras() == null ? null : tap.getExtras().get((String) c[4]));
        }
    }

    /** S8: a bid notification's tap opens the detail of that bid, once the bid list has loaded it. */
    @Test
    public void bidNotificationOpensThatBidsDetail() throws Exception {
        MainActivity main = start(MainActivity.class, login("zeyi", "123456"));
        click(main, R.id.bid);
        // The push is sent only after bid W005 is stored locally by the bid list's load.
        waitFor(() -> tick() && DbHelper.getDbUtils((short) 1).findById(Exchange.class, "W005") != null);
        push("hyr/bid_new", "W005");
        // The detail is started from the tap's own intent, so it gets only the bid id the
        // notification carried.
        BidDetailActivity detail = start(BidDetailActivity.class, tap("收到新的竞价消息，请点击查看！"));
        assertEquals("线路名称：武广快线", ((TextView) detail.findViewById(R.id.line_alias)).getText().toString());
    }

    /** S9: a new scramble is notified, and the open main window shows that waybill and leads to its detail. */
    @Test
    public void newScrambleShowsThePushedWaybill() throws Exception {
        MainActivity main = start(MainActivity.class, login("zeyi", "123456"));
        // The body is a JSON string carrying the waybill id, line name and time that the dialog
        // shows.
        push("hyr/panic_bill_new", new JSONObject().put("id", "W009").put("line_name", "京广加班线")
                .put("schedule_depart_at", "2016-09-23 11:39").toString());
        // The notification is checked, but this test acts on the dialog the open main window
        // shows.
        tap("您有新的抢单任务！");
        Dialog alert = ShadowDialog.getLatestDialog();
        List<View> views = views(alert.getWindow().getDecorView());
        String texts = "";
        for (View v : views) {
            // Texts are joined with "|" so one contains check covers every view. The two expected
            // lines sit in one TextView, hence the newline.
            texts += v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        }
        assertTrue(texts, texts.contains("线路名称：京广加班线\n靠站时间：2016-09-23 11:39"));
        for (View v : views) {
            // Clicking the confirm button leads to the detail screen of the pushed waybill.
            if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrambleDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** Delivers a push as the push service does: a broadcast to the app's push receiver with the payload. */
    static void push(String type, String body) throws Exception {
        // The key is spelled "extentions" as the receiver reads it; pushtime is fixed.
        String payload = new JSONObject().put("type", type).put("extentions", body).put("pushtime", "2016-09-23 15:51:15").toString();
        Application app = RuntimeEnvironment.getApplication();
        // Action extra 10001 and the payload as UTF-8 bytes are what the app's push receiver
        // handles.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.PUSH").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        idle();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The intent a tap on the shown notification sends; its text must be the given one. */
    static Intent tap(String text) {
        // The shadow looks notifications up by id, and every topic tested here posts under id 0.
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals(text, shadowOf(n).getContentText().toString());
        // The saved intent is what the PendingIntent would start when tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static boolean chatShows(ChatActivity chat, String contents) throws Exception {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.SearchListView)).getRefreshableView();
        // The wrapped adapter is read past the pull-to-refresh header; every row must be a
        // ChatMessage or the cast fails.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (contents.equals(((ChatMessage) rows.getItem(i)).getContents())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the view tree depth-first with each parent before its children, so texts come out
     * in layout order.
     */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<View>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
