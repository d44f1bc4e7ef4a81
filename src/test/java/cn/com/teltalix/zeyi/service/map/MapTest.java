/*
 * Drives the truck and task map screens. Rows in the main window's tabs open them, the test server
 * supplies addresses and track points, and the AMap fragment's markers, polylines and the track
 * SeekBar are read back. Expected positions go through the app's own GPS-to-AMap conversion, so
 * checks compare converted coordinates. Going offline clears the shadow active network, after
 * which a screen restarted from the same intent must fall back to its cached point. Helpers find a
 * row by entity id, advance the main looper by virtual time and read view text.
 */
package cn.com.teltalix.zeyi.service.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.CoorTransferUtils;
import cn.com.teltalix.zeyi.main.ui.MainActivity;
import cn.com.teltalix.zeyi.task.entity.Task;
import cn.com.teltalix.zeyi.truck.entity.TruckInfo;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    /** L1, L2: a truck row's pin opens the map on the truck's last point; the three-day range loads its older points too. */
    @Test
    public void truckMapShowsWhereTheTruckIsAndLoadsItsTrack() throws Exception {
        MainActivity main = start(MainActivity.class, login("shentong", "123456"));
        // Tab 1 is the truck list, and the pin view on row T001 opens the map.
        TruckMapActivity map = open(main, TruckMapActivity.class, 1, R.id.listview_truck, R.id.iv_dingwei, "T001");
        waitFor(() -> !text(map, R.id.tv_truck_map_address).isEmpty());
        assertEquals("上海市浦东新区张江路", text(map, R.id.tv_truck_map_address));
        // Only one marker exists before any track is loaded: the live point.
        List<Marker> markers = map(map, R.id.map_truck_track).getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(gcj(map, 31.2035, 121.5905), markers.get(0).getPosition());
        assertTrue(map.findViewById(R.id.bg_map).isShown());

        click(map, R.id.btn_truck_track);
        // The track button shows a popup menu. Item position 1 is the range the next check expects
        // to hold all three points.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView()).performItemClick(null, 1, 1);
        idle();
        SeekBar bar = (SeekBar) map.findViewById(R.id.process_bar);
        // the first point is 25 hours old: only the three-day range holds all three
        waitFor(() -> bar.getMax() == 3);

        // offline the cached point is placed converted, as the live one; a drag before any track keeps it
        offline(map);
        // Restarting from the first screen's intent makes the new screen look up the same truck,
        // now without a network.
        TruckMapActivity cached = start(TruckMapActivity.class, map.getIntent());
        ((SeekBar) cached.findViewById(R.id.process_bar)).setProgress(1);
        markers = map(cached, R.id.map_truck_track).getMapScreenMarkers();
        assertEquals(gcj(map, 31.2035, 121.5905), markers.get(0).getPosition());
    }

    /** L4, L5, L3: a task row's map shows its vehicle, loads the run's track and replays it; offline it shows the cached point. */
    @Test
    public void taskMapShowsTheVehicleAndReplaysTheRun() throws Exception {
        MainActivity main = start(MainActivity.class, login("zeyi", "123456"));
        TaskMapActivity map = open(main, TaskMapActivity.class, 0, R.id.listview, R.id.caraddress, "W002");
        SeekBar bar = (SeekBar) map.findViewById(R.id.process_bar);
        // W002's run has six track points, so the bar's maximum becomes 6 once the track is
        // loaded.
        waitFor(() -> bar.getMax() == 6);
        assertEquals("河北省邯郸市丛台区", text(map, R.id.tv_task_map_address));

        click(map, R.id.btn_play);
        // While replaying, the play button's label switches to the stop text.
        assertEquals("停止", text(map, R.id.btn_play));
        // Three virtual seconds on the main looper let the replay's delayed steps run.
        tick(3000);
        AMap aMap = map(map, R.id.map_task_track);
        List<String> titles = new ArrayList<String>();
        for (Marker m : aMap.getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        // After replay, only the start and end markers are on screen, in that order.
        assertEquals("[起点, 终点]", titles.toString());
        assertEquals(gcj(map, 39.9087, 116.4605), aMap.getMapScreenMarkers().get(0).getPosition());
        assertEquals(6, aMap.getPolylines().get(0).getPoints().size());
        // Index 5 is the last of the six points. The offline restart later shows this same point
        // as its cached position.
        assertEquals(gcj(map, 36.6256, 114.5391), aMap.getPolylines().get(0).getPoints().get(5));
        // dragging redraws at once: the main thread does not pause on each change
        long start = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            // i % 6 + 1 cycles 1, 2, …, 6, 1, …, so progress never returns to 0 during the 30
            // changes.
            bar.setProgress(i % 6 + 1);
        }
        // This limit is real wall-clock time, not looper time, so a sleep on the main thread per
        // change would exceed it.
        assertTrue(System.currentTimeMillis() - start < 1500);

        offline(map);
        TaskMapActivity offline = start(TaskMapActivity.class, map.getIntent());
        // Offline, the screen toasts that no location is available, yet it still places a marker
        // at the cached last point.
        assertEquals("无法获取位置，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(gcj(map, 36.6256, 114.5391), map(offline, R.id.map_task_track).getMapScreenMarkers().get(0).getPosition());
    }

    /** A truck that is not in the local library (a bidder's) is still located; refusals and empty tracks are told. */
    @Test
    public void mapsTellRefusalsAndEmptyTracks() throws Exception {
        MainActivity main = start(MainActivity.class, login("zeyi", "123456"));
        // B001 is started directly with its extras because it is absent from the truck list.
        TruckMapActivity bidder = start(TruckMapActivity.class, truck("B001", "13900000004"));
        waitFor(() -> "河北省邯郸市丛台区".equals(text(bidder, R.id.tv_truck_map_address)));

        TruckMapActivity stale = start(TruckMapActivity.class, truck("T005", "13900000005"));
        // A maximum of 0 means the server returned no track points for T005.
        waitFor(() -> ((SeekBar) stale.findViewById(R.id.process_bar)).getMax() == 0);
        click(stale, R.id.btn_play);
        assertEquals("没有获取到历史轨迹", ShadowToast.getTextOfLatestToast());

        // T002's location is refused; only the toast tells the user.
        start(TruckMapActivity.class, truck("T002", "13900000002"));
        waitFor(() -> "该车辆尚未授权定位".equals(ShadowToast.getTextOfLatestToast()));

        // W001's run has no track yet, so the bar stays at 0 and play only toasts.
        TaskMapActivity waiting = open(main, TaskMapActivity.class, 0, R.id.listview, R.id.caraddress, "W001");
        waitFor(() -> ((SeekBar) waiting.findViewById(R.id.process_bar)).getMax() == 0);
        click(waiting, R.id.btn_play);
        assertEquals("没有获取到任务执行轨迹", ShadowToast.getTextOfLatestToast());
    }

    private static void offline(Activity a) {
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static Intent truck(String id, String phone) {
        // The id and phone extras are all a TruckMapActivity is started with in these tests.
        return new Intent().putExtra("id", id).putExtra("phone", phone);
    }

    /** Clicks the row of the given id in a tab's list, then starts the map screen it opens. */
    private static <T extends Activity> T open(MainActivity main, Class<T> cls, int tab, int listId, int pinId, final String id) throws Exception {
        ((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(tab).performClick();
        idle();
        final ListView list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
        // A one-element array lets the polling lambda hand back the adapter it found.
        final ListAdapter[] rows = new ListAdapter[1];
        // Each poll first advances 100 ms so delayed loads can post; tick always returns true and
        // only advances time. Pull-to-refresh wraps the list's adapter in a HeaderViewListAdapter,
        // so the rows are read from the wrapped one.
        waitFor(() -> tick(100) && list.getAdapter() != null
                && (rows[0] = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCount() > 0);
        for (int i = 0; i < rows[0].getCount(); i++) {
            Object item = rows[0].getItem(i);
            // Rows are Task in the task tab and TruckInfo in the truck tab; any other item type
            // throws ClassCastException here.
            if (id.equals(item instanceof Task ? ((Task) item).getId() : ((TruckInfo) item).getId())) {
                // A fresh row view is built for that position and its pin clicked. The resulting
                // activity start is only recorded by Robolectric.
                rows[0].getView(i, null, list).findViewById(pinId).performClick();
            }
        }
        // If no row matched, no activity was started and getComponent fails on null.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Lets the given milliseconds pass on the main looper (delayed posts run). */
    static boolean tick(long millis) {
        // idleFor runs every task posted with a delay up to the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    private static AMap map(Activity a, int id) {
        // The map fragment is found through the support fragment manager, so the screen must be a
        // support FragmentActivity.
        return ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    private static LatLng gcj(Activity a, double lat, double lng) {
        // The app's own conversion is used, so expected and shown positions agree exactly.
        return CoorTransferUtils.gps2amap(a, new LatLng(lat, lng));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
