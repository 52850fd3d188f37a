/*
 * Stand-in for Firebase Cloud Messaging and Play services tasks, which need Google Play services
 * and Firebase's servers. It lets the SDK's push code run on a host without them and is kept out
 * of the SDK's jar.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that has completed when it is made: with a result, or with a failure. As with Play
 * services, its listeners run later on the main thread, never inside the add call.
 */
public class Task<T> {
    private final T result;
    private final Exception failure;

    private Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /**
     * Play services has no such factory; completed tasks come from Tasks.forResult and
     * Tasks.forException.
     */
    public static <T> Task<T> succeeded(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> failed(Exception failure) {
        return new Task<T>(null, failure);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (failure == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(failure));
        }
        return this;
    }
}
