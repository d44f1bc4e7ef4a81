/*
 * Checks the task detail screen and the actions reached from a task row. For a carrier account
 * these are dialling, the map, closing the task, site departure and arrival reports, and the photo
 * report flow with camera, crop, caption and pager. For the other account it checks the read-only
 * layout opened from a bid's tasks. The row is tapped in the task tab to get the detail intent
 * (`openDetailIntent`), and the screen is started and awaited until its line is drawn
 * (`openDetail`, `shownOnce`). `confirm` answers the site-report dialogs, and `shoot` answers
 * camera and crop requests by writing a real JPEG where each request asked.
 */
package cn.com.teltalix.zeyi.task.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.ui.Device;
import cn.com.teltalix.zeyi.bid.ui.BidTaskActivity;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.service.map.TaskMapActivity;
import cn.com.teltalix.zeyi.task.entity.Task;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest extends TaskTestSupport {

    /** T5, T6, T4, T9: a carrier's row dials the driver and opens the map; the detail shows the task and closes it. */
    @Test
    public void detailShowsTheTaskAndClosesIt() throws Exception {
        login("shentong", "123456");
        TaskFragment tab = openTaskTab();
        Activity a = main.get();
        // Row 0 is the first task row; its phone area starts a dial intent rather than a call.
        row(tab, 0).findViewById(R.id.layout_tel).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        row(tab, 0).findViewById(R.id.caraddress).performClick();
        // The map screen gets the task's id under the key "taskid".
        assertEquals("W007", next(a, TaskMapActivity.class).getStringExtra("taskid"));

        // Built through a kept controller so `screen.get()` can be checked again after the close
        // rebuilds the screen.
        ActivityController<TaskDetailActivity> screen = Robolectric.buildActivity(TaskDetailActivity.class, openDetailIntent(tab)).setup();
        TaskDetailActivity detail = screen.get();
        waitFor(() -> shownOnce(detail));
        // Each label is followed by its value from the task record.
        assertShows(detail.getWindow().getDecorView(), "发：上海市 至 武汉市", "起点地址：上海市浦东新区张江路100号",
                "终点地址：湖北省武汉市黄陂区横店街", "车长：9.6", "箱型：箱车", "载重：16", "价格：5500", "司机电话：13900000001");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_option).getVisibility());

        // Closing runs asynchronously; the list entry at adapter position 1 (the first task row)
        // is polled until its status becomes "50".
        click(detail, R.id.tv_close_task);
        ListView lv = tab.mListView.getRefreshableView();
        waitFor(() -> "50".equals(((Task) lv.getAdapter().getItem(1)).getStatus()));
        // the screen is rebuilt from the cache, each value shown once
        waitFor(() -> shownOnce(screen.get()));
        // The local cache row carries the new status as well as the list.
        assertEquals("50", DbHelper.getDbUtils((short) 1).findById(Task.class, "W007").getStatus());
        // The server, asked for tasks with status "50", returns this task first.
        assertEquals("W007", call("hyr.mobile.taskList", "statusList", "50").getJSONObject("data").getJSONArray("result").getJSONObject(0).getString("id"));
    }

    /** T4 for a Zeyi account, opened from a bid's tasks: line alias and class, mileage and pass sites show; no actions, no price for 派单. */
    @Test
    public void zeyiDetailShowsTheLineWithoutActions() throws Exception {
        login("zeyi", "123456");
        // The bid's id under "bid_id" selects which tasks the screen lists.
        BidTaskActivity bidTasks = start(BidTaskActivity.class, new Intent(app(), BidTaskActivity.class).putExtra("bid_id", "E001"));
        ListView lv = ((PullToRefreshListView) bidTasks.findViewById(R.id.listview)).getRefreshableView();
        // Three adapter entries; position 1, tapped next, is the first task row.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(null, 1, 0);
        TaskDetailActivity detail = start(TaskDetailActivity.class, next(bidTasks, TaskDetailActivity.class));
        // The wait ends only once the line name has been filled in asynchronously.
        waitFor(() -> texts(detail.findViewById(R.id.order_line)).contains("京汉干线"));
        // Pass sites are numbered from 1, each ending with a newline.
        assertShows(detail.getWindow().getDecorView(), "线路名称：京汉干线", "线路类型：汽运干线", "途经地址：1：河北省石家庄市长安区中山路\n",
                "总里程：1177", "车辆：京B33333");
        // Both the price and the action bar are hidden for this task.
        assertEquals(View.GONE, detail.findViewById(R.id.order_price).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_option).getVisibility());
    }

    /** T4: a task with three pass sites and no line, addresses or truck demand opens and lists every site. */
    @Test
    public void detailShowsManyPassSitesWithoutALine() throws Exception {
        login("zeyi", "123456");
        // Three pass sites, each with a city and an address; the task gets no line name, no
        // addresses and no truck demand.
        String pass = "[{\"city\":\"石家庄市\",\"address\":\"石家庄站\"},{\"city\":\"郑州市\",\"address\":\"郑州站\"},"
                + "{\"city\":\"信阳市\",\"address\":\"信阳站\"}]";
        String id = call("hyr.mobile.createWayBill", "type", "1", "from_city", "北京市", "to_city", "武汉市", "passinfo", pass)
                .getJSONObject("data").getString("id");
        // Dispatching the new waybill to a driver makes it appear in the task tab.
        call("hyr.mobile.dispatchTask", "waybill_id", id, "uid", "D005");
        TaskFragment tab = openTaskTab();
        tab.mListView.getRefreshableView().performItemClick(null, 1, 0);
        TaskDetailActivity detail = start(TaskDetailActivity.class, next(main.get(), TaskDetailActivity.class));
        waitFor(() -> texts(detail.findViewById(R.id.order_time)).contains("北京市 至 武汉市"));
        // Each site shows only its address field, numbered from 1, with the city left out.
        assertShows(detail.findViewById(R.id.pass_addr), "1：石家庄站\n2：郑州站\n3：信阳站\n");
    }

    /** T10: departure from the start, arrival at the end, then "last stop" with nothing sent. */
    @Test
    public void siteReportsFollowTheRoute() throws Exception {
        login("shentong", "123456");
        TaskDetailActivity detail = openDetail(openTaskTab());
        final Button site = (Button) detail.findViewById(R.id.start_and_finished);
        // The button starts at the departure label; each confirmed report moves it to the next
        // step.
        assertEquals("发运", site.getText().toString());
        // The first report names the origin city; after it the label turns to the arrival label.
        confirm(site, "站点上报\n已从“上海市”发运？");
        waitFor(() -> "达到".equals(site.getText().toString()));
        assertEquals("站点上报成功", ShadowToast.getTextOfLatestToast());
        // The second report names the destination city and sets the label back to departure.
        confirm(site, "站点上报\n已到达“武汉市”？");
        waitFor(() -> "发运".equals(site.getText().toString()));
        // Clears toasts so the count below only sees what the last tap produces.
        ShadowToast.reset();
        confirm(site, "您已到达最后一站");
        // Advances the looper clock 500 ms so any delayed post would have run before the toast
        // count is checked.
        later(500);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** T7, T11, T12, T8: no photo yet; without SD card nothing is shot; shot, cropped, retaken, captioned and reported, it shows in the pager, offline too. */
    @Test
    public void sitePhotoIsShotReportedAndShown() throws Exception {
        login("shentong", "123456");
        TaskFragment tab = openTaskTab();
        TaskDetailActivity detail = openDetail(tab);
        click(detail, R.id.photos);
        // Before any photo, the photos button only shows a toast, which may come after an async
        // lookup.
        waitFor(() -> "无照片".equals(ShadowToast.getTextOfLatestToast()));
        View root = detail.getWindow().getDecorView();
        tap(root, "异常上报");
        // The first tap is refused because no SD card is found; after `Device.setup` the same tap
        // starts the camera.
        assertEquals("未找到SD卡", ShadowToast.getTextOfLatestToast());
        Device.setup();
        tap(root, "异常上报");
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // `shoot` writes the image and returns an OK result; the screen then asks to crop the
        // file.
        shoot(detail, camera);
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for an output width of 800.
        assertEquals(800, crop.getIntExtra("outputX", 0));
        String cropped = shoot(detail, crop);
        Intent caption = next(detail, PhotoCaptionActivity.class);
        // The caption screen receives the cropped file's path and the task id.
        assertEquals(cropped, caption.getStringExtra("path"));
        assertEquals("W007", caption.getStringExtra("id"));

        PhotoCaptionActivity photo = start(PhotoCaptionActivity.class, caption);
        click(photo, R.id.btn_photograph_again);
        // Retaking repeats the camera-then-crop pair from the caption screen, so both requests are
        // answered in order.
        shoot(photo, shadowOf(photo).getNextStartedActivity());
        cropped = shoot(photo, shadowOf(photo).getNextStartedActivity());
        assertTrue(cropped, cropped.endsWith("thingCrop.jpeg"));
        click(photo, R.id.btn_upload);
        // Upload is refused until a report type checkbox is ticked.
        assertEquals("请选择上报类型", ShadowToast.getTextOfLatestToast());
        click(photo, R.id.cb_refuel);
        click(photo, R.id.btn_upload);
        // A successful upload finishes the caption screen.
        waitFor(photo::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());

        row(tab, 0).findViewById(R.id.photos).performClick();
        // The one-element array lets the lambda store the intent it polls for.
        Intent[] pager = new Intent[1];
        waitFor(() -> (pager[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        String url = pager[0].getStringArrayExtra("images")[0];
        // The row's photo link points at the test server's file path.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
        ImagePagerActivity images = start(ImagePagerActivity.class, pager[0]);
        assertEquals(1, ((ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount());

        // Offline, the detail's photos button opens the pager on the local cropped file, with an
        // empty descriptions array.
        offline();
        click(detail, R.id.photos);
        Intent local = next(detail, ImagePagerActivity.class);
        assertArrayEquals(new String[]{cropped}, local.getStringArrayExtra("images"));
        assertEquals(0, local.getStringArrayExtra("descriptions").length);
    }

    private Intent openDetailIntent(TaskFragment tab) {
        // Position 1 is the first task row, after the header entry.
        tab.mListView.getRefreshableView().performItemClick(null, 1, 0);
        Intent open = next(main.get(), TaskDetailActivity.class);
        assertEquals("W007", open.getStringExtra("taskid"));
        return open;
    }

    private TaskDetailActivity openDetail(TaskFragment tab) throws Exception {
        TaskDetailActivity detail = start(TaskDetailActivity.class, openDetailIntent(tab));
        waitFor(() -> shownOnce(detail));
        return detail;
    }

    /**
     * Exact equality with one trailing separator means the line text appears once, in one visible
     * text view.
     */
    private static boolean shownOnce(TaskDetailActivity detail) {
        return texts(detail.findViewById(R.id.order_line)).equals("线   路：沪汉直达|");
    }

    /** Taps the site button, checks the question and confirms it. */
    private static void confirm(Button site, String question) {
        site.performClick();
        // `idle` lets the dialog show before it is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Appending "|" makes the question match the dialog's first text as a whole, not a prefix
        // of it.
        assertTrue(texts(dialog.getWindow().getDecorView()).startsWith(question + "|"));
        tap(dialog.getWindow().getDecorView(), "确定");
    }

    /** Answers the camera or the crop: writes a small JPEG where it was asked to, returns its path. */
    private static String shoot(Activity from, Intent request) throws Exception {
        // The file path comes from the request's `EXTRA_OUTPUT` Uri; the result intent is null, so
        // the screen must read the file it asked for.
        File file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A blank 16x16 RGB image is enough to give the screen a real JPEG.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        return file.getPath();
    }
}
