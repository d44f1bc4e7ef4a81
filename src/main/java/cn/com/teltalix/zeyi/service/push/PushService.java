/*
 * Background service that, each time it is started, initializes the Getui push client and switches
 * push on. It does nothing else.
 */
package cn.com.teltalix.zeyi.service.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushManager;

/**
 * Started by BootReceiver: (re)starts Getui push messaging, as MainActivity does when it opens.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().initialize(getApplicationContext());
        PushManager.getInstance().turnOnPush(getApplicationContext());
        // Restarted by the system after it is killed, so push comes back on.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service and can never bind to it.
        return null;
    }
}
