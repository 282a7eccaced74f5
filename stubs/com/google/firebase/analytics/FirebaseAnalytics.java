// Stand-in for Firebase Analytics, which needs the maker's project keys: it logs each call with what
// it was given, and hands out one app instance id per process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public Task<String> getAppInstanceId() {
        return new Task<>(appInstanceId);
    }
}
