/*
 * Connects the app to Firebase Cloud Messaging: initFcm initializes Firebase and fetches the
 * instance token asynchronously into the shared static fcmToken, and subscribeTopics registers the
 * device on per-app topics. The token is set only once the success listener fires, so code that
 * reads fcmToken right after initFcm may still see null.
 */
package velverix.ruleengine.pushmanager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import velverix.activitysdk.ContextSdk;
import velverix.context.utils.Logger;

public class FcmHelper {

	/**
	 * Shared across the process; each later successful token request overwrites the earlier value.
	 */
	public static String fcmToken = null;

	/**
	 * Asks for the token. The request is returned for more listeners; it is null when Firebase
	 * could not be set up.
	 */
	public static Task<InstanceIdResult> initFcm(Context context) {
		try {
			FirebaseApp.initializeApp(context);

			return FirebaseInstanceId.getInstance().getInstanceId()
					.addOnSuccessListener(
							new OnSuccessListener<InstanceIdResult>() {
								@Override
								public void onSuccess(
										InstanceIdResult instanceIdResult) {

									fcmToken = instanceIdResult.getToken();
									Logger.log("FCM token in Fcm handler  : "
											+ fcmToken);
								}
							})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Logger.log("FCM exception : "
									+ e.getLocalizedMessage());

						}
					});
		} catch (Exception exp) {
			Logger.log("Exception : " + exp.getLocalizedMessage());
		}
		return null;
	}

	public static void subscribeTopics(final Context context) {

		try {
			// Four topics are built from the app id. For example, app id 42 and app version 1.2
			// give android-42 and android-42-av-1.2, plus -pv- and -sv- variants for the platform
			// and SDK versions. A failure partway through leaves the earlier subscriptions in
			// place.
			FirebaseMessaging.getInstance().subscribeToTopic(
					"android-" + new ContextSdk(context).getAppId());
			FirebaseMessaging.getInstance().subscribeToTopic(
					"android-" + new ContextSdk(context).getAppId() + "-av-"
							+ PushTokenManager.getAppVersion(context));
			FirebaseMessaging.getInstance().subscribeToTopic(
					"android-" + new ContextSdk(context).getAppId() + "-pv-"
							+ Logger.getPlatformVersion());
			FirebaseMessaging.getInstance().subscribeToTopic(
					"android-" + new ContextSdk(context).getAppId() + "-sv-"
							+ ContextSdk.getSdkIntVersion());
		} catch (NoSuchMethodError ns) {
			// NoSuchMethodError is an Error, not an Exception, so it needs its own catch to keep a
			// missing library method from crashing the caller.
			Logger.log("Exception : " + ns.getLocalizedMessage());
		} catch (Exception exp) {
			Logger.log("Exception : " + exp.getLocalizedMessage());
		}
	}

}
