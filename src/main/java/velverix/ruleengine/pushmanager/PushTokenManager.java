/*
 * Keeps one application-wide instance that registers this device's FCM token with the backend.
 * updateToken asks FcmHelper for the token and subscribes topics at once. When the token arrives,
 * sendToken posts it on a background executor unless it equals the last token the backend
 * accepted. That token is stored under pushToken only after a 200 reply, so a failed send leaves
 * the old value in place and the next call tries again.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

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
     * Asks for the token and, once it arrives, sends it to the backend when forced or changed;
     * subscribes the topics.
     */
    public void updateToken(final PushChannel channel, final boolean force) {
        // When initFcm yields null nothing is sent, yet topics are still subscribed.
        Task<InstanceIdResult> tokenRequest = FcmHelper.initFcm(context);
        if (tokenRequest != null) {
            // Only success is handled; a failed token request sends nothing and is not retried
            // here.
            tokenRequest.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult result) {
                    sendToken(channel, result.getToken(), force);
                }
            });
        }
        FcmHelper.subscribeTopics(context);
    }

    //Runs on the main thread, so the request goes out in the background
    private void sendToken(final PushChannel channel, final String token, boolean force) {
        // With abc stored, a new token abc is skipped unless force is set, while abd is sent. A
        // null token is never sent.
        if (token != null && (force || !token.equals(PrefsHelper.getString("pushToken", context)))) {
            // AsyncTask keeps the network call off the main thread; THREAD_POOL_EXECUTOR lets it
            // run alongside other tasks instead of queuing behind the serial default executor.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        JSONObject apiData = AnalyticsUtils.getRequestData(context);
                        apiData.put("token", token);
                        apiData.put("channel", channel.toString());
                        HttpClient httpClientObj = new HttpClient(context);
                        // With no header map only Content-Type is set; a network failure throws
                        // and is merely logged by the catch below.
                        httpClientObj.sendJson(ContextSdk.getBaseUrl(context) + "/i/V1/push/token", apiData.toString(), null);
                        // Any code other than 200, even another 2xx, leaves pushToken as it was.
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
    }

    //The app's version code
    public static int getAppVersion(Context context) {
        try {
            // 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
