/*
 * Checks when a boot broadcast starts the push service. A boot with no active network starts
 * nothing. The same boot once online starts PushService, and a second boot action while the
 * service is listed as running starts nothing. Each step depends on state left in the shadow
 * managers by the one before, so the order matters.
 */
package cn.com.teltalix.zeyi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.com.teltalix.zeyi.AppTestSupport;
import cn.com.teltalix.zeyi.service.push.PushService;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest extends AppTestSupport {

    /** S12: after a boot push restarts only when online and not yet running, and then reaches the server again. */
    @Test
    public void bootRestartsPushWhenOnlineAndNotRunning() throws Exception {
        login("zeyi", "123456");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is saved before it is cleared, so the same online state can be put
        // back for the second boot.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // setPackage limits the broadcast to this app's receivers, and idle drains the main looper
        // so the receiver has acted before the check.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test creates it and delivers one
        // start command itself; only then can the client id reach the server.
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        idle();
        waitFor(() -> !server.clientId("zeyi").isEmpty());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        // The running-service list from the shadow ActivityManager is where the receiver sees that
        // push is already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON").setPackage(app.getPackageName()));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
