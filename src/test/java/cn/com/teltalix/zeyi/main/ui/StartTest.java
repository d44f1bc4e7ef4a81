/*
 * Checks launch routing and the main window's tabs. SplashActivity's first started activity shows
 * where it routes: to login when nothing is saved, and to MainActivity once a login has left a
 * session it can restore even after the in-memory user is cleared. The tab test logs in through
 * the base class's `login` and checks which fragment and header each bottom button brings up.
 */
package cn.com.teltalix.zeyi.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /** A1: nothing saved opens the login screen; a saved session is restored and routed to the main window. */
    @Test
    public void launcherRestoresTheSessionAndRoutes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The login saves the session. Clearing only the in-memory user below forces the next
        // splash to restore the session from what was saved.
        Intent afterLogin = login("shentong", "123456");
        assertEquals(MainActivity.class.getName(), afterLogin.getComponent().getClassName());
        HyrApplication.hyrApplication.setUser(null);

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The restored user must carry the organisation code the server gave at login, which
        // proves a real restore and not just a route.
        assertEquals("3100AB", HyrApplication.hyrApplication.getCurrentUser().getOrgcode());
    }

    /** M1: each of the four bottom tabs shows its fragment. */
    @Test
    public void bottomTabsShowTheirFragments() throws Exception {
        MainActivity main = start(MainActivity.class, login("shentong", "123456"));
        RadioGroup bar = (RadioGroup) main.findViewById(R.id.radio_group);
        String[] shown = {"TaskFragment", "TruckFragment", "ContactFragment", "SettingsFragment"};
        int[] headers = {R.id.layout_task, R.id.layout_garage, R.id.layout_info, R.id.layout_setting};
        // Walks the tabs from last to first, ending on the first tab. Each round clicks, idles so
        // the fragment transaction runs, then checks both the visible fragment and its header.
        for (int i = 3; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            idle();
            assertEquals(shown[i], visibleFragment(main));
            assertTrue(main.findViewById(headers[i]).isShown());
        }
    }

    /**
     * Returns the simple class name of the first visible fragment, or null when none is visible.
     * Null entries in the manager's list are skipped.
     */
    private static String visibleFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) return f.getClass().getSimpleName();
        }
        return null;
    }
}
