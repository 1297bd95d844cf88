/*
 * Turns "action:" URLs into starting a key. The URL is parsed into a key name, the key is looked
 * up on the LucidPlayer singleton, and an InitKeyTask initializes it. MainActivity is launched
 * only when that task reports success.
 */
package com.belbeza.mobile.sew_full.intro;

import android.content.Context;
import android.content.Intent;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.helpers.IntentHelper;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.tasks.InitKeyTask;
import com.belbeza.lucid.mobile.app.ui.MainActivity;

import timber.log.Timber;

public class IntroUrlListener {

    // handles "action:startKey" and "action:startKey:<name>" urls; returns true for any "action:" url
    public static boolean handleActionUrl(Context context, String url) {
        Timber.d("handleActionUrl, url: " + url);

        if (url.startsWith("action:")) {
            // Example: "action:startKey:demo" leaves "startKey:demo", which takes the second
            // branch and starts key "demo".
            String actionName = url.substring("action:".length());

            if (actionName.equals("startKey")) {
                startKeyWithName(context, "main");
            } else if (actionName.startsWith("startKey:")) {
                startKeyWithName(context, actionName.substring("startKey:".length()));
            } else {
                Timber.w("unrecognized actionName: " + actionName);
            }
            // Unrecognized actions still return true, so the caller treats every "action:" url as
            // handled.
            return true;
        }
        return false;
    }

    private static void startKeyWithName(final Context context, final String keyName) {
        Timber.d("startKeyWithName: %s", keyName);
        Key key = LucidPlayer.getInstance().getKeyByName(keyName);
        // An unknown name is logged and dropped, so no task runs and no activity is launched.
        if (key == null) {
            Timber.w("null key for name: %s", keyName);
            return;
        }
        startKey(context, key);
    }

    private static void startKey(final Context context, Key key) {
        Timber.d("startKey: %s", key);
        InitKeyTask initKeyTask = new InitKeyTask(context);
        initKeyTask.setTaskListener(new TaskListener() {
            @Override
            public void onTaskResult(boolean success) {
                // A failed init launches nothing.
                if (success) {
                    startMainActivity(context);
                }
            }
        });
        // The listener is attached before execute, so the task's result always goes to the
        // callback above.
        initKeyTask.execute(key);
    }

    private static void startMainActivity(Context context) {
        Timber.d("startMainActivity...");
        Intent mainActivityIntent = new Intent(context, MainActivity.class);

        mainActivityIntent.putExtra("_welcome_on_start", LucidPlayerConfig.showWelcomeMessage());
        mainActivityIntent.putExtra("_on_start", true);

        IntentHelper.startIntentFromMain(context, mainActivityIntent);
    }
}
