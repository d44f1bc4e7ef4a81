// Stand-in for the Getui push SDK's PushManager: no push channel; it hands the app a client id as the SDK does.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    /** The broadcast the app's push receiver listens to; extras "action" (10002) and "clientid". */
    public static final String ACTION = "com.igexin.sdk.action.PUSH";

    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    /** Sends this installation's client id (made once and kept) to the app's push receiver. */
    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("action", 10002).putExtra("clientid", clientId));
    }

    /** Push is always on in the stand-in. */
    public void turnOnPush(Context context) {
    }
}
