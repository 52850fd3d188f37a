/*
 * Turns a push payload into a system notification. process picks the content: the content object
 * of a JSON payload, or for any other string the inbox message of that campaign id, with camp_id
 * and mid filled in when missing. show builds a launch intent carrying the content and ids as
 * extras and wraps it in an immutable PendingIntent. It posts the notification under an id derived
 * from the campaign id. Any failure along the way is logged, and no notification appears.
 */
package velverix.ruleengine.pushmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.context.ui.appInbox.AppICEInboxMessage;
import velverix.context.ui.appInbox.InboxManager;
import velverix.context.utils.Logger;

/**
 * Shows a push as an Android notification whose tap opens the app with the push's extras.
 */
public class PushNotificationHandler {
    private static final String CHANNEL_ID = "velverix_push";

    /**
     * The payload is the push message JSON, or a campaign id (forceCampaign) whose inbox message
     * is shown.
     */
    public void process(String payload, Context context) {
        try {
            JSONObject content;
            // Only a leading brace after trimming marks JSON: a payload starting with { is parsed,
            // while c42 is looked up as a campaign id. A JSON payload without a content object
            // throws and is only logged.
            if (payload.trim().startsWith("{")) {
                content = new JSONObject(payload).getJSONObject("content");
            } else {
                InboxManager manager = new InboxManager(context);
                // When no stored message matches, getMessage returns the empty message, whose null
                // content stops processing here.
                AppICEInboxMessage message = manager.getMessage(manager.findMessageId(payload));
                content = message.getContent();
                if (content == null) {
                    return;
                }
                // show reads camp_id and mid for the extras and the notification id; values
                // already in the content are kept.
                if (!content.has("camp_id")) {
                    content.put("camp_id", message.getCampId());
                }
                if (!content.has("mid")) {
                    content.put("mid", message.getMessageId());
                }
            }
            show(content, context);
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }

    private void show(JSONObject content, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app without a launcher activity gets no launch intent, so a MAIN intent limited to
        // this package is used instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        String campId = content.optString("camp_id");
        JSONArray userIds = content.optJSONArray("userid");
        intent.putExtra("ai_tag", "ai_pn");
        intent.putExtra("ai_content", content.toString());
        intent.putExtra("campid", campId);
        intent.putExtra("mid", content.optString("mid"));
        // The user id array travels as its JSON text, or as an empty string when absent.
        intent.putExtra("userid", userIds != null ? userIds.toString() : "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same campaign gives the same id, so a second push replaces the earlier notification.
        // With the same request code, FLAG_UPDATE_CURRENT also refreshes the existing
        // PendingIntent's extras. Campaigns whose hash codes collide share one slot.
        int notificationId = campId.hashCode();
        // Android 12 and later require mutability flags on PendingIntents; FLAG_IMMUTABLE stops
        // the intent from being altered by whoever fires it.
        PendingIntent tap = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from Android O on. Creating a channel with an existing id does not add a
        // second one, so this can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // nh gives the title and nd the text; missing keys give empty strings.
        builder.setContentTitle(content.optString("nh"))
                .setContentText(content.optString("nd"))
                .setSmallIcon(getSmallIcon(context))
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }

    //The drawable named by the "notificationSmallIcon" custom variable, else the app's icon
    private int getSmallIcon(Context context) {
        Object name = ContextSdk.getCustomVariable("notificationSmallIcon", context);
        if (name != null) {
            // getIdentifier returns 0 when the package has no drawable of that name, which falls
            // through to the app icon.
            int icon = context.getResources().getIdentifier(name.toString(), "drawable", context.getPackageName());
            if (icon != 0) {
                return icon;
            }
        }
        return context.getApplicationInfo().icon;
    }
}
