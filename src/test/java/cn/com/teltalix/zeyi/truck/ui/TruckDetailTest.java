/*
 * Robolectric tests of the truck detail screen and the editors it opens. Each test logs in with
 * openTrucks and opens a library row with openDetail. It then taps views by id and checks the
 * intents the screen starts, using next, or the toasts and result codes once settle has let
 * replies and delayed refreshes arrive. Saved edits are checked twice: on screen, and by asking
 * the server directly through call. Editors return their results with handBack, and the
 * detailIntent field kept by the support class lets a test reopen the same truck.
 */
package cn.com.teltalix.zeyi.truck.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.service.map.TruckMapActivity;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

@RunWith(RobolectricTestRunner.class)
public class TruckDetailTest extends TruckTestSupport {

    /** V5-V7, V14: the detail shows the truck (also one known only to the server) and calls, maps or dispatches to it. */
    @Test
    public void detailShowsTheTruckAndLeadsOn() throws Exception {
        // The login's library shows two trucks, and row positions count the list header, so
        // position 2 below is the second truck.
        openTrucks("zeyi", 2);
        TruckDetailActivity d = openDetail(2);
        assertEquals("京A22222", text(d, R.id.tv_plate));
        // The plate button shows only the first two characters of the plate. For example, a plate
        // of 京A22222 gives 京A.
        assertEquals("京A", text(d, R.id.plate_button));
        // The seven fields are joined with spaces so that a single failed assertion prints all of
        // them.
        assertEquals("20吨 60米³ 赵刚 13900000004 110105197805050022 泽一物流 01065000000",
                String.join(" ", text(d, R.id.tv_truck_detail_weight), text(d, R.id.tv_truck_detail_volume), text(d, R.id.tv_truck_detail_driver_name),
                        text(d, R.id.tv_truck_detail_driver_phone), text(d, R.id.tv_truck_detail_id_card), text(d, R.id.tv_truck_detail_owner_name),
                        text(d, R.id.tv_truck_detail_owner_phone)));
        settle(); // the server's reply lays the cached truck out again
        // These two fields are checked only after settle, so the reply has had time to be laid
        // out.
        assertEquals("所属车队：泽一物流", text(d, R.id.tv_truck_detail_of_information));
        assertEquals("河北省邯郸市丛台区", text(d, R.id.tv_truck_position));

        // The call button starts a dial intent whose data is tel: followed by the driver phone
        // shown above.
        click(d, R.id.iv_call);
        assertEquals("tel:13900000004", next(d).getDataString());
        // The locate button starts the map screen with the truck's id, T004 here, rather than its
        // plate.
        click(d, R.id.iv_dingwei);
        Intent map = next(d);
        assertEquals(TruckMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("T004", map.getStringExtra("id"));
        // Dispatch starts task creation with the plate as carnum and a from extra of Truck.
        click(d, R.id.bt_create_truck);
        Intent task = next(d);
        assertEquals(CreateTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("京A22222", task.getStringExtra("carnum"));
        assertEquals("Truck", task.getStringExtra("from"));

        // This truck is created on the server after the library loaded, so no list holds it. The
        // detail gets only the id T1001 and must fetch the truck itself before its plate appears.
        call("truckCreate", "carnum", "京C88888", "phone", "13900000088");
        TruckDetailActivity fresh = start(TruckDetailActivity.class, new Intent().putExtra("id", "T1001"));
        settle(() -> "京C88888".equals(text(fresh, R.id.tv_plate)));
    }

    /** V8, V9, V14: favourite and delete in the detail refresh the library; a second delete of the same truck fails; no dispatch outside Zeyi. */
    @Test
    public void favouriteAndDeleteRefreshTheLibrary() throws Exception {
        // This login has three trucks, and its detail hides dispatch as GONE.
        openTrucks("shentong", 3);
        // The inner ListView is kept so that items can be read by position after later reloads.
        ListView lv = trucks.truckListView.getRefreshableView();
        TruckDetailActivity d = openDetail(1);
        assertEquals(View.GONE, d.findViewById(R.id.bt_create_truck).getVisibility());
        // The detail only reports success when a truck is made a favourite. The library sees the
        // change after the detail's result is handed back to main, and then the first truck
        // (position 1, past the header) reads favourite "1".
        click(d, R.id.iv_collect_truck);
        settle(() -> "收藏车辆成功".equals(toast()));
        d.finish();
        handBack(main, detailIntent, d);
        settle(() -> "1".equals(((TruckInfo) lv.getItemAtPosition(1)).getFavourite()));

        // The star in the library row toggles the favourite back, this time from the list itself.
        row(trucks.truckListView, 1).findViewById(R.id.iv_collect_truck).performClick();
        settle(() -> "取消收藏车辆成功".equals(toast()));

        // A second detail screen is started from the same intent, so it still shows the truck
        // after the first screen deletes it.
        d = openDetail(2);
        Activity again = start(TruckDetailActivity.class, detailIntent);
        click(d, R.id.delete);
        settle(() -> "删除成功".equals(toast()));
        // The detail sets result code 111 after a delete. Handing that back to main leads to a
        // reload that leaves two trucks.
        assertEquals(111, shadowOf(d).getResultCode());
        handBack(main, detailIntent, d);
        settle(() -> plates(trucks.truckListView).size() == 2);
        // Deleting the already deleted truck from the second screen has to end in the failure
        // toast.
        click(again, R.id.delete);
        settle(() -> "删除失败".equals(toast()));

        // With no active network, the row's favourite button answers at once with the no-network
        // tip, so no settle is needed before reading the toast.
        offline();
        row(trucks.truckListView, 1).findViewById(R.id.iv_collect_truck).performClick();
        assertEquals(main.getString(R.string.tip_no_net), toast());
    }

    /** V10: a self-built truck's editor keeps the remark, saves plate, phone and remark; a plate already in the library is refused. */
    @Test
    public void selfBuiltTruckEditSaves() throws Exception {
        openTrucks("shentong", 3);
        // Position 2 of this library is a self-built truck, so edit starts the intent that
        // EditZijianTruckActivity is run with.
        TruckDetailActivity d = openDetail(2);
        click(d, R.id.edit);
        Intent started = next(d);
        EditZijianTruckActivity edit = start(EditZijianTruckActivity.class, started);
        assertEquals("自有小车", text(edit, R.id.et_remark));
        click(edit, R.id.layout_often_city_tab);
        // The default of true makes this fail if the mode extra is missing, not only if it is
        // true.
        assertFalse(next(edit).getBooleanExtra("mode", true));

        // The first plate is already in the library, so confirm is refused with a toast naming it.
        type(edit, R.id.et_license_plate, "沪A12345");
        click(edit, R.id.bt_confirm);
        settle(() -> "车牌号沪A12345已在车库中".equals(toast()));
        type(edit, R.id.et_license_plate, "沪B67891");
        type(edit, R.id.et_phone_number, "13911112222");
        click(edit, R.id.bt_confirm);
        settle(() -> "编辑车辆成功".equals(toast()));
        // Once the editor's result is handed back, the detail reloads the new phone and plate and
        // sets RESULT_OK for its own caller.
        handBack(d, started, edit);
        settle(() -> "13911112222".equals(text(d, R.id.tv_truck_detail_driver_phone)) && "沪B67891".equals(text(d, R.id.tv_plate)));
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    /** V11, V12: the fleet editor and the full form start from the stored ID card and owner phone, pick a length (also on a screen built anew meanwhile) and save the owner too. */
    @Test
    public void fleetTruckEditAndFullFormSave() throws Exception {
        openTrucks("zeyi", 2);
        TruckDetailActivity d = openDetail(2);
        click(d, R.id.edit);
        // A controller is used instead of start so the editor can be recreated while its length
        // picker is open.
        ActivityController<EditCheduiTruckActivity> screen = Robolectric.buildActivity(EditCheduiTruckActivity.class, next(d)).setup();
        click(screen.get(), R.id.tv_truck_length_choose);
        // The editor is rebuilt before the picker answers, so the result goes to the new instance,
        // which must still hold the ID card and owner phone loaded from the stored truck.
        EditCheduiTruckActivity edit = screen.recreate().get();
        assertEquals("110105197805050022", text(edit, R.id.et_id_card));
        assertEquals("01065000000", text(edit, R.id.et_phone));
        // Cell 0 of the length grid is 4.2, as the assertion after the picker confirms.
        answer(edit, SelectActivity.class, s -> {
            tapCell(s, R.id.gv, 0);// 4.2
            s.findViewById(R.id.tv_search).performClick();
        });
        assertEquals("4.2", text(edit, R.id.tv_truck_length_choose));
        type(edit, R.id.et_weight, "18");
        type(edit, R.id.et_lianxiren, "赵刚");
        type(edit, R.id.et_phone, "13900000044");
        click(edit, R.id.bt_confirm);
        settle(() -> "编辑车辆成功".equals(toast()));
        // The saved fields are checked in the raw JSON text of the truckShow reply, and that reply
        // doubles as the failure message.
        String shown = call("truckShow", "id", "T004");
        assertTrue(shown, shown.contains("\"length\":\"4.2\"") && shown.contains("\"weight\":\"18\"") && shown.contains("110105197805050022"));
        assertTrue(shown, shown.contains("\"truck_owner\":\"赵刚\"") && shown.contains("\"truck_owner_phone\":\"13900000044\""));

        // The full form expects a Serializable TruckInfo under truckInfo inside a bundle extra.
        // Here it gets the library's second truck, which is T005.
        Bundle b = new Bundle();
        b.putSerializable("truckInfo", (TruckInfo) trucks.truckListView.getRefreshableView().getItemAtPosition(1));
        EditTruckActivity full = start(EditTruckActivity.class, new Intent().putExtra("bundle", b));
        assertEquals("13900000005", text(full, R.id.et_phone_number));
        type(full, R.id.et_driver_name, "刘洋洋");
        click(full, R.id.bt_confirm);
        // The save counts only when the toast shows and the server already returns the new driver
        // name.
        settle(() -> "编辑车辆成功".equals(toast()) && call("truckShow", "id", "T005").contains("刘洋洋"));
    }
}
