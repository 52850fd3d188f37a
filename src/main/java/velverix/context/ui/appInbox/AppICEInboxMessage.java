/*
 * Wraps one synced inbox message JSON object in read-only fields. The JSON constructor copies mid,
 * campid, status, expiry and content. The no-argument constructor gives the empty message that
 * InboxManager returns when a lookup finds nothing.
 */
package velverix.context.ui.appInbox;

import org.json.JSONObject;

/**
 * One inbox message as the backend syncs it. An empty message has empty ids and no content.
 */
public class AppICEInboxMessage {
    private String messageId = "";
    private String campId = "";
    private int status = 0;
    private long messageExpiryTime = 0;
    private JSONObject content = null;

    public AppICEInboxMessage() {
    }

    public AppICEInboxMessage(JSONObject message) {
        // The opt getters give empty or zero defaults for missing keys, so a partial object still
        // builds; content alone stays null when absent or not an object.
        messageId = message.optString("mid");
        campId = message.optString("campid");
        status = message.optInt("status");
        messageExpiryTime = message.optLong("expiry");
        content = message.optJSONObject("content");
    }

    public String getMessageId() {
        return messageId;
    }

    public String getCampId() {
        return campId;
    }

    public int getStatus() {
        return status;
    }

    public long getMessageExpiryTime() {
        return messageExpiryTime;
    }

    public JSONObject getContent() {
        return content;
    }
}
