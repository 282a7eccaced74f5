// Stand-in for Firebase Crashlytics, which needs the maker's project keys: it logs each call with
// what it was given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.i(TAG, "recordException " + throwable + " at " + (throwable.getStackTrace().length > 0 ? throwable.getStackTrace()[0] : "?"));
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }
}
