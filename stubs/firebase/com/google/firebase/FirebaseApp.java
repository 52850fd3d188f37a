/*
 * Stand-in for Firebase Cloud Messaging and Play services tasks, which need Google Play services
 * and Firebase's servers. It lets the SDK's push code run on a host without them and is kept out
 * of the SDK's jar.
 */
package com.google.firebase;

import android.content.Context;

/**
 * The default app: remembers the application context the other parts use.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp = null;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            // This needs no Firebase options, whereas Firebase returns null when the app's
            // resources hold none.
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
