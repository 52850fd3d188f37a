/*
 * Public entry point of an Android analytics SDK. It stores identity data and custom variables in
 * the "AnalyticsCustomData" SharedPreferences file and resolves app keys and region from a static
 * cache, then preferences, then manifest metadata. It also tags events and screen timings, answers
 * inbox queries, reads push payloads and decides whether an in-app message may show on the current
 * activity. Most events go from the public tagging methods to the three-argument tagEventObj,
 * which hops to a background AsyncTask, then to the two-argument tagEventObj, which hops again to
 * sendTaggedEvent. Static fields hold state shared by every caller: the cached keys, the open
 * screen and its start time, the in-app exclusion list and set, and a weak reference to the
 * current activity. loadInAppExclude must run before the first canShowInAppOnActivity call,
 * because the exclusion set is built once and then kept.
 */
package velverix.activitysdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.analytics.handler.AnalyticsHandler;
import velverix.analytics.handler.AnalyticsUtils;
import velverix.analytics.handler.EventRecorder;
import velverix.analytics.tracking.ViewTracker;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.db.CacheDatabase;
import velverix.context.db.CacheEntry;
import velverix.context.ui.appInbox.AppICEInboxMessage;
import velverix.context.ui.appInbox.InboxManager;
import velverix.context.ui.appInbox.InboxSyncCallback;
import velverix.context.utils.Logger;
import velverix.context.utils.MapSanitizer;
import velverix.context.utils.PrefsHelper;
import velverix.ruleengine.pushmanager.AppICENotification;
import velverix.ruleengine.pushmanager.PlayServicesHelper;
import velverix.ruleengine.pushmanager.PushNotificationHandler;
import velverix.util.config.SdkConfig;
import velverix.util.config.SdkConstants;

/**
 * Mixes static helpers, which take a Context on each call, with instance methods (getDeviceId,
 * getAndroidId, getAppKey, getApiKey, getAppId, getCurrentContext, setSessionID) that use the
 * Context given to the constructor.
 */
public class ContextSdk {
    /**
     * Context used by the instance methods; it stays null unless the constructor is given one, and
     * those methods then fall into their catch blocks and return defaults.
     */
    Context context = null;
    /**
     * Static cache for the app key, shared across all instances; an empty string means not
     * resolved yet, and getAppKey fills it lazily.
     */
    public static String mAnalyticsAppKey = "";
    /**
     * Static cache for the API key, filled lazily by getApiKey in the same cache, preferences,
     * manifest order as the app key.
     */
    public static String mAnalyticsApiKey = "";
    /**
     * Static cache for the app id, filled lazily by getAppId.
     */
    public static String mAnalyticsAppId = "";
    public static String mAnalyticsRegion = "";
    /**
     * Name of the screen opened by tagScreenStart; null means no screen is open, and tagScreenEnd
     * resets it to null.
     */
    private static String currentScreenName = null;
    /**
     * Wall-clock start of the open screen in milliseconds; 0 together with a null name marks "no
     * open screen".
     */
    private static long screenStartTime = 0;




    public ContextSdk(Context context){
        this.context = context;
    }

    public static boolean isVelverixSensing(Context context) {
        boolean isRunning = false;
        try
        {
            // Any exception from the running-service check is swallowed, so a failed check reports
            // false rather than throwing to the caller.
            isRunning = Api.isServiceRunning(Api.class.getName(), context);
        }
        catch(Exception exp)
        {
            //Exception handling
        }
        return isRunning;
    }

    /**
     *
     * @param isTestDevice
     * @param context
     */
    public static void setAsTestDevice(boolean isTestDevice,Context context)
    {
        // Only true is written, so calling with false leaves an earlier true in place; clearing
        // the flag takes removeCustomVariable("_test_device", context).
        if(isTestDevice)
        {
            setCustomVariable("_test_device", isTestDevice, context);
        }
    }

    /**
     *
     * @param context
     * @return
     */
    public static boolean getIsTestDevice(Context context)
    {
        boolean bRetVal = false;
        // setAsTestDevice stores a Boolean, so the cast matches; when the key is absent
        // getCustomVariable returns null and the method answers false.
        Boolean isTestDevice = (Boolean)getCustomVariable("_test_device",context);
        if(isTestDevice != null && isTestDevice)
        {
            bRetVal = true;
        }
        return bRetVal;
    }

    public void setSessionID(Context context)
    {
        // Each call makes a fresh random UUID and overwrites the previous one, so
        // getCurrentSessionId returns the id from the latest call.
        String sessionId = UUID.randomUUID().toString();
        PrefsHelper.putString("sessionUniqueIDValue", sessionId, context);
    }

    /**
     *
     * @param context
     */
    public static void openPlayServiceUpdate(Context context)
    {
        // The prompt flag is cleared before the launch attempt, so it stays false even when
        // context is null or the activity fails to start.
        PlayServicesHelper.showUpdatePrompt = false;
        try
        {
            if(context != null) {
                //Intent to start Android play service update app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
                // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application
                // context rather than an Activity, and starting an activity from a non-Activity
                // context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        catch(Exception e)
        {
            //Exception handling
        }
    }

    /**
     * Return the current SDK version
     * @return SDK version as String
     */
    public static String getSdkVersion()
    {
        // Keep this in step with getSdkIntVersion, whose value is these digits with the dots
        // removed: 2.4.20 gives 2420.
        return "SDK_v2.4.20";
    }

    /**
     * Return the current SDK version int value
     * @return SDK version as Integer
     */
    public static int getSdkIntVersion()
    {
        // Integer form of getSdkVersion, built from the digits 2, 4 and 20, so both methods must
        // change together.
        return 2420;
    }

    /**
     * Set the custom device id value
     *
     * @param context
     */
    public static void setDeviceId(Context context, String deviceId) {
        try {
            // A null or empty id is ignored, leaving the stored id and every flag as they were.
            if (deviceId != null && deviceId.length() > 0) {

                //get the value from preference
                String curId = PrefsHelper.getString("sdkDeviceId", context);

                //Default case
                boolean mustBeInvoked = true;
                // With no stored id this is a first-time set and the sync task is built without a
                // previous id.
                if (curId != null && curId.length() > 0) {
                    //same id as before, nothing to do
                    if (deviceId.equalsIgnoreCase(curId)) {
                        // The comparison ignores case, so stored "ABC12" and new "abc12" count as
                        // the same id and nothing is written or synced.
                        mustBeInvoked = false;
                    }
                }

                // From here the new id goes to Api's static field and to preferences, the
                // custom-id flag is set, and the install referrer default is refreshed before the
                // sync task starts.
                if (mustBeInvoked) {

                    // device id
                    //store the absolute value
                    Api.deviceIdVal = deviceId;

                    //store the new id as preference
                    PrefsHelper.putString("sdkDeviceId", deviceId, context);

                    //Provide the custom id flag as preference
                    PrefsHelper.putBoolean("sdkCustomDeviceId", true, context);


                    //start the api
                    Api.setDefaultInstallRef(context);

                    // The previous id, when one exists, is passed to the task so the old and new
                    // ids can be linked; the new-install branch passes no previous id.
                    DeviceIdSyncTask syncTask = null;
                    if (curId != null && curId.length() > 0) {
                        //previous id is already set
                        syncTask = new DeviceIdSyncTask(false, context, curId);
                    } else {
                        //new installation case
                        syncTask = new DeviceIdSyncTask(false, context);
                    }
                    //depends on the sdk version
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // executeOnExecutor puts the task on the shared thread pool instead of the
                        // serial default queue, so it does not wait behind other AsyncTasks.
                        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        syncTask.execute();
                    }

                }
            }
        } catch (Exception e) {
            //Exception handling
        }
    }

    /**
     * Return the device id value
     */
    public String getDeviceId() {
        // Returns an empty string when Api.getDeviceId throws, so callers never see an exception.
        String did = "";
        try {
            did = Api.getDeviceId(context);
        } catch (Exception e) {
            //Exception handling
        }
        return did;
    }

    /**
     * Return the android id value
     * @return
     */
    public String getAndroidId() {
        // Same pattern as getDeviceId: an empty string is returned if the lookup throws.
        String did = "";
        try {
            did = Api.getAndroidId(context);
        } catch (Exception e) {
            //Exception handling
        }
        return did;
    }

    /**
     * Writes SdkConfig.baseUrl as a side effect, and getRegion also stores the region in
     * preferences. Matching is case-sensitive: "EU" selects euUrl, while "eu", an empty region or
     * an unlisted value leaves the earlier baseUrl unchanged and returns it.
     */
    public static String getBaseUrl(Context context) {
        try {
            String region = getRegion(context);
            if (region != null && !region.isEmpty()) {
                switch (region) {
                    case "US":
                        SdkConfig.baseUrl = SdkConfig.usUrl;
                        break;

                    case "EU":
                        SdkConfig.baseUrl = SdkConfig.euUrl;
                        break;

                    case "IN":
                        SdkConfig.baseUrl = SdkConfig.indiaUrl;
                        break;

                    case "GCC":
                        SdkConfig.baseUrl = SdkConfig.gccUrl;
                        break;

                    case "ROW":
                        SdkConfig.baseUrl = SdkConfig.rowUrl;
                        break;
                }
            }
        }
        catch(Exception ex)
        {
            //Exception handling
        }
        //Else return default value
        return SdkConfig.baseUrl;
    }

    /**
     * Resolves the key in three steps: the static field, then the "metaAppKey" preference, then
     * manifest metadata with a secondary key name as fallback. Example: with no preference set and
     * only the secondary metadata key present, the first two steps fail and readMetaData returns
     * that value, which stays cached in the static field.
     */
    public String getAppKey()
    {
        // Return value from the global variable
        try
        {
            if (mAnalyticsAppKey != null && mAnalyticsAppKey.length() > 0) {
                return mAnalyticsAppKey;
            }
        }
        catch(Exception e){
            //Exception Handling
        }

        // The preference result is assigned to the static field even when empty, so the manifest
        // step below runs only after an empty or missing preference.
        try {
            //try to get from preferences
            mAnalyticsAppKey = PrefsHelper.getString("metaAppKey", context);
            //if appkey is already set then return value from shared preference
            if (mAnalyticsAppKey != null && mAnalyticsAppKey.length() > 0) {
                return mAnalyticsAppKey;
            }
        } catch (Exception e) {
            //Exception Handling
        }

        try {
            // A manifest value is cached only in the static field, not written to preferences, so
            // each new process reads the manifest again.
            mAnalyticsAppKey = readMetaData("com.velverix.analytics.appkey", "io.appice.analytics.appkey", context);
        } catch (Exception e) {
            // Ignore
        }

        return mAnalyticsAppKey;
    }

    //Reads the primary meta-data key, falling back to the secondary one
    private static String readMetaData(String primary, String secondary, Context context) {
        // Returns the primary value, else the secondary. If both keys are absent, getString yields
        // null twice, so null is returned, not the initial "". The "" survives only when reading
        // the metadata throws, for example when the bundle is null.
        String key = "";
        try {
            Bundle bundle = Logger.getApplicationInfo(context).metaData;
            key = bundle.getString(primary);
            if (isEmptyString(key)) {
                key = bundle.getString(secondary);
            }
        } catch (Exception e) {
            //  Ignore
        }
        return key;
    }

    private static boolean isEmptyString(String key) {
        // Treats null and zero-length strings alike, which is what triggers the fallback to the
        // secondary metadata key.
        return null == key || key.isEmpty();
    }

    /**
     * Same three-step lookup as getAppKey, using the "metaApiKey" preference and the apikey
     * metadata names.
     */
    public String getApiKey()
    {
        // Return value from the global variable
        try
        {
            if (mAnalyticsApiKey != null && mAnalyticsApiKey.length() > 0) {
                return mAnalyticsApiKey;
            }
        }
        catch(Exception e){
            //Exception Handling
        }
        // An empty preference value still overwrites the static field before the manifest lookup
        // runs.
        try {
            //try to get from preferences
            mAnalyticsApiKey = PrefsHelper.getString("metaApiKey", context);
            //if apikey is already set then return value from shared preference
            if (mAnalyticsApiKey != null && mAnalyticsApiKey.length() > 0) {
                return mAnalyticsApiKey;
            }
        } catch (Exception e) {
            //Exception Handling
        }

        try {
            mAnalyticsApiKey = readMetaData("com.velverix.analytics.apikey", "io.appice.analytics.apikey", context);
        } catch (Exception e) {
            // Ignore
        }

        return mAnalyticsApiKey;
    }

    /**
     * Same three-step lookup as getAppKey, using the "metaAppID" preference and the appid metadata
     * names, and it logs failures at debug level.
     */
    public String getAppId() {
        // Return value from the global variable

        try {
            if (mAnalyticsAppId != null && mAnalyticsAppId.length() > 0) {
                return mAnalyticsAppId;
            }
        } catch (Exception e) {
            //Exception Handling
        }
        try {
            //try to get from preferences
            mAnalyticsAppId = PrefsHelper.getString("metaAppID", context);
            if (mAnalyticsAppId != null && mAnalyticsAppId.length() > 0) {
                return mAnalyticsAppId;
            }
        } catch (Exception e) {
            //Exception Handling
            Logger.debug("Exception : " + e.getLocalizedMessage());

        }

        try {
            mAnalyticsAppId = readMetaData("com.velverix.analytics.appid", "io.appice.analytics.appid", context);
        } catch (Exception e) {
            // Ignore
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }

        return mAnalyticsAppId;
    }

    /**
     * The manifest takes priority, and a non-empty manifest value is copied into the
     * "metaApiRegion" preference on every call. If the metadata later disappears, the last stored
     * region is still returned from preferences. With neither source, the result is null or an
     * empty string.
     */
    private static String getRegion(Context context){
        String region = "";
        try {
            region=readMetaData("com.velverix.analytics.region", "io.appice.analytics.region", context);
            if(region!=null&&region.length()>0)
            {
                // The preference write only happens when the manifest supplies a value, so an
                // empty manifest never wipes a stored region.
                Logger.debug("Region value Metadat: "+region);
                //store the region info in preference.
                PrefsHelper.putString("metaApiRegion", region, context);
            }
        }
        catch(Exception e){
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
        try {
            if(region!=null&&region.length()>0)
                return region;
            else {
                // This fallback runs only when the manifest gave nothing; both inner branches
                // return the same value, which may be null or empty.
                region = PrefsHelper.getString("metaApiRegion", context);
                if (region != null && region.length() > 0)
                    return region;
                else {
                    return region;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return region;
    }

    /**
     * Return the current context data to developer
     *
     * @return @see {@link velverix.activitysdk.ContextData}
     */
    public ContextData getCurrentContext() {
        // Builds a snapshot from several cache tables and preferences. Each section is
        // best-effort, so a failure in one part leaves the matching fields of ContextData at their
        // defaults, and the object is always returned.
        ContextData data = new ContextData();

        try {
            CacheDatabase cacheDb = CacheDatabase.getInstance(context);

            List<CacheEntry> locations = cacheDb.query(CacheDatabase.Table.ELocationCachedTbl, 0, "");
            // Every row is applied in turn and each overwrites the previous fields, so the last
            // location row returned by the query wins.
            for (CacheEntry location : locations) {
                try {
                    JSONObject locationObj = new JSONObject(location.getData());
                    data.setLocationTime(location.getTime());
                    data.setLocationType(locationObj.getString("type"));
                    data.setLocationConfidence(locationObj.getString("conf"));
                    data.setLocationProvider(locationObj.getString("provider"));
                } catch (Exception e) {
                    //Exception Handling
                }
            }

            List<CacheEntry> events = cacheDb.query(CacheDatabase.Table.EEventsFrequentTbl, 0, "");

            if (events != null && events.size() > 0) {
                try {
                    // The loop breaks after the first row, so only the first frequent-event row
                    // reaches setEventData.
                    for (CacheEntry event : events) {
                        data.setEventData(event.getData(), event.getType());
                        break;
                    }
                } catch (Exception e) {
                    //Exception Handling
                }

            }

            // This is the same file the custom variables use, so the map includes internal keys
            // such as "_alias", "_test_device" and "UserId".
            SharedPreferences customPref = context.getSharedPreferences("AnalyticsCustomData", Context.MODE_PRIVATE);

            // Values keep their stored types (String, Integer, Long, Float, Boolean), as written
            // by putCustomVariable.
            Map<String, ?> map = customPref.getAll();

            data.setVariablesData(map);

            //Set the device data
            JSONObject deviceData = AnalyticsUtils.getDeviceMetrics(context);
            data.setDeviceMetricsData(deviceData);

            List<CacheEntry> geoLocations = cacheDb.query(CacheDatabase.Table.EGeoFrequentTbl, 0, "");

            if (geoLocations != null && geoLocations.size() > 0) {
                try {
                    // Only the first geo row is used; a parse failure leaves the geo data unset
                    // without affecting later sections.
                    JSONObject geoLocationObj = new JSONObject(geoLocations.get(0).getData());
                    data.setGeoMetricsData(geoLocationObj);
                } catch (Exception e) {
                    //Exception Handling
                }
            }
            try {
                //Try to get the current roaming status
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Roaming status comes straight from TelephonyManager; if the service is missing
                // or the call throws, the network status is left unset.
                data.setNetworkStatus(tm.isNetworkRoaming());
            } catch (Exception ex) {
                //Exception Handling
            }
            try {
                //Try to get the network state value
                data.setNetworkType(Logger.getNetworkState(context).getNetworkType());
            } catch (Exception ex) {
            }
            List<CacheEntry> userProfileCurr = cacheDb.query(CacheDatabase.Table.EUserProfileTbl, 0, "");
            if (userProfileCurr != null && userProfileCurr.size() > 0) {
                // Unlike the sections around it, this parse has no inner try, so malformed profile
                // JSON jumps to the outer catch and skips the competing-apps and interest
                // sections.
                data.setProfileData(new JSONObject(userProfileCurr.get(0).getData()));
            }
            //Set the competing apps
            String competingApps = PrefsHelper.getString("competingAppLastRecv", context);
            // The competing-app string is passed through as stored under "competingAppLastRecv",
            // without parsing.
            data.setCompetingApps(competingApps);

            List<CacheEntry> interestFrequent = cacheDb.query(CacheDatabase.Table.EInterestFrequentTbl, 0, "");
            if (interestFrequent != null) {
                try {
                    // Only the first interest row is parsed as a JSON array; the break stops the
                    // loop after it.
                    for (CacheEntry interest : interestFrequent) {
                        data.setInterestData(new JSONArray(interest.getData()));
                        break;
                    }
                } catch (Exception e) {
                    //Exception handling
                }
            }


        } catch (Exception e) {
            //Exception Handling
        }
        return data;
    }

    /**
     * This key can uniquely identify user with developer-defined value.
     *
     * @param alias
     * @param context
     */
    public static void setAlias(String alias, Context context) {

        try {
            // Stored as the "_alias" custom variable, so it also triggers the combined sync
            // request and shows up in getCurrentContext's variable map. A null alias writes
            // nothing, because putCustomVariable fails on val.getClass().
            setCustomVariable("_alias", alias, context);
        } catch (Exception e) {
        }
    }

    /**
     * This method will retrive the stored alias value
     *
     * @param context
     * @return
     */
    public static String getAlias(Context context) {
        String alias = "";
        try {
            // Returns "" when the key is absent or not a String; the cast throws for other types
            // and the catch leaves alias at "".
            alias = (String) getCustomVariable("_alias", context);
            if (alias == null)
                alias = "";
        } catch (Exception e) {
        }
        return alias;
    }

    /**
     * <p>
     * <h2>User</h2>
     * </p>
     * <p>
     * Crucial user specific information such as  name,
     * email id, address, gender, birthday,phone number and other user specific info are very important for the developers,
     * marketers and brand owners. Marketers would benefit from inclusively this information into analysing and structuring marketing campaigns.
     * </p>
     * <p>
     * <b>Note:
     * </b>It is both recommended and most appropriate for the developer to pass
     * the name, email and phone parameters
     * </p>
     * <p/>
     * <li>
     * Accepts a user object with user information as input
     * </li>
     * <li>
     * Returns Nothing
     * </li>
     * <p/>
     * @see User
     */


    public static void setUser(User user, Context context) {
        // Serializes the User into short keys and overwrites the whole cached record each time,
        // then starts the combined sync. A null user throws at the first getter and the catch
        // leaves the previous record in place.
        try {
            JSONObject userCache = new JSONObject();
            userCache.put("n", user.getName());
            userCache.put("e", user.getEmail());
            userCache.put("p", user.getPhone());
            userCache.put("g", user.getGender());
            userCache.put("d", user.getDob());

            userCache.put("em", user.isEmployed());
            userCache.put("emt", user.getEmploymentType());
            userCache.put("edt", user.getEducationType());
            userCache.put("m", user.isMarried());
            userCache.put("a", user.getAge());

            // getUser reads this same preference and key set back, so new fields must be added in
            // both methods with matching short keys.
            PrefsHelper.putString("cacheUserInfoDataSet", userCache.toString(), context);

            // The sync runs only after the record is written, so it sees the new user data.
            DataSyncReceiver.doCombinePutRequest(context);

        } catch (Exception e) {
            //  handle exception
        }
    }

    /**
     * Joins the ids into a JSON array string stored as the "UserId" custom variable. Example:
     * {"u1","u2"} is stored as ["u1","u2"]. A null or empty array stores nothing.
     */
    public static void setUser(String[] userids, Context context) {
        try {
            try {
                if (userids != null && userids.length > 0) {
                    JSONArray useridValues = new JSONArray();
                    for (int i = 0; i < userids.length; i++) {
                        useridValues.put(userids[i]);
                    }
                    if (useridValues.length() > 0) {

                        //user id
                        setCustomVariable("UserId", useridValues.toString(), context);

                    }
                }
            } catch (Exception e) {
                //  handle exception
            }
        } catch (Exception e) {
            //  handle exception
        }
    }

    /**
     *
     * @return user information such as
     * name, email address, gender, birthday,phone number
     */
    public static User getUser(Context context) {

        User user = new User();
        try {

            // An absent or empty cache leaves every User field at its default from the
            // constructor.
            String userInfoJson = PrefsHelper.getString("cacheUserInfoDataSet", context);

            if (userInfoJson != null && userInfoJson.length() > 0) {
                //Instance of json object
                JSONObject userInfo = new JSONObject(userInfoJson);

                // optString, optLong, optBoolean and optInt supply defaults, so a record written
                // before a field existed still loads; only invalid JSON falls into the catch.
                user.setName(userInfo.optString("n", ""));
                user.setEmail(userInfo.optString("e", ""));
                user.setPhone(userInfo.optString("p", ""));
                user.setGender(userInfo.optString("g", ""));
                // Date of birth is read as a long, with 0 when missing.
                user.setDob(userInfo.optLong("d", 0));

                user.setEmployed(userInfo.optBoolean("em", false));
                user.setEmploymentType(userInfo.optString("emt", ""));
                user.setEducationType(userInfo.optString("edt", ""));
                user.setMarried(userInfo.optBoolean("m", false));
                user.setAge(userInfo.optInt("a", 0));
            }


        } catch (Exception ep) {
            //handle exception
        }

        return user;
    }


    /**
     * <p>
     * <h2>ChildId</h2>
     * </p>
     * Stores the user's ChildId as a custom variable.
     *
     * @param childId
     * @param context
     */
    public static void setChildId(String childId, Context context) {
        try {
            // Stored as the "_childId" custom variable, so it syncs like the alias.
            setCustomVariable("_childId", childId, context);
        } catch (Exception ep) {
            //handle exception
        }
    }

    /**
     * This method will retrive the stored child value
     *
     * @param context
     * @return child information
     */
    public static String getChildId(Context context) {
        String childId = "";
        try {
            // As with getAlias, a missing or non-String value becomes "".
            childId = (String) getCustomVariable("_childId", context);
            if (childId == null)
                childId = "";
        } catch (Exception ep) {
            //handle exception
        }
        return childId;
    }

    /**
     * <p>
     * <h2>Referrer<h2/>
     * </p>
     *
     * @param ref
     * @param context
     */
    public static void setReferrer(String ref, Context context) {
        try {
            // Stored as the "_ref" custom variable; a null ref writes nothing.
            setCustomVariable("_ref", ref, context);
        } catch (Exception e) {
            // NoOp
        }
    }

    public static String getReferrer(Context context) {
        String ref = "";
        try {
            // Unlike getAlias and getChildId, a missing key returns null here, because
            // getCustomVariable's null is not replaced with "".
            ref = (String) getCustomVariable("_ref", context);
        } catch (Exception e) {
            // NoOp
        }
        return ref;
    }

    public static void setInstallReferrer(String ref, Context context) {
        try {
            // Stored as the "_installAtt" custom variable.
            setCustomVariable("_installAtt", ref, context);
        } catch (Exception e) {
            // NoOp
        }
    }

    public static String getInstallReferrer(Context context) {
        String ref = "";
        try {
            // Returns null when nothing is stored, and "" only when the cast throws on a
            // non-String value.
            ref = (String) getCustomVariable("_installAtt", context);
        } catch (Exception e) {
            // NoOp
        }
        return ref;
    }


    public static void setInstaller(String installer, Context context) {
        try {
            // Stored as the "_installer" custom variable.
            setCustomVariable("_installer", installer, context);
        } catch (Exception e) {
            // NoOp
        }
    }

    public static String getInstaller(Context context) {
        String installer = "";
        try {
            // Returns null when no installer was stored.
            installer = (String) getCustomVariable("_installer", context);
        } catch (Exception e) {
            // NoOp
        }
        return installer;
    }

    /**
     * Set the custom variables. For example:  city, state, age etc...
     */
    public static void setCustomVariable(String key, Integer value, Context context) {
        // The overloads fix the accepted types at compile time, so putCustomVariable only ever
        // receives String, Integer, Float, Long or Boolean.
        try {
            putCustomVariable(key, value, context);
        } catch (Exception e) {
            //Exception Handling
        }
    }


    /**
     * Float overload; the value is written with putFloat and read back as a Float.
     */
    public static void setCustomVariable(String key, Float value, Context context) {
        try {
            putCustomVariable(key, value, context);
        } catch (Exception e) {
            //Exception Handling
        }
    }

    /**
     * Set the custom variables. For example:  city, state, age etc...
     */
    public static void setCustomVariable(String key, Long value, Context context) {
        // Long overload; the value is written with putLong.
        try {
            putCustomVariable(key, value, context);
        } catch (Exception e) {
            //Exception Handling
        }
    }

    /**
     * Set the custom variables. For example: city, state etc...
     */
    public static void setCustomVariable(String key, String value, Context context) {
        // String overload; also the path used by the internal alias, child id, referrer and
        // installer helpers.
        try {
            putCustomVariable(key, value, context);
        } catch (Exception e) {
            //Exception Handling
        }
    }

    /**
     * Set the custom variables.For example : true
     */
    public static void setCustomVariable(String key, Boolean value, Context context) {
        // Boolean overload; used by setAsTestDevice.
        try {
            putCustomVariable(key, value, context);
        } catch (Exception e) {
            //Exception Handling
        }
    }

    /**
     * Handler Method to store the variabe
     */
    private static void putCustomVariable(String key, Object val, Context context) {
        /*
        * Define the shared preference with AnalyticsCustomData custom name
        * second argument shall be mode private that means only the particular package can utilize/access it.
        */

        try {
            // Every custom variable lives in this one private preferences file, which
            // getCustomVariable, removeCustomVariable and getCurrentContext also read.
            SharedPreferences customPref = context.getSharedPreferences("AnalyticsCustomData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = customPref.edit();
            boolean addNewKey = true;
            boolean mustUpdate = false;
            try {
                // For an existing key the stored value's class is compared with the new one; on a
                // type change the old entry is removed first.
                if (customPref.contains(key)) {
                    addNewKey = false;
                    Map<String, ?> map = customPref.getAll();
                    for (Map.Entry<String, ?> entry : map.entrySet()) {
                        if (entry.getKey().equals(key)) {
                            Object v = entry.getValue();
                            String vClass = v.getClass().getName();
                            if (val.getClass().getName().equals(vClass)) {
                                // An existing key is rewritten whether or not the type matches, so
                                // every call with a non-null value ends in a write and a sync.
                                mustUpdate = true;
                            } else {
                                mustUpdate = true;
                                //Remove the existing and just add the same one
                                editor.remove(key);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                //Exception Handling
            }
            try {
                if (addNewKey || mustUpdate) {
                    Class<? extends Object> valType = val.getClass();
                    // Dispatch on the class name picks the typed put method; the five branches
                    // match the five setCustomVariable overloads.
                    if (valType.getName().equals(String.class.getName())) {
                        editor.putString(key, (String) val);
                    } else if (valType.getName().equals(Integer.class.getName())) {
                        editor.putInt(key, (Integer) val);
                    } else if (valType.getName().equals(Float.class.getName())) {
                        editor.putFloat(key, (Float) val);
                    } else if (valType.getName().equals(Long.class.getName())) {
                        editor.putLong(key, (Long) val);
                    } else if (valType.getName().equals(Boolean.class.getName())) {
                        editor.putBoolean(key, (Boolean) val);
                    }
                    // commit writes synchronously, so the value is on disk before the combined
                    // sync request is started.
                    editor.commit();
                    //Invoke the process
                    DataSyncReceiver.doCombinePutRequest(context);
                }

            } catch (Exception ex) {
                //Exception Handling
            }

            try{
                String voting_type = SdkConstants.Voting.Type.VARIABLES.toString();
                // The voting refresh runs after every call, even when no value was written, for
                // example with a null value. Its failures are swallowed so they cannot undo the
                // write.
                Api.getInstance().refreshVoting("votingmgr_already_voted", "votingmgr_voting_type", voting_type);
            }catch (NullPointerException e){
                //  Ignore

            }catch (Exception e){
                //  Handle Exception
            }
        } catch (Exception e) {
            //Exception Handling
        }
    }



    /**
     * Return the custom variable value inacse exist otherwise return empty
     */
    public static Object getCustomVariable(String key, Context ctx) {
        try {
            SharedPreferences customPref = ctx.getSharedPreferences("AnalyticsCustomData", Context.MODE_PRIVATE);
            // The value is found by scanning getAll, because the stored type is unknown and a
            // typed getter would throw on a mismatch.
            if (customPref.contains(key)) {

                Map<String, ?> map = customPref.getAll();
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    if (entry.getKey().equals(key)) {
                        Object v = entry.getValue();
                        String vClass = v.getClass().getName();
                        // Only scalar types are returned; a string-set stored under the key gives
                        // null.
                        if (vClass.equals(String.class.getName()) || vClass.equals(Integer.class.getName())
                                || vClass.equals(Float.class.getName()) || vClass.equals(Long.class.getName())
                                || vClass.equals(Double.class.getName()) || vClass.equals(Boolean.class.getName())) {
                            return v;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Removal uses apply, so the disk write is asynchronous, and the sync request runs only when
     * the key existed. The voting refresh below runs in every case.
     */
    public static void removeCustomVariable(String key, Context context) {
        try {
            //Define the shared preference
            SharedPreferences customPref = context.getSharedPreferences("AnalyticsCustomData", Context.MODE_PRIVATE);
            //Stored if any
            if (customPref.contains(key)) {
                //Create an editor and remove the respective key
                SharedPreferences.Editor editor = customPref.edit();
                editor.remove(key);
                editor.apply();
                //publish
                DataSyncReceiver.doCombinePutRequest(context);
            }
        } catch (Exception e) {
            //Exception Handling
        }

        try {
            String voting_type = SdkConstants.Voting.Type.VARIABLES.toString();
            Api.getInstance().refreshVoting("votingmgr_already_voted", "votingmgr_voting_type", voting_type);
        } catch (Exception ep) {
            //handle exception
        }
    }


    @Deprecated
    public static void tagEvent(String eventName,
                                Map<String, String> params, Context ctx) {
        try {
            // Parameters are sanitized and then copied into an Object-valued map so they can go
            // through the general tagEventObj path with this context.
            Map<String, String> eventParams = MapSanitizer.sanitize(params);
            Map<String, Object> sendEventParams = new HashMap<String, Object>();
            // A null result from the sanitizer sends the event with an empty parameter map.
            if (eventParams != null) {
                Set<String> keySet = eventParams.keySet();
                if (keySet != null) {
                    for (String key : keySet) {
                        sendEventParams.put(key, eventParams.get(key));
                    }
                }
            }
            tagEventObj(eventName, sendEventParams, ctx);
        } catch (Exception e) {
            //Exception Handling
        }
    }


    /**
     * Opening a screen first closes any screen still open, so consecutive starts produce
     * Screen_End for the previous one. Example: start "Home", then start "Cart" sends Screen_End
     * for Home and then Screen_Start for Cart.
     */
    public static void tagScreenStart(String screenName, Context context){
        try {

            Logger.debug("tagScreen start : a1 : " + currentScreenName + " , " + screenStartTime);
            if(currentScreenName != null && currentScreenName.length() > 0 && screenStartTime > 0) {
                //prev screen end change
                tagScreenEnd(currentScreenName,context);
            }
            //current screen
            Logger.debug("tagScreen start : a2 : " + screenName);
            // A null or empty name still closes the previous screen above but opens nothing,
            // leaving no screen open.
            if(screenName != null && screenName.length() > 0) {
                currentScreenName = screenName;
                screenStartTime = System.currentTimeMillis();

                Logger.debug("tagScreen start : a3 : " + currentScreenName + " , " + screenStartTime);
                //send
                Map<String,Object> map = new HashMap<String, Object>();

                //name , status
                map.put("name", screenName);
                // The event time is read again, so it can be a few milliseconds later than
                // screenStartTime.
                map.put("time", System.currentTimeMillis());

                //tagEventObj
                tagEventObj("Screen_Start", map, context);

                Logger.debug("tagScreen send start : " + screenName);
            }
            
        }
        catch(Exception ex){
            //Exception Handling
        }
    }

    /**
     * Ends only the screen currently open; the name must match currentScreenName ignoring case,
     * otherwise the call does nothing.
     */
    public static void tagScreenEnd(String screenName, Context context){
        try
        {
            //screen
            Logger.debug("tagScreen end : b1 : " + screenName);
            //valid
            if(screenName != null && screenName.length() > 0 && screenName.equalsIgnoreCase(currentScreenName)) {

                //blob calculate
                long thisTime = System.currentTimeMillis();
                // Duration is whole seconds by integer division. Example: a start at 1,000,000 ms
                // and an end at 1,359,900 ms gives 359 seconds.
                long diff = (thisTime - screenStartTime) / 1000;

                Logger.debug("tagScreen end : b2 : " + thisTime + " , " + screenStartTime + " , " + diff);
                // Durations are capped at 10,800 seconds; a screen left open for five hours
                // reports exactly 10800.
                if(diff >= (3 * 3600))
                {
                    //limit to 3 hour i.e.(3 * 3600) secs
                    diff = (3 * 3600);
                }

                //send
                Map<String,Object> map = new HashMap<String, Object>();

                //name , status
                map.put("name", screenName);
                map.put("time",thisTime);
                map.put("duration", diff);

                //tagEventObj
                tagEventObj("Screen_End", map, context);

                Logger.debug("tagScreen send end : " + screenName + " , " + diff);

                //reset the start time
                currentScreenName = null;
                // Clearing the state makes a second end call for the same name a no-op, because
                // equalsIgnoreCase against null is false.
                screenStartTime = 0;
                Logger.debug("tagScreen end : b3 : " + currentScreenName + " , " + screenStartTime);
            }
        }
        catch(Exception ex){
        //Exception Handling
        }
    }

    //Track the event custom
    public static void tagEventObj(final String eventName,
                                   final Map<String, Object> params, final Context ctx) {
        // Parameters are sanitized on the caller's thread; the event is then passed to a
        // background task. That task hands it to the two-argument tagEventObj, which schedules a
        // second task, so each event takes two thread-pool hops before it is recorded.
        try {


            Map<String, Object> obj = MapSanitizer.sanitize(params);
            //execute thread
            AsyncTask<Object, Void, Void> lAsync = new AsyncTask<Object, Void, Void>() {

                @Override
                protected Void doInBackground(Object... args) {
                    Context context = null;
                    try {
                        // The casts depend on the argument order name, params, context set in the
                        // execute calls below.
                        String name = (String) args[0];
                        Map<String, Object> params = (Map<String, Object>) args[1];
                        context = (Context) args[2];
                        try {
                            //Update the app level context if empty
                            if (ContextApplication.appContext == null) {
                                // sendTaggedEvent reads ContextApplication.appContext, so it is
                                // filled in here before the event is handed on; an existing value
                                // is never replaced.
                                ContextApplication.appContext = context.getApplicationContext();
                            }
                            //invoke
                            tagEventObj(name, params);

                        } catch (Exception e) {
                            Logger.debug("Exception : " + e.getLocalizedMessage());
                        }

                    } catch (Exception e) {
                        Logger.debug("Exception : " + e.getLocalizedMessage());
                    }

                    return null;
                }

            };
            // Honeycomb and later run tasks on the parallel pool; earlier versions use plain
            // execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                lAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, obj, ctx);
            else
                lAsync.execute(eventName, obj, ctx);
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }


    @Deprecated
    public static void tagEvent(String eventName,
                                Map<String, String> params) {
        try {
            // Same conversion as the three-argument tagEvent, but no context is passed, so
            // sendTaggedEvent relies on ContextApplication.appContext already being set.
            Map<String, String> eventParams = MapSanitizer.sanitize(params);
            Map<String, Object> sendEventParams = new HashMap<String, Object>();
            if (eventParams != null) {
                Set<String> keySet = eventParams.keySet();
                if (keySet != null) {
                    for (String key : keySet) {
                        sendEventParams.put(key, eventParams.get(key));
                    }
                }
            }
            tagEventObj(eventName, sendEventParams);
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }


    @Deprecated
    public static void tagEventObj(String eventName,
                                   Map<String, Object> params) {
        try {
            // Parameters are sanitized again here, so events arriving from the three-argument
            // overload are sanitized twice.
            Map<String, Object> eventParams = MapSanitizer.sanitize(params);
            AsyncTask<Object, Void, Void> lAnalyticsAsyncTask = new AsyncTask<Object, Void, Void>() {

                @Override
                protected Void doInBackground(Object... params) {
                    try {
                        String eventName = (String) params[0];
                        Map<String, Object> eventParams = (Map<String, Object>) params[1];
                        // Runs off the main thread; sendTaggedEvent may schedule one more task
                        // when no device id is known.
                        sendTaggedEvent(eventName, eventParams);
                    } catch (Exception e) {
                        Logger.debug("Exception : " + e.getLocalizedMessage());
                    }
                    return null;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                lAnalyticsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventName, eventParams);
            else
                lAnalyticsAsyncTask.execute(eventName, eventParams);
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }

    @Deprecated
    private static void sendTaggedEvent(String eventName, Map<String, Object> eventParams){
        // Has three routes: the analytics handler when Api provides one; otherwise a direct
        // EventRecorder call when a device id exists; otherwise the same recorder call moved to
        // another background task. Every route loads app data first.
        try {
            //try to get the analytics object
            AnalyticsHandler analyticsObject = Api.getInstance().getAnalyticsHandler();
            // The context comes from the static application context, not from a parameter.
            Context context = ContextApplication.appContext;
            if(analyticsObject != null) {
                //load the app data analytics object
                AnalyticsHandler.loadAppData(context);
                //track it
                analyticsObject.trackEvent(eventName, eventParams);
            } else {

                //check if deviceId is set or not
                String did = Api.getDeviceId(context);
                // Both branches record the event with count 1 and value 1.0; the only difference
                // is that without a device id the recording runs on a separate task.
                if(did != null && did.length() > 0) {
                    //load the app data analytics object
                    AnalyticsHandler.loadAppData(context);
                    //get the recorder and track it
                    EventRecorder.getInstance(context).recordEvent(eventName, eventParams, 1, 1.0);
                } else {
                    AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
                        @Override
                        protected Void doInBackground(Object... params) {
                            // The parameter order context, name, params matches the execute calls
                            // below.
                            Context context = (Context) params[0];
                            String name = (String) params[1];
                            Map<String,Object> eventParams = (Map<String,Object>)params[2];

                            //load the app data analytics object
                            AnalyticsHandler.loadAppData(context);

                            //get the recorder and track it
                            EventRecorder.getInstance(context).recordEvent(name, eventParams, 1, 1.0);

                            return null;
                        }
                    };
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context, eventName, eventParams);
                    else
                        task.execute(context, eventName, eventParams);
                }
            }
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }


    /**
     * Sets the small icon for custom notification
     */
    public static void setSmallIcon(String smallIcon, Context context) {
        try {
            // Stored as the custom variable "notificationSmallIcon", so it also triggers the sync
            // and appears in getCurrentContext's variable map.
            setCustomVariable("notificationSmallIcon", smallIcon, context);
        } catch (Exception e) {
            // NoOp
        }
    }



    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static HashMap<String, Object> gatherDeepLinkData(Intent intent) {
        // Returns null for a null intent; otherwise the intent's data URI is parsed.
        HashMap<String, Object> result = null;
        try {
            if (null != intent) {
                result = gatherDeepLinkData(intent.getData());
            }
        } catch (Exception e) {
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static HashMap<String, Object> gatherDeepLinkData(Uri data) {
        HashMap<String, Object> gatherDeepLinkData = null;
        try {
            // The getPath null check excludes opaque URIs such as "mailto:" ones, on which
            // getQueryParameterNames throws.
            if (data != null && data.toString().length() > 0 && data.getPath() != null) {
                Set<String> parameters = data.getQueryParameterNames();
                if (parameters != null && parameters.size() > 0) {
                    gatherDeepLinkData = new HashMap<String, Object>();
                    for (String parameter : parameters) {
                        gatherDeepLinkData.put(parameter, data.getQueryParameter(parameter));
                    }
                }
            }
        } catch (Exception e) {
        }
        return gatherDeepLinkData;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String gatherDeepLinkPath(Uri data) {
        String gatherDeepLinkPath = null;
        try {
            if (data != null && data.toString().length() > 0
                    && data.getPath() != null) {
                gatherDeepLinkPath = data.getPath();
            }
        } catch (Exception e) {
        }
        return gatherDeepLinkPath != null ? gatherDeepLinkPath : "";
    }

    /**
     * Gets the current sessionId
     */
    public static String getCurrentSessionId(Context ctx) {
        String sessionId = "";
        try {
            // Reads the id written by setSessionID.
            sessionId = PrefsHelper.getString("sessionUniqueIDValue", ctx);
        } catch (Exception e) {
            // Ignore
        }
        return sessionId;
    }

    /**
     * Sets the session timeout value
     */
    public static boolean setSessionTimeout(int timeout, Context context) {
        // Negative timeouts are clamped to 0 before storing; the method returns false only when
        // the preference write throws.
        boolean set = false;
        try {
            if (timeout < 0) timeout = 0;
            PrefsHelper.putInt("lastSessionTimeout", timeout, context);
            set = true;
        } catch (Exception ign) {
            //NoOp
        }
        return set;


    }

    /**
     * Gets the session timeout value
     */
    public static int getSessionTimeout(Context context) {
        // The default of 30 is used when the read throws; a stored negative is also replaced by
        // 30.
        int sessionTimeout = 30;
        try {
            int storedTimeout = PrefsHelper.getInt("lastSessionTimeout", context);
            if (storedTimeout < 0) storedTimeout = 30;
            sessionTimeout = storedTimeout;
        } catch (Exception ign) {
            //NoOp
        }
        return sessionTimeout;


    }

    /**
     * Picks a source by API level: 24 and up uses usage stats, 21 to 23 uses recent packages with
     * the timeframe, and older versions use running packages. The timeframe only affects the
     * middle branch, and failures return "".
     */
    public static String getForegroundAppPkgs(Context context, String timeframe) {
        String pkgList = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pkgList = AnalyticsHandler.getUsageStatsPackages(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pkgList = AnalyticsHandler.getRecentPackages(context, timeframe);
            } else
                pkgList = AnalyticsHandler.getRunningPackages(context);
        } catch (Exception e) {
            // Ignore
        }
        return pkgList;
    }

    public static void markViewAsSensitive(View view) {
        try{
            if(view != null) {
                // A fresh ViewTracker is made for each call; null views are ignored.
                new ViewTracker().markSensitive(view);
            }
        } catch(Exception ex){
            //Exception handling
        }
    }

    public static void unmarkViewAsSensitive(View view) {
        try{
            if(view != null) {
                // Mirror of markViewAsSensitive, with a fresh tracker each call; null views are
                // ignored.
                new ViewTracker().unmarkSensitive(view);
            }
        } catch(Exception ex){
            //Exception handling
        }
    }

    public static void trackTouches(JSONObject data, Context context, View v, Activity activity) {
        try {
            // Maps the short JSON keys onto a TrackedView. Missing numeric keys become 0 and
            // missing strings become "" through the opt getters.
            TrackedView touches = new TrackedView();
            touches.type = data.optString("type");
            touches.id = data.optString("id");
            touches.name = data.optString("name");
            touches.width = data.optInt("w");
            touches.height = data.optInt("h");
            touches.pixelX = data.optInt("px");
            touches.pixelY = data.optInt("py");
            touches.pixelWidth = data.optInt("pw");
            touches.pixelHeight = data.optInt("ph");
            // Coordinates are truncated toward zero, not rounded: x 12.9 becomes 12.
            int x = (int) data.optDouble("x");
            int y = (int) data.optDouble("y");
            touches.elements = data.optJSONArray("arr");

            // Nothing is tracked while ViewTracker.enabled is false; a null activity throws at
            // getApplicationContext and is caught.
            if(ViewTracker.enabled) {
                new ViewTracker().track(v, ViewTracker.EventType.Touch_Event, touches, new Point(x, y), null, activity, activity.getApplicationContext());
            }
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }

    public static void trackSwipes(JSONObject data, Context context, View v, Activity activity) {
        try {
            TrackedView swipes = new TrackedView();
            swipes.type = data.optString("type");
            // The event type stays NO_Event for any type other than the four lower-case
            // directions, and such swipes are still passed to the tracker.
            ViewTracker.EventType event = ViewTracker.EventType.NO_Event;

            /**
             * Update the event type for specific identifiers
             */
            switch(swipes.type){

                // Matching is case-sensitive, so "Up" keeps NO_Event.
                case "up":
                    event = ViewTracker.EventType.Scroll_Up_Event;
                break;

                case "down":
                    event = ViewTracker.EventType.Scroll_Down_Event;
                    break;

                case "left":
                    event = ViewTracker.EventType.Scroll_Left_Event;
                    break;

                case "right":
                    event = ViewTracker.EventType.Scroll_Right_Event;
                    break;

            }

            swipes.width = data.optInt("w");
            swipes.height = data.optInt("h");
            // Start and end points are truncated to ints like the touch coordinates, and both
            // points are passed to the tracker.
            int start_x = (int) data.optDouble("x1");
            int start_y = (int) data.optDouble("y1");
            int end_x = (int) data.optDouble("x2");
            int end_y = (int) data.optDouble("y2");
            swipes.elements = data.optJSONArray("arr");

            if(ViewTracker.enabled) {
                new ViewTracker().track(v, event, swipes, new Point(start_x, start_y), new Point(end_x, end_y), activity, activity.getApplicationContext());
            }
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }

    public static void trackScreens(JSONObject data, Context context, View v, Activity activity) {
        try {
            TrackedView screen = new TrackedView();
            // For screens the type field is filled from "loc", not "type".
            screen.type = data.optString("loc");
            screen.width = data.optInt("w");
            screen.height = data.optInt("h");
            screen.elements = data.optJSONArray("arr");

            // Every screen call is reported as Screen_Create_Event with no touch points.
            ViewTracker.EventType event = ViewTracker.EventType.Screen_Create_Event;
            if(ViewTracker.enabled) {
                new ViewTracker().track(v, event, screen, null, null, activity, activity.getApplicationContext());
            }
        } catch (Exception e) {
            Logger.debug("Exception : " + e.getLocalizedMessage());
        }
    }


    /**
     * Plain data holder passed to ViewTracker.track; the JSON fields go into the same named
     * members.
     */
    public static class TrackedView {
        public String type;
        public String id;
        public String name;
        /**
         * Width and height are read as ints but kept as doubles here.
         */
        public double width;
        public double height;
        public double pixelX;
        public double pixelY;
        public double pixelWidth;
        public double pixelHeight;
        /**
         * Child elements from the "arr" key, or null when that key is missing or not an array.
         */
        public JSONArray elements;
    }

    //Unity Native Exception Handler
    public static void saveNativeException(final Throwable ex, final String exceptionString, final Thread th) {
        try
        {
            // Delegates to ContextApplication; any exception from the save is swallowed so crash
            // handling does not throw again.
            ContextApplication.saveNativeException(ex, exceptionString, th);
        }
        catch(Exception exp){}
    }

    //managed crash handler
    public static void saveManagedException(final Throwable ex,final Thread th){
        try
        {
            // Same delegation for managed exceptions; failures are swallowed.
            ContextApplication.saveManagedException(ex, th);
        }
        catch(Exception exp){}
    }

    //unity crash handler
    public static void saveUnityException(final Context context,final String isSilent,final String stacktrace) {
        try
        {
            // Delegates with the silent flag as a string; failures are swallowed.
            ContextApplication.saveUnityException(context, isSilent, stacktrace);
        }
        catch(Exception exp){}
    }

    //Force push notification
    public static void forceCampaign(final Context context,final String campaignID) {
        try
        {
            // Passes the campaign id string straight to PushNotificationHandler.process, the same
            // call handleAppICEPush makes with a full payload.
            PushNotificationHandler push = new PushNotificationHandler();
            push.process(campaignID, context);
        }
        catch(Exception ex){
            //Exception Handling
            Logger.debug("Exception : " + ex.getLocalizedMessage());
        }
    }


    public static int getMessageCount(final int type, Context context){
        /**
         * Managed the inbox logic in the separate class.
         */
        InboxManager mManager = new InboxManager(context);
        // An unmatched type keeps 0. The checks are independent ifs, so if two status values were
        // equal the later one would win.
        int count = 0;
        try {
            // Each status picks its own id list, and countInboxMessages then drops expired
            // messages.
            if (type == SdkConstants.Inbox.Status.ALL.getValue())
                count = countInboxMessages(mManager.getAllMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.UNREAD.getValue())
                count = countInboxMessages(mManager.getUnreadMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.READ.getValue())
                count = countInboxMessages(mManager.getReadMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.VIEWED.getValue())
                count = countInboxMessages(mManager.getViewedMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.DELETED.getValue())
                count = countInboxMessages(mManager.getDeletedMessageIds(), context);
        }catch(Exception e){
            // Any failure, including in the inbox manager, reports 0 rather than a partial count.
            count = 0;
        }

        return count;
    }
//  return the inbox message list.
    public static List<AppICEInboxMessage> getInboxMessage(final int type, Context context){
        // An unmatched type, or a failure before any assignment, returns an empty list, never
        // null.
        InboxManager mManager = new InboxManager(context);
        List<AppICEInboxMessage> mMessageList  = new ArrayList<>();
        try {
            // Each branch replaces the whole list with the non-expired messages for that status.
            if (type == SdkConstants.Inbox.Status.ALL.getValue())
                mMessageList = loadInboxMessages(mManager.getAllMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.UNREAD.getValue())
                mMessageList = loadInboxMessages(mManager.getUnreadMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.READ.getValue())
                mMessageList = loadInboxMessages(mManager.getReadMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.VIEWED.getValue())
                mMessageList = loadInboxMessages(mManager.getViewedMessageIds(), context);
            if (type == SdkConstants.Inbox.Status.DELETED.getValue())
                mMessageList  = loadInboxMessages(mManager.getDeletedMessageIds(), context);
        }catch(Exception e){
            Logger.debug("print exception for getMessageBody : " + e);
        }
        return mMessageList;
    }
//return the particular message object if it has not expired.
    public static AppICEInboxMessage getInboxMessageForId(final String campID, Context context){
        // Returns a blank AppICEInboxMessage when the id is empty, not found or expired, and null
        // only when an exception is thrown, so callers must handle both.
        InboxManager mManager = new InboxManager(context);
        AppICEInboxMessage mInboxMessage  = new AppICEInboxMessage();
        try {
            if(campID != null && campID.length() > 0)
            {
                String resultId = mManager.findMessageId(campID);
                if (resultId != null && resultId.length() > 0)
                {
                    AppICEInboxMessage inboxMessage = mManager.getMessage(resultId);
                    // The expiry check uses the message's own expiry time, so a found but expired
                    // message gives the blank default.
                    if(!mManager.isExpired(inboxMessage.getMessageExpiryTime()))
                    {
                        mInboxMessage = inboxMessage;
                    }
                }
            }
        }catch(Exception e){
            mInboxMessage  = null;
            Logger.debug("print exception for getInboxMessageForId : " + e);
        }
        return mInboxMessage;
    }
//update the message status based on input.
    public static boolean updateInboxMessage(final String campID, final int type ,Context context){
        /**
         * Return true : for success
         *         false : for failure
         */
        boolean bMsgUpdate = false;
        // Only sends the matching Inbox_* event; no local inbox state is changed in this method.
        // ALL or any unknown type returns false.
        try {
            if(campID != null && campID.length() > 0) {
                if (type == SdkConstants.Inbox.Status.READ.getValue()) {
                    // Each recognised status maps to one event name, and success means the event
                    // was handed to tagEventObj, not that it was delivered.
                    sendInboxEvent("Inbox_Read", campID, context);
                    bMsgUpdate = true;
                }
                if (type == SdkConstants.Inbox.Status.VIEWED.getValue()) {
                    sendInboxEvent("Inbox_Viewed", campID, context);
                    bMsgUpdate = true;
                }
                if (type == SdkConstants.Inbox.Status.DELETED.getValue()) {
                    sendInboxEvent("Inbox_Deleted", campID, context);
                    bMsgUpdate = true;
                }
                if (type == SdkConstants.Inbox.Status.UNREAD.getValue()) {
                    sendInboxEvent("Inbox_Unread", campID, context);
                    bMsgUpdate = true;
                }
            }
            }catch(Exception e){
                bMsgUpdate = false;
            Logger.debug("print exception for updateInboxMessage : " + e);
        }
        return bMsgUpdate;
    }
//send inbox event for the particular event name
    private static void sendInboxEvent(final String eventName, final String campId,Context context){
        try{
            Map<String, Object> sendEventParams = new HashMap<String, Object>();
            // The event carries the device id under "did" and the campaign id under "mid".
            sendEventParams.put("did", Api.getDeviceId(context));
            sendEventParams.put("mid", campId);

            tagEventObj(eventName, sendEventParams, context);
        }
        catch(Exception ep){
            //handle exception
            Logger.debug("print exception for sendEventWithDid : " + ep);
        }
    }
    //load the messages.
    private static List<AppICEInboxMessage> loadInboxMessages(List<String> messageArray, Context context){
        // Keeps the order of the given ids and skips expired messages; null or empty input gives
        // an empty list.
        InboxManager mManager = new InboxManager(context);
        List<AppICEInboxMessage> mMessageList = new ArrayList<>();
        //none empty
        if (messageArray != null && messageArray.size() > 0) {
            for (int idx = 0; idx < messageArray.size(); idx++) {
                //inner result
                AppICEInboxMessage inboxMessage = mManager.getMessage(messageArray.get(idx));
                //loading the details if the expired is false
                if(!mManager.isExpired(inboxMessage.getMessageExpiryTime()))
                {
                    mMessageList.add(inboxMessage);
                }

            }
        }
        return mMessageList;
    }
    //return the message count.
    private static int countInboxMessages(List<String> messageArray, Context context){
        /*Initialization */
        InboxManager mManager = new InboxManager(context);
        // Loads every message just to check expiry, so the count always equals the size
        // loadInboxMessages returns for the same ids.
        int count = 0;
        //none empty
        if (messageArray != null && messageArray.size() > 0) {
            for (int idx = 0; idx < messageArray.size(); idx++) {
                //inner result
                AppICEInboxMessage inboxMessage = mManager.getMessage(messageArray.get(idx));
                //loading the details if the expired is false
                if(!mManager.isExpired(inboxMessage.getMessageExpiryTime())) {
                    count++;
                }
            }
        }
        return count;
    }

    public static String getInternalId(Context context){
        // Same value as getDeviceId, but static and without the exception guard.
        return Api.getDeviceId(context);
    }
    public void registerInboxUpdatedBlock(){
    }

    public static void synchronizeInbox(final InboxSyncCallback aSyncHandler, int preId, Context context){
        try {
            // The callback is called here only when starting the request throws, and then with
            // false; otherwise its result is left to doCombineGetRequest.
            DataSyncReceiver.doCombineGetRequest(context, aSyncHandler, preId);
        }catch(Exception ex){
            //Exception Handling
            Logger.debug("print exception for synchronizeInbox : " + ex);

            if(aSyncHandler != null) {
                Logger.debug("failure invoking the callback  for getAppAndUserData");
                aSyncHandler.onSyncResult(false);
            }
        }
    }

    //Core plugin related inapp flow for exclusion list
    public static final String KEY_INAPP_EXCLUDE = "APPICE_INAPP_EXCLUDE";
    /**
     * Raw text of that metadata entry; null when the key is absent.
     */
    private static String inAppExcludeList;
    /**
     * Parsed form of the list, built once on first use; null means not built yet.
     */
    private static HashSet<String> inAppExcludeSet = null;
    /**
     * A weak reference so the recorded activity can still be garbage collected; get() returns null
     * after that.
     */
    private static WeakReference<Activity> currentActivityRef;

    /**
     * Only refreshes the raw string; once loadInAppExcludeSet has built the set, a later call here
     * no longer changes what canShowInAppOnActivity checks.
     */
    protected static void loadInAppExclude(Context context) {
        Bundle bundle = null;
        try {
            bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            // Ignore
        }
        // A missing metadata bundle is replaced by an empty one, so the exclude list becomes null
        // instead of the lookup throwing.
        if (bundle == null) bundle = new Bundle();

        inAppExcludeList = getBundleString(bundle, KEY_INAPP_EXCLUDE);
    }

    private static String getBundleString(Bundle bundle, String key) {
        String value = null;
        try {
            Object objValue = bundle.get(key);
            // toString turns non-string metadata into text, so a numeric value is still read as a
            // name.
            value = null == objValue ? null : objValue.toString();
        } catch (Exception e){
            // NoOp
        }
        return value;
    }

    private static void loadInAppExcludeSet() {
        // The set is built only once; if the list was still null at that moment the set stays
        // empty and every activity is allowed.
        if (null != inAppExcludeSet) return;

        inAppExcludeSet = new HashSet<>();
        try {
            String exclude = inAppExcludeList;
            if (null == exclude) return;
            // Entries are trimmed after splitting: "Checkout, Payment " yields
            // {"Checkout","Payment"}.
            String[] excludeArray = exclude.split(",");
            for (String excludeSingle : excludeArray) {
                inAppExcludeSet.add(excludeSingle.trim());
            }
        } catch (Exception e) {
            // Ignore
        }

    }

    /**
     * Returns false when the current activity's local class name contains any excluded entry.
     * Example: with "Checkout" excluded, an activity named "ui.CheckoutActivity" is blocked. With
     * no current activity it returns true.
     */
    public static boolean canShowInAppOnActivity() {
        // default to true if there is an issue
        loadInAppExcludeSet();
        for (String activityName : inAppExcludeSet) {
            String currentActivity = getCurrentActivityName();
            if (null != currentActivity && currentActivity.contains(activityName)) {
                return false;
            }
        }
        return true;

    }

    private static String getCurrentActivityName() {
        Activity activity = getCurrentActivity();
        // getLocalClassName gives the class name relative to the app package, which is the string
        // the exclusion entries are matched against.
        return null != activity ? activity.getLocalClassName() : null;
    }

    private static Activity getCurrentActivity() {
        return null == currentActivityRef ? null : currentActivityRef.get();
    }

    static void setCurrentActivity(@Nullable final Activity activity) {
        // Null clears the reference, so canShowInAppOnActivity then allows in-app messages.
        if (null == activity) {
            currentActivityRef = null;
            return;
        }
        // Activities whose local class name contains "UIEventsHandler" are not recorded, so the
        // previous activity stays current while they are on screen.
        if (activity.getLocalClassName().contains("UIEventsHandler")) return;

        currentActivityRef = new WeakReference<>(activity);
    }

    //Checking for received PN is AppICE PN
    public static boolean isAppICENotification (RemoteMessage remoteMessage) {
        boolean bAppICENotification = false;

        try
        {
            //Get the data map and check whether the data map is AppICE PN
            Map<String, String> mdata = remoteMessage.getData();

            if (mdata != null && !mdata.isEmpty())
            {
                // Only the "message" entry of the data map is checked; a message without data
                // gives false.
                String mappData = mdata.get("message");
                bAppICENotification = isAppICENotification(mappData);
            }
        }
        catch (Exception e)
        {
            //Exception handling
        }
        return bAppICENotification;
    }

    //Checking for received PN is AppICE PN
    public static boolean isAppICENotification (String mappData) {
        boolean bAppICENotification = false;

        try
        {
            // True only for JSON whose "ai_tag" equals "ai_pn" ignoring case; non-JSON text fails
            // the parse and gives false.
            if(mappData != null && mappData.length() > 0) {
                //Get the message from the JSON object and check for ai_tag
                JSONObject mattributeObj = new JSONObject(mappData);

                if (mattributeObj != null && mattributeObj.length() > 0) {
                    //Get the ai_tag from the JSON object
                    final String mTag = mattributeObj.optString("ai_tag");

                    if (mTag.equalsIgnoreCase("ai_pn")) {
                        bAppICENotification = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            //Exception handling
        }
        return bAppICENotification;
    }

    //Tracking Clicked for AppICE PN from a Bundle
    public static void pushNotificationClicked(Bundle bundle, Context context) {

        try {

            //Get the ai_tag from the Bundle and check whether it is From AppICE
            final String ai_tag = bundle.getString("ai_tag");

            if(ai_tag != null && ai_tag.length() > 0) {
                //Check with ai_tag and send event to the server
                if (ai_tag.equalsIgnoreCase("ai_pn")) {

                    //get values from bundle
                    String campId = bundle.getString("campid");
                    // This form reads flat bundle keys, unlike the JSON forms that read ids from a
                    // nested "content" object.
                    String mid = bundle.getString("mid");
                    String userId = bundle.getString("userid");

                    //Create event map
                    Map<String, Object> eventParams = new HashMap<String, Object>();
                    // The campaign id is put even when null; mid and userid are added only when
                    // non-empty.
                    eventParams.put("campid", campId);
                    if(mid != null && mid.length() > 0 ) {
                        eventParams.put("mid", mid);
                    }
                    if(userId != null && userId.length() > 0) {
                        eventParams.put("userid", userId);
                    }
                    //Track event
                    tagEventObj("Campaign_Clicked", eventParams, context);


                }
            }
        } catch (Exception ex) {
            //Exception handling
        }
    }

    //Tracking Received for Push notification
    public static void pushNotificationReceived(RemoteMessage remoteMessage, Context context) {

        try {
            if(remoteMessage != null) {
                // No tag check is made here, so a message from another sender is still tracked;
                // its campaign id then resolves to "" because getContentJson returns null.
                String campId = getCampIdFromMessage(remoteMessage);
                String mid  = getMessageIdFromMessage(remoteMessage);
                String userId = getUserIdFromMessage(remoteMessage);

                //Create event map
                Map<String, Object> eventParams = new HashMap<String, Object>();
                // Keys match the ones used by the click and view events, so the three campaign
                // events carry the same fields.
                eventParams.put("campid", campId);
                if(mid != null && mid.length() > 0 ) {
                    eventParams.put("mid", mid);
                }
                if(userId != null && userId.length() > 0) {
                    eventParams.put("userid", userId);
                }
                //Track event
                tagEventObj("Campaign_Received", eventParams, context);

            }
        } catch (Exception ex) {
            //Exception handling
        }
    }

    //Tracking Clicked for AppICE PN from message JSON
    public static void pushNotificationClicked(String mappData, Context context) {

        try {

            // Untagged payloads are ignored entirely here, unlike pushNotificationReceived.
            if(mappData != null && mappData.length() > 0 && isAppICENotification(mappData)) {

                // Ids come from the "content" object inside the payload; a missing object leaves
                // the campaign id as "".
                String campId = getCampIdFromJson(mappData);

                //Create event map
                Map<String, Object> eventParams = new HashMap<String, Object>();
                eventParams.put("campid", campId);
                //Get messageid from JSON object and add to event object
                String mid  = getMessageIdFromJson(mappData);

                if(mid != null && mid.length() > 0 ) {
                    eventParams.put("mid", mid);
                }
                //Get userid from JSON object and add to event object
                String userId = getUserIdFromJson(mappData);
                if(userId != null && userId.length() > 0) {
                    eventParams.put("userid", userId);
                }
                //Track event
                tagEventObj("Campaign_Clicked", eventParams, context);


            }
        } catch (Exception ex) {
            //Exception handling
        }
    }


    //Tracking Viewed for Push notification
    public static void pushNotificationViewed(RemoteMessage remoteMessage, Context context) {

        try {
            if(remoteMessage != null) {

                // Same extraction as pushNotificationReceived, sent as Campaign_Viewed.
                String campId = getCampIdFromMessage(remoteMessage);
                String mid = getMessageIdFromMessage(remoteMessage);
                String userId = getUserIdFromMessage(remoteMessage);

                //Create event map
                Map<String, Object> eventParams = new HashMap<String, Object>();
                eventParams.put("campid", campId);
                if(mid != null && mid.length() > 0 ) {
                    eventParams.put("mid", mid);

                }
                if(userId != null && userId.length() > 0) {
                    eventParams.put("userid", userId);

                }

                //Track event
                tagEventObj("Campaign_Viewed", eventParams, context);
            }
        } catch (Exception ex) {
            //Exception handling
        }
    }

    //Handle incomming RemoteMessage
    public static void handleAppICEPush (RemoteMessage remoteMessage, Context context) {
        try {
            if (remoteMessage != null) {
                //Get the data map and check whether the data map is AppICE PN
                Map<String, String> mdata = remoteMessage.getData();

                if (mdata != null && !mdata.isEmpty()) {
                    // Only the "message" entry is forwarded; a data map without it passes null,
                    // which the string overload ignores.
                    String mappData = mdata.get("message");
                    handleAppICEPush(mappData, context);
                }
            }
        } catch (Exception ex) {
            //Exception handling
        }


    }

    //Handle incoming message JSON
    public static void handleAppICEPush (String mappData, Context context) {
        try {
            if (mappData != null && mappData.length() > 0) {
                //Get the message from the JSON object and check for ai_tag
                JSONObject mattributeObj = new JSONObject(mappData);

                if (mattributeObj != null && mattributeObj.length() > 0) {
                    //Get the ai_tag from the JSON object
                    final String mTag = mattributeObj.optString("ai_tag");

                    // Tagged payloads go through a fixed order: Campaign_Received, then display
                    // through PushNotificationHandler, then Campaign_Viewed. If display throws,
                    // the viewed event is skipped by the outer catch.
                    if (mTag.equalsIgnoreCase("ai_pn")) {

                        //Event received
                        //Create event map
                        Map<String, Object> eventParams = new HashMap<String, Object>();
                        // Received and viewed events are built from the same parameter map.
                        eventParams.put("campid", getCampIdFromJson(mappData));
                        //Get messageid from JSON object and add to event object
                        String mid  = getMessageIdFromJson(mappData);

                        if(mid != null && mid.length() > 0 ) {
                            eventParams.put("mid", mid);
                        }
                        //Get userid from JSON object and add to event object
                        String userId = getUserIdFromJson(mappData);
                        if(userId != null && userId.length() > 0) {
                            eventParams.put("userid", userId);
                        }
                        //Track event
                        tagEventObj("Campaign_Received", eventParams, context);
                        //Display PN
                        PushNotificationHandler push = new PushNotificationHandler();
                        push.process(mappData, context);
                        //Event viewed
                        tagEventObj("Campaign_Viewed", eventParams, context);

                    }
                }
            }
        } catch (Exception ex) {
            //Exception handling
        }
    }

    public static AppICENotification appICEPushContent (Bundle bundle) {
        try {
            // Always returns a notification object; it stays blank unless the bundle carries the
            // "ai_pn" tag and a non-empty "ai_content" string.
            AppICENotification mAppICEPush = new AppICENotification();

            if (bundle != null && !bundle.isEmpty()) {
                //Get the ai_tag from the Bundle and check whether it is From AppICE
                final String ai_tag = bundle.getString("ai_tag");

                if (ai_tag != null && ai_tag.length() > 0 && ai_tag.equalsIgnoreCase("ai_pn")) {
                    //Get content details and parse into AppICENotification
                    final String content_details = bundle.getString("ai_content");

                    if (content_details != null && content_details.length() > 0) {

                        // The content is parsed as the same JSON layout that parseNotification
                        // reads.
                        mAppICEPush = parseNotification(content_details);

                    }
                }
            }

            return mAppICEPush;
        } catch (Exception ex) {
            //Exception handling
        }

        return new AppICENotification();
    }

    //Parses the notification content JSON into an AppICENotification
    protected static AppICENotification parseNotification(String content) {

        // Missing keys default to "" for text and false for flags; cdata, actions and userid
        // become null when absent. Invalid JSON keeps whatever fields were set before the parse
        // failed.
        AppICENotification mAppICENotification = new AppICENotification();
        try {

            //if content is not null initalize AppICENotification to store content
            if (content != null && content.length() > 0) {
                // Short keys map to fields: "nh" header, "nd" description, "ni" image, "eni" and
                // "end" the expanded image and text, "eurl" the external URL, "et" the action
                // type.
                JSONObject mJSONContent = new JSONObject(content);
                mAppICENotification.setHeader(mJSONContent.optString("nh", ""));
                mAppICENotification.setCampId(mJSONContent.optString("camp_id", ""));
                mAppICENotification.setMessageId(mJSONContent.optString("mid", ""));
                mAppICENotification.setDescription(mJSONContent.optString("nd", ""));
                mAppICENotification.setNotificationImage(mJSONContent.optString("ni", ""));
                mAppICENotification.setExpandedImage(mJSONContent.optString("eni", ""));
                mAppICENotification.setExpandedDescription(mJSONContent.optString("end", ""));
                mAppICENotification.setExternalUrl(mJSONContent.optString("eurl", ""));
                mAppICENotification.setActionType(mJSONContent.optString("et", ""));
                mAppICENotification.setNotificationSound(mJSONContent.optBoolean("sound", false));
                mAppICENotification.setNotificationBadge(mJSONContent.optBoolean("badge", false));
                mAppICENotification.setNotificationVibration(mJSONContent.optBoolean("vibrate", false));
                mAppICENotification.setNotificationCData(mJSONContent.optJSONObject("cdata"));
                mAppICENotification.setNotificationActionArray(mJSONContent.optJSONArray("actions"));
                mAppICENotification.setNotificationUserId(mJSONContent.optJSONArray("userid"));

            }
        } catch (Exception ex) {
            Logger.debug("print exception for setInboxItem : " + ex);
        }

        return mAppICENotification;
    }

    private static JSONObject getContentJson (String mappData) {
        JSONObject content = null;
        try {
            // Returns the nested "content" object only for tagged payloads; otherwise null.
            if (isAppICENotification(mappData)) {
                JSONObject jsonObject = new JSONObject(mappData);
                if (jsonObject != null) {
                    // optJSONObject returns null when "content" is missing or not an object, and
                    // callers depend on their catch blocks for that case.
                    content = jsonObject.optJSONObject("content");
                }
            }
        }
        catch (Exception ex) {
            //Exception
        }
        return content;
    }

    //Get Campaign ID from Remote Message
    private static String getCampIdFromMessage (RemoteMessage remoteMessage) {
        //Campaign ID
        String campId = "";
        try {
            //Get the data map and check whether the data map is AppICE PN
            Map<String, String> mdata = remoteMessage.getData();

            if (mdata != null && !mdata.isEmpty()) {
                String mappData = mdata.get("message");

                if (mappData != null && mappData.length() > 0) {
                    // Returns "" when the data map or its "message" entry is missing.
                    campId = getCampIdFromJson(mappData);
                }
            }
        }
        catch (Exception e)
        {
            //Exception handling
        }
        return campId;
    }

    //Get Campaign ID from Message JSON
    private static String getCampIdFromJson (String mappData) {
        //Campaign ID
        String campId = "";
        try
        {

            // A null content object throws here and leaves the result at ""; a content object
            // without "camp_id" also yields "" from optString.
            campId = getContentJson(mappData).optString("camp_id");

        }
        catch (Exception e)
        {
            //Exception handling
        }
        return campId;
    }

    //Get Message ID from Remote Message
    private static String getMessageIdFromMessage (RemoteMessage remoteMessage) {
        //Message ID
        String mid  = "";

        //Get the data map and check whether the data map is AppICE PN
        Map<String, String> mdata = remoteMessage.getData();

        // This method has no try block, so a null remoteMessage throws to the caller; the public
        // callers check for null first.
        if (mdata != null && !mdata.isEmpty()) {
            String mappData = mdata.get("message");

            if (mappData != null && mappData.length() > 0) {
                mid = getMessageIdFromJson(mappData);
            }
        }
        return mid;
    }

    //Get Message ID from Message JSON
    private static String getMessageIdFromJson (String mappData) {
        //Message ID
        String mid  = "";
        try
        {
            // As with the campaign id, a missing content object or "mid" gives "".
            mid = getContentJson(mappData).optString("mid");

        }
        catch (Exception e)
        {
            //Exception handling
        }
        return mid;
    }

    //Get User IDs from Remote Message
    private static String getUserIdFromMessage (RemoteMessage remoteMessage) {
        //User ID
        String userId = "";
        try {
            //Get the data map and check whether the data map is AppICE PN
            Map<String, String> mdata = remoteMessage.getData();

            if (mdata != null && !mdata.isEmpty()) {
                String mappData = mdata.get("message");

                if (mappData != null && mappData.length() > 0) {
                    // Returns "" unless the tagged payload carries a "userid" array.
                    userId = getUserIdFromJson(mappData);
                }
            }
        }
        catch (Exception e)
        {
            //Exception handling
        }
        return userId;
    }

    //Get User ID from Message JSON
    private static String getUserIdFromJson (String mappData) {
        //User ID array
        JSONArray userIds = null;
        //User ID
        String userId = "";
        try
        {

            // optJSONArray returns null when "userid" is a plain string rather than an array,
            // giving "".
            userIds = getContentJson(mappData).optJSONArray("userid");

        }
        catch (Exception e)
        {
            //Exception handling
        }
        if (userIds != null) {
            // The ids are returned as JSON array text, for example ["u1","u2"], not as a single
            // id.
            userId = userIds.toString();
        }
        return userId;
    }

    //Tracking Clicked for Push notification
    public static void pushNotificationClicked (Map<String , String> mapData, Context context) {

        try
        {
            // Only the "message" entry is passed on, and the string overload then checks the tag
            // before sending Campaign_Clicked.
            if (mapData != null && !mapData.isEmpty()) {

                String mappData = mapData.get("message");
                if (mappData != null && mappData.length() > 0) {
                    pushNotificationClicked(mappData, context);
                }
            }
        }
        catch (Exception e)
        {
            //Exception handling
        }
    }
}
