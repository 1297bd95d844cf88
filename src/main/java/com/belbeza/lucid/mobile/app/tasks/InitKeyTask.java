package com.belbeza.lucid.mobile.app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.listener.TaskListener;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.core.PlayerKey;

import timber.log.Timber;

/**
 * Opens a key's database, makes it the player's, initialises the player's PlayerKey with it and
 * tells the listener whether that succeeded.
 */
public class InitKeyTask extends AsyncTask<Key, Void, Boolean> {

    private final Context mContext;

    private TaskListener mTaskListener;

    public InitKeyTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setTaskListener(TaskListener taskListener) {
        mTaskListener = taskListener;
    }

    @Override
    protected Boolean doInBackground(Key... keys) {
        DatabaseHelper helper = new DatabaseHelper(mContext, keys[0]);
        try {
            // Opening runs the key's data script when the database is new.
            helper.getWritableDatabase();
        } catch (RuntimeException e) {
            Timber.e(e, "cannot open key: %s", keys[0]);
            helper.close();
            return false;
        }

        LucidPlayer.getInstance().setDatabaseHelper(helper);

        PlayerKey playerKey = LucidPlayer.getInstance().getPlayerKey();
        if (playerKey.isInit()) {
            playerKey.closeKey();
        }
        playerKey.initKey();

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mTaskListener != null) {
            mTaskListener.onTaskResult(success);
        }
    }
}
