/*
 * Drives ContextSdk and its jobs under Robolectric and checks what reaches the backend, the cache
 * tables and the preferences. The app and backend fields and helpers such as registerDevice,
 * events, event and cachedCalls come from SdkTestBase. Lists from backend.await(path, n) are read
 * with get(n-1) for the nth request to that path.
 */
package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowUsageStatsManager;

import backend.BackendStandIn;
import velverix.context.db.CacheDatabase;
import velverix.context.db.CacheEntry;
import velverix.context.utils.PrefsHelper;
import velverix.ruleengine.reporting.BulkResponseTask;
import velverix.util.config.SdkConfig;
import velverix.util.config.types.ResponseTypes.ResponseType;

/**
 * The jobs that talk to the backend: registration, events, screens, user data and reports.
 */
public class BackendTest extends SdkTestBase {

    /**
     * The first id registers without prev_device_id and starts the Api service; a changed id names
     * the old one as prev_device_id.
     */
    @Test
    public void deviceIdRegistersAndNamesThePreviousIdOnAChange() throws Exception {
        ContextSdk.setDeviceId(app, "dev-1");
        JSONObject first = backend.await("/i/V1/devices/register", 1).get(0).json();
        assertEquals("dev-1", first.getString("device_id"));
        assertFalse(first.has("prev_device_id"));
        assertEquals(Api.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ContextSdk.setDeviceId(app, "dev-2");
        JSONObject second = backend.await("/i/V1/devices/register", 2).get(1).json();
        assertEquals("dev-2", second.getString("device_id"));
        assertEquals("dev-1", second.getString("prev_device_id"));

        // An id that differs only in case leaves dev-2 in place, both as the device id and as the
        // internal id.
        ContextSdk.setDeviceId(app, "DEV-2");
        ContextSdk sdk = new ContextSdk(app);
        assertEquals("dev-2", sdk.getDeviceId());
        assertEquals("dev-2", ContextSdk.getInternalId(app));
        assertEquals(Api.getAndroidId(app), sdk.getAndroidId());
    }

    /**
     * The null-valued note is dropped before sending. The event's segmentation is also kept in the
     * events cache table, with the event key as its type.
     */
    @Test
    public void eventsReachTheBackendAndAreKept() throws Exception {
        registerDevice();
        Map<String, String> params = new HashMap<>();
        params.put("item", "book");
        params.put("note", null);
        ContextSdk.tagEvent("Purchase", params, app);
        JSONObject request = events(1).get(0).json();
        assertEquals("dev-1", request.getString("device_id"));
        JSONObject event = request.getJSONArray("events").getJSONObject(0);
        assertEquals("Purchase", event.getString("key"));
        assertEquals("book", event.getJSONObject("segmentation").getString("item"));
        assertFalse(event.getJSONObject("segmentation").has("note"));

        // tagEventObj takes no context; its request arrives as the second one at the events
        // endpoint.
        ContextSdk.tagEventObj("Refund", new HashMap<String, Object>(Map.of("item", "pen")));
        assertEquals("Refund", event(events(2).get(1)).getString("key"));

        // Limit 0 means every row, and the type filter keeps just the Purchase row.
        List<CacheEntry> kept = CacheDatabase.getInstance(app).query(CacheDatabase.Table.EEventsFrequentTbl, 0, "Purchase");
        assertEquals(1, kept.size());
        assertEquals("book", new JSONObject(kept.get(0).getData()).getString("item"));
    }

    /**
     * Without a registered device, the request body is held among the cached calls and the events
     * endpoint receives nothing.
     */
    @Test
    public void eventsOfAnUnregisteredDeviceAreCached() throws Exception {
        ContextSdk.tagEvent("Purchase", Map.of("item", "book"), app);
        String cached = cachedCalls(1).get(0);
        assertEquals("Purchase", new JSONObject(cached).getJSONArray("events").getJSONObject(0).getString("key"));
        assertTrue(backend.received("/i/V1/events").isEmpty());
    }

    @Test
    public void screensSendStartAndEndWithACappedDuration() throws Exception {
        registerDevice();
        ContextSdk.tagScreenStart("Home", app);
        // An end whose name matches no started screen sends nothing; the count check at the end
        // relies on this.
        ContextSdk.tagScreenEnd("Other", app);
        Field start = ContextSdk.class.getDeclaredField("screenStartTime");
        start.setAccessible(true);
        // Backdating the start by 5 hours, 18000 seconds, makes the end report the cap of 10800
        // seconds, 3 hours.
        start.set(null, System.currentTimeMillis() - 5 * 3600 * 1000L);
        // Lowercase home still ends Home, so the screen name match ignores case.
        ContextSdk.tagScreenEnd("home", app);

        Map<String, JSONObject> sent = new HashMap<>();
        for (BackendStandIn.Request request : events(2)) {
            sent.put(event(request).getString("key"), event(request).getJSONObject("segmentation"));
        }
        assertEquals("Home", sent.get("Screen_Start").getString("name"));
        assertEquals(10800, sent.get("Screen_End").getLong("duration"));
        // The pause gives any stray request time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(2, backend.received("/i/V1/events").size());
    }

    /**
     * Each change sends one combinedPut with the whole current state. Later puts keep city until
     * it is removed, and the appuserid set earlier rides along with an unrelated variable change.
     */
    @Test
    public void customVariablesAndUserGoOutInOneCombinedPut() throws Exception {
        Robolectric.buildService(Api.class).create();
        ContextSdk.setCustomVariable("city", "Pune", app);
        assertEquals("Pune", backend.await("/i/V1/users/combinedPut", 1).get(0).json().getJSONObject("custom").getString("city"));
        // Setting a variable also stores the VARIABLES voting type in preferences.
        assertEquals("VARIABLES", PrefsHelper.getString("votingmgr_voting_type", app));

        User ann = new User();
        ann.setName("Ann");
        ann.setAge(30);
        ContextSdk.setUser(ann, app);
        JSONObject put = backend.await("/i/V1/users/combinedPut", 2).get(1).json();
        assertEquals("Ann", put.getJSONObject("user").getString("n"));
        assertEquals("Pune", put.getJSONObject("custom").getString("city"));
        assertEquals(30, ContextSdk.getUser(app).getAge());

        ContextSdk.removeCustomVariable("city", app);
        assertFalse(backend.await("/i/V1/users/combinedPut", 3).get(2).json().getJSONObject("custom").has("city"));

        ContextSdk.setUser(new String[]{"u1"}, app);
        backend.await("/i/V1/users/combinedPut", 4);
        ContextSdk.setCustomVariable("plan", 2, app);
        JSONObject later = backend.await("/i/V1/users/combinedPut", 5).get(4).json();
        // appuserid is sent as a JSON array encoded in a string.
        assertEquals("u1", new JSONArray(later.getString("appuserid")).getString(0));
    }

    /**
     * Setting a name again with a value of another type replaces it; getCustomVariable returns the
     * boxed Long and Float.
     */
    @Test
    public void aVariableSetWithAnotherTypeTakesThatType() {
        ContextSdk.setCustomVariable("age", "ten", app);
        ContextSdk.setCustomVariable("age", 10L, app);
        assertEquals(10L, ContextSdk.getCustomVariable("age", app));
        ContextSdk.setCustomVariable("score", 1.5f, app);
        assertEquals(1.5f, ContextSdk.getCustomVariable("score", app));
    }

    /**
     * When unregistered, the request is cached with one data item per campaign. Once registered,
     * RATING carries the value 5 with qid 1000. In form mode device_id is a plain field, and args
     * holds url-encoded JSON in which DISMISSED sends its name instead of the given value.
     */
    @Test
    public void bulkResponsesGoOutAsJsonOrFormAndAreCachedWhenUnregistered() throws Exception {
        ArrayList<String> campaigns = new ArrayList<>(Arrays.asList("c1", "c2"));
        new BulkResponseTask(app, campaigns, ResponseType.DISMISSED, "ignored").execute();
        JSONObject cached = new JSONObject(cachedCalls(1).get(0));
        assertEquals(2, cached.getJSONObject("args").getJSONArray("data").length());

        registerDevice();
        new BulkResponseTask(app, campaigns, ResponseType.RATING, "5").execute();
        JSONArray data = backend.await("/i/V1/campaigns/bulkResponse", 1).get(0).json().getJSONObject("args").getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("c2", data.getJSONObject(1).getString("campid"));
        JSONObject response = data.getJSONObject(0).getJSONArray("response").getJSONObject(0);
        assertEquals("5", response.getString("value"));
        assertEquals(1000, response.getInt("qid"));

        // The flag is static, so it stays false for later code in the process until something
        // resets it.
        SdkConfig.useJsonApi = false;
        new BulkResponseTask(app, campaigns, ResponseType.DISMISSED, "ignored").execute();
        String form = backend.await("/i/V1/campaigns/bulkResponse", 2).get(1).body;
        assertTrue(form.contains("&device_id=dev-1&"));
        // Adding 6 skips the six characters of &args=.
        String args = URLDecoder.decode(form.substring(form.indexOf("&args=") + 6), "UTF-8");
        assertEquals("DISMISSED", new JSONObject(args).getJSONArray("data").getJSONObject(0)
                .getJSONArray("response").getJSONObject(0).getString("value"));
    }

    /**
     * com.new, last used a minute ago, is listed before com.old, used an hour ago, in one
     * comma-joined string.
     */
    @Test
    public void foregroundAppsComeFromUsageStatsMostRecentFirst() {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.old").setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 60000)
                .setLastTimeUsed(now - 3600000).setTotalTimeInForeground(1000).build());
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.new").setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 60000)
                .setLastTimeUsed(now - 60000).setTotalTimeInForeground(1000).build());
        assertEquals("com.new,com.old", ContextSdk.getForegroundAppPkgs(app, "daily"));
    }

    /**
     * Sensing reads true only once the Api service is listed among the running services.
     */
    @Test
    public void sensingFollowsTheRunningApiService() {
        assertFalse(ContextSdk.isVelverixSensing(app));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Api.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        assertTrue(ContextSdk.isVelverixSensing(app));
    }
}
