/*
 * Loads the subsets through the subset DAO of the player's DatabaseHelper and hands them straight
 * to the view. The constructor registers itself with the view through setPresenter, so creating
 * the presenter is what connects it to the view.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.content.SharedPreferences;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.model.Subset;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class SubsetsPresenter
        implements SubsetsContract.Presenter {

    private SubsetsContract.View mView;
    private SharedPreferences mSharedPrefs;

    // -- Constructors --
    // ------------------------------------------------------------------------

    public SubsetsPresenter(SubsetsContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    // -- BasePresenter Implementation --
    // ------------------------------------------------------------------------

    @Override
    public void dispose() {
        // Holds nothing to release; it only logs.
        Timber.d("dispose...");
    }

    // -- Presenter Implementation --
    // ------------------------------------------------------------------------

    @Override
    public void loadSubsets() {
        try {
            // Runs synchronously on the calling thread, so the view's callback has finished before
            // loadSubsets returns.
            List<Subset> subsets = getHelper().getSubsetDao().getSubsets();

            mView.onSubsetsLoaded(subsets);
        } catch (SQLException e) {
            // Only SQLException is sent to onError; any other exception thrown here reaches the
            // caller.
            mView.onError(e);
        }
    }

    // -- Private Methods --
    // ------------------------------------------------------------------------

    private static DatabaseHelper getHelper() {
        return LucidPlayer.getInstance().getDatabaseHelper();
    }

}
