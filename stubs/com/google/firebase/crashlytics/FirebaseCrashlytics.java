/*
 * Stand-in for Firebase Crashlytics (its artifacts are not served to this build), written for this
 * project. It has only the members the app calls; it reports nothing anywhere: custom keys and log
 * lines are kept in memory and written to android.util.Log with the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** The custom keys set so far (last value wins) and the log lines, in order. */
    public final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.d(TAG, "key " + key + "=" + value);
    }

    public void log(String msg) {
        logs.add(msg);
        Log.d(TAG, msg);
    }
}
