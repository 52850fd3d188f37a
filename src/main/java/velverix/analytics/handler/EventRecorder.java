/*
 * Records events for the whole process through one instance bound to the application context.
 * recordEvent first writes the event's params to EEventsFrequentTbl. It then builds a request with
 * a one-element events array on top of getRequestData and posts it to SdkConfig.baseUrl. Any
 * exception is only logged, so a failure after the local insert leaves the row in place but
 * neither sends nor caches the request.
 */
package velverix.analytics.handler;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.context.db.CacheDatabase;
import velverix.context.db.CacheEntry;
import velverix.context.utils.Logger;
import velverix.util.config.SdkConfig;
import velverix.util.config.types.ApiUrlTypes;
import velverix.util.network.HttpClient;

/**
 * Keeps each event in EEventsFrequentTbl and sends it to the backend. When the device is not
 * registered or the reply is not 200 the request is cached, as BulkResponseTask does. Its callers
 * have already loaded the region's base URL (AnalyticsHandler.loadAppData).
 */
public class EventRecorder {
    private static EventRecorder instance = null;
    Context context = null;

    private EventRecorder(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized EventRecorder getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means an Activity passed by the first caller is not
            // held.
            instance = new EventRecorder(context.getApplicationContext());
        }
        return instance;
    }

    public void recordEvent(String key, Map<String, Object> segmentation, int count, double sum) {
        String apiData = "";
        try {
            // A null segmentation is sent as an empty object.
            JSONObject params = segmentation != null ? new JSONObject(segmentation) : new JSONObject();
            // One clock reading serves both the row, in milliseconds, and the event, in seconds.
            long now = System.currentTimeMillis();

            CacheDatabase dbObj = CacheDatabase.getInstance(context);
            CacheEntry eventEntry = new CacheEntry();
            eventEntry.setTableName(CacheDatabase.Table.EEventsFrequentTbl.toString());
            eventEntry.setTimestamp(now);
            eventEntry.setType(key);
            eventEntry.setApiData(params.toString());
            dbObj.insert(eventEntry);

            JSONObject event = new JSONObject();
            event.put("key", key);
            event.put("segmentation", params);
            event.put("count", count);
            event.put("sum", sum);
            // For example, now = 1,234,567 gives 1,234.
            event.put("timestamp", now / 1000);
            JSONObject apiDataJson = AnalyticsUtils.getRequestData(context);
            apiDataJson.put("events", new JSONArray().put(event));
            apiData = apiDataJson.toString();

            // An unregistered device skips the network and goes straight to the cache.
            if (Api.isDeviceRegistered(context)) {
                HttpClient httpClientObj = new HttpClient(context);
                httpClientObj.sendJson(SdkConfig.baseUrl + "/i/V1/events", apiData, null);
                // Only a 200 returns early; any other code falls through to cacheRequest.
                if (httpClientObj.getResponseCode() == 200) {
                    return;
                }
            }
            cacheRequest(apiData);
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }

    //Stores the request so it can be sent again later
    private void cacheRequest(String apiData) {
        try {
            CacheEntry entryObj = new CacheEntry();
            // Seconds here, unlike the event row's milliseconds.
            entryObj.setTimestamp(System.currentTimeMillis() / 1000);
            entryObj.setTableName(CacheDatabase.CacheTable.ECachedApiCallsTbl.toString());
            entryObj.setUrlType(ApiUrlTypes.UrlType.GET_UrlType.getValue());
            // The whole JSON request body is kept, so resending it needs no rebuilding.
            entryObj.setApiData(apiData);
            CacheDatabase.getInstance(context).insert(entryObj);
        } catch (Exception e) {
            //Exception handling
        }
    }
}
