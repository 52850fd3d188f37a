/*
 * Wraps one private SharedPreferences file. Typed getters default to empty, zero or false, and
 * putters commit synchronously. A getter cannot tell an unset key from one that holds its default.
 */
package velverix.context.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own private preference file.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "VelverixSdkPrefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //"" when unset
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(String key, String value, Context context) {
        // commit returns only after the write reaches disk, blocking the calling thread for that
        // time.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
