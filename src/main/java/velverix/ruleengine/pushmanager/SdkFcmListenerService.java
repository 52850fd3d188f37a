/*
 * Receives FCM data messages and token changes. onMessageReceived first records the creation time
 * of transactional messages. It then passes the message to the context overload, which restores
 * state after a restart, drops messages addressed to another channel and hands the rest to
 * PushMessageHandler. New tokens flow through onTokenRefresh into PushTokenManager for the FCM
 * channel.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.context.utils.Logger;
import velverix.context.utils.PrefsHelper;
import velverix.util.config.types.PushChannel;

public class SdkFcmListenerService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			String message = remoteMessage.getData().get("message").toString();
			Logger.log("step 1 FCM message remote notification recieved  "
					+ message);
			// Only payloads containing #transactional are parsed here; their st value, or 0 when
			// st is absent, is stored as lastTransactionalPullTime. Errors here still let the
			// message go on to the overload below.
			if (message.contains("#transactional")) {
				JSONObject payloadJson = new JSONObject(message);
				long transactionalCreationTime = payloadJson.optLong("st");
				PrefsHelper.putLong("lastTransactionalPullTime",
						transactionalCreationTime, getApplicationContext());
			} // end of code for transactional creation time

		} catch (Exception e) {
			Logger.log("Exception : " + e.getLocalizedMessage());
		}

		onMessageReceived(remoteMessage, getApplicationContext());
	}

	@Override
	public void onNewToken(String fcmToken) {
		super.onNewToken(fcmToken);
		Logger.log("step 4 notification token received " + fcmToken);
		onTokenRefresh(getApplicationContext());
	}

	public void onMessageReceived(RemoteMessage remoteMessage, Context context) {
		Logger.log("step 2 FCM message : " + remoteMessage.getData());

		try {
			Api.handlePhoneRestartState(context);
		} catch (Exception e) {

		}
		try {
			String from = remoteMessage.getFrom();

			// If the data has no message entry, toString throws, and the outer catch ends handling
			// without calling the handler.
			String data = remoteMessage.getData().get("message").toString();
			Logger.log("step 3 FCM message received: " + from + " , "
					+ remoteMessage);
			try {
				// A payload without a channel key makes getString throw, so the check is skipped
				// and the message is still handled; an empty object also passes through.
				JSONObject json = new JSONObject(data);

				// messages meant for another channel are ignored
				if (json != null
						&& json.length() > 0
						&& !(json.getString("channel") == null || json
								.getString("channel").equalsIgnoreCase(
										"FCM")))
					return;
			} catch (Exception exp) {

			}

			final PushMessageHandler messageHandler = new PushMessageHandler();
			messageHandler.handleMessage(data, context);
		} catch (Exception exp) {

		}
	}

	public void onTokenRefresh(Context context) {
		try {
			Api.handlePhoneRestartState(context);
		} catch (Exception e) {

		}
		Logger.log("step 5 Appice - Fcm onToken referesh Listener service");
		try {
			PushTokenManager.getInstance(context).updateToken(PushChannel.FCM, true);
		} catch (Exception e) {
		}
	}
}
