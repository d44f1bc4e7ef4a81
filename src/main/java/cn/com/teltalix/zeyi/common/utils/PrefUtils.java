/*
 * Thin wrappers over SharedPreferences. Every call looks up the named file in private mode, then
 * either reads one key, falling back to the caller's default, or writes one key and commits.
 */
package cn.com.teltalix.zeyi.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the private preference file named by the caller.
 */
public class PrefUtils {

    private static SharedPreferences getPrefs(Context context, String name) {
        // Private mode limits the file to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void saveStringPreferences(Context context, String name, String key, String value) {
        // commit() writes before returning, so the value is stored once the call ends. The other
        // save methods behave the same way.
        getPrefs(context, name).edit().putString(key, value).commit();
    }

    public static void saveIntPreferences(Context context, String name, String key, int value) {
        getPrefs(context, name).edit().putInt(key, value).commit();
    }

    public static void saveBooleanPreferences(Context context, String name, String key, boolean value) {
        getPrefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static String getStringPreference(Context context, String name, String key, String defValue) {
        // Returns defValue when the key is absent.
        return getPrefs(context, name).getString(key, defValue);
    }

    public static boolean getBooleanPreference(Context context, String name, String key, boolean defValue) {
        return getPrefs(context, name).getBoolean(key, defValue);
    }
}
