/*
 * Covers adding a truck and the truck chat. The plate is typed on the form's own keyboard, and the
 * plate-area picker is checked alone. Trucks are picked on the group-message screen, and the chats
 * must show sent and stored messages. A kept activity controller drives the single-truck chat
 * through a broadcast and a pause-to-resume cycle, each of which must reload it. `said` reads the
 * chat list's message contents, skipping entries that are not messages.
 */
package cn.com.teltalix.zeyi.truck.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.contact.entity.ChatMessage;
import cn.com.teltalix.zeyi.main.selector.SelectMainActivity;
import cn.com.teltalix.zeyi.main.ui.CarNumberAreaActivity;

@RunWith(RobolectricTestRunner.class)
public class TruckAddAndChatTest extends TruckTestSupport {

    /** V13, P9: "添加车辆" opens the form; the plate typed on the plate keyboard (which closes at seven characters) is saved and listed. */
    @Test
    public void addTruckWithThePlateKeyboard() throws Exception {
        openTrucks("shentong", 3);
        ((ViewGroup) main.findViewById(R.id.layout_garage)).getChildAt(1).performClick();
        Intent started = next(main);
        CreateTruckActivity create = start(CreateTruckActivity.class, started);
        // An empty plate is refused with a toast before anything is sent.
        click(create, R.id.bt_confirm);
        assertEquals("车牌号不能为空", toast());

        click(create, R.id.et_license_plate);
        tapCell(create, R.id.gv_provinces, 2);// 沪
        click(create, R.id.title_characters_and_numbers);
        // Typing D, 1, 2 and 9, deleting the 9, then typing 3, 4 and 5 builds "沪D12345". The
        // seventh character closes the keyboard, so the province grid is gone afterwards.
        for (int key : new int[]{13, 1, 2, 9}) tapCell(create, R.id.gv_characters_and_numbers, key);// D 1 2 9
        click(create, R.id.iv_delete_plate_character);
        for (int key : new int[]{3, 4, 5}) tapCell(create, R.id.gv_characters_and_numbers, key);
        assertEquals("沪D12345", text(create, R.id.et_license_plate));
        assertNull(create.findViewById(R.id.gv_provinces));

        type(create, R.id.et_phone_number, "13900000077");
        click(create, R.id.bt_confirm);
        settle(() -> "添加车辆成功".equals(toast()));
        // Returns the form's result to the garage, which should then list the new plate.
        handBack(main, started, create);
        settle(() -> plates(trucks.truckListView).contains("沪D12345"));
    }

    /** P10: the plate-area picker returns the tapped area. */
    @Test
    public void plateAreaPickerReturnsTheTappedArea() {
        CarNumberAreaActivity pick = start(CarNumberAreaActivity.class, new Intent());
        GridView grid = laidOut((GridView) pick.findViewById(R.id.car_area_gridview));
        // Taps the cell at position 2, after the grid is laid out so the child view exists.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("沪", shadowOf(pick).getResultIntent().getStringExtra(CarNumberAreaActivity.VALUE));
    }

    private static List<String> said(TruckChatActivity chat) {
        ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.SearchListView)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Only ChatMessage items count, so header and footer entries are skipped.
            if (lv.getItemAtPosition(i) instanceof ChatMessage) out.add(((ChatMessage) lv.getItemAtPosition(i)).getContents());
        }
        return out;
    }

    private static void send(TruckChatActivity chat, String text) {
        type(chat, R.id.et_chat_content, text);
        click(chat, R.id.bt_chat_send);
    }

    /** V17-V21: chosen trucks get a group message; a truck's chat shows its conversation, reloads on new messages and on return, and tells a refused send. */
    @Test
    public void truckChatSendsAndReloads() throws Exception {
        openTrucks("shentong", 3);
        ListView lv = trucks.truckListView.getRefreshableView();
        // A long press on a truck row opens the screen for choosing trucks to message.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(trucks.truckListView, 1), 1, 0);
        MessageActivity multi = start(MessageActivity.class, next(main));
        PullToRefreshListView list = (PullToRefreshListView) multi.findViewById(R.id.listview_message);
        settle(() -> plates(list).size() == 3);
        // The chosen trucks' codes reach the chat joined by commas under "orgcode".
        for (int p : new int[]{1, 3}) list.getRefreshableView().performItemClick(row(list, p), p, 0);
        click(multi, R.id.iv_more);
        Intent group = next(multi);
        assertEquals("D003,D001", group.getStringExtra("orgcode"));

        TruckChatActivity all = start(TruckChatActivity.class, group);
        settle(() -> said(all).contains("已到达上海装货点"));
        click(all, R.id.bt_chat_send);
        assertEquals("请输入信息", toast());
        send(all, "明早八点装货");
        // The sent text shows at once, before any reload.
        assertTrue(said(all).contains("明早八点装货"));

        // Kept as a controller so the lifecycle can be driven below.
        ActivityController<TruckChatActivity> one = Robolectric.buildActivity(TruckChatActivity.class, new Intent().putExtra("orgcode", "D001")).setup();
        TruckChatActivity chat = one.get();
        // Exact equality: one truck's chat holds the earlier message plus the group message, in
        // that order.
        settle(() -> said(chat).equals(List.of("已到达上海装货点", "明早八点装货")));
        send(chat, "收到");
        // The reply is read back from the server to show it was stored.
        settle(() -> call("getMessageList", "from_orgcode", "D001").contains("收到"));

        send(all, "带好回单");
        // The app's new-message broadcast, limited to this package, must make the open chat
        // reload.
        chat.sendBroadcast(new Intent("cn.com.teltalix.zeyi.main.ui.SMS_MESSAGE_COMING").setPackage(chat.getPackageName()));
        settle(() -> said(chat).contains("带好回单"));
        send(all, "注意安全");
        // Pausing, stopping and resuming the chat must reload it on return.
        one.pause().stop().restart().start().resume();
        settle(() -> said(chat).contains("注意安全"));

        call("truckDelete", "id", "T001");
        // With the truck deleted on the server, the send is refused with a toast.
        send(chat, "还在吗");
        settle(() -> "未找到接收方".equals(toast()));

        click(chat, R.id.tv_share_car);
        assertEquals(SelectMainActivity.class.getName(), next(chat).getComponent().getClassName());
        // The share button sets `SelectMainActivity`'s static mode and title before starting it.
        assertEquals(SelectMainActivity.MODE_MULTI_TRUCK, SelectMainActivity.currMode);
        assertEquals("选择车辆", SelectMainActivity.currTitle);
        click(chat, R.id.tv_back);
        // Two back taps are made before the chat is checked to be finishing.
        click(chat, R.id.tv_back);
        assertTrue(chat.isFinishing());
    }
}
