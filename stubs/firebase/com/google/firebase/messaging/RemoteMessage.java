/*
 * Stand-in for Firebase Cloud Messaging and Play services tasks, which need Google Play services
 * and Firebase's servers. It lets the SDK's push code run on a host without them and is kept out
 * of the SDK's jar.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A message as FCM delivers it: its sender and its data map.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * Firebase offers RemoteMessage.Builder instead of this constructor.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
