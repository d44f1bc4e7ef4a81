/*
 * Robolectric tests of LoginActivity. They cover SMS-code and password login, offline and
 * wrong-input refusals, and code auto-fill from an arriving inbox message. They also cover the
 * routes an account state leads to after login and the Zeyi shortcut screen. Every test builds a
 * fresh activity, acts on it through AppTestSupport's type, click and waitFor, and checks toasts,
 * views and the intent started next. server.lastCaptcha exposes the code the test server issued
 * for a number, so tests can type or deliver the real code.
 */
package cn.com.teltalix.zeyi.main.ui;

import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.next;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.screen;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.tap;
import static cn.com.teltalix.zeyi.main.selector.SelectActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** A4: the code button counts down, a wrong code is refused, offline says so, the server's code logs in. */
    @Test
    public void logsInWithPhoneAndSmsCode() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are live.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The version label must be "V" followed by at least one character.
        assertTrue(text(login, R.id.tv_version_name).matches("V.+"));
        // Ten digits are refused with the invalid-number tip; the eleven-digit number below is
        // accepted.
        type(login, R.id.et_phone_number, "1380000000");
        click(login, R.id.btn_verify_code);
        assertEquals(login.getString(R.string.login_phone_number_invalid_tip), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_number, "13800000002");
        click(login, R.id.btn_verify_code);
        // The button is only disabled and counting down once a code has been issued, so the check
        // waits for the server first.
        waitFor(() -> server.lastCaptcha("13800000002") != null);
        assertFalse(login.findViewById(R.id.btn_verify_code).isEnabled());
        // Only the suffix is checked because the number of seconds keeps changing.
        assertTrue(text(login, R.id.btn_verify_code).endsWith("秒后重新获取"));

        String code = server.lastCaptcha("13800000002");
        // Chooses a code that must be wrong: if the real code is "000000", "111111" is typed,
        // otherwise "000000".
        type(login, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        // The wrong-code reply comes from the server asynchronously, so the toast is polled for.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be restored once the offline case has been
        // checked.
        NetworkInfo online = ((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        click(login, R.id.btn_login);
        // Checked without waiting: the no-network tip appears synchronously on the click.
        assertEquals(login.getString(R.string.tip_no_net), ShadowToast.getTextOfLatestToast());
        net.setActiveNetworkInfo(online);

        // The real code replaces the wrong one; the network is back, so the request goes out.
        type(login, R.id.et_verify_code, code);
        click(login, R.id.btn_login);
        assertEquals("MainActivity", screen(next(login)));
        assertTrue(login.isFinishing());
        // The phone number is stored in the "hyr_manager" preferences under "phone_number".
        assertEquals("13800000002", PrefUtils.getStringPreference(login, "hyr_manager", "phone_number", ""));
        assertEquals("申通达车队", HyrApplication.hyrApplication.getCurrentUser().getOrgan().getName());
        // A phone-number login leaves the Zeyi flag false, unlike the password login of "zeyi"
        // below.
        assertFalse(HyrApplication.isZeyi);
    }

    /** S13: the code SMS arriving in the inbox fills the code in and logs in by itself. */
    @Test
    public void smsCodeFillsInAndLogsIn() throws Exception {
        // Must run before the activity is built so the inbox provider is registered when the
        // screen starts.
        Device.setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_number, "13800000003");
        click(login, R.id.btn_verify_code);
        waitFor(() -> server.lastCaptcha("13800000003") != null);
        String code = server.lastCaptcha("13800000003");
        Device.receiveCode(login, code);
        // Lets the main looper deliver the change notification and everything queued after it.
        idle();
        // The field holds exactly the code, taken out of the longer message body that
        // receiveCode() wrote.
        assertEquals(code, text(login, R.id.et_verify_code));
        // The last inbox cursor handed out was closed by whoever read it.
        assertTrue(Device.lastRead.isClosed());
        // The login button is never pressed; reading the code alone leads to the main window.
        assertEquals("MainActivity", screen(next(login)));
    }

    /** A5: the other mode relabels and clears the fields and hides the code button; empty and wrong passwords are refused. */
    @Test
    public void logsInWithUserNameAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A phone number is typed first so the test can show that switching modes clears it.
        type(login, R.id.et_phone_number, "13800000001");
        click(login, R.id.tv_other_login);
        assertEquals("", text(login, R.id.et_phone_number));
        assertEquals(View.GONE, login.findViewById(R.id.btn_verify_code).getVisibility());
        assertEquals(login.getString(R.string.other_login_password), text(login, R.id.tv_verify_code_tip));

        // A user name with no password is refused locally with the empty-info tip.
        type(login, R.id.et_phone_number, "zeyi");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_info_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_verify_code, "654321");
        click(login, R.id.btn_login);
        // The wrong password is refused by the server, so the toast is awaited.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_verify_code, "123456");
        click(login, R.id.btn_login);
        assertEquals("AuxiliaryMainActivity", screen(next(login)));
        // Logging in as "zeyi" sets the Zeyi flag and leads to the shortcut screen instead of the
        // main window.
        assertTrue(HyrApplication.isZeyi);
    }

    /** A6: 902/904 and product.status 2/4 keep the user here with their message; 901 and 903 lead to the forms. */
    @Test
    public void accountStateLeadsTheUser() throws Exception {
        // Each row holds a user name and the toast that login must show while keeping the user on
        // this screen.
        String[][] stay = {{"u902", "账号异常，请联系我们"}, {"u904", "资料审核中，请耐心等待"},
                {"shenhe", "资料正在审核"}, {"bohui", "资料审核未通过"}};
        for (String[] s : stay) {
            // A fresh activity per row, so getNextStartedActivity only sees what this login
            // started.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.tv_other_login);
            type(login, R.id.et_phone_number, s[0]);
            type(login, R.id.et_verify_code, "123456");
            click(login, R.id.btn_login);
            waitFor(() -> s[1].equals(ShadowToast.getTextOfLatestToast()));
            // Nothing is started; the user stays on the login screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // login() returns the intent started after a successful password login, which shows where
        // that account is led.
        Intent complete = login("jingtong", "123456");
        assertEquals("RegisterActivity", screen(complete));
        assertEquals("901", complete.getStringExtra("modetype"));
        // The current user is set from the reply even though the user is sent to the form rather
        // than the main window.
        assertEquals("1100GH", HyrApplication.hyrApplication.getCurrentUser().getOrgcode());
        Intent edit = login("u903", "123456");
        assertEquals("UserEditActivity", screen(edit));
        assertEquals("903", edit.getStringExtra("modetype"));
    }

    /** A14, A15: the Zeyi shortcut screen opens the create screens or the main window, and can be skipped from now on. */
    @Test
    public void zeyiShortcutScreen() throws Exception {
        AuxiliaryMainActivity aux = start(AuxiliaryMainActivity.class, login("zeyi", "123456"));
        String[][] opens = {{"创建指派任务", "CreateTaskActivity"}, {"发布抢单任务", "CreateBidAndScrambleActivity"},
                {"发布竞价任务", "CreateBidAndScrambleActivity"}};
        // The type extra is absent for the assigned task, so it reads the default -1; the scramble
        // and bid entries carry 1 and 2, equal to their index.
        for (int i = 0; i < 3; i++) {
            tap(aux, opens[i][0]);
            Intent started = shadowOf(aux).getNextStartedActivity();
            assertEquals(opens[i][1], screen(started));
            assertEquals(i == 0 ? -1 : i, started.getIntExtra("type", -1));
        }
        // Ticking skip before entering makes the choice stick: the next login of the same account
        // goes straight to MainActivity.
        click(aux, R.id.is_skip);
        tap(aux, "进入资源和任务");
        assertEquals("MainActivity", screen(shadowOf(aux).getNextStartedActivity()));
        assertTrue(aux.isFinishing());
        assertEquals("MainActivity", screen(login("zeyi", "123456")));
    }
}
