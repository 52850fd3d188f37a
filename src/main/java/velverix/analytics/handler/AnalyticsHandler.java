/*
 * Wraps event tracking for the Api service and offers static helpers for the app's keys and for
 * lists of foreground packages. trackEvent sends every event through the shared EventRecorder with
 * count 1 and sum 1.0. loadAppData calls the ContextSdk getters and discards their values.
 * getRecentPackages reads usage statistics, while getRunningPackages reads the running processes.
 * Both package helpers return one comma-separated string with no duplicates, and an empty string
 * when nothing matches.
 */
package velverix.analytics.handler;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import velverix.activitysdk.ContextSdk;

/**
 * Made by the Api service: tracks events through the EventRecorder.
 */
public class AnalyticsHandler {
    Context context = null;

    public AnalyticsHandler(Context context) {
        this.context = context;
    }

    public void trackEvent(String eventName, Map<String, Object> params) {
        // This context reaches EventRecorder only if it is the first caller; later calls reuse the
        // recorder made from the first application context.
        EventRecorder.getInstance(context).recordEvent(eventName, params, 1, 1.0);
    }

    //Loads the app's keys and the region's base URL
    public static void loadAppData(Context context) {
        ContextSdk sdk = new ContextSdk(context);
        sdk.getAppKey();
        sdk.getApiKey();
        sdk.getAppId();
        ContextSdk.getBaseUrl(context);
    }

    public static String getUsageStatsPackages(Context context) {
        return getRecentPackages(context, "daily");
    }

    /**
     * Packages of apps in the foreground within the timeframe ("daily", "weekly", "monthly" or
     * "yearly"), the most recent first, comma separated.
     */
    public static String getRecentPackages(Context context, String timeframe) {
        // Any other timeframe, including null or an unknown word, stays daily.
        int interval = UsageStatsManager.INTERVAL_DAILY;
        // 86,400,000 ms for a day. Weekly multiplies it by 7 to 604,800,000, and yearly by 365 to
        // 31,536,000,000, which fits because the 24L makes the arithmetic long.
        long span = 24L * 3600 * 1000;
        if ("weekly".equals(timeframe)) {
            interval = UsageStatsManager.INTERVAL_WEEKLY;
            span *= 7;
        } else if ("monthly".equals(timeframe)) {
            interval = UsageStatsManager.INTERVAL_MONTHLY;
            span *= 30;
        } else if ("yearly".equals(timeframe)) {
            interval = UsageStatsManager.INTERVAL_YEARLY;
            span *= 365;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Sorting happens on this copy, so the list the manager returned is left untouched.
        List<UsageStats> stats = new ArrayList<UsageStats>(manager.queryUsageStats(interval, now - span, now));
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                // Comparing b to a orders by lastTimeUsed from newest to oldest.
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        List<String> packages = new ArrayList<String>();
        for (UsageStats stat : stats) {
            // A package can appear in several buckets; only its first, most recent entry is kept.
            // Entries with zero foreground time are skipped. For example, entries for A (used at
            // 9), B (8) and A (5) give "A,B".
            if (stat.getTotalTimeInForeground() > 0 && !packages.contains(stat.getPackageName())) {
                packages.add(stat.getPackageName());
            }
        }
        return String.join(",", packages);
    }

    //Packages of the running foreground processes, for the oldest Android versions
    public static String getRunningPackages(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> packages = new ArrayList<String>();
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Only processes at foreground importance count; a null package list is skipped.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (!packages.contains(pkg)) {
                        packages.add(pkg);
                    }
                }
            }
        }
        return String.join(",", packages);
    }
}
