/*
 * Sends the two combined user-data requests on AsyncTask's thread pool, each built on
 * AnalyticsUtils.getRequestData. The put reads the stored user info JSON and every entry of the
 * AnalyticsCustomData preferences, posts both and ignores the reply. The get posts pre_id and, on
 * a 200 reply, parses the body. It hands an inbox array to InboxManager and stores a profile
 * object as a new EUserProfileTbl row. Its callback runs on the main thread through onPostExecute.
 * Both requests log failures and otherwise swallow them.
 */
package velverix.context.counthandler;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsUtils;
import velverix.context.db.CacheDatabase;
import velverix.context.db.CacheEntry;
import velverix.context.ui.appInbox.InboxManager;
import velverix.context.ui.appInbox.InboxSyncCallback;
import velverix.context.utils.Logger;
import velverix.context.utils.PrefsHelper;
import velverix.util.network.HttpClient;

/**
 * The combined user data requests: the put of the user info and custom variables, and the get of
 * the app and user data (inbox and profile).
 */
public class DataSyncReceiver {

    //Sends the user info and the custom variables in one request, in the background
    public static void doCombinePutRequest(final Context context) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject apiData = AnalyticsUtils.getRequestData(context);
                    String userInfo = PrefsHelper.getString("cacheUserInfoDataSet", context);
                    // An empty stored string sends an empty user object. A non-empty string that
                    // is not valid JSON throws, and the whole request is dropped.
                    apiData.put("user", userInfo.length() > 0 ? new JSONObject(userInfo) : new JSONObject());
                    // getAll copies every stored key and value, so every custom variable goes into
                    // the request.
                    apiData.put("custom", new JSONObject(
                            context.getSharedPreferences("AnalyticsCustomData", Context.MODE_PRIVATE).getAll()));
                    // The response code is not read, so a failed put is neither retried nor
                    // cached.
                    new HttpClient(context).sendJson(ContextSdk.getBaseUrl(context) + "/i/V1/users/combinedPut", apiData.toString(), null);
                } catch (Exception e) {
                    Logger.debug("Exception : " + e.getLocalizedMessage());
                }
                return null;
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for this device's app and user data. On 200 the inbox messages and the profile are
     * stored and the callback, which may be null, gets true; otherwise false.
     */
    public static void doCombineGetRequest(final Context context, final InboxSyncCallback callback, final int preId) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    JSONObject apiData = AnalyticsUtils.getRequestData(context);
                    apiData.put("pre_id", preId);
                    HttpClient httpClientObj = new HttpClient(context);
                    httpClientObj.sendJson(ContextSdk.getBaseUrl(context) + "/i/V1/users/getAppAndUserData", apiData.toString(), null);
                    // A non-200 reply returns false before any parsing, so nothing is stored.
                    if (httpClientObj.getResponseCode() != 200) {
                        return false;
                    }
                    JSONObject reply = new JSONObject(httpClientObj.getResponse());
                    // The opt lookups give null for missing keys. A reply with an inbox but no
                    // profile saves only the messages.
                    JSONArray inbox = reply.optJSONArray("inbox");
                    if (inbox != null) {
                        new InboxManager(context).saveMessages(inbox);
                    }
                    JSONObject profile = reply.optJSONObject("profile");
                    if (profile != null) {
                        CacheEntry entry = new CacheEntry();
                        entry.setTableName(CacheDatabase.Table.EUserProfileTbl.toString());
                        // Milliseconds, unlike the seconds in the request timestamp.
                        entry.setTimestamp(System.currentTimeMillis());
                        entry.setApiData(profile.toString());
                        CacheDatabase.getInstance(context).insert(entry);
                    }
                    // true even when the reply had neither an inbox nor a profile.
                    return true;
                } catch (Exception e) {
                    Logger.debug("Exception : " + e.getLocalizedMessage());
                    // An exception in the profile insert returns false even though the inbox may
                    // already have been saved.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onPostExecute runs on the main thread, so the callback can touch UI directly.
                if (callback != null) {
                    callback.onSyncResult(success);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
