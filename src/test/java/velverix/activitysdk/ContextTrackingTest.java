package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendStandIn;
import velverix.context.db.CacheDatabase;

/**
 * The current context, view tracking and crash reports.
 */
public class ContextTrackingTest extends SdkTestBase {

    /**
     * A real activity class lets Robolectric build an activity whose class name ends the screen
     * field of tracked events.
     */
    public static class ShopActivity extends Activity {
    }

    /**
     * Gives each received request's event key in arrival order. As with event(), only the first
     * event of a request is read.
     */
    private List<String> eventKeys(int count) throws Exception {
        List<String> keys = new ArrayList<>();
        for (BackendStandIn.Request request : events(count)) {
            keys.add(event(request).getString("key"));
        }
        return keys;
    }

    /**
     * Waits for count requests and returns the segmentation of the first one whose key matches. A
     * matching event that arrives after those count requests is reported as not sent.
     */
    private JSONObject sentEvent(String key, int count) throws Exception {
        for (BackendStandIn.Request request : events(count)) {
            if (event(request).getString("key").equals(key)) {
                return event(request).getJSONObject("segmentation");
            }
        }
        throw new AssertionError(key + " not sent");
    }

    @Test
    public void currentContextHoldsVariablesMetricsNetworkAndTheNewestEvent() throws Exception {
        registerDevice();
        ContextSdk.setCustomVariable("city", "Pune", app);
        ContextSdk.tagEvent("Purchase", Map.of("item", "book"), app);
        // Waiting for the Purchase request here means the context read next already holds Purchase
        // as its newest event.
        events(1);
        ContextData data = new ContextSdk(app).getCurrentContext();
        assertEquals("Pune", data.getVariablesData().get("city"));
        assertEquals("Android", data.getDeviceMetricsData().getString("_os"));
        // The network type depends on the emulated connectivity, so either label passes.
        assertTrue(List.of("wifi", "mobile").contains(data.getNetworkType()));
        assertEquals("Purchase", data.getEventType());
        assertEquals("book", new JSONObject(data.getEventData()).getString("item"));

        ContextSdk.tagEvent("Refund", Map.of("item", "pen"), app);
        events(2);
        assertEquals("Refund", new ContextSdk(app).getCurrentContext().getEventType());
        // Both events stay in EEventsFrequentTbl: the query with 0 as second argument yields two
        // rows, the same query with 1 yields one.
        assertEquals(2, CacheDatabase.getInstance(app).query(CacheDatabase.Table.EEventsFrequentTbl, 0, "").size());
        assertEquals(1, CacheDatabase.getInstance(app).query(CacheDatabase.Table.EEventsFrequentTbl, 1, "").size());
    }

    @Test
    public void touchesSwipesAndScreensAreTrackedButNotOnSensitiveViews() throws Exception {
        registerDevice();
        Activity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        View button = new View(activity);
        // x is 12.9 to show coordinates are cut to whole numbers: it arrives as x1 = 12, while y
        // 30 arrives as y1 = 30 and px, py pass through unchanged.
        JSONObject touch = new JSONObject().put("type", "button").put("id", "buy").put("x", 12.9).put("y", 30)
                .put("px", 10).put("py", 400);
        ContextSdk.trackTouches(touch, app, button, activity);
        JSONObject touched = sentEvent("Touch_Event", 1);
        assertEquals(12, touched.getInt("x1"));
        assertEquals(30, touched.getInt("y1"));
        assertEquals("buy", touched.getString("id"));
        assertEquals(10, touched.getInt("px"));
        assertEquals(400, touched.getInt("py"));
        assertTrue(touched.getString("screen").endsWith("ShopActivity"));

        // The touch made while the view is marked sends nothing; after unmarking, the same touch
        // is sent again, so four events in all are expected: two touches, one swipe and one
        // screen.
        ContextSdk.markViewAsSensitive(button);
        ContextSdk.trackTouches(touch, app, button, activity);
        ContextSdk.unmarkViewAsSensitive(button);
        ContextSdk.trackTouches(touch, app, button, activity);
        JSONObject swipe = new JSONObject().put("type", "left").put("x1", 300).put("y1", 40).put("x2", 20).put("y2", 45);
        ContextSdk.trackSwipes(swipe, app, button, activity);
        ContextSdk.trackScreens(new JSONObject().put("loc", "shop").put("w", 1080), app, button, activity);

        // A swipe of type left is sent under Scroll_Left_Event with its start and end coordinates
        // unchanged.
        JSONObject swiped = sentEvent("Scroll_Left_Event", 4);
        assertEquals(300, swiped.getInt("x1"));
        assertEquals(20, swiped.getInt("x2"));
        // The screen's loc value arrives as the segmentation's type.
        assertEquals("shop", sentEvent("Screen_Create_Event", 4).getString("type"));
        // The pause lets any extra event, such as one from the sensitive touch, arrive before
        // counting, so exactly four with two touches proves it was never sent.
        Thread.sleep(300);
        List<String> keys = eventKeys(4);
        assertEquals(4, keys.size());
        assertEquals(2, keys.stream().filter("Touch_Event"::equals).count());
    }

    @Test
    public void crashesAreSentAsEvents() throws Exception {
        registerDevice();
        // The thread is never started; only its name is reported in the crash event.
        Thread worker = new Thread("worker");
        ContextSdk.saveManagedException(new IllegalStateException("boom"), worker);
        JSONObject managed = sentEvent("App_Crash", 1);
        assertTrue(managed.getString("trace").contains("boom"));
        assertEquals("worker", managed.getString("thread"));

        // For a native crash the given message, not the Throwable, becomes the trace.
        ContextSdk.saveNativeException(new RuntimeException(), "SIGSEGV in libgame.so", worker);
        ContextSdk.saveUnityException(app, "true", "NullReferenceException at Player.Update");
        // Crashes are indexed by type because the three requests may arrive in any order.
        Map<String, JSONObject> byType = new HashMap<>();
        for (BackendStandIn.Request request : events(3)) {
            JSONObject crash = event(request).getJSONObject("segmentation");
            byType.put(crash.getString("type"), crash);
        }
        assertEquals("SIGSEGV in libgame.so", byType.get("native").getString("trace"));
        assertEquals("true", byType.get("unity").getString("silent"));
        assertEquals("NullReferenceException at Player.Update", byType.get("unity").getString("trace"));
    }
}
