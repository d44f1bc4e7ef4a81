/*
 * Drives the registration screen end to end under Robolectric against the test server that the
 * tests reach through `server`. Each test gets its RegisterActivity from `fromLogin`, which starts
 * it with the intent the login screen actually sent. `photograph` fakes the camera and the crop by
 * writing bytes to the output URIs the activity hands out and returning RESULT_OK to each request
 * in turn. The main test fills the form in the order the activity enforces: company first, then
 * province, city and district, then the contact fields and the photo, and finally the SMS code. It
 * tries an already registered phone before a new one.
 */
package cn.com.teltalix.zeyi.main.ui;

import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.find;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.next;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.pick;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.tap;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.screen;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.SyncTest;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {

    /** A9: the camera writes the photo, the crop its 600×600 square, which is uploaded. */
    static void photograph(RegisterActivity reg, byte[] jpeg) throws Exception {
        // The upload click must start the camera request first. Each getNextStartedActivity call
        // consumes one intent, so the second read below returns the crop request.
        click(reg, R.id.upload_photo);
        Intent camera = shadowOf(reg).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The activity reads the photo back from the file behind the EXTRA_OUTPUT Uri it chose.
        // The test writes the bytes there and passes null result data.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg);
        // The camera result carries no data, so the activity can only go on from the file written
        // above. Its reply is to start the crop request.
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(reg).getNextStartedActivity();
        assertEquals(600, crop.getIntExtra("outputX", 0));
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg);
        shadowOf(reg).receiveResult(crop, Activity.RESULT_OK, null);
        // The latest toast is captured before waiting and compared by reference with `!=`. The
        // wait therefore ends either on the uploaded label or when a toast text object different
        // from this one appears.
        final String toast = ShadowToast.getTextOfLatestToast();
        // Ending on any new toast lets the empty-payload call in formChecksAndAgreement return on
        // the failure message instead of waiting forever for the label.
        waitFor(() -> "已上传".equals(text(reg, R.id.user_ID_photo)) || ShadowToast.getTextOfLatestToast() != toast);
    }

    /**
     * A short non-empty payload used both as the camera photo and as the cropped square. The empty
     * array in formChecksAndAgreement is the case that makes the upload fail.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 9, 9, (byte) 0xFF, (byte) 0xD9};

    /**
     * Goes through the real login screen's register link, so RegisterActivity starts with exactly
     * the intent and extras the app issues.
     */
    private RegisterActivity fromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        return start(RegisterActivity.class, next(login));
    }

    /** A7, A8, P2, A9, S13: a new company registers with place, photo and the SMS code; a taken phone offers the hotline. */
    @Test
    public void registersANewCompany() throws Exception {
        // The place pickers list synced cities, so the sync must finish before the province picker
        // opens.
        SyncTest.syncCities(RuntimeEnvironment.getApplication());
        Device.setup();
        RegisterActivity reg = fromLogin();
        type(reg, R.id.et_company, "江城冷运");
        click(reg, R.id.layout_district);
        // Tapping district before a province and city are chosen only toasts and opens no picker.
        assertEquals("请先选择省市", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.layout_province);
        // The three pickers close differently. The province picker closes on the tap alone, the
        // city picker needs its OK button, and the district picker closes through its search
        // button.
        pick(reg, p -> tap(p, "湖北省"));
        click(reg, R.id.layout_city);
        pick(reg, p -> {
            tap(p, "宜昌市");
            click(p, R.id.selector_ok);
        });
        click(reg, R.id.layout_district);
        pick(reg, p -> {
            tap(p, "西陵区");
            click(p, R.id.tv_search);
        });
        // The three labels are concatenated so that one assertion checks the whole chosen place.
        assertEquals("湖北省宜昌市西陵区", text(reg, R.id.province) + text(reg, R.id.city) + text(reg, R.id.district));
        type(reg, R.id.company_address, "宜昌市西陵区夷陵大道1号");
        type(reg, R.id.about_company, "冷链城配");
        type(reg, R.id.et_name, "刘畅");
        type(reg, R.id.email, "liuchang@jc.example");
        photograph(reg, JPEG);

        type(reg, R.id.et_phone_number, "13800000002");
        click(reg, R.id.btn_verify_code);
        // The server records each captcha it sends. The test polls until one exists for this phone
        // and then types that exact value.
        waitFor(() -> server.lastCaptcha("13800000002") != null);
        type(reg, R.id.et_verify_code, server.lastCaptcha("13800000002"));
        // This first phone is already registered in the server data. Submitting therefore opens a
        // refusal dialog with a call button instead of finishing.
        click(reg, R.id.btn_sure);
        // Waits until the latest dialog's decor view contains the call button. The refusal arrives
        // after a server round trip.
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫") != null);
        View refusal = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(refusal, "该手机号已注册,如有疑问请致电客服") != null);
        find(refusal, "呼叫").performClick();
        Intent dial = shadowOf(reg).getNextStartedActivity();
        // The call button only opens the dialer with ACTION_DIAL; it never places the call itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Advances the main looper clock by 61 seconds before the second code request, so timed
        // state left by the first request has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(reg, R.id.et_phone_number, "13900000088");
        click(reg, R.id.btn_verify_code);
        waitFor(() -> server.lastCaptcha("13900000088") != null);
        String code = server.lastCaptcha("13900000088");
        // The second code is not typed. It arrives through Device as an incoming SMS, and the
        // following assertion shows that the activity copies it into the code field itself.
        Device.receiveCode(reg, code);
        idle();
        assertEquals(code, text(reg, R.id.et_verify_code));
        click(reg, R.id.btn_sure);
        // A successful registration finishes the activity. Logging in with the new phone and the
        // SMS code must then reach MainActivity.
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("MainActivity", screen(login("13900000088", code)));
    }

    /** A7, A9: the form's checks, the agreement tick that gates submit, and a refused upload. */
    @Test
    public void formChecksAndAgreement() throws Exception {
        Device.setup();
        RegisterActivity reg = fromLogin();
        // Validation reports the first empty field only. An empty form complains about the company
        // name, and once that is filled it complains about the province and city.
        click(reg, R.id.btn_sure);
        assertEquals("公司名称不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_company, "江城冷运");
        click(reg, R.id.btn_sure);
        assertEquals("省市不能为空", ShadowToast.getTextOfLatestToast());

        // The agreement starts ticked. The first click unticks it and disables submit, and the
        // second click restores both.
        click(reg, R.id.agreement);
        assertFalse(reg.findViewById(R.id.btn_sure).isEnabled());
        click(reg, R.id.agreement);
        assertTrue(reg.findViewById(R.id.btn_sure).isEnabled());

        // An empty payload makes the upload fail. The failure toast appears and the photo label
        // never reads as uploaded.
        photograph(reg, new byte[0]);
        assertEquals("上传失败，请重试一次", ShadowToast.getTextOfLatestToast());
        assertNotEquals("已上传", text(reg, R.id.user_ID_photo));
    }

    /** A10: the two links open the user agreement and the privacy policy. */
    @Test
    public void showsTheAgreementAndPrivacyTexts() throws Exception {
        RegisterActivity reg = fromLogin();
        TextView links = (TextView) reg.findViewById(R.id.agreement_text);
        // The spans are taken in text order: index 0 opens the user agreement and index 1 the
        // privacy policy. The loop relies on exactly this order.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            // Each span click starts one AgreementActivity. Reading it here consumes the intent,
            // so the next loop round sees the next click's intent.
            AgreementActivity shown = start(AgreementActivity.class, shadowOf(reg).getNextStartedActivity());
            assertEquals(i == 0 ? "用户协议" : "隐私协议", text(shown, R.id.tv_agreement_title));
            assertEquals(shown.getString(i == 0 ? R.string.agreement_user_text : R.string.agreement_privacy_text),
                    text(shown, R.id.tv_agreement_content));
        }
    }
}
