/*
 * Stores the whole message array of the last inbox sync as one JSON string in the SDK preferences,
 * and answers lookups by parsing it afresh on every call. saveMessages replaces the stored array.
 * Every read goes through loadMessages, so results always reflect the last save and nothing is
 * held in memory. The status filter, the campaign search and the id search all scan the list in
 * stored order and return the first match.
 */
package velverix.context.ui.appInbox;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import velverix.context.utils.PrefsHelper;
import velverix.util.config.SdkConstants;

/**
 * Keeps the inbox messages of the last sync in the SDK's preferences.
 */
public class InboxManager {
    private static final String KEY_MESSAGES = "inboxMessages";
    Context context = null;

    public InboxManager(Context context) {
        this.context = context;
    }

    public void saveMessages(JSONArray messages) {
        // Overwrites rather than merges, so messages absent from the new sync vanish from every
        // lookup.
        PrefsHelper.putString(KEY_MESSAGES, messages.toString(), context);
    }

    private List<AppICEInboxMessage> loadMessages() {
        List<AppICEInboxMessage> messages = new ArrayList<AppICEInboxMessage>();
        // A parse failure part-way stops the loop and returns the messages read so far, possibly
        // none.
        try {
            String stored = PrefsHelper.getString(KEY_MESSAGES, context);
            // Nothing stored yet parses as an empty array.
            JSONArray array = new JSONArray(stored.length() > 0 ? stored : "[]");
            for (int i = 0; i < array.length(); i++) {
                messages.add(new AppICEInboxMessage(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            //Exception handling
        }
        return messages;
    }

    //Ids of the messages with this status; ALL gives every message
    private List<String> getMessageIds(SdkConstants.Inbox.Status status) {
        List<String> ids = new ArrayList<String>();
        for (AppICEInboxMessage message : loadMessages()) {
            // ALL matches through its own check rather than by value, so a message with status 0
            // appears only in getAllMessageIds; status 3 lands only in getViewedMessageIds.
            if (status == SdkConstants.Inbox.Status.ALL || message.getStatus() == status.getValue()) {
                ids.add(message.getMessageId());
            }
        }
        return ids;
    }

    public List<String> getAllMessageIds() {
        return getMessageIds(SdkConstants.Inbox.Status.ALL);
    }

    public List<String> getUnreadMessageIds() {
        return getMessageIds(SdkConstants.Inbox.Status.UNREAD);
    }

    public List<String> getReadMessageIds() {
        return getMessageIds(SdkConstants.Inbox.Status.READ);
    }

    public List<String> getViewedMessageIds() {
        return getMessageIds(SdkConstants.Inbox.Status.VIEWED);
    }

    public List<String> getDeletedMessageIds() {
        return getMessageIds(SdkConstants.Inbox.Status.DELETED);
    }

    //The id of the message of this campaign, "" when none
    public String findMessageId(String campId) {
        for (AppICEInboxMessage message : loadMessages()) {
            // The first message of that campaign in stored order wins.
            if (campId.equals(message.getCampId())) {
                return message.getMessageId();
            }
        }
        return "";
    }

    //The message with this id, an empty message when none
    public AppICEInboxMessage getMessage(String messageId) {
        for (AppICEInboxMessage message : loadMessages()) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return new AppICEInboxMessage();
    }

    //An expiry time of 0 never expires
    public boolean isExpired(long expiryTime) {
        // Times are epoch milliseconds. An expiry of 1000 is long past and counts as expired,
        // while a negative time, like 0, never expires.
        return expiryTime > 0 && expiryTime < System.currentTimeMillis();
    }
}
