package com.belbeza.lucid.mobile;

import android.app.Application;
import android.content.Context;

import com.belbeza.lucid.mobile.app.analytics.AnalyticsWrapper;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.core.PlayerKey;

/**
 * The player's Application: it knows the keys named in its resources, the database of the key in
 * use and the one PlayerKey that the screens share.
 */
public class LucidPlayer extends Application {

    private static LucidPlayer instance;

    private final PlayerKey mPlayerKey = new PlayerKey();

    private DatabaseHelper mDatabaseHelper;

    public static LucidPlayer getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    /**
     * The base player has no analytics.
     *
     * @return The analytics wrapper, or null
     */
    public AnalyticsWrapper getAnalytics() {
        return null;
    }

    public PlayerKey getPlayerKey() {
        return mPlayerKey;
    }

    /**
     * Gets the database of the key in use; until a key is started, that of the first key.
     *
     * @return The database helper
     */
    public synchronized DatabaseHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(this, getKeyByName(getResources().getStringArray(R.array.key_names)[0]));
        }
        return mDatabaseHelper;
    }

    /**
     * Makes the helper the one that getDatabaseHelper returns, closing the one before it.
     *
     * @param databaseHelper The database helper of the key in use
     */
    public synchronized void setDatabaseHelper(DatabaseHelper databaseHelper) {
        if (mDatabaseHelper != null && mDatabaseHelper != databaseHelper) {
            mDatabaseHelper.close();
        }
        mDatabaseHelper = databaseHelper;
    }

    /**
     * Gets a key named in the resources (key_names, with its data script at the same index of
     * key_data).
     *
     * @param name The key name
     * @return The key, or null when no key has that name
     */
    public Key getKeyByName(String name) {
        String[] names = getResources().getStringArray(R.array.key_names);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return new Key(name, getResources().getStringArray(R.array.key_data)[i]);
            }
        }
        return null;
    }
}
