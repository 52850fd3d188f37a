/*
 * Seeds the backend with three unread inbox messages: m1 expires in a day, m2 has expiry 0, and m3
 * expired a day ago. sync() calls synchronizeInbox and pumps the main looper until the callback
 * reports. The tests cover counts and lookups by status, status updates sent as events, expired
 * and unknown lookups, failure without a backend, and the profile and forced campaign that a sync
 * makes available.
 */
package velverix.context.ui.appInbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import velverix.activitysdk.ContextSdk;
import velverix.activitysdk.SdkTestBase;
import velverix.activitysdk.User;
import velverix.util.config.SdkConstants.Inbox.Status;

/**
 * The inbox synced from the backend, its counts and status updates, and what the sync also brings.
 */
public class InboxTest extends SdkTestBase {

    @Override
    protected JSONArray inboxMessages() throws Exception {
        // Only m1 and m2 are counted after a sync, so expiry 0 is kept while a past expiry is
        // dropped.
        long now = System.currentTimeMillis();
        return new JSONArray()
                .put(message("m1", "c1", now + 86400000L, "Sale"))
                .put(message("m2", "c2", 0, "New arrivals"))
                .put(message("m3", "c3", now - 86400000L, "Old news"));
    }

    private static JSONObject message(String mid, String campId, long expiry, String header) throws Exception {
        return new JSONObject().put("mid", mid).put("campid", campId).put("status", Status.UNREAD.getValue())
                .put("expiry", expiry).put("content", new JSONObject().put("nh", header).put("nd", header + " inside"));
    }

    /** Runs synchronizeInbox as an app does and gives what its callback got. */
    private Boolean sync() throws Exception {
        // The array lets the lambda store the result; null means the callback hasn't run yet.
        final Boolean[] result = new Boolean[1];
        ContextSdk.synchronizeInbox(success -> result[0] = success, 0, app);
        long end = System.currentTimeMillis() + 10000;
        // The callback is posted to the main looper, so it is idled each pass. After ten seconds
        // null is returned, which makes the caller's assertion fail when unboxing.
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idleMain();
        }
        return result[0];
    }

    @Test
    public void syncedMessagesAreCountedAndTheirStatusUpdated() throws Exception {
        registerDevice();
        assertTrue(sync());
        assertEquals(2, ContextSdk.getMessageCount(Status.ALL.getValue(), app));
        List<AppICEInboxMessage> unread = ContextSdk.getInboxMessage(Status.UNREAD.getValue(), app);
        assertEquals(2, unread.size());
        // m1 comes first in the unread list.
        assertEquals("m1", unread.get(0).getMessageId());
        // An unknown status value such as 42 counts nothing.
        assertEquals(0, ContextSdk.getMessageCount(42, app));

        // Updates are keyed by campaign id; an unknown status or an empty id returns false and
        // changes nothing.
        assertTrue(ContextSdk.updateInboxMessage("c1", Status.READ.getValue(), app));
        assertFalse(ContextSdk.updateInboxMessage("c1", 42, app));
        assertFalse(ContextSdk.updateInboxMessage("", Status.READ.getValue(), app));
        // The read update sends an event whose mid field carries the campaign id c1.
        assertEquals("c1", event(events(1).get(0)).getJSONObject("segmentation").getString("mid"));
        // A second sync keeps the local read status: one unread and one read message.
        assertTrue(sync());
        assertEquals(1, ContextSdk.getMessageCount(Status.UNREAD.getValue(), app));
        assertEquals(1, ContextSdk.getMessageCount(Status.READ.getValue(), app));
        assertEquals("c1", ContextSdk.getInboxMessage(Status.READ.getValue(), app).get(0).getCampId());
    }

    @Test
    public void expiredAndUnknownCampaignsGiveAnEmptyMessage() throws Exception {
        registerDevice();
        assertTrue(sync());
        assertEquals("m2", ContextSdk.getInboxMessageForId("c2", app).getMessageId());
        // An expired or unknown campaign gives an empty message rather than null.
        assertEquals("", ContextSdk.getInboxMessageForId("c3", app).getMessageId());
        assertEquals("", ContextSdk.getInboxMessageForId("c9", app).getMessageId());
    }

    @Test
    public void syncFailsWithoutABackend() throws Exception {
        backend.stop();
        assertFalse(sync());
    }

    @Test
    public void syncBringsTheProfileAndForceCampaignShowsTheCampaign() throws Exception {
        registerDevice();
        User ann = new User();
        ann.setName("Ann");
        ContextSdk.setUser(ann, app);
        // Waiting for the user upload first means the sync returns a profile holding the name
        // under n.
        backend.await("/i/V1/users/combinedPut", 1);
        assertTrue(sync());
        assertEquals("Ann", new ContextSdk(app).getCurrentContext().getProfileData().getString("n"));

        // forceCampaign posts a notification built from the synced c2 message; its tap intent's
        // extras decode back to c2.
        ContextSdk.forceCampaign(app, "c2");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("New arrivals", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("c2", ContextSdk.appICEPushContent(shadowOf(shown.contentIntent).getSavedIntent().getExtras()).getCampId());
    }
}
