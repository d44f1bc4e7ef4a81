/*
 * Base for the app's Robolectric tests, which drive the app as a user does. Before each test a
 * BackendServer is started on a free port, and the router URL property is pointed at it. After the
 * test the server is stopped. Robolectric's main looper runs posted work only when it is idled,
 * and network replies arrive from other threads. So the static helpers idle and poll by hand.
 * login() builds the real LoginActivity and returns the intent of the screen it starts, which
 * callers then build with start().
 */
package cn.com.teltalix.zeyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import cn.com.teltalix.zeyi.main.ui.LoginActivity;
import server.BackendServer;

/** Starts the backend replacement on a free port for each test and drives the app as a user does. */
public abstract class AppTestSupport {

    /**
     * Set anew before each test and stopped after it; its port is read once, when the URL property
     * is built.
     */
    protected BackendServer server;

    @Before
    public void startServer() {
        // Each test has a server of its own: no connection is kept for the next one.
        System.setProperty("http.keepAlive", "false");
        // Port 0 lets the server take whatever free port it gets, read back through getPort, so no
        // test depends on a fixed port.
        server = BackendServer.start(0);
        // Set only after start, because the port is known only once the server is running.
        System.setProperty("hyr.mop.url", "http://127.0.0.1:" + server.getPort() + "/router");
    }

    @After
    public void stopServer() {
        // JUnit runs this even when the test fails, so no server outlives its test.
        server.stop();
    }

    /** Runs the main looper until the condition holds: a Volley reply comes from another thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second limit: a condition that never holds fails the test with an AssertionError
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check makes sure any reply already posted to the main thread has
            // run before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The short real sleep gives the network thread time to post its reply.
            Thread.sleep(20);
        }
    }

    /**
     * Lets a list's first load run: the cache is read on another thread, and the refresh it schedules
     * a second later is let start (its reply is then waited for by the caller).
     */
    public static void settle() throws Exception {
        // Eight rounds of a 50 ms real sleep and 300 ms of looper time give 400 ms real and 2.4 s
        // of main-thread clock. That is past the one-second delay the refresh waits.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Idling after the click runs what the listener posted, such as a request or a started
        // activity.
        idle();
    }

    /** Logs in on the real login screen with user name and password; returns the screen it opens. */
    protected Intent login(String username, String password) throws Exception {
        // setup takes the login screen through create, start and resume before it is used.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Started activities are queued app-wide: drop those left by earlier steps.
        while (shadowOf(login).getNextStartedActivity() != null) ;
        click(login, R.id.tv_other_login);
        type(login, R.id.et_phone_number, username);
        type(login, R.id.et_verify_code, password);
        click(login, R.id.btn_login);
        // A one-slot array lets the lambda store what it found, since a lambda cannot assign a
        // local variable.
        final Intent[] next = new Intent[1];
        // Polls until the login screen starts its next activity, which comes only after the
        // backend's reply is handled. The intent is returned without being started.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as the system would. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume. The idle then runs whatever
        // it posted on startup.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }
}
