/*
 * Exercises the quick-input template screen end to end: the bid form opens it, templates are added
 * through the model screen, one is deleted in edit mode, and another is tapped to fill the bid's
 * remark. The same request intent `req` is reused three ways: to check the started screen, to hand
 * the result back to the bid form, and to reopen the list so the kept template can be counted.
 * Both helpers assume the list adapter holds two entries besides the data rows, with the first
 * data row at position 1.
 */
package cn.com.teltalix.zeyi.task.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.bid.ui.CreateBidActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class QuickInputTest extends TaskTestSupport {

    /** T17, T18, T16: templates are added (newest first), a hand-ticked one is deleted, a tapped one fills the bid's remark. */
    @Test
    public void templatesAreAddedDeletedAndInserted() throws Exception {
        login("zeyi", "123456");
        CreateBidActivity bid = start(CreateBidActivity.class, new Intent(app(), CreateBidActivity.class));
        click(bid, R.id.quick_input_id);
        // `next` checks the started screen's class and returns its intent, so the extra can be
        // read before the screen is built from it.
        Intent req = next(bid, QuickInputActivity.class);
        assertEquals("bid", req.getStringExtra("inputType"));
        QuickInputActivity templates = start(QuickInputActivity.class, req);
        assertEquals(View.VISIBLE, templates.findViewById(R.id.input_default).getVisibility());

        // A null counter takes the refusal branch in `add`, so this call leaves the list
        // unchanged.
        add(templates, "", null);
        // The counter shows what is left of the length limit: this six-character text leaves 44,
        // and the four-character one below leaves 46, so the limit is 50.
        add(templates, "明早八点装货", "还能输入44个字");
        // Separates the two adds in time; the order checked below is newest first.
        Thread.sleep(5);
        add(templates, "请带回单", "还能输入46个字");
        ListView list = ((PullToRefreshListView) templates.findViewById(R.id.input_listview)).getRefreshableView();
        assertEquals(View.GONE, templates.findViewById(R.id.input_default).getVisibility());
        assertEquals("请带回单", rowText(list, 0));
        assertEquals("明早八点装货", rowText(list, 1));

        // The first press only switches to edit mode, which the title change confirms; the second
        // press, made with a row ticked, asks about deletion.
        click(templates, R.id.clear_input);
        assertEquals("编辑模板", ((TextView) templates.findViewById(R.id.tv_description)).getText().toString());
        // Position 1 is the first data row, the newest template.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // a redraw keeps the hand-ticked row highlighted
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.com_item_huang_, shadowOf(row.findViewById(R.id.input_bg).getBackground()).getCreatedFromResId());
        click(templates, R.id.clear_input);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定要删除吗？|取消|确定|", texts(dialog));
        tap(dialog, "确定");
        // Two extra adapter entries, so one data row is left: the older template.
        assertEquals(1, list.getAdapter().getCount() - 2);
        assertEquals("快速输入", ((TextView) templates.findViewById(R.id.tv_description)).getText().toString());

        // Out of edit mode, a tap on position 1 picks the remaining template and finishes the
        // screen with it as the result.
        list.performItemClick(null, 1, 0);
        answer(bid, req, templates);
        assertEquals("明早八点装货", ((EditText) bid.findViewById(R.id.et_bid_create_remark)).getText().toString());
        QuickInputActivity reopened = start(QuickInputActivity.class, req);
        ListView kept = ((PullToRefreshListView) reopened.findViewById(R.id.input_listview)).getRefreshableView();
        // Three entries means one template plus the two extras; the wait covers the list loading
        // after start.
        waitFor(() -> kept.getAdapter().getCount() == 3);
    }

    /** Types a template on the model screen and confirms; empty text is refused and nothing is added. */
    private static void add(QuickInputActivity templates, String text, String counter) throws Exception {
        // Every add starts from the list screen's input button, so each call opens a fresh model
        // screen.
        click(templates, R.id.text_input);
        Intent req = next(templates, QuickInputModelActivity.class);
        QuickInputModelActivity model = start(QuickInputModelActivity.class, req);
        type(model, R.id.text_input_mode, text);
        if (counter == null) {
            click(model, R.id.bt_confirm);
            assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
            // A cancelled result code shows the refused confirm set no result.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(model).getResultCode());
            return;
        }
        assertEquals(counter, ((TextView) model.findViewById(R.id.left_count)).getText().toString());
        click(model, R.id.bt_confirm);
        answer(templates, req, model);
        ListView list = ((PullToRefreshListView) templates.findViewById(R.id.input_listview)).getRefreshableView();
        // Polls until the new text is the top row; `rowText` gives "" while the list is shorter,
        // so the wait loops instead of throwing.
        waitFor(() -> rowText(list, 0).equals(text));
    }

    private static String rowText(ListView list, int i) {
        // Skips the leading adapter entry with `i + 1`, and counts data rows as the count minus
        // two.
        return list.getAdapter().getCount() - 2 > i ? ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(R.id.input_text)).getText().toString() : "";
    }
}
