/*
 * Shows the subsets grouped under type headers, lets the user change which ones are selected, and
 * saves the change when Apply is pressed. onCreate binds the views, puts a SubsetsAdapter into the
 * RecyclerView, sets the title and creates a SubsetsPresenter, then asks it to load. The presenter
 * returns the subsets to onSubsetsLoaded, which sorts them by type, adds a header at each change
 * of type and marks each row from the player key's current selection. On Apply, the adapter's
 * selection set is written back to the player key only if it differs from those starting marks.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.ViewClickListener;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.views.subsets.model.BaseItem;
import com.belbeza.lucid.mobile.app.views.subsets.model.HeaderItem;
import com.belbeza.lucid.mobile.app.views.subsets.model.SubsetItem;
import com.belbeza.lucid.mobile.core.model.Subset;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class SubsetsActivity
        extends LucidActivity
        implements SubsetsContract.View, ViewClickListener {

    @BindView(R.id.container)
    ViewGroup mContainer;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.apply_button)
    Button mApplyButton;

    // -- Fields --
    // ------------------------------------------------------------------------

    private SubsetsContract.Presenter mPresenter;
    private SubsetsAdapter mAdapter;
    private String mTitle;

    // -- Activity Overrides --
    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up the view for this Activity.
        setContentView(R.layout.activity_subsets);

        // Binds all annotated views and methods.
        ButterKnife.bind(this);

        // Create and initialize the recycler view adapter.
        mAdapter = new SubsetsAdapter(this);
        mAdapter.setViewClickListener(this);

        // Create and bind the recycler view layout manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Bind the recycler view adapter.
        mRecyclerView.setAdapter(mAdapter);

        // Setup the activity's action bar.
        setupActionBar();

        // Get the title.
        mTitle = getIntent().getStringExtra("_title");
        // The "_title" extra is optional; an empty or absent value falls back to the default
        // subsets title.
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.title_subsets);
        }
        this.setTitle(mTitle);

        // Create the activity's presenter.
        new SubsetsPresenter(this);

        // Initialize the view.
        mPresenter.loadSubsets();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like Back and closes the screen without saving the
            // selections.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // -- View Implementation --
    // ------------------------------------------------------------------------

    @Override
    public void setPresenter(@NonNull SubsetsContract.Presenter presenter) {
        // Called from the SubsetsPresenter constructor in onCreate, the only place mPresenter is
        // set, so the presenter must be built before loadSubsets is called.
        mPresenter = presenter;
    }

    // -- SubsetsContract.View Implementation --
    // ------------------------------------------------------------------------

    @Override
    public void onSubsetsLoaded(List<Subset> data) {
        Timber.d("onSubsetsLoaded: %s", data);

        // Sort the subsets list so like subset types are together.
        Collections.sort(data, new Comparator<Subset>() {
            @Override
            public int compare(Subset lhs, Subset rhs) {
                // Sorts the caller's list in place; Collections.sort is stable, so subsets of one
                // type keep their loaded order.
                return Integer.compare(lhs.getSubsetType(), rhs.getSubsetType());
            }
        });

        List<BaseItem> items = new ArrayList<>();

        // -1 matches no type from the loop, so the first subset always opens a header. Example:
        // types 1, 1, 2 give header, item, item, header, item.
        byte subsetType = -1;
        for (Subset subset : data) {
            // Add new header items when the subset type changes.
            if (subset.getSubsetType() != subsetType) {
                subsetType = subset.getSubsetType();

                // Type 2 gets the entity header; any other type value gets the feature header.
                String headerName = (subsetType == 2)
                        ? getString(R.string.header_entity_subsets)
                        : getString(R.string.header_feature_subsets);
                items.add(new HeaderItem(headerName));
            }

            // Add a subset item.
            SubsetItem item = new SubsetItem(subset);
            // This starting mark is also what the adapter later compares against to tell whether
            // the user changed anything.
            item.setSelected( getPlayerKey().isSubsetSelected(subset.getId()) );
            items.add(item);
        }

        // update also seeds the adapter's selection set from these marks.
        mAdapter.update(items);
    }

    @Override
    public void onError(Throwable t) {
        // Load failures are only logged; the list keeps what it had, which is nothing on the first
        // load.
        Timber.e(t, "Error: %s", t.getMessage());
    }

    // -- View Clicks and Gestures --
    // -----------------------------------------------------------------------

    @Override
    @OnClick(R.id.apply_button)
    public void onViewClicked(View view) {
        Timber.d("onViewClicked...");

        int id = view.getId();

        // Only the Apply button is handled; any other view passed in is ignored.
        if (id == R.id.apply_button) {
            if ( mAdapter.haveSelectionsChanged() ) {
                getPlayerKey().selectSubsets(mAdapter.getSelections());

                // Result code 3001 is set only when selections were written; closing without a
                // change leaves the activity's default result.
                setResult(3001);
            }

            // Closes the screen whether or not anything was saved.
            finish();
        }
    }

    // -- Private Methods --
    // -----------------------------------------------------------------------

    // Initializes the view's action bar.
    private void setupActionBar() {
        setSupportActionBar(mToolbar);

        // Add a back arrow to the toolbar.
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar may return null, in which case the up arrow is skipped.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
    }

}
