// Stand-in for swordfish's package helper: the app's own version name.
package com.chinaway.framework.swordfish.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfoUtils {

    /** The manifest's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
