package velverix.activitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import velverix.context.db.CacheDatabase;
import velverix.util.config.SdkConfig;

/**
 * The app's part of each test: a new ContextApplication from the SDK's manifest, the SDK's
 * process-wide state as a new process has it, and the backend stand-in behind SdkConfig.baseUrl.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected BackendStandIn backend;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a test within the same JVM, so each is set back to the value a new
        // process starts with. Without this, one test's keys, device id or cached singletons would
        // leak into the next.
        reset(ContextSdk.class, "mAnalyticsAppKey", "");
        reset(ContextSdk.class, "mAnalyticsApiKey", "");
        reset(ContextSdk.class, "mAnalyticsAppId", "");
        reset(ContextSdk.class, "currentScreenName", null);
        reset(ContextSdk.class, "screenStartTime", 0L);
        reset(ContextSdk.class, "inAppExcludeSet", null);
        reset(Api.class, "deviceIdVal", "");
        // Singletons are nulled so their getInstance calls build new ones bound to this test's
        // application.
        reset(Api.class, "runningInstance", null);
        reset(CacheDatabase.class, "instance", null);
        reset(velverix.analytics.handler.EventRecorder.class, "instance", null);
        reset(velverix.ruleengine.pushmanager.PushTokenManager.class, "instance", null);
        reset(com.google.firebase.FirebaseApp.class, "defaultApp", null);
        SdkConfig.useJsonApi = true;
        // inboxMessages is called here, before the test body runs, so a subclass overrides it to
        // seed the backend.
        backend = BackendStandIn.start(inboxMessages());
        SdkConfig.baseUrl = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The inbox messages the backend holds for the device; none unless a test says so. */
    protected JSONArray inboxMessages() throws Exception {
        return new JSONArray();
    }

    /**
     * The fields are static, hence the null receiver; a renamed field makes this throw and fails
     * every test in setup.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Sets the host app's meta-data as its manifest would. */
    protected void setMetaData(String key, String value) {
        // Edits Robolectric's package info in place, so the SDK's later meta-data reads see the
        // value.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // An app without meta-data has no bundle yet.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(key, value);
    }

    /** Registers the device "dev-1" with the backend, as setDeviceId does. */
    protected void registerDevice() throws Exception {
        ContextSdk.setDeviceId(app, "dev-1");
        // The register request can arrive before the SDK has handled the response, so registration
        // state is also polled for up to five seconds. On timeout this returns quietly and a later
        // assertion reports the failure.
        backend.await("/i/V1/devices/register", 1);
        long end = System.currentTimeMillis() + 5000;
        while (!Api.isDeviceRegistered(app) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** The events the backend received, waiting for at least count. */
    protected List<BackendStandIn.Request> events(int count) throws Exception {
        return backend.await("/i/V1/events", count);
    }

    protected static JSONObject event(BackendStandIn.Request request) throws Exception {
        // Only the first event of each request's events array is read.
        return request.json().getJSONArray("events").getJSONObject(0);
    }

    /** The bodies cached in ECachedApiCallsTbl, waiting up to five seconds for at least count. */
    protected List<String> cachedCalls(int count) throws Exception {
        List<String> bodies = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        // The do-while reads at least once even for count 0, and clears the list each pass so rows
        // aren't counted twice. After the timeout it returns whatever it has, possibly fewer than
        // count.
        do {
            bodies.clear();
            // try-with-resources closes the cursor on every pass.
            try (Cursor cursor = CacheDatabase.getInstance(app).getReadableDatabase()
                    .rawQuery("SELECT data FROM ECachedApiCallsTbl ORDER BY id", null)) {
                while (cursor.moveToNext()) {
                    bodies.add(cursor.getString(0));
                }
            }
            Thread.sleep(20);
        } while (bodies.size() < count && System.currentTimeMillis() < end);
        return bodies;
    }

    /** Runs the callbacks AsyncTasks posted to the main thread. */
    protected static void idleMain() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
