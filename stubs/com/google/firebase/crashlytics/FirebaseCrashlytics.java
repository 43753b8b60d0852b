/*
 * Stand-in for Firebase Crashlytics (its artifacts are not served to this build), written for this
 * project. It has only the members the app calls and reports nothing anywhere: custom keys and log
 * lines go to android.util.Log with the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "key " + key + "=" + value);
    }

    public void log(String msg) {
        Log.d(TAG, msg);
    }
}
