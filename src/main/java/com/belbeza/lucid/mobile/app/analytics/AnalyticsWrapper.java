package com.belbeza.lucid.mobile.app.analytics;

import android.app.Activity;
import android.os.Bundle;

/**
 * An analytics service that a player may hand in through LucidPlayer.getAnalytics().
 */
public interface AnalyticsWrapper {

    void logEvent(String event);

    void logEvent(String event, Bundle bundle);

    void setCurrentScreen(Activity activity, String name);
}
