/*
 * Application subclass that extends LucidPlayer startup by planting a ReleaseTree for Timber
 * logging and supplies a Firebase-backed analytics wrapper to the player.
 */
package com.belbeza.mobile.sew_full;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper;
import com.belbeza.lucid.mobile.app.logging.ReleaseTree;
import com.belbeza.mobile.analytics.FirebaseAnalyticsWrapper;

import timber.log.Timber;

/**
 * The LucidPlayer Application class for this player.
 */
public class App extends LucidPlayer {

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new ReleaseTree());
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.LucidPlayer#getAnalytics()
     */
    @Override
    public AnalyticsWrapper getAnalytics() {
        // Returns the one shared wrapper; the first call creates it with the player context.
        return FirebaseAnalyticsWrapper.instance(LucidPlayer.getContext());
    }
}
