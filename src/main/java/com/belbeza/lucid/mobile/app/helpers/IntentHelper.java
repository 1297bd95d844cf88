package com.belbeza.lucid.mobile.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts activities from any context and thread.
 */
public class IntentHelper {

    /**
     * Starts the intent on the main thread; a context that is not an activity starts it in a new
     * task.
     */
    public static void startIntentFromMain(final Context context, final Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
