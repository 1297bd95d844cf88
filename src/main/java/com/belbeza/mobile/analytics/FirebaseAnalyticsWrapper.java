package com.belbeza.mobile.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper;

/**
 * A singleton class to wrap the Firebase Analytics SDK.
 *
 * This class implements the {@link AnalyticsWrapper} interface.
 *
 */
public class FirebaseAnalyticsWrapper implements AnalyticsWrapper {

    /**
     * Volatile so a thread that reads a non-null instance sees it fully constructed.
     */
    private static volatile FirebaseAnalyticsWrapper instance;

    private FirebaseAnalytics mAnalytics;

    /**
     * Return an instance of the FirebaseAnalyticsWrapper class.
     *
     * @param context The context to use
     *
     * @return The FirebaseAnalyticsWrapper instance
     */
    public static synchronized FirebaseAnalyticsWrapper instance(Context context) {
        // The method is already synchronized, so the inner check runs under both locks. The
        // context is used only on the first call; later calls ignore it.
        if (instance == null) {
            synchronized (FirebaseAnalyticsWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseAnalyticsWrapper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Private constructor that initializes private variables.
     *
     * @param context The context to use
     */
    private FirebaseAnalyticsWrapper(Context context) {
        // Obtain the FirebaseAnalytics instance.
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper#logEvent(java.lang.String)
     */
    @Override
    public void logEvent(String event) {
        // A null bundle logs the event with no parameters.
        mAnalytics.logEvent(event, null);
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper#logEvent(java.lang.String, android.os.Bundle)
     */
    @Override
    public void logEvent(String event, Bundle bundle) {
        mAnalytics.logEvent(event, bundle);
    }
    
	/* (non-Javadoc)
	 * @see com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper#setCurrentScreen(android.app.Activity, java.lang.String)
	 */
	@Override
	public void setCurrentScreen(Activity activity, String name) {
        // A null class override makes Firebase record the activity's own class name for this
        // screen.
        mAnalytics.setCurrentScreen(activity, name, null);
	}
}
