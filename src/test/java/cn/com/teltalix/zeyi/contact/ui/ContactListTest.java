/*
 * Exercises the contact list fragment across several features: paging from the server and,
 * offline, from the cache; reloading after a detail result; the quick filters, city filter and
 * search; favourites; rejecting an application inside a row; and the recommended-companies header.
 * Selection screens are never run. Each test takes the intent the fragment started, builds the
 * answer itself and hands it back with receiveResult before reloading. tap, filter and search wrap
 * these steps, and star reads which drawable a row's favourite icon came from.
 */
package cn.com.teltalix.zeyi.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.entity.City;
import server.TestData;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends ContactTestSupport {

    /** C1: ten rows a page with badge, unread count, verified icon and star; offline, a pull-up pages on in the cache. */
    @Test
    public void listPagesFromServerAndOfflineFromCache() throws Exception {
        // Twelve extra companies on top of the four in the test data make 16: a page of ten, then
        // a page of six.
        TestData.add(server, 12);
        ContactFragment f = openContacts("zeyi");
        ListView lv = list(f);
        assertEquals(10, rows(lv));
        View first = row(lv, 0);
        assertEquals("申通达车队", text(first, R.id.tv_plate));
        assertEquals("车队", text(first, R.id.tv_contact_sponsor_type));
        assertEquals("9.6米箱车二十余台", text(first, R.id.tv_subheading));
        // The unread badge has no id of its own; it is the second child beside the sponsor-type
        // label.
        TextView badge = (TextView) ((ViewGroup) first.findViewById(R.id.tv_contact_sponsor_type).getParent()).getChildAt(1);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.renzhengis).getVisibility());
        // Row 0 is a favourite and row 2 is not, told apart by the resource each star drawable was
        // created from.
        assertEquals(R.drawable.com_list_collect, star(first));
        assertEquals(R.drawable.com_list_collect_grey, star(row(lv, 2)));

        // Pull up loads the second page (10 + 6 = 16); pull down reloads from page one, back to
        // 10.
        pull(f.mPullToRefreshListView, true);
        assertEquals(16, rows(lv));
        String eleventh = text(row(lv, 10), R.id.tv_plate);
        pull(f.mPullToRefreshListView, false);
        assertEquals(10, rows(lv));
        // Offline, the same pull-up pages on from the cache. Row 10 then matches the company
        // fetched online, so the cached rows keep the server's order.
        offline();
        pull(f.mPullToRefreshListView, true);
        assertEquals(16, rows(lv));
        assertEquals(eleventh, text(row(lv, 10), R.id.tv_plate));
    }

    /** C1, C11: after paging on, a detail that returns RESULT_OK reloads the list from page 1, with no row twice. */
    @Test
    public void detailResultReloadsFromTheFirstPage() throws Exception {
        TestData.add(server, 12);
        ContactFragment f = openContacts("zeyi");
        ListView lv = list(f);
        pull(f.mPullToRefreshListView, true);
        assertEquals(16, rows(lv));
        // Clicks the eleventh row, which exists only after paging on; its position is shifted past
        // the header views.
        lv.performItemClick(row(lv, 10), lv.getHeaderViewsCount() + 10, 10);
        Intent show = next(main);
        ContactDetailActivity d = ContactDetailTest.detail(show);
        type(d, R.id.et_msg, "申请合作");
        click(d, R.id.btn_refuse);
        waitFor(() -> d.findViewById(R.id.ll_waitting).getVisibility() == View.VISIBLE);
        d.onBackPressed();
        // Delivering the detail's RESULT_OK makes the fragment reload from page one. The wait ends
        // once the count leaves 16, and 10 shows that page one replaced the list rather than being
        // appended to it.
        shadowOf(main).receiveResult(show, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitFor(() -> rows(lv) != 16);
        assertEquals(10, rows(lv));
    }

    /** C2, C3, C4: my contacts, the four quick filters and the detailed search each narrow the list; "all" and a cleared search show every company. */
    @Test
    public void filtersAndSearchNarrowTheList() throws Exception {
        ContactFragment f = openContacts("zeyi");
        ListView lv = list(f);
        // The full list for zeyi in display order, as names joins it with commas.
        String all = "申通达车队,楚天快运,南粤冷链,京通商贸";
        assertEquals(all, names(lv));
        // tap clicks a filter that needs no selection screen, then idles and reloads.
        tap(f, R.id.ll_select_my_contact);
        assertEquals("申通达车队,楚天快运", names(lv));
        filter(f, R.id.ll_select_status, "待我同意");
        assertEquals("楚天快运", names(lv));
        tap(f, R.id.ll_select_all);
        assertEquals(all, names(lv));
        filter(f, R.id.ll_select_favourite, "已收藏");
        assertEquals("申通达车队", names(lv));
        tap(f, R.id.ll_select_all);
        filter(f, R.id.ll_select_type, "冷链");
        assertEquals("南粤冷链", names(lv));
        // a filter picked while "all" still loads shows its own rows alone
        f.getView().findViewById(R.id.ll_select_type).performClick();
        Intent type = next(main);
        Intent express = pick(type, "冷链", "快递");
        f.getView().findViewById(R.id.ll_select_all).performClick();
        later(200);
        shadowOf(main).receiveResult(type, Activity.RESULT_OK, express);
        reload(f);
        assertEquals("", names(lv));
        tap(f, R.id.ll_select_all);
        f.getView().findViewById(R.id.ll_select_city).performClick();
        Intent city = next(main);
        // The city filter's answer is a list of City objects under "result"; of the four companies
        // only 京通商贸 is in 北京市.
        shadowOf(main).receiveResult(city, Activity.RESULT_OK,
                new Intent().putExtra("result", new ArrayList<City>(Arrays.asList(new City("110100", "2", "北京市")))));
        reload(f);
        assertEquals("京通商贸", names(lv));

        SearchActivity search = search(f);
        type(search, R.id.et_company_search, "楚天");
        click(search, R.id.bt_confirm_search);
        // Confirming the search ends the screen with result code 90, which is delivered to main
        // under searchIntent.
        assertEquals(90, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(searchIntent, 90, shadowOf(search).getResultIntent());
        reload(f);
        assertEquals("楚天快运", names(lv));
        search = search(f);
        // Reopening search shows the previous query, so bt_clear is needed before an empty search
        // brings back every company.
        assertEquals("楚天", text(search.getWindow().getDecorView(), R.id.et_company_search));
        click(search, R.id.bt_clear);
        click(search, R.id.bt_confirm_search);
        shadowOf(main).receiveResult(searchIntent, 90, shadowOf(search).getResultIntent());
        reload(f);
        assertEquals(all, names(lv));
    }

    /** C5: the star marks and unmarks a favourite on the server. */
    @Test
    public void starMarksFavourite() throws Exception {
        ContactFragment f = openContacts("zeyi");
        ListView lv = list(f);
        // Row 2 is 南粤冷链, which starts without a star.
        row(lv, 2).findViewById(R.id.iv_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.com_list_collect, star(row(lv, 2)));
        filter(f, R.id.ll_select_favourite, "已收藏");
        // With the favourite filter on, row 1 is the company just starred, and its star is then
        // turned off again.
        assertEquals("申通达车队,南粤冷链", names(lv));
        row(lv, 1).findViewById(R.id.iv_collect).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.com_list_collect_grey, star(row(lv, 1)));
    }

    /** C6: rejecting in the list leaves the two companies not cooperating, for the applicant too. */
    @Test
    public void requestRejectedInTheList() throws Exception {
        ListView lv = list(openContacts("zeyi"));
        assertEquals("楚天快运", text(row(lv, 1), R.id.tv_plate));
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.btn_refuse).getVisibility());
        // Rejecting inside the row, with no detail screen, hides the row's buttons once the server
        // answers.
        row(lv, 1).findViewById(R.id.btn_refuse).performClick();
        waitFor(() -> row(lv, 1).findViewById(R.id.ll_buttons).getVisibility() == View.GONE);
        assertEquals("武汉市", text(row(lv, 1), R.id.tv_city));

        // Opened as the applicant, the list shows zeyi with no buttons and no relation icon, so
        // neither side cooperates.
        ListView other = list(openContacts("chutian"));
        assertEquals("泽一物流", text(row(other, 0), R.id.tv_plate));
        assertEquals(View.GONE, row(other, 0).findViewById(R.id.ll_buttons).getVisibility());
        assertEquals(View.GONE, row(other, 0).findViewById(R.id.iv_relation).getVisibility());
    }

    /** C7, C8: the header counts the recommended companies and opens them; "换一组" shows another group; a row opens its detail; offline a pull ends at once. */
    @Test
    public void recommendHeaderOpensRecommendedCompanies() throws Exception {
        TestData.add(server, 12);
        ContactFragment f = openContacts("zeyi");
        ListView lv = list(f);
        // The recommend header comes from adapter position 1 and stays hidden until its count
        // arrives, hence the wait on visibility.
        View header = lv.getAdapter().getView(1, null, lv);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        // The 14 recommended companies come as a first group of 10, and 换一组 brings the remaining
        // 4.
        assertEquals("有14个可能合作的企业", text(header, R.id.tv_recommend));
        header.performClick();
        ContactRecommendActivity rec = start(ContactRecommendActivity.class, next(main));
        assertEquals("可能合作的企业", text(rec.getWindow().getDecorView(), R.id.tv_recommend_reason));
        ListView group = ((PullToRefreshListView) rec.findViewById(R.id.listview)).getRefreshableView();
        assertEquals("南粤冷链", text(row(group, 0), R.id.tv_plate));
        assertEquals(10, rows(group));
        click(rec, R.id.layout_change_group);
        waitFor(() -> rows(group) == 4);
        assertEquals("测试物流09", text(row(group, 0), R.id.tv_plate));
        row(group, 0).findViewById(R.id.iv_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        group.performItemClick(row(group, 1), 2, 2);
        Intent detail = next(rec);
        // A detail opened from this list carries source 102 and subSource 1, not the 101 the main
        // list sends.
        assertEquals("9010XX", detail.getStringExtra("orgcode"));
        assertEquals("102", detail.getStringExtra("source"));
        assertEquals("1", detail.getStringExtra("subSource"));

        // Offline, both pulls must return. Their completing is the whole check, with no assertion
        // after.
        offline();
        PullToRefreshListView pulled = (PullToRefreshListView) rec.findViewById(R.id.listview);
        pull(pulled, false);
        pull(pulled, true);
    }

    /**
     * getCreatedFromResId gives the drawable resource the star was loaded from, so the two states
     * compare as resource ids.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
    }

    private static void tap(ContactFragment f, int id) throws Exception {
        f.getView().findViewById(id).performClick();
        idle();
        reload(f);
    }

    /**
     * Clicks the filter, takes the selector intent the main activity started, and answers it with
     * RESULT_OK and the picked option before reloading.
     */
    private void filter(ContactFragment f, int id, String option) throws Exception {
        f.getView().findViewById(id).performClick();
        Intent select = next(main);
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, pick(select, option));
        reload(f);
    }

    /**
     * Set by each search call, so the search result can be delivered with the intent that started
     * that search.
     */
    private Intent searchIntent;

    private SearchActivity search(ContactFragment f) {
        f.getView().findViewById(R.id.tv_search_ad).performClick();
        return start(SearchActivity.class, searchIntent = next(main));
    }
}
