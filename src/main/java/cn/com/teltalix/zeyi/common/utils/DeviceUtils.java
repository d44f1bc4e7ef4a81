/*
 * Reads the device's Wi-Fi MAC address through the system Wi-Fi service.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DeviceUtils {

    /**
     * The Wi-Fi MAC address, or "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Any step can yield null: no Wi-Fi service, no connection info, or no address. Each null
        // falls through to the empty string.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}
