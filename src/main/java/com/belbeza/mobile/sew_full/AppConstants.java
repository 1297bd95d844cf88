package com.belbeza.mobile.sew_full;

/**
 * Contains player specific constants.
 */
public interface AppConstants {

    /** Start key to use for the player */
    public final static boolean START_KEY = true;
}
