/*
 * Stand-in for Firebase Cloud Messaging and Play services tasks, which need Google Play services
 * and Firebase's servers. It lets the SDK's push code run on a host without them and is kept out
 * of the SDK's jar.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * The instance id token is made once per app install and kept in the app's preferences.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        try {
            SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                // Firebase gets the token from its servers; this stub makes a random hex string
                // locally, with no network call.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
            }
            return Task.succeeded(new InstanceIdResult(token));
        } catch (Exception e) {
            return Task.failed(e);
        }
    }
}
