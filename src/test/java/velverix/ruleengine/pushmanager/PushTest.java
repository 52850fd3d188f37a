/*
 * Feeds SdkFcmListenerService and the ContextSdk push helpers RemoteMessages whose "message" data
 * holds a JSON payload. It checks the notifications posted, the campaign events the backend
 * receives, pending jobs, broadcasts and token upload. SALE is the base payload, and the other
 * payloads are made from it by string replacement. The campaign event job is tested on its own,
 * with JobParameters built by reflection.
 */
package velverix.ruleengine.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendStandIn;
import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkTestBase;
import velverix.context.utils.PrefsHelper;
import velverix.util.config.types.PushChannel;

/**
 * FCM messages and tokens, the notifications they post and the campaign event job.
 */
public class PushTest extends SdkTestBase {
    /**
     * ai_tag ai_pn with channel FCM marks a payload as the SDK's own. content carries the campaign
     * id, message id, header, text and a userid array. c1 appears only as the campaign id, so
     * replacing it yields a distinct campaign.
     */
    static final String SALE = "{\"ai_tag\":\"ai_pn\",\"channel\":\"FCM\",\"content\":{\"camp_id\":\"c1\",\"mid\":\"m1\","
            + "\"nh\":\"Sale\",\"nd\":\"50% off\",\"userid\":[\"u1\"]}}";

    /**
     * A null payload leaves the data map empty, to test a message with nothing to handle.
     */
    private static RemoteMessage message(String payload) {
        Map<String, String> data = new HashMap<>();
        if (payload != null) {
            data.put("message", payload);
        }
        return new RemoteMessage("sender-1", data);
    }

    /**
     * Built through create so the service has its context.
     */
    private SdkFcmListenerService service() {
        return Robolectric.buildService(SdkFcmListenerService.class).create().get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The campaign events the backend received, by name. */
    private Map<String, JSONObject> campaignEvents(int count) throws Exception {
        Map<String, JSONObject> byKey = new HashMap<>();
        for (BackendStandIn.Request request : events(count)) {
            byKey.put(event(request).getString("key"), event(request).getJSONObject("segmentation"));
        }
        return byKey;
    }

    @Test
    public void fcmMessageIsShownReportedAndScheduledAsACampaignEvent() throws Exception {
        registerDevice();
        service().onMessageReceived(message(SALE));

        Notification shown = notifications().get(0);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50% off", shown.extras.getString(Notification.EXTRA_TEXT));
        // One received message sends two events, Received and Viewed; they are indexed by key
        // because arrival order isn't fixed.
        Map<String, JSONObject> sent = campaignEvents(2);
        assertEquals("c1", sent.get("Campaign_Received").getString("campid"));
        assertEquals("m1", sent.get("Campaign_Viewed").getString("mid"));

        // A second push before the first job has run leaves a job of its own.
        String winter = SALE.replace("c1", "c2");
        service().onMessageReceived(message(winter));
        // Waits for the second pair of events, so the second push has been handled before the
        // pending jobs are read.
        events(4);
        Set<String> scheduled = new HashSet<>();
        // Each pending job targets NotificationEventService and carries the raw payload string as
        // extra message. A set holding both payloads shows the second push added a job instead of
        // replacing the first.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            assertEquals(NotificationEventService.class.getName(), job.getService().getClassName());
            scheduled.add(job.getExtras().getString("message"));
        }
        assertEquals(Set.of(SALE, winter), scheduled);
    }

    @Test
    public void campaignEventJobBroadcastsThePayloadToMatchingReceivers() throws Exception {
        ComponentName receiver = new ComponentName(app, "com.host.CampaignReceiver");
        // Registers a receiver for the campaign event action in Robolectric's package manager, as
        // a host app's manifest would.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("com.appice.campaignEvent"));
        PersistableBundle extras = new PersistableBundle();
        extras.putString("message", SALE);
        NotificationEventService job = Robolectric.buildService(NotificationEventService.class).create().get();

        // false from onStartJob means nothing is left running; the broadcast has already gone out
        // with the payload unchanged.
        assertFalse(job.onStartJob(jobParameters(extras)));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.appice.campaignEvent", sent.get(0).getAction());
        assertEquals(SALE, sent.get(0).getStringExtra("message"));
        // false from onStopJob asks the scheduler not to retry.
        assertFalse(job.onStopJob(null));
    }

    @Test
    public void campaignEventJobSendsNothingWithoutAReceiver() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("message", SALE);
        // No receiver is registered here, so the job broadcasts nothing.
        Robolectric.buildService(NotificationEventService.class).create().get().onStartJob(jobParameters(extras));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** JobParameters as the job scheduler hands them over. */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        // Takes whichever public constructor has a PersistableBundle parameter; if several do, the
        // last one found is used.
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getConstructors()) {
            if (Arrays.asList(candidate.getParameterTypes()).contains(PersistableBundle.class)) {
                constructor = candidate;
            }
        }
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        // int parameters get 1, booleans false, the bundle parameter the given extras, and all
        // others null.
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? 1 : types[i] == boolean.class ? false
                    : types[i] == PersistableBundle.class ? extras : null;
        }
        return (JobParameters) constructor.newInstance(args);
    }

    @Test
    public void tappingTheNotificationOpensTheAppWithItsContent() throws Exception {
        registerDevice();
        // handleAppICEPush posts the notification directly, without the service.
        ContextSdk.handleAppICEPush(message(SALE), app);
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The tap intent is limited to the app's own package.
        assertEquals(app.getPackageName(), tap.getPackage());

        Bundle extras = tap.getExtras();
        AppICENotification content = ContextSdk.appICEPushContent(extras);
        assertEquals("Sale", content.getHeader());
        assertEquals("c1", content.getCampId());
        // The click event carries the campaign id and the userid array as JSON text.
        ContextSdk.pushNotificationClicked(extras, app);
        JSONObject clicked = campaignEvents(3).get("Campaign_Clicked");
        assertEquals("c1", clicked.getString("campid"));
        assertEquals("[\"u1\"]", clicked.getString("userid"));
        // An empty bundle decodes to a notification with an empty header, not null.
        assertEquals("", ContextSdk.appICEPushContent(new Bundle()).getHeader());
    }

    @Test
    public void otherChannelsTransactionalTimesAndMissingPayloads() throws Exception {
        SdkFcmListenerService service = service();
        // A payload for another channel posts nothing.
        service.onMessageReceived(message(SALE.replace("\"FCM\"", "\"APNS\"")));
        assertTrue(notifications().isEmpty());

        // A non-SDK tag marked #transactional stores its st value as lastTransactionalPullTime in
        // the SDK's preferences and posts nothing.
        service.onMessageReceived(message("{\"ai_tag\":\"other\",\"channel\":\"FCM\",\"tag\":\"#transactional\",\"st\":1700000000}"));
        assertEquals(1700000000L, app.getSharedPreferences("VelverixSdkPrefs", Context.MODE_PRIVATE).getLong("lastTransactionalPullTime", 0));
        assertTrue(notifications().isEmpty());

        // A message without a payload is ignored without throwing.
        service.onMessageReceived(message(null));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pushesAreRecognisedAndTracked() throws Exception {
        registerDevice();
        // Recognition works on a RemoteMessage or a raw string; another tag or non-JSON text gives
        // false.
        assertTrue(ContextSdk.isAppICENotification(message(SALE)));
        assertFalse(ContextSdk.isAppICENotification("{\"ai_tag\":\"other\"}"));
        assertFalse(ContextSdk.isAppICENotification(message("not json")));

        // Each tracking call sends one event; the click call takes the message's data map.
        ContextSdk.pushNotificationReceived(message(SALE), app);
        ContextSdk.pushNotificationViewed(message(SALE), app);
        ContextSdk.pushNotificationClicked(message(SALE).getData(), app);
        Map<String, JSONObject> sent = campaignEvents(3);
        assertEquals("m1", sent.get("Campaign_Received").getString("mid"));
        assertEquals("c1", sent.get("Campaign_Viewed").getString("campid"));
        assertEquals("[\"u1\"]", sent.get("Campaign_Clicked").getString("userid"));
    }

    @Test
    public void newTokenReachesTheBackendAndTopicsAreSubscribed() throws Exception {
        // The app id is needed to build the topic names checked below.
        setMetaData("com.velverix.analytics.appid", "app-1");
        registerDevice();
        // The passed token is ignored: the SDK uploads the token it gets from FirebaseInstanceId,
        // as the comparison below shows.
        service().onNewToken("ignored");
        idleMain();

        JSONObject sent = backend.await("/i/V1/push/token", 1).get(0).json();
        final String[] token = new String[1];
        // Reads the same token Firebase gives the SDK, for the comparison.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> token[0] = result.getToken());
        idleMain();
        assertEquals(token[0], sent.getString("token"));
        assertEquals("dev-1", sent.getString("device_id"));
        assertEquals(token[0], FcmHelper.fcmToken);

        // Once the backend has taken the token, an unforced update with the same token sends nothing.
        long end = System.currentTimeMillis() + 5000;
        // Polls until the stored pushToken matches, so the update below sees the token as already
        // sent.
        while (!token[0].equals(PrefsHelper.getString("pushToken", app)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        PushTokenManager.getInstance(app).updateToken(PushChannel.FCM, false);
        idleMain();
        // The pause gives any extra upload time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, backend.received("/i/V1/push/token").size());

        // Topics cover the app, the app version, the SDK int version 2420 and a pv- entry whose
        // suffix isn't fixed here.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains("android-app-1"));
        assertTrue(topics.contains("android-app-1-av-" + PushTokenManager.getAppVersion(app)));
        assertTrue(topics.contains("android-app-1-sv-2420"));
        assertTrue(topics.stream().anyMatch(topic -> topic.startsWith("android-app-1-pv-")));
    }
}
