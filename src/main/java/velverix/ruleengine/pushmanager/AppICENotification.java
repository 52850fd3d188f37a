/*
 * Holds the content and delivery options of one push notification (texts, image references,
 * deep-link data, action type, campaign and message ids, sound, vibration and badge flags, JSON
 * extras) and lets it travel between Android components as a Parcelable. Values arrive through the
 * full constructor or the setters and are read back through the getters. writeToParcel and the
 * Parcel constructor must handle the nine strings and three flags in the same order, because a
 * Parcel is read by position. The action array, the custom data object and the user-id array are
 * not written, so a copy rebuilt from a parcel holds null for them.
 */
package velverix.ruleengine.pushmanager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppICENotification implements Parcelable {
	/**
	 * Strings start empty and JSON members start null; the no-argument constructor keeps these
	 * defaults, while the full constructor overwrites every field with whatever is passed, null
	 * included.
	 */
	String header = "";
	String description = "";
	String deeplinkData = "";
	String expandedDescription = "";
	String expandedImage = "";
	String notificationImage = "";
	String actionType = "";
	String campId = "";
	String messageId = "";
	JSONArray notificationActionArray = null;
	/**
	 * Flags default to false; in a parcel each one becomes a single byte, 1 for true and 0 for
	 * false.
	 */
	boolean notificationSound = false;
	boolean notificationVibration = false;
	boolean notificationBadge = false;
	JSONObject notificationCData = null;
	JSONArray notificationUserId = null;

	public AppICENotification(String header, String description,
			String deeplinkData, String expandedDescription,
			String expandedImage, String notificationImage, String actionType,
			String campId, String messageId,
			JSONArray notificationActionArray, boolean notificationSound,
			boolean notificationVibration, boolean notificationBadge,
			JSONObject notificationCData, JSONArray notificationUserId) {
		this.header = header;
		this.description = description;
		this.deeplinkData = deeplinkData;
		this.expandedDescription = expandedDescription;
		this.expandedImage = expandedImage;
		this.notificationImage = notificationImage;
		this.actionType = actionType;
		this.campId = campId;
		this.messageId = messageId;
		this.notificationActionArray = notificationActionArray;
		this.notificationSound = notificationSound;
		this.notificationVibration = notificationVibration;
		this.notificationBadge = notificationBadge;
		this.notificationCData = notificationCData;
		this.notificationUserId = notificationUserId;
	}

	public AppICENotification() {
		super();
	}

	/**
	 * Rebuilds an instance for CREATOR by reading fields in exactly the order writeToParcel wrote
	 * them; reading one out of order would shift every later value into the wrong field.
	 */
	protected AppICENotification(Parcel in) {
		header = in.readString();
		description = in.readString();
		deeplinkData = in.readString();
		expandedDescription = in.readString();
		expandedImage = in.readString();
		notificationImage = in.readString();
		actionType = in.readString();
		campId = in.readString();
		messageId = in.readString();
		// Any non-zero byte reads as true, so a flag written as 1 comes back true and one written
		// as 0 comes back false.
		notificationSound = in.readByte() != 0;
		notificationVibration = in.readByte() != 0;
		notificationBadge = in.readByte() != 0;
	}
	

	public JSONArray getNotificationUserId() {
		return notificationUserId;
	}

	public void setNotificationUserId(JSONArray notificationUserId) {
		this.notificationUserId = notificationUserId;
	}

	public String getCampId() {
		return campId;
	}

	public void setCampId(String campId) {
		this.campId = campId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeeplinkData() {
		return deeplinkData;
	}

	/**
	 * Stores into deeplinkData, the field that getDeeplinkData returns; no separate URL field
	 * exists.
	 */
	public void setExternalUrl(String deeplinkData) {
		this.deeplinkData = deeplinkData;
	}

	public String getExpandedDescription() {
		return expandedDescription;
	}

	public void setExpandedDescription(String expandedDescription) {
		this.expandedDescription = expandedDescription;
	}

	public String getExpandedImage() {
		return expandedImage;
	}

	public void setExpandedImage(String expandedImage) {
		this.expandedImage = expandedImage;
	}

	public String getNotificationImage() {
		return notificationImage;
	}

	public void setNotificationImage(String notificationImage) {
		this.notificationImage = notificationImage;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public JSONArray getNotificationActionArray() {
		return notificationActionArray;
	}

	public void setNotificationActionArray(JSONArray notificationActionArray) {
		this.notificationActionArray = notificationActionArray;
	}

	public boolean isNotificationSound() {
		return notificationSound;
	}

	public void setNotificationSound(boolean notificationSound) {
		this.notificationSound = notificationSound;
	}

	public boolean isNotificationVibration() {
		return notificationVibration;
	}

	public void setNotificationVibration(boolean notificationVibration) {
		this.notificationVibration = notificationVibration;
	}

	public boolean isNotificationBadge() {
		return notificationBadge;
	}

	public void setNotificationBadge(boolean notificationBadge) {
		this.notificationBadge = notificationBadge;
	}

	public JSONObject getNotificationCData() {
		return notificationCData;
	}

	public void setNotificationCData(JSONObject notificationCData) {
		this.notificationCData = notificationCData;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order defines the layout: header first, then the other eight strings, then the
		// sound, vibration and badge bytes; the Parcel constructor must mirror any change made
		// here.
		parcel.writeString(header);
		parcel.writeString(description);
		parcel.writeString(deeplinkData);
		parcel.writeString(expandedDescription);
		parcel.writeString(expandedImage);
		parcel.writeString(notificationImage);
		parcel.writeString(actionType);
		parcel.writeString(campId);
		parcel.writeString(messageId);
		parcel.writeByte((byte) (notificationSound ? 1 : 0));
		parcel.writeByte((byte) (notificationVibration ? 1 : 0));
		parcel.writeByte((byte) (notificationBadge ? 1 : 0));
	}

	/**
	 * Required by the Parcelable contract: Android uses it to recreate instances, and arrays of
	 * them, when unparcelling.
	 */
	public static final Parcelable.Creator<AppICENotification> CREATOR = new Parcelable.Creator<AppICENotification>() {
		public AppICENotification createFromParcel(Parcel source) {
			return new AppICENotification(source);
		}

		public AppICENotification[] newArray(int size) {
			return new AppICENotification[size];
		}
	};
}
