package com.belbeza.lucid.mobile.app.analytics;

import com.belbeza.lucid.mobile.LucidPlayer;

/**
 * Tells whether the player logs analytics.
 */
public class Analytics {

    /**
     * @return true when the player has an analytics wrapper
     */
    public static boolean enabled() {
        return LucidPlayer.getInstance().getAnalytics() != null;
    }
}
