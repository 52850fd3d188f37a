/*
 * Checks what the SDK does at start and with local settings, without needing the device
 * registered: the manifest-created application, the version strings, key lookup order, region URL
 * choice, stored preferences, deep-link parsing, in-app exclusion by activity, the Play services
 * update intent and parceling a notification. Most tests call a static setter and read the value
 * back through the matching getter.
 */
package velverix.activitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import velverix.context.utils.PrefsHelper;
import velverix.ruleengine.pushmanager.AppICENotification;
import velverix.ruleengine.pushmanager.PlayServicesHelper;
import velverix.util.config.SdkConfig;

/**
 * The app start and the SDK's local settings.
 */
public class StartTest extends SdkTestBase {

    /**
     * Their simple class names are matched against the in-app exclude list.
     */
    public static class MainActivity extends Activity {
    }

    public static class CheckoutActivity extends Activity {
    }

    @Test
    public void androidCreatesTheSdkApplicationFromItsManifest() {
        assertTrue(app instanceof ContextApplication);
        // ContextApplication.appContext holds the application Android created.
        assertSame(app, ContextApplication.appContext);
    }

    @Test
    public void sdkVersionsAgree() {
        assertEquals("SDK_v2.4.20", ContextSdk.getSdkVersion());
        // Keeping only the digits of the version string gives the int version: "SDK_v2.4.20"
        // becomes "2420".
        assertEquals(ContextSdk.getSdkVersion().replaceAll("\\D", ""), String.valueOf(ContextSdk.getSdkIntVersion()));
    }

    @Test
    public void appKeysComeFromPreferenceElseMetaDataPrimaryThenSecondary() {
        // The primary app-key meta-data wins over the secondary. The API key has only a secondary
        // entry, so that one is used. The app id comes from the stored preference although
        // meta-data is also set.
        setMetaData("com.velverix.analytics.appkey", "primary-key");
        setMetaData("io.appice.analytics.appkey", "secondary-key");
        setMetaData("io.appice.analytics.apikey", "secondary-api");
        PrefsHelper.putString("metaAppID", "pref-id", app);
        setMetaData("com.velverix.analytics.appid", "meta-id");

        ContextSdk sdk = new ContextSdk(app);
        assertEquals("primary-key", sdk.getAppKey());
        assertEquals("secondary-api", sdk.getApiKey());
        assertEquals("pref-id", sdk.getAppId());
    }

    @Test
    public void regionPicksItsUrlAndAnUnknownOneKeepsTheBaseUrl() {
        setMetaData("com.velverix.analytics.region", "EU");
        // Region EU selects SdkConfig.euUrl, and the region is stored under metaApiRegion.
        assertEquals(SdkConfig.euUrl, ContextSdk.getBaseUrl(app));
        assertEquals("EU", PrefsHelper.getString("metaApiRegion", app));

        SdkConfig.baseUrl = "http://before";
        // Lowercase eu is not recognised, so the base URL set just before is returned unchanged.
        setMetaData("com.velverix.analytics.region", "eu");
        assertEquals("http://before", ContextSdk.getBaseUrl(app));
    }

    @Test
    public void testDeviceFlagIsOnlyEverSet() {
        assertFalse(ContextSdk.getIsTestDevice(app));
        // Setting false after true leaves the flag on.
        ContextSdk.setAsTestDevice(true, app);
        ContextSdk.setAsTestDevice(false, app);
        assertTrue(ContextSdk.getIsTestDevice(app));
    }

    @Test
    public void sessionIdIsNewEachTimeAndTimeoutIsNeverNegative() {
        ContextSdk sdk = new ContextSdk(app);
        sdk.setSessionID(app);
        String first = ContextSdk.getCurrentSessionId(app);
        sdk.setSessionID(app);
        // 36 characters is the length of a UUID's text form; every setSessionID call makes a new
        // one.
        assertEquals(36, first.length());
        assertNotEquals(first, ContextSdk.getCurrentSessionId(app));

        assertTrue(ContextSdk.setSessionTimeout(45, app));
        assertEquals(45, ContextSdk.getSessionTimeout(app));
        // A negative timeout is stored as 0.
        ContextSdk.setSessionTimeout(-5, app);
        assertEquals(0, ContextSdk.getSessionTimeout(app));
    }

    @Test
    public void namedVariablesReadBack() {
        // Before anything is set, the alias reads as an empty string while the referrer reads as
        // null.
        assertEquals("", ContextSdk.getAlias(app));
        assertNull(ContextSdk.getReferrer(app));
        ContextSdk.setAlias("ann", app);
        ContextSdk.setChildId("kid-1", app);
        ContextSdk.setReferrer("mail", app);
        ContextSdk.setInstallReferrer("utm_source=ad", app);
        ContextSdk.setInstaller("com.android.vending", app);
        ContextSdk.setSmallIcon("ic_push", app);
        assertEquals("ann", ContextSdk.getAlias(app));
        assertEquals("kid-1", ContextSdk.getChildId(app));
        assertEquals("mail", ContextSdk.getReferrer(app));
        assertEquals("utm_source=ad", ContextSdk.getInstallReferrer(app));
        assertEquals("com.android.vending", ContextSdk.getInstaller(app));
        // The small icon is stored as the custom variable notificationSmallIcon.
        assertEquals("ic_push", ContextSdk.getCustomVariable("notificationSmallIcon", app));
    }

    @Test
    public void deepLinkGivesItsParametersAndPath() {
        // id appears twice, and only its first value 7 is kept.
        Uri link = Uri.parse("app://shop/item?id=7&ref=mail&id=8");
        HashMap<String, Object> data = ContextSdk.gatherDeepLinkData(new Intent(Intent.ACTION_VIEW, link));
        assertEquals("7", data.get("id"));
        assertEquals("mail", data.get("ref"));
        assertEquals("/item", ContextSdk.gatherDeepLinkPath(link));

        // A link without a query gives null. An opaque mailto URI gives null data and an empty
        // path.
        assertNull(ContextSdk.gatherDeepLinkData(Uri.parse("app://shop/item")));
        assertNull(ContextSdk.gatherDeepLinkData(Uri.parse("mailto:ann@example.com")));
        assertEquals("", ContextSdk.gatherDeepLinkPath(Uri.parse("mailto:ann@example.com")));
    }

    @Test
    public void inAppIsExcludedOnListedActivitiesOnceResumed() {
        setMetaData(ContextSdk.KEY_INAPP_EXCLUDE, "Splash, Checkout");
        // The list is split at commas with spaces trimmed. With no activity resumed yet, in-app is
        // allowed.
        ContextSdk.loadInAppExclude(app);
        assertTrue(ContextSdk.canShowInAppOnActivity());

        // setup runs the activity through resume; CheckoutActivity matches the " Checkout" entry.
        // A later MainActivity allows in-app again, so only the most recently resumed activity
        // counts.
        Robolectric.buildActivity(CheckoutActivity.class).setup();
        assertFalse(ContextSdk.canShowInAppOnActivity());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ContextSdk.canShowInAppOnActivity());
    }

    @Test
    public void playServiceUpdateOpensTheMarket() {
        // openPlayServiceUpdate starts the Play Store details intent for Play services and clears
        // this flag.
        PlayServicesHelper.showUpdatePrompt = true;
        ContextSdk.openPlayServiceUpdate(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.gms", started.getDataString());
        assertFalse(PlayServicesHelper.showUpdatePrompt);
    }

    @Test
    public void notificationSurvivesAParcelWithoutItsArrays() {
        // The action and user-id arrays are passed in, yet after the parcel round trip both read
        // as null while the strings and the three flags survive.
        AppICENotification sent = new AppICENotification("Sale", "50% off", "app://sale", "more", "big.png",
                "small.png", "deeplink", "c1", "m1", new JSONArray(), true, false, true, null, new JSONArray());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would read from its end.
        parcel.setDataPosition(0);
        AppICENotification read = AppICENotification.CREATOR.createFromParcel(parcel);
        assertEquals("Sale", read.getHeader());
        assertEquals("app://sale", read.getDeeplinkData());
        assertEquals("m1", read.getMessageId());
        assertTrue(read.isNotificationSound());
        assertFalse(read.isNotificationVibration());
        assertTrue(read.isNotificationBadge());
        assertNull(read.getNotificationActionArray());
        assertNull(read.getNotificationUserId());
    }
}
