/*
 * Stand-in for Firebase Cloud Messaging and Play services tasks, which need Google Play services
 * and Firebase's servers. It lets the SDK's push code run on a host without them and is kept out
 * of the SDK's jar.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
