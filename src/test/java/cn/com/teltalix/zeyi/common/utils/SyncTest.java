/*
 * Checks the app's data-sync helpers against the test server: the city and dictionary syncs, the
 * image upload with its callback, and the HttpUtils download and URL encode/decode routines. The
 * two syncs run in the background and mark completion with flags in the "hyr_manager" preferences.
 * The tests wait on those flags, or on the upload callback, before reading what was stored.
 * syncCities is public and static so other tests can load cities the same way first.
 */
package cn.com.teltalix.zeyi.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import cn.com.teltalix.zeyi.common.entity.DictModel;
import cn.com.teltalix.zeyi.common.entity.Province;
import cn.com.teltalix.zeyi.main.selector.SelectActivity;
import cn.com.teltalix.zeyi.widget.selector.city.CitySelectorView;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Syncs the cities (as SplashActivity does) and waits until they are stored. */
    public static void syncCities(final Context c) throws Exception {
        // syncCityDict returns before the work ends, so the wait polls key_sys_city_sync until it
        // reads 1. The default of 0 covers a key that has not been written yet.
        CitySyncHelper.syncCityDict(c);
        waitFor(() -> c.getSharedPreferences("hyr_manager", 0).getInt("key_sys_city_sync", 0) == 1);
    }

    /**
     * Selector adapters hold Province or City items; any other item type fails the cast to City.
     */
    private static List<String> names(ListAdapter a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            out.add(o instanceof Province ? ((Province) o).getName() : ((City) o).getName());
        }
        return out;
    }

    /** A2: the city sync fills database 0; the city selector lists "全国", the provinces and a province's cities. */
    @Test
    public void citySyncFillsTheCitySelector() throws Exception {
        syncCities(app);
        // The sync also stores the update time carried by the server's city data under
        // key_sys_dict_city_updatetime.
        assertEquals("2016-09-23 15:51:15", PrefUtils.getStringPreference(app, "hyr_manager", "key_sys_dict_city_updatetime", ""));
        CitySelectorView view = new CitySelectorView(app, false, null, null, SelectActivity.CityType.DEFAULT, null, null);
        LinearLayout provinces = (LinearLayout) view.findViewById(R.id.provinces);
        List<String> shown = new ArrayList<String>();
        // Each child of the provinces layout is a GridView of its own. Joining their adapters'
        // names in child order gives the full list, with "全国" first.
        for (int i = 0; i < provinces.getChildCount(); i++) {
            shown.addAll(names(((GridView) provinces.getChildAt(i)).getAdapter()));
        }
        assertEquals("[全国, 北京市, 河北省, 上海市, 湖北省, 广东省]", shown.toString());

        // The first cell of the fourth grid is the province whose cities are 武汉市 and 宜昌市. Clicking
        // it reveals the cities panel with those entries.
        GridView area3 = (GridView) provinces.getChildAt(3);
        area3.getAdapter().getView(0, null, area3).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_cities).getVisibility());
        assertEquals("[武汉市, 宜昌市]", names(((GridView) view.findViewById(R.id.cities)).getAdapter()).toString());
        // Even with a null first argument, getCityById resolves 420500 and its province from the
        // synced data.
        assertEquals("湖北省", CitySyncHelper.getCityById(null, "420500").province.getName());
    }

    /** A3: the dictionary sync stores the server's entries by type. */
    @Test
    public void dictSyncStoresTheServersEntries() throws Exception {
        DictSyncHelper.syncDictList(app);
        // Like the city sync, the dictionary sync is asynchronous and signals its end by setting
        // key_sys_dict_sync to 1.
        waitFor(() -> app.getSharedPreferences("hyr_manager", 0).getInt("key_sys_dict_sync", 0) == 1);
        List<String> lengths = new ArrayList<String>();
        for (DictModel d : DictSyncHelper.getDictByType("hyr_truck.length")) {
            lengths.add(d.getValue());
        }
        // Values are compared in the order getDictByType returns them, so this check also fixes
        // that order.
        assertEquals("[4.2, 6.8, 7.6, 9.6, 13]", lengths.toString());
        assertEquals("冷藏", DictSyncHelper.getDictById("C04").getValue());
        assertEquals(7, DictSyncHelper.getDictByType("hyr_org.company_type").size());
    }

    /** The upload used by A9 and T12: the server stores the file and answers its path; a refusal reaches the listener. */
    @Test
    public void uploadReturnsTheStoredFilesPath() throws Exception {
        // The photo is written to the app's cache directory so the upload helper can read it by
        // path.
        File photo = new File(app.getCacheDir(), "photo.jpeg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        // A one-element array lets the lambda store the reply, since a captured local must be
        // effectively final. waitFor polls it until the callback has run.
        final JSONObject[] reply = new JSONObject[1];
        UploadImageUtil.uploadImage("hyr.mobile.uploadImageReturnPath", false, photo.getPath(), r -> reply[0] = r);
        waitFor(() -> reply[0] != null);
        assertEquals(0, reply[0].getInt("code"));
        String path = reply[0].getJSONObject("data").getJSONObject("file").getString("ossFilePath");
        // The returned ossFilePath is a URL the server serves. Reading it back must give exactly
        // the bytes written.
        try (InputStream in = new URL(path).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }

        // An empty file is refused, but the callback still fires, now with a non-zero code and the
        // server's missing-file message.
        Files.write(photo.toPath(), new byte[0]);
        // Resetting the slot makes the next wait depend on the second upload's reply, not the
        // first one's.
        reply[0] = null;
        UploadImageUtil.uploadImage("hyr.mobile.uploadImageReturnPath", false, photo.getPath(), r -> reply[0] = r);
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0].getInt("code") != 0);
        assertEquals("缺少参数：file", reply[0].getString("message"));
    }

    /** HttpUtils: a failed download reports failure; a null "url" value and an empty query value are read as "". */
    @Test
    public void httpUtilsReportsFailuresAndEmptyValues() throws Exception {
        // A string that is not a URL makes download return false rather than throw.
        assertFalse(HttpUtils.download("no url", null));
        int closed;
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves
        // nothing listening there, so the download below meets a refused connection.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertFalse(HttpUtils.download("http://127.0.0.1:" + closed + "/file", new HashMap<String, String>()));

        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("title", "运单");
        param.put("url", null);
        // LinkedHashMap keeps insertion order, so the encoded string is predictable. The value is
        // percent-encoded as UTF-8, and the null url value becomes empty.
        assertEquals("title=%E8%BF%90%E5%8D%95&url=", HttpUtils.encodeUrl(param));
        Bundle b = HttpUtils.decodeUrl("a=1&b=&c");
        // Both "b=" and a bare "c" decode to "" rather than to a missing key; a missing key would
        // print as "null" in this concatenation.
        assertEquals("1||", b.getString("a") + "|" + b.getString("b") + "|" + b.getString("c"));
    }

    /**
     * Copies the stream one byte at a time until read returns -1.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
