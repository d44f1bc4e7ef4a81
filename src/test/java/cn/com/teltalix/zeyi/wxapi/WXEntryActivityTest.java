/*
 * Checks that WXEntryActivity is exported, so another app can start it, and that it already
 * finishes during its own setup.
 */
package cn.com.teltalix.zeyi.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.teltalix.zeyi.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTestSupport {

    /** W1: WeChat can open the callback screen, which hands control straight back to the app. */
    @Test
    public void wechatCallbackReturnsToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The exported flag is read from the manifest as Robolectric parses it.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
