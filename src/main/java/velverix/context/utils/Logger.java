/*
 * Gathers small static helpers: tagged debug and info logging, the app's meta-data, a fresh random
 * id, the active network kind, the OS release name and a PersistableBundle-to-Bundle copy. The
 * methods share nothing but the log tag and need no setup beyond the Context some of them take.
 */
package velverix.context.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import java.util.UUID;

public class Logger {
    private static final String TAG = "VelverixSdk";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    //Application info with the app's meta-data
    public static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is what fills ApplicationInfo.metaData; without it that field is null.
        // Throws when the package cannot be found.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    //A new unique id for each request
    public static String getMessageId() {
        // A random UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

    public static NetworkState getNetworkState(Context context) {
        // Stays "none" when no network is active and connected, or when the lookup throws, as it
        // does without the network-state permission.
        String type = "none";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Every connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            }
        } catch (Exception e) {
            //Exception handling
        }
        return new NetworkState(type);
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static Bundle toBundle(PersistableBundle persistableBundle) {
        // A null input gives null rather than an empty Bundle, so callers must check.
        if (persistableBundle == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putAll(persistableBundle);
        return bundle;
    }

    /**
     * The active network: "wifi", "mobile" or "none".
     */
    public static class NetworkState {
        private final String networkType;

        NetworkState(String networkType) {
            this.networkType = networkType;
        }

        public String getNetworkType() {
            return networkType;
        }
    }
}
