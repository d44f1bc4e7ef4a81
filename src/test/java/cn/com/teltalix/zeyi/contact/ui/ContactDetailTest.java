/*
 * Opens the company detail screen from the contact list, from a chat or directly by intent, and
 * checks what it shows and what each action returns. The actions covered are the truck-count
 * screen, applying, cancelling and agreeing to cooperate, the more menu's shield and delete items,
 * and the leave-message screen. A finished activity's result is read through its shadow and
 * delivered with receiveResult to the screen that started it. detail waits for the loaded company
 * name, menu drives the popup menu, and cells flattens a table row.
 */
package cn.com.teltalix.zeyi.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.contact.entity.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest extends ContactTestSupport {

    /** C9, C10: a row opens the company's detail; its all-trucks row opens the counts by length and type; without the server they fail with a toast. */
    @Test
    public void detailShowsCompanyAndItsTrucks() throws Exception {
        ListView lv = list(openContacts("zeyi"));
        // The position is offset by the header count so the click lands on the first data row. The
        // list then starts the detail with source "101".
        lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
        Intent show = next(main);
        assertEquals("101", show.getStringExtra("source"));
        ContactDetailActivity d = detail(show);
        assertEquals("车队", text(d, R.id.btn_plate));
        assertEquals("申通达车队", text(d, R.id.tv_plate));
        assertEquals("车多 价优", text(d, R.id.tv_sign));
        assertEquals(View.VISIBLE, d.findViewById(R.id.renzhengis).getVisibility());
        assertEquals("1 辆", text(d, R.id.tv_own_truck_owner));
        assertEquals("3 辆", text(d, R.id.tv_truck_me_count));
        assertEquals(View.VISIBLE, d.findViewById(R.id.share_trunk).getVisibility());
        click(d, R.id.all_trucks);
        Intent trucks = next(d);
        assertEquals("3100AB", trucks.getStringExtra("orgcode"));
        // The truck-count screen is started with the very intent the detail fired, carrying the
        // orgcode checked above.
        OwnTrucksActivity own = start(OwnTrucksActivity.class, trucks);
        TableLayout length = (TableLayout) own.findViewById(R.id.tblayout_length);
        waitFor(() -> length.getChildCount() == 3);
        // cells joins a row's texts with single spaces. Row 0's first cell is empty, so " 9.6米 1"
        // starts with a space, while row 1 begins with its heading 车长分类.
        assertEquals(" 9.6米 1", cells(length, 0));
        assertEquals("车长分类 4.2米 1", cells(length, 1));
        assertEquals("车型分类 平板 1", cells((TableLayout) own.findViewById(R.id.tblayout_type), 1));

        // With the server stopped, a second truck screen gets no data and shows the fetch-failure
        // toast.
        server.stop();
        start(OwnTrucksActivity.class, trucks);
        waitFor(() -> "网络数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** C13, C11, C12: the applicant cancels and applies again (not with an empty message); the other agrees in the detail and its list row follows; both cooperate. */
    @Test
    public void applyCancelAndAgreeBetweenTwoCompanies() throws Exception {
        login("chutian", "123456");
        ContactDetailActivity d = detail(new Intent().putExtra("orgcode", "2000ZE").putExtra("source", "101"));
        // chutian starts out waiting on a pending application to 2000ZE.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_waitting).getVisibility());
        click(d, R.id.btn_cancel);
        waitFor(() -> d.findViewById(R.id.rl_msg).getVisibility() == View.VISIBLE);
        // Here btn_refuse submits the application message. An empty message is refused with a
        // toast, then the typed one is accepted.
        click(d, R.id.btn_refuse);
        assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_msg, "再次申请合作");
        click(d, R.id.btn_refuse);
        waitFor(() -> d.findViewById(R.id.ll_waitting).getVisibility() == View.VISIBLE);
        d.onBackPressed();
        // Going back returns RESULT_OK with the updated UserInfo; its status "1" is the applying
        // state.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("1", ((UserInfo) shadowOf(d).getResultIntent().getSerializableExtra("userinfo")).getStatus());// applying

        ListView lv = list(openContacts("zeyi"));
        assertEquals("楚天快运", text(row(lv, 0), R.id.tv_plate));
        lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
        Intent show = next(main);
        ContactDetailActivity z = detail(show);
        // On zeyi's side the first row is now the applicant, and its detail offers the agree
        // button.
        assertTrue(z.findViewById(R.id.btn_agree).isShown());
        click(z, R.id.btn_agree);
        waitFor(() -> z.findViewById(R.id.btn_agree).getVisibility() == View.GONE);
        z.onBackPressed();
        assertEquals(ContactDetailActivity.VISIBLE_NONE, shadowOf(z).getResultCode());
        // Handing the detail's result to the main screen updates the list row, making its relation
        // icon visible.
        shadowOf(main).receiveResult(show, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_relation).getVisibility());

        // Logging in as chutian again shows the cooperation from the other side, where the
        // share-trucks row is now visible too.
        login("chutian", "123456");
        ContactDetailActivity again = detail(new Intent().putExtra("orgcode", "2000ZE"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.share_trunk).getVisibility());
    }

    /** C23, C14, C15: the chat opens the detail; "屏蔽消息" flips to "取消屏蔽"; "删除人脉" ends the cooperation and closes the chat. */
    @Test
    public void moreMenuShieldsAndDeletesAndClosesTheChat() throws Exception {
        login("zeyi", "123456");
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("orgcode", "3100AB"));
        click(chat, R.id.iv_more);
        Intent show = next(chat);
        ContactDetailActivity d = detail(show);
        assertEquals("屏蔽消息", menu(d, 0));
        // The label flips only after the server answers, so each check reopens the menu with -1
        // and closes it without tapping anything.
        waitFor(() -> "取消屏蔽".equals(menu(d, -1)));
        assertEquals("删除人脉", menu(d, 1));
        // Deleting opens the message panel. Going back then returns isdelete=true, and the chat
        // finishes once it receives that result.
        waitFor(() -> d.findViewById(R.id.rl_msg).getVisibility() == View.VISIBLE);
        d.onBackPressed();
        assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("isdelete", false));
        shadowOf(chat).receiveResult(show, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertTrue(chat.isFinishing());
    }

    /** C17: leaving a message needs its text; the contact is filled in; it is sent and the screen closes; without a company the screen closes. */
    @Test
    public void leaveMessage() throws Exception {
        login("zeyi", "123456");
        MessageCreateActivity m = start(MessageCreateActivity.class, new Intent().putExtra("follow_orgcode", "4400EF"));
        assertEquals("张伟", text(m, R.id.et_contactuser));
        assertEquals("13800000001", text(m, R.id.et_contactphone));
        click(m, R.id.btn_send);
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        type(m, R.id.et_contents, "有冷藏车吗？");
        click(m, R.id.btn_send);
        waitFor(m::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Without follow_orgcode the screen finishes at once and shows a parameter-error toast.
        assertTrue(start(MessageCreateActivity.class, new Intent()).isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    static ContactDetailActivity detail(Intent show) throws Exception {
        ContactDetailActivity d = start(ContactDetailActivity.class, show);
        // The detail loads asynchronously, and the company name stays empty until the server has
        // answered.
        waitFor(() -> !text(d, R.id.tv_plate).isEmpty());
        return d;
    }

    /**
     * Activity form of text: it looks the id up under the window's decor view.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens the more menu and taps item i (none for -1); returns that item's text (item 0's for -1). */
    static String menu(ContactDetailActivity d, int i) {
        click(d, R.id.iv_more);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) pop.getContentView();
        // Math.max turns -1 into 0, so the peek case reads the first item without tapping it.
        String item = items.getAdapter().getItem(Math.max(i, 0)).toString();
        if (i >= 0) {
            // The item click passes no view and uses i as both position and id. idle() runs before
            // the label is returned, so the caller checks the screen after the tap.
            items.performItemClick(null, i, i);
            idle();
        } else {
            pop.dismiss();
        }
        return item;
    }

    static String cells(TableLayout t, int r) {
        // Every child of the row is cast to TextView, and r must be a valid child index.
        TableRow row = (TableRow) t.getChildAt(r);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
        }
        return sb.toString();
    }
}
