/*
 * Sets up the SDK's process-wide state when Android creates the application, and turns three kinds
 * of crash into App_Crash events. The native and managed crash hooks get no Context, so they reach
 * tagEventObj through the static appContext. That context is null until onCreate has run. All
 * three crash entry points go through saveCrash and differ only in the kind, where the trace comes
 * from, the thread name and the optional silent flag.
 */
package velverix.activitysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's application, named in its manifest: keeps the application context, loads the in-app
 * exclusion list and follows the resumed activity.
 */
public class ContextApplication extends Application {
    public static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash hooks below read this field, so crashes reported before onCreate run with a
        // null context.
        appContext = getApplicationContext();
        ContextSdk.loadInAppExclude(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only the resume is followed; the other callbacks are empty.
                ContextSdk.setCurrentActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    //Unity native crash
    public static void saveNativeException(Throwable ex, String exceptionString, Thread th) {
        // The trace is the string passed in; ex itself is not read. A null thread is recorded as
        // "".
        saveCrash(appContext, "native", exceptionString, th != null ? th.getName() : "", null);
    }

    //Managed crash
    public static void saveManagedException(Throwable ex, Thread th) {
        // The whole stack trace of the throwable becomes the trace text.
        saveCrash(appContext, "managed", Log.getStackTraceString(ex), th != null ? th.getName() : "", null);
    }

    //Unity crash
    public static void saveUnityException(Context context, String isSilent, String stacktrace) {
        // No thread is passed, so the name is that of the thread making this call.
        saveCrash(context, "unity", stacktrace, Thread.currentThread().getName(), isSilent);
    }

    //Records the crash as an event
    private static void saveCrash(Context context, String kind, String trace, String thread, String isSilent) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", kind);
        params.put("trace", trace);
        params.put("thread", thread);
        // Only the unity path passes a value; the other two pass null, so their params have no
        // silent key.
        if (isSilent != null) {
            params.put("silent", isSilent);
        }
        // For example, saveUnityException(ctx, "true", "trace") tags App_Crash with type unity,
        // trace "trace", the current thread's name and silent "true".
        ContextSdk.tagEventObj("App_Crash", params, context);
    }
}
