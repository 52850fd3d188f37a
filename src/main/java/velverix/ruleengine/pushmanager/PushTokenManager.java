package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsUtils;
import velverix.context.utils.Logger;
import velverix.context.utils.PrefsHelper;
import velverix.util.config.types.PushChannel;
import velverix.util.network.HttpClient;

/**
 * Keeps the backend's copy of this device's push token up to date.
 */
public class PushTokenManager {
    private static PushTokenManager instance = null;
    Context context = null;

    private PushTokenManager(Context context) {
        this.context = context;
    }

    public static synchronized PushTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushTokenManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Gets the token and sends it to the backend when forced or changed, then subscribes the
     * topics.
     */
    public void updateToken(final PushChannel channel, boolean force) {
        FcmHelper.initFcm(context);
        final String token = FcmHelper.fcmToken;
        if (token != null && (force || !token.equals(PrefsHelper.getString("pushToken", context)))) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        JSONObject apiData = AnalyticsUtils.getRequestData(context);
                        apiData.put("token", token);
                        apiData.put("channel", channel.toString());
                        HttpClient httpClientObj = new HttpClient(context);
                        httpClientObj.sendJson(ContextSdk.getBaseUrl(context) + "/i/V1/push/token", apiData.toString(), null);
                        if (httpClientObj.getResponseCode() == 200) {
                            PrefsHelper.putString("pushToken", token, context);
                        }
                    } catch (Exception e) {
                        Logger.debug("Exception : " + e.getLocalizedMessage());
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        FcmHelper.subscribeTopics(context);
    }

    //The app's version code
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
