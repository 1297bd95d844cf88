/*
 * Stand-in for Firebase Analytics, which no registry here serves. It sends nothing anywhere: it
 * writes each event and screen to the log (android.util.Log) with its name and parameters.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event: " + name + " " + toString(params));
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = (screenClassOverride != null) ? screenClassOverride : activity.getClass().getSimpleName();
        Log.i(TAG, "screen: " + screenName + " (" + screenClass + ")");
    }

    private static String toString(Bundle params) {
        StringBuilder builder = new StringBuilder("{");
        if (params != null) {
            for (String key : params.keySet()) {
                builder.append(builder.length() > 1 ? ", " : "").append(key).append('=').append(params.get(key));
            }
        }
        return builder.append('}').toString();
    }
}
