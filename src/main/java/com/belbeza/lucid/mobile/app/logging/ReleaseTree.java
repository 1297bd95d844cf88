package com.belbeza.lucid.mobile.app.logging;

import android.util.Log;

import timber.log.Timber;

/**
 * A Timber tree for release builds: warnings and errors go to the log, the rest is dropped.
 */
public class ReleaseTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag, message);
    }
}
