/*
 * Holds one snapshot of the device's context with no validation or derived values. Setters store
 * references as given, so the JSON objects and the variables map stay shared with whoever passed
 * them, and later changes by that owner show through the getters. Strings start empty and object
 * fields start null, so readers must tell an unset object apart from an empty one.
 */
package velverix.activitysdk;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device's current context as ContextSdk.getCurrentContext gathers it.
 */
public class ContextData {
    /**
     * 0 until a location time has been set; no unit is fixed here.
     */
    private long locationTime = 0;
    private String locationType = "";
    private String locationConfidence = "";
    private String locationProvider = "";
    private String eventData = "";
    private String eventType = "";
    /**
     * null until set. The wildcard value type lets holders read entries but not add to the map
     * through this reference.
     */
    private Map<String, ?> variablesData = null;
    /**
     * null until set, as are the geo metrics and profile below.
     */
    private JSONObject deviceMetricsData = null;
    private JSONObject geoMetricsData = null;
    /**
     * false until set; nothing here links it to networkType.
     */
    private boolean networkStatus = false;
    private String networkType = "";
    private JSONObject profileData = null;
    /**
     * Kept as one plain string; it is not split or parsed here.
     */
    private String competingApps = "";
    /**
     * null until set.
     */
    private JSONArray interestData = null;

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getLocationConfidence() {
        return locationConfidence;
    }

    public void setLocationConfidence(String locationConfidence) {
        this.locationConfidence = locationConfidence;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }

    public String getEventData() {
        return eventData;
    }

    public String getEventType() {
        return eventType;
    }

    //the newest event kept: its params and its name
    public void setEventData(String eventData, String eventType) {
        this.eventData = eventData;
        this.eventType = eventType;
    }

    public Map<String, ?> getVariablesData() {
        return variablesData;
    }

    public void setVariablesData(Map<String, ?> variablesData) {
        this.variablesData = variablesData;
    }

    public JSONObject getDeviceMetricsData() {
        return deviceMetricsData;
    }

    public void setDeviceMetricsData(JSONObject deviceMetricsData) {
        this.deviceMetricsData = deviceMetricsData;
    }

    public JSONObject getGeoMetricsData() {
        return geoMetricsData;
    }

    public void setGeoMetricsData(JSONObject geoMetricsData) {
        this.geoMetricsData = geoMetricsData;
    }

    public boolean isNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(boolean networkStatus) {
        this.networkStatus = networkStatus;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public JSONObject getProfileData() {
        return profileData;
    }

    public void setProfileData(JSONObject profileData) {
        this.profileData = profileData;
    }

    public String getCompetingApps() {
        return competingApps;
    }

    public void setCompetingApps(String competingApps) {
        this.competingApps = competingApps;
    }

    public JSONArray getInterestData() {
        return interestData;
    }

    public void setInterestData(JSONArray interestData) {
        this.interestData = interestData;
    }
}
