/*
 * Drives the bid-request form inside a Robolectric activity. One test fills the form field by
 * field and checks that each send attempt names the first missing or malformed field. The other
 * sends a completed form to chosen carriers or to all of them. Both use BidTestSupport helpers to
 * start activities, click, type, read text and feed picker results back, and a local server
 * answers the requests. filledForm builds a form that passes validation, message reads a dialog's
 * text, and button finds a dialog button by its label.
 */
package cn.com.teltalix.zeyi.bid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.main.selector.SelectMainActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateBidTest extends BidTestSupport {

    /** B12: the contact comes pre-filled, dates and counters step within bounds, 冷藏 asks a temperature, and the fields are checked in order. */
    @Test
    public void fillsInAndChecksBidRequest() throws Exception {
        // The contact, mobile and landline asserted next are the values the form pre-fills for the
        // account passed to launch.
        launch("zeyi");
        CreateBidActivity c = start(CreateBidActivity.class, new Intent());
        assertEquals("张伟", text(c, R.id.et_bid_create_contact));
        assertEquals("13800000001", text(c, R.id.et_bid_create_phone));
        assertEquals("01065000001", text(c, R.id.et_bid_create_landline));
        // The expected date is built the same way as the "after tomorrow" choice: today plus two
        // days, formatted as yyyy-MM-dd, so the check holds on whatever day the test runs.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        click(c, R.id.btn_bid_create_loadtime_after_tmr);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(c, R.id.btn_bid_create_loadtime));
        for (int i = 0; i < 3; i++) click(c, R.id.iv_validity_plus);
        assertEquals("60", text(c, R.id.et_bid_create_validity));
        // Four minus clicks take away more than the three plus clicks added, yet the value stops
        // at 15, which the test takes as the counter's lower bound.
        for (int i = 0; i < 4; i++) click(c, R.id.iv_validity_minus);
        assertEquals("15", text(c, R.id.et_bid_create_validity));
        // A single minus on the duration counter leaves "1", the floor asserted here.
        click(c, R.id.iv_minus);
        assertEquals("1", text(c, R.id.et_bid_create_during));

        // The four arrays line up by index. Each send reports empty[i], then pickers[i] is opened
        // and answered with picks[i], so this order is the order in which the form checks these
        // fields.
        String[] empty = {"出发城市不能为空", "目的城市不能为空", "车长不能为空", "箱型不能为空"};
        int[] pickers = {R.id.tv_bid_create_start_city, R.id.tv_bid_create_end_city, R.id.tv_bid_create_truck_length, R.id.tv_bid_create_carriage_type};
        java.io.Serializable[] picks = {city("110100", "北京市"), city("420100", "武汉市"), choice("L02", "6.8"), choice("C04", "冷藏")};
        for (int i = 0; i < empty.length; i++) {
            click(c, R.id.btn_bid_create_sendall);
            assertEquals(empty[i], ShadowToast.getTextOfLatestToast());
            click(c, pickers[i]);
            pick(c, picks[i]);
        }
        // Choosing 冷藏 as the carriage type in the last round is what makes the temperature row
        // appear, and the temperature check at the end relies on it.
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_bid_create_form_temp_range).getVisibility());
        type(c, R.id.et_bid_create_weight, "8吨");
        click(c, R.id.btn_bid_create_sendall);
        assertEquals("载重必须为数字", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_bid_create_weight, "8");
        type(c, R.id.et_bid_create_volume, "30");
        click(c, R.id.btn_bid_create_sendall);
        assertEquals("货物类型不能为空", ShadowToast.getTextOfLatestToast());
        click(c, R.id.tv_bid_create_goods_type);
        pick(c, choice("G02", "生鲜"));
        // Clearing the validity field shows that an empty value is reported even though the plus
        // and minus buttons keep it within bounds.
        type(c, R.id.et_bid_create_validity, "");
        click(c, R.id.btn_bid_create_sendall);
        assertEquals("有效期不能为空", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_bid_create_validity, "15");
        type(c, R.id.et_bid_create_phone, "1380000");
        click(c, R.id.btn_bid_create_sendall);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_bid_create_phone, "13800000001");
        click(c, R.id.btn_bid_create_sendall);
        assertEquals("温度要求不能为空", ShadowToast.getTextOfLatestToast());
        click(c, R.id.tv_bid_create_temp_range);
        pick(c, choice("S02", "0~5℃"));
        click(c, R.id.btn_bid_create_sendall);
        // With every field valid, sending to all opens a confirmation dialog instead of a toast.
        // Its message repeats the recipient choice and the 15 minutes typed back into validity.
        assertEquals("发送给所有货运人，15分钟有效", message(ShadowDialog.getLatestDialog()));
    }

    /** B13: the request goes to the chosen carriers (or to all) once confirmed, and the form closes with RESULT_OK; a failed send keeps it open. */
    @Test
    public void sendsBidRequestToChosenCarriers() throws Exception {
        launch("shentong");
        // filledForm leaves validity untouched, so the 30 minutes in the dialog below is the
        // form's starting value.
        CreateBidActivity c = filledForm();
        click(c, R.id.btn_bid_create_sendto);
        // The send-to button hands off to the selector in multi-contact mode. pick then returns
        // two organisation codes as its result, and the "2" in the dialog comes from that list's
        // size.
        assertEquals(SelectMainActivity.MODE_MULTI_TRUCK_CONTACT, SelectMainActivity.currMode);
        assertEquals("选择收件人", SelectMainActivity.currTitle);
        pick(c, new ArrayList<String>(Arrays.asList("2000ZE", "4200CD")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("发送给2个货运人，30分钟有效", message(confirm));
        button(confirm.getWindow().getDecorView(), "确定发送").performClick();
        // Confirming posts the request, and the form finishes only after the server answers, hence
        // the wait before reading the result code.
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        CreateBidActivity all = filledForm();
        // With the server stopped, the second send fails: the dialog closes, the network error
        // toast appears and the form stays open.
        server.stop();
        click(all, R.id.btn_bid_create_sendall);
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定发送").performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(all.getString(R.string.error_net_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(all.isFinishing());
    }

    /**
     * Opens a fresh form and answers every required picker plus weight and volume. Validity, phone
     * and contact keep their defaults, so sending passes validation.
     */
    private CreateBidActivity filledForm() {
        CreateBidActivity c = start(CreateBidActivity.class, new Intent());
        int[] pickers = {R.id.tv_bid_create_start_city, R.id.tv_bid_create_end_city, R.id.tv_bid_create_truck_length,
                R.id.tv_bid_create_carriage_type, R.id.tv_bid_create_goods_type};
        java.io.Serializable[] picks = {city("310100", "上海市"), city("110100", "北京市"), choice("0", "多车"), choice("C01", "箱车"), choice("G01", "普货")};
        for (int i = 0; i < pickers.length; i++) {
            click(c, pickers[i]);
            pick(c, picks[i]);
        }
        type(c, R.id.et_bid_create_weight, "10");
        type(c, R.id.et_bid_create_volume, "40");
        return c;
    }

    /**
     * Takes the part of texts' result before the first "|", which these tests treat as the
     * dialog's message.
     */
    private static String message(Dialog d) {
        return texts(d.getWindow().getDecorView()).split("\\|")[0];
    }

    /**
     * Searches the view tree depth-first for the first Button whose text equals label.
     * contentEquals accepts any CharSequence text. Null comes back when nothing matches, and the
     * caller's performClick then throws.
     */
    private static Button button(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), label);
            if (b != null) return b;
        }
        return null;
    }
}
