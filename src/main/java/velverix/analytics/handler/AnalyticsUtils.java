/*
 * Builds the common parts of backend requests: app version and package, a device metrics object,
 * and the full request envelope. getRequestData combines the SDK keys, the identity from Api and
 * ContextSdk, a timestamp in seconds, the metrics and the SDK version fields into a fresh
 * JSONObject, which callers then extend with their own fields. Building the metrics never throws.
 */
package velverix.analytics.handler;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.context.utils.Logger;

public class AnalyticsUtils {

    public static String getAppVersion(Context context) {
        try {
            // Any exception, such as an unknown package, gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    //The device metrics sent with every request
    public static JSONObject getDeviceMetrics(Context context) {
        JSONObject metrics = new JSONObject();
        // The keys go in this order, and an exception stops the filling, so only the keys already
        // put remain. A failure in getDisplayMetrics leaves the object empty.
        try {
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            metrics.put("_os", "Android");
            metrics.put("_os_version", Build.VERSION.RELEASE);
            metrics.put("_device", Build.MODEL);
            metrics.put("_manufacturer", Build.MANUFACTURER);
            // Width by height in pixels, for example 1080x2340.
            metrics.put("_resolution", display.widthPixels + "x" + display.heightPixels);
            metrics.put("_density", display.densityDpi);
            metrics.put("_locale", Locale.getDefault().toString());
            metrics.put("_app_version", getAppVersion(context));
            metrics.put("_network", Logger.getNetworkState(context).getNetworkType());
        } catch (Exception e) {
            //Exception handling
        }
        return metrics;
    }

    public static JSONObject getMetricsJson(Context context) {
        return getDeviceMetrics(context);
    }

    public static String getMetrics(Context context, boolean encode) {
        String metrics = getDeviceMetrics(context).toString();
        try {
            if (encode) {
                // With encode true the JSON is URL-encoded as UTF-8, so { becomes %7B; with false
                // the raw JSON is returned.
                metrics = URLEncoder.encode(metrics, "UTF-8");
            }
        } catch (Exception e) {
            //Exception handling
        }
        return metrics;
    }

    /**
     * The fields every JSON request to the backend carries, as BulkResponseTask sends them.
     */
    public static JSONObject getRequestData(Context context) throws Exception {
        ContextSdk sdk = new ContextSdk(context);
        JSONObject data = new JSONObject();
        data.put("app_key", sdk.getAppKey());
        data.put("app_id", sdk.getAppId());
        data.put("api_key", sdk.getApiKey());
        // Milliseconds divided down to seconds: 12,345,678 ms becomes 12,345.
        data.put("timestamp", System.currentTimeMillis() / 1000);
        // Api.getDeviceId prefers the static field over the stored preference.
        data.put("device_id", Api.getDeviceId(context));
        data.put("appuserid", Api.getUserId(context));
        data.put("android_id", Api.getAndroidId(context));
        data.put("childAppId", ContextSdk.getChildId(context));
        data.put("app_version", getAppVersion(context));
        data.put("app_package", getAppPackage(context));
        // Nested as a JSON object, not as the encoded string from getMetrics.
        data.put("metrics", getMetricsJson(context));
        data.put("sdk_version", ContextSdk.getSdkVersion());
        data.put("sdk_i_version", ContextSdk.getSdkIntVersion());
        data.put("message_id", Logger.getMessageId());
        return data;
    }
}
