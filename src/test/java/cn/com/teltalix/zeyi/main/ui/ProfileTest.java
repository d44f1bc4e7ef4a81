/*
 * Robolectric tests of the profile screens. They cover completing the account after a first SMS
 * login (RegisterActivity), editing details after a 903 login (UserEditActivity), and both screens
 * opened from the settings tab. fillAndPhotograph() registers Device and fills the shared company
 * and contact fields, then takes the ID photo through RegisterTest.photograph. The city and
 * company-type pickers are driven through SelectActivityTest's pick and tap. Each test checks the
 * pre-filled values and the refusals, then checks what is saved, either in the app's current user,
 * in stored preferences or on the server through a later login.
 */
package cn.com.teltalix.zeyi.main.ui;

import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.next;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.pick;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.tap;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.screen;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;
import cn.com.teltalix.zeyi.common.utils.SyncTest;
import cn.com.teltalix.zeyi.main.entity.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /**
     * Device.setup() must come first: it mounts external storage and registers the media-store
     * provider the camera step asks about its output file.
     */
    private void fillAndPhotograph(RegisterActivity reg) throws Exception {
        Device.setup();
        type(reg, R.id.company_address, "北京市海淀区中关村南大街5号");
        type(reg, R.id.about_company, "日用百货批发");
        type(reg, R.id.et_name, "何静");
        type(reg, R.id.email, "hejing@jt.example");
        RegisterTest.photograph(reg, RegisterTest.JPEG);
    }

    /** A11: a first login by SMS code (901) leads to "完善资料": phone fixed, company pre-filled; saving opens the main window. */
    @Test
    public void completesTheProfileAfterFirstLogin() throws Exception {
        // This number's code login is answered with the first-login state, which leads to the
        // completion form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_number, "13800000901");
        click(login, R.id.btn_verify_code);
        waitFor(() -> server.lastCaptcha("13800000901") != null);
        type(login, R.id.et_verify_code, server.lastCaptcha("13800000901"));
        click(login, R.id.btn_login);
        RegisterActivity reg = start(RegisterActivity.class, next(login));
        // The company is filled in asynchronously from the server, so the test waits for it.
        waitFor(() -> "京通商贸".equals(text(reg, R.id.et_company)));
        assertEquals("完善资料", text(reg, R.id.tv_title));
        assertEquals("13800000901", text(reg, R.id.et_phone_number));
        // The verification-code row is hidden because the phone number is fixed.
        assertEquals(View.GONE, reg.findViewById(R.id.verti_code).getVisibility());
        // Province and city both show the same municipality name, so they are checked
        // concatenated.
        assertEquals("北京市北京市", text(reg, R.id.province) + text(reg, R.id.city));

        fillAndPhotograph(reg);
        click(reg, R.id.btn_sure);
        assertEquals("MainActivity", screen(next(reg)));
        // Saving updates the current user's organisation address from the form.
        assertEquals("北京市海淀区中关村南大街5号", HyrApplication.hyrApplication.getCurrentUser().getOrgan().getAddress());
        // A later password login of the same account now goes to MainActivity, so the server kept
        // the completed profile.
        assertEquals("MainActivity", screen(login("jingtong", "123456")));
    }

    /** A12: a 903 login opens the pre-filled details; the checks, the city and company-type pickers, then the main window. */
    @Test
    public void editsTheDetailsAfterA903Login() throws Exception {
        // The city list has to be synced before the screen opens, or the province and city picker
        // has nothing to show.
        SyncTest.syncCities(RuntimeEnvironment.getApplication());
        UserEditActivity edit = start(UserEditActivity.class, login("u903", "123456"));
        assertEquals("郑丽", text(edit, R.id.et_name));
        assertEquals("南粤冷链", text(edit, R.id.et_company_name));
        assertEquals("广东省,广州市", text(edit, R.id.tv_province_city));
        assertEquals("冷链", text(edit, R.id.tv_company_type));
        click(edit, R.id.btn_sure);
        // The department field is empty in the pre-filled data, so it is the first check to fail.
        assertEquals("部门职务不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_department, "调度");
        click(edit, R.id.cb_invoice);
        type(edit, R.id.et_tax_ratio, "18");
        click(edit, R.id.btn_sure);
        // With invoices ticked, the tax ratio must lie in 1-17; 18 is refused and 6 is typed next.
        assertEquals("发票税率范围是：1-17", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_tax_ratio, "6");

        click(edit, R.id.tv_province_city);
        pick(edit, p -> {
            tap(p, "湖北省");
            // Tapping a second city replaces the first, so only the last city tapped is kept.
            tap(p, "宜昌市");
            tap(p, "武汉市");
            click(p, R.id.selector_ok);
        });
        assertEquals("湖北省,武汉市", text(edit, R.id.tv_province_city));
        click(edit, R.id.tv_company_type);
        pick(edit, p -> {
            tap(p, "专线");
            // The company-type picker is confirmed with tv_search rather than selector_ok.
            click(p, R.id.tv_search);
        });
        assertEquals("专线", text(edit, R.id.tv_company_type));

        click(edit, R.id.btn_sure);
        assertEquals("MainActivity", screen(next(edit)));
        // The success toast is still the latest one after MainActivity has been started.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in again reloads the user from the server, so the checks below see what was
        // saved there.
        assertEquals("MainActivity", screen(login("u903", "123456")));
        User user = HyrApplication.hyrApplication.getCurrentUser();
        // The city is stored as its code, "420100" for the city picked above, not as its name.
        assertEquals("420100", user.getOrgan().getCity());
        assertEquals("6", user.getOrgan().getTax_ratio());
    }

    /**
     * Logs in and opens the settings tab, child 3 of the bottom bar.
     */
    private MainActivity settings() throws Exception {
        MainActivity main = start(MainActivity.class, login("shentong", "123456"));
        ((RadioGroup) main.findViewById(R.id.radio_group)).getChildAt(3).performClick();
        idle();
        return main;
    }

    /** A12: the settings tab opens the details and shows the saved change. */
    @Test
    public void editsTheDetailsFromSettings() throws Exception {
        MainActivity main = settings();
        assertEquals("李强", text(main, R.id.tv_settings_name));
        click(main, R.id.tv_settings_user_edit);
        Intent opened = next(main);
        UserEditActivity edit = start(UserEditActivity.class, opened);
        type(edit, R.id.et_name, "李国强");
        click(edit, R.id.btn_sure);
        waitFor(edit::isFinishing);
        // The edit screen's own result code is passed back so the settings tab shows the new name.
        shadowOf(main).receiveResult(opened, shadowOf(edit).getResultCode(), null);
        assertEquals("李国强", text(main, R.id.tv_settings_name));
    }

    /** A13: "编辑资料" from settings: pre-filled, company read-only, phone fixed; saving stores the user and returns. */
    @Test
    public void editsAccountAndCompanyFromSettings() throws Exception {
        MainActivity main = settings();
        click(main, R.id.tv_settings_edit_info);
        Intent opened = next(main);
        RegisterActivity reg = start(RegisterActivity.class, opened);
        assertEquals("编辑资料", text(reg, R.id.tv_title));
        assertEquals("申通达车队", text(reg, R.id.et_company));
        // The company field is read-only in this mode.
        assertFalse(reg.findViewById(R.id.et_company).isFocusable());
        assertEquals("上海市上海市浦东新区", text(reg, R.id.province) + text(reg, R.id.city) + text(reg, R.id.district));
        assertEquals(View.GONE, reg.findViewById(R.id.verti_code).getVisibility());
        // No ID photo is on file yet, so the label shows the not-uploaded text before the photo is
        // taken.
        assertEquals("未上传", text(reg, R.id.user_ID_photo));

        fillAndPhotograph(reg);
        click(reg, R.id.btn_sure);
        waitFor(reg::isFinishing);
        // Passing the form's result back refreshes the name on the settings tab.
        shadowOf(main).receiveResult(opened, shadowOf(reg).getResultCode(), null);
        assertEquals("何静", text(main, R.id.tv_settings_name));
        // The saved user is read back from the "hyr_manager" preferences under "key_user_json" and
        // parsed with Gson.
        User saved = new Gson().fromJson(PrefUtils.getStringPreference(main, "hyr_manager", "key_user_json", ""), User.class);
        assertEquals("北京市海淀区中关村南大街5号", saved.getOrgan().getAddress());
    }
}
