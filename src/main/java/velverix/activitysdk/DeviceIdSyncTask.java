/*
 * Runs one device registration off the main thread when executed. It builds the common request
 * fields and adds prev_device_id only when a non-empty previous id was given. It then posts to the
 * register path under ContextSdk.getBaseUrl and reads the response code. Api.isDeviceRegistered
 * and EventRecorder read the preference this task sets.
 */
package velverix.activitysdk;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import velverix.analytics.handler.AnalyticsUtils;
import velverix.context.utils.Logger;
import velverix.context.utils.PrefsHelper;
import velverix.util.network.HttpClient;

/**
 * Registers the device id, and the previous one when it changed, with the backend. A 200 marks
 * the device registered.
 */
public class DeviceIdSyncTask extends AsyncTask<Void, Void, Void> {
    Context context = null;
    String previousId = "";

    public DeviceIdSyncTask(boolean isRetry, Context context) {
        // An empty previous id means the request carries no prev_device_id field.
        this(isRetry, context, "");
    }

    public DeviceIdSyncTask(boolean isRetry, Context context, String previousId) {
        this.context = context;
        this.previousId = previousId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONObject apiData = AnalyticsUtils.getRequestData(context);
            // Both null and "" skip the field.
            if (previousId != null && previousId.length() > 0) {
                apiData.put("prev_device_id", previousId);
            }
            HttpClient httpClientObj = new HttpClient(context);
            httpClientObj.sendJson(ContextSdk.getBaseUrl(context) + "/i/V1/devices/register", apiData.toString(), null);
            // Any other code leaves the flag as it was; this task never resets it to false.
            if (httpClientObj.getResponseCode() == 200) {
                PrefsHelper.putBoolean("sdkDeviceRegistered", true, context);
            }
        } catch (Exception e) {
            // Failures are only logged; this task does not retry.
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
        return null;
    }
}
