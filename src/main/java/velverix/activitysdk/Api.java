/*
 * Holds the SDK's background service and the static reads of the device's identity and
 * registration state. onCreate builds the AnalyticsHandler and publishes the instance through
 * runningInstance, which onDestroy clears. As a result, getInstance returns a live handler only
 * while the service runs. The device id comes from the static deviceIdVal first and falls back to
 * the sdkDeviceId preference. handlePhoneRestartState reloads that field and, when the activity
 * manager does not list the service, starts it through setDefaultInstallRef.
 */
package velverix.activitysdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import velverix.analytics.handler.AnalyticsHandler;
import velverix.context.utils.PrefsHelper;

/**
 * The SDK's background service. Its analytics handler exists only while the service runs.
 */
public class Api extends Service {
    //the device id in use, loaded from the "sdkDeviceId" preference
    public static String deviceIdVal = "";
    /**
     * Static so getInstance can reach the running service; it is set in onCreate and cleared in
     * onDestroy.
     */
    private static Api runningInstance = null;
    private AnalyticsHandler analyticsHandler = null;

    /**
     * The running service, or an unstarted Api when none runs.
     */
    public static Api getInstance() {
        // The field is read once into a local, so the value checked is the value returned.
        Api api = runningInstance;
        // A new Api never goes through onCreate, so its getAnalyticsHandler returns null; callers
        // get no handler when the service is not running.
        return api != null ? api : new Api();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analyticsHandler = new AnalyticsHandler(this);
        // Set after the handler is built, so a published instance always has a handler.
        runningInstance = this;
    }

    @Override
    public void onDestroy() {
        runningInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public AnalyticsHandler getAnalyticsHandler() {
        return analyticsHandler;
    }

    public static String getDeviceId(Context context) {
        // Both null and "" fall back to the preference, and that lookup is repeated on every call
        // until the field is filled.
        if (deviceIdVal != null && deviceIdVal.length() > 0) {
            return deviceIdVal;
        }
        return PrefsHelper.getString("sdkDeviceId", context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //The user ids stored by ContextSdk.setUser(String[]), "" when none
    public static String getUserId(Context context) {
        Object userId = ContextSdk.getCustomVariable("UserId", context);
        return userId != null ? userId.toString() : "";
    }

    //true once DeviceIdSyncTask's registration got 200
    public static boolean isDeviceRegistered(Context context) {
        return PrefsHelper.getBoolean("sdkDeviceRegistered", context);
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Names match by full class name, as in
        // Api.class.getName().
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //Starts the Api service
    public static void setDefaultInstallRef(Context context) {
        try {
            // Any failure to start the service is swallowed, so callers get no signal that it did
            // not start.
            context.startService(new Intent(context, Api.class));
        } catch (Exception e) {
            //Exception handling
        }
    }

    //After a restart: reload the device id and start the service if it is not running
    public static void handlePhoneRestartState(Context context) {
        // Overwrites the field even when the preference is empty, which leaves getDeviceId reading
        // the preference on each call.
        deviceIdVal = PrefsHelper.getString("sdkDeviceId", context);
        if (!isServiceRunning(Api.class.getName(), context)) {
            setDefaultInstallRef(context);
        }
    }

    //Clears the already-voted flag and stores the voting type
    public void refreshVoting(String alreadyVotedKey, String votingTypeKey, String votingType) {
        // Uses this instance as the Context, so it needs a running service rather than the
        // unstarted Api that getInstance can return.
        PrefsHelper.putBoolean(alreadyVotedKey, false, this);
        PrefsHelper.putString(votingTypeKey, votingType, this);
    }
}
