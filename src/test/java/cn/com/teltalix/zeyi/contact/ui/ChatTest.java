/*
 * Runs two chat screens, one per logged-in company, against the test server. It checks that
 * messages travel between them, that refreshes fetch new and older messages, and that a company
 * without cooperation refuses messages. chat logs in and builds the activity through a controller
 * kept in a field, so a test can pause and resume it. messages, say and last read the list and
 * drive the input.
 */
package cn.com.teltalix.zeyi.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.selector.SelectMainActivity;
import server.TestData;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ContactTestSupport {

    /** C19, C20, C21: the conversation comes from the server, a sent message shows at once and reaches the other company, a new one on return to the chat and on the broadcast, older ones on a pull down. */
    @Test
    public void messagesGoBothWays() throws Exception {
        ChatActivity zeyi = chat("zeyi", "3100AB");
        ListView lv = messages(zeyi);
        // The chat between zeyi and 3100AB holds two seeded messages before anything is sent.
        waitFor(() -> rows(lv) == 2);
        assertEquals("您好，沪京线明天有两台9.6米箱车可用", text(row(lv, 0), R.id.tv_message_content));
        assertEquals("车队", text(row(lv, 0), R.id.tv_chat_button));
        for (int i = 1; i <= 10; i++) {
            say(zeyi, "第" + i + "车");
            // Each send adds its row at once, before any server answer, so after message i the
            // list holds 2 + i rows.
            assertEquals(2 + i, rows(lv));
        }
        ChatActivity shentong = chat("shentong", "2000ZE");
        ListView other = messages(shentong);
        // The other side loads only the newest ten of the twelve messages; the two seeded ones
        // wait for an older page.
        waitFor(() -> rows(other) == 10);
        assertEquals("第10车", last(other));
        assertTrue(text(row(other, 9), R.id.tv_contact_name).startsWith("张伟@泽一物流 "));
        TestData.message(server, "2000ZE", "3100AB", "第11车");
        // Pausing and resuming the stored controller makes the chat fetch the message added
        // directly on the server.
        chat.pause().resume();
        waitFor(() -> "第11车".equals(last(other)));
        PullToRefreshListView pull = (PullToRefreshListView) shentong.findViewById(R.id.SearchListView);
        pull.setRefreshing(true);
        // The pull down loads the older page: 10 shown + 1 new + 2 seeded = 13, and row 0 is then
        // the oldest seeded message.
        waitFor(() -> rows(other) == 13);
        assertEquals("您好，沪京线明天有两台9.6米箱车可用", text(row(other, 0), R.id.tv_message_content));
        TestData.message(server, "2000ZE", "3100AB", "第12车");
        // The broadcast alone, without a pause or resume, makes the open chat load 第12车.
        shentong.sendBroadcast(new Intent("cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_COMING"));
        waitFor(() -> "第12车".equals(last(other)));
    }

    /** C20, C22: a company that does not cooperate refuses the message and later sends stop at once; the share row opens the truck picker; back twice closes the chat. */
    @Test
    public void nonPartnerRefusesMessages() throws Exception {
        ChatActivity a = chat("zeyi", "4400EF");
        say(a, "你好");
        // The first refusal comes from the server and needs a wait. The second toast is checked at
        // once, so the chat no longer sends.
        waitFor(() -> "对方已取消合作，无法发送消息".equals(ShadowToast.getTextOfLatestToast()));
        say(a, "在吗");
        assertEquals("对方已取消合作", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_share_car);
        assertEquals(SelectMainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(SelectMainActivity.MODE_MULTI_TRUCK, SelectMainActivity.currMode);
        // Two back steps are needed, tv_back first and then the system back, before the chat is
        // finishing.
        click(a, R.id.tv_back);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private ActivityController<ChatActivity> chat;

    /**
     * Overwrites the chat field, so pause and resume always act on the chat opened last.
     */
    ChatActivity chat(String user, String orgcode) throws Exception {
        login(user, "123456");
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("orgcode", orgcode)).setup();
        return chat.get();
    }

    static String last(ListView lv) {
        return text(row(lv, rows(lv) - 1), R.id.tv_message_content);
    }

    static ListView messages(ChatActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.SearchListView)).getRefreshableView();
    }

    static void say(ChatActivity a, String text) throws Exception {
        type(a, R.id.et_chat_content, text);
        click(a, R.id.bt_chat_send);
        waitFor(() -> true);
    }
}
