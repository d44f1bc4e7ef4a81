/*
 * Keeps one-time guide flags in the private preference file hyr_guide, keyed by screen class name,
 * by way of PrefUtils.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;

/**
 * Remembers, per screen class name, whether its one-time guide has been shown.
 */
public class GuideHelper {

    private static final String PREF_NAME = "hyr_guide";

    public static boolean activityIsGuided(Context context, String className) {
        // A screen that was never recorded reads as not guided.
        return PrefUtils.getBooleanPreference(context, PREF_NAME, className, false);
    }

    public static void setIsGuided(Context context, String className) {
        // This class only ever writes true and never clears a flag.
        PrefUtils.saveBooleanPreferences(context, PREF_NAME, className, true);
    }
}
