/*
 * Runs the SDK end to end inside Robolectric. It gives the package the three analytics meta-data
 * keys and points SdkConfig.baseUrl at a BackendStandIn. It then registers a device id, sets a
 * user, tags an event and hands an FCM push to SdkFcmListenerService. The SDK sends its requests
 * from background tasks, so each step waits on the backend before the next one starts. At the end
 * it prints what the backend received on each path and the notifications that were posted, then
 * stops the backend.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.User;
import velverix.ruleengine.pushmanager.SdkFcmListenerService;
import velverix.util.config.SdkConfig;

/**
 * An app's part, with Robolectric as the Android host: Android has created ContextApplication from
 * the SDK's manifest; the app's keys are its meta-data; the backend is the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow returns the package's own mutable PackageInfo, so the meta-data set
        // here is what the package manager reports from then on.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.velverix.analytics.appkey", "example-app-key");
        info.applicationInfo.metaData.putString("com.velverix.analytics.apikey", "example-api-key");
        info.applicationInfo.metaData.putString("com.velverix.analytics.appid", "example-app");

        BackendStandIn backend = BackendStandIn.start(new JSONArray());
        // EventRecorder posts straight to this static field, so it must be set before the first
        // event is tagged.
        SdkConfig.baseUrl = backend.url();

        ContextSdk.setDeviceId(app, "device-42");
        // Polls every 20 ms until the sdkDeviceRegistered preference is true, which
        // DeviceIdSyncTask sets after a 200 reply. EventRecorder posts only once that flag is set;
        // an event tagged earlier would be cached rather than sent. There is no timeout, so a
        // backend that never answers 200 keeps the run here.
        while (!Api.isDeviceRegistered(app)) {
            Thread.sleep(20);
        }
        User user = new User();
        user.setName("Ann");
        user.setEmail("ann@example.com");
        ContextSdk.setUser(user, app);
        ContextSdk.tagEvent("Purchase", Map.of("item", "book"), app);
        backend.await("/i/V1/events", 1);

        // The FCM data map carries the whole payload as one JSON string under the key message.
        String push = "{\"ai_tag\":\"ai_pn\",\"channel\":\"FCM\",\"content\":{\"camp_id\":\"c1\",\"mid\":\"m1\","
                + "\"nh\":\"Sale\",\"nd\":\"50% off\"}}";
        // Building the service through Robolectric runs its onCreate before onMessageReceived is
        // called on it.
        Robolectric.buildService(SdkFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender-1", Map.of("message", push)));
        // The count rises from 1 to 3, so the run expects the push handling to add two more event
        // requests to the Purchase one awaited above.
        backend.await("/i/V1/events", 3);
        backend.await("/i/V1/users/combinedPut", 1);

        for (BackendStandIn.Request request : backend.received("/i/V1/devices/register")) {
            System.out.println("backend: registration of " + request.json().getString("device_id"));
        }
        for (BackendStandIn.Request request : backend.received("/i/V1/users/combinedPut")) {
            System.out.println("backend: combined put, user " + request.json().get("user")
                    + ", custom " + request.json().get("custom"));
        }
        for (BackendStandIn.Request request : backend.received("/i/V1/events")) {
            // EventRecorder puts exactly one event in each request's events array, so only index 0
            // is read.
            JSONObject event = request.json().getJSONArray("events").getJSONObject(0);
            System.out.println("backend: event " + event.getString("key") + " " + event.get("segmentation"));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow lists every notification posted through this manager during the
        // run.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        backend.stop();
    }
}
