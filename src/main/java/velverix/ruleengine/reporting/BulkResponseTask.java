/*
 * Reports a user response for one or more campaigns to the bulkResponse endpoint on a background
 * thread. sendBulkResponse builds an args object and wraps it with app keys, device and SDK
 * details, either as JSON or as a URL-encoded form depending on SdkConfig.useJsonApi. It posts the
 * request when the device is registered. Requests that cannot be sent, or that get a status other
 * than 200, are stored in the cache database so they can be retried later. After the task
 * finishes, onPostExecute asks the runtime for garbage collection.
 */
package velverix.ruleengine.reporting;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsUtils;
import velverix.context.db.CacheDatabase;
import velverix.context.db.CacheEntry;
import velverix.context.utils.Logger;
import velverix.util.network.HttpClient;
import velverix.util.config.SdkConfig;
import velverix.util.config.types.ApiUrlTypes;
import velverix.util.config.types.CampaignApi;
import velverix.util.config.types.ResponseTypes.ResponseType;

public class BulkResponseTask extends AsyncTask<Void, Void, Void> {
	ArrayList<String> campaignIds = null;
	ResponseType response = null;
	String value = "";
	JSONArray data = null;
	Context context = null;

	/**
	 * Used when every campaign gets the same answer value; data stays null.
	 */
	public BulkResponseTask(Context context, ArrayList<String> campaignIds, ResponseType response,String value) {
		this.context = context;
		this.campaignIds = campaignIds;
		this.response = response;
		this.value = value;
	}
	/**
	 * Used with a prebuilt data array, which is sent unchanged when the response id is 1001.
	 */
	public BulkResponseTask(Context context, ArrayList<String> campaignIds, ResponseType response,JSONArray data) {
		this.context = context;
		this.campaignIds = campaignIds;
		this.response = response;
		this.value = "";
		this.data = data;
	}

	protected void runGc(Void params) {
		Runtime.getRuntime().gc();
	}

	@Override
	protected Void doInBackground(Void... params) {
		sendBulkResponse();
		return null;
	}

	protected Void sendBulkResponse() {
		String defAppKey = "";
		String defApiKey = "";
		String defAppId = "";
		try {
			// If the SDK context cannot be read, the three keys stay empty strings and the request
			// is still built.
			try {
				ContextSdk ctxObj = new ContextSdk(context);
				defAppId = ctxObj.getAppId();
				defApiKey = ctxObj.getApiKey();
				defAppKey = ctxObj.getAppKey();
			} catch (Exception e1) {
			}
			String urlString = SdkConfig.baseUrl + "/i/V1/campaigns/bulkResponse?";
			JSONObject args = new JSONObject();
			try {
				// The offset is in seconds; for example, a UTC+5:30 zone gives 19800000 ms / 1000
				// = 19800.
				args.put("_tz",TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
				if (response.getId() == 1001) {
					args.put("data", data);
				} else {
					JSONArray jArr = new JSONArray();
					// Each campaign id becomes {campid, response:[{value, extra:"", qid}]}. If
					// campaignIds is null the loop throws, the catch below swallows it, and args
					// keeps only _tz.
					for (String campaignId : campaignIds) {
						JSONObject json = new JSONObject();
						json.put("campid", campaignId);
						JSONArray respJArr = new JSONArray();
						JSONObject resJson = new JSONObject();
						int respType = response.getId();
						// Ids 1000, 2001, 2002 and 2003 carry the caller's value string; all other
						// ids send the response's own toString text.
						if (respType == 1000 || respType == 2001 || respType == 2002 || respType == 2003) {
							resJson.put("value", value);
						} else {
							resJson.put("value", response.toString());
						}
						resJson.put("extra", "");
						resJson.put("qid", respType);
						respJArr.put(resJson);
						json.put("response", respJArr);
						jArr.put(json);
					}
					args.put("data", jArr);
				}
			} catch (Exception e) {
			}
			StringBuffer sBuff = new StringBuffer("");
			String apiData = "";
			if (SdkConfig.useJsonApi) {
				JSONObject apiDataJson = new JSONObject();
				apiDataJson.put("app_key", defAppKey);
				apiDataJson.put("app_id", defAppId);
				apiDataJson.put("api_key", defApiKey);
				apiDataJson.put("timestamp", System.currentTimeMillis() / 1000);
				apiDataJson.put("device_id", Api.getDeviceId(context));
				apiDataJson.put("appuserid", Api.getUserId(context));
				apiDataJson.put("android_id", Api.getAndroidId(context));
				apiDataJson.put("childAppId", ContextSdk.getChildId(context));
				apiDataJson.put("app_version",AnalyticsUtils.getAppVersion(context));
				apiDataJson.put("app_package",AnalyticsUtils.getAppPackage(context));
				apiDataJson.put("metrics",AnalyticsUtils.getMetricsJson(context));
				apiDataJson.put("sdk_version", ContextSdk.getSdkVersion());
				apiDataJson.put("sdk_i_version", ContextSdk.getSdkIntVersion());

				apiDataJson.put("message_id",Logger.getMessageId());
				apiDataJson.put("args", args);
				apiData = apiDataJson.toString();
			} else {
				sBuff.append("app_key=" + defAppKey);
				sBuff.append("&app_id=" + defAppId);
				sBuff.append("&api_key=" + defApiKey);
				sBuff.append("&timestamp=" + (System.currentTimeMillis() / 1000));
				sBuff.append("&device_id=" + Api.getDeviceId(context));
				sBuff.append("&appuserid=" + Api.getUserId(context));
				sBuff.append("&android_id=" + Api.getAndroidId(context));
				sBuff.append("&childAppId=" + ContextSdk.getChildId(context));
				sBuff.append("&app_version="+ AnalyticsUtils.getAppVersion(context));
				sBuff.append("&app_package="+ AnalyticsUtils.getAppPackage(context));
				sBuff.append("&metrics="+ AnalyticsUtils.getMetrics(context,true));
				sBuff.append("&sdk_version=" + ContextSdk.getSdkVersion());
				sBuff.append("&sdk_i_version=" + ContextSdk.getSdkIntVersion());
				sBuff.append("&message_id=" + Logger.getMessageId());
				// Only args is URL-encoded; the other form values are appended as they are.
				sBuff.append("&args=" + URLEncoder.encode(args.toString(), "UTF-8"));
				apiData = sBuff.toString();
			}

			if (Api.isDeviceRegistered(context)) {
				HttpClient httpClientObj = new HttpClient(context);
				if (SdkConfig.useJsonApi) {
					Map<String, String> headerList = new HashMap<String, String>();
					headerList.put("Content-Type", "application/json");
					httpClientObj.sendJson(urlString,apiData, headerList);
				} else {
					httpClientObj.sendForm(urlString,apiData, null);
				}
				// The payload is cached already serialized, so the stored format matches the
				// SdkConfig.useJsonApi setting at the time of the call.
				int resCode = httpClientObj.getResponseCode();
				if (resCode != 200) {
					cacheRequest(apiData);
				}
			} else {
				cacheRequest(apiData);
			}

		} catch (Exception e) {
		}
		return null;
	}

	// Stores the request so it can be sent again later.
	private void cacheRequest(String apiData) {
		try {
			CacheDatabase dbObj = CacheDatabase.getInstance(context);
			CacheEntry entryObj = new CacheEntry();
			// Cached entries are stamped in seconds and tagged with the GET url type and the
			// campaign report api type.
			entryObj.setTimestamp(System.currentTimeMillis() / 1000);
			entryObj.setTableName(CacheDatabase.CacheTable.ECachedApiCallsTbl.toString());
			entryObj.setUrlType(ApiUrlTypes.UrlType.GET_UrlType.getValue());
			entryObj.setApiType(CampaignApi.CampaignEvent.CMP_REPORTAPI.getValue());
			entryObj.setApiData(apiData);
			dbObj.insert(entryObj);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// runGc ignores its argument and only calls Runtime.gc.
		runGc(result);
	}
}
