/*
 * Starts PushService when the device finishes booting, powers on from quick boot, or receives a
 * package-restarted broadcast. It does so only when a network connection is available and the
 * service is not already running. onReceive filters the action and checks the network, then calls
 * isRunning, which scans ActivityManager's running services for a matching class name.
 */
package cn.com.teltalix.zeyi.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.com.teltalix.zeyi.service.push.PushService;

import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("android.intent.action.QUICKBOOT_POWERON".equals(action)
				|| "android.intent.action.PACKAGE_RESTARTED".equals(action)
				|| "android.intent.action.BOOT_COMPLETED".equals(action)) {
			if(NetWorkDetectionUtils.checkNetworkAvailable(context)){
				if (!isRunning(context, PushService.class)) {
					Intent pushService = new Intent(context, PushService.class);
					context.startService(pushService);
				}
			}
		}
	}

	private boolean isRunning(Context cx, Class cls) {
		ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no count limit can hide a match.
		List<RunningServiceInfo> agentServices = am.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo service : agentServices) {
			if (cls.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
