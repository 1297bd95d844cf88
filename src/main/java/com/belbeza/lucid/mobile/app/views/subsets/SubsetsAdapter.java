/*
 * Feeds the subsets RecyclerView with header rows (view type 0) and subset rows (type 1), and
 * tracks which subset ids the user has selected. update replaces the rows and seeds the selection
 * set from each SubsetItem's selected flag. Tapping a subset row toggles its id in that set and
 * rebinds that row to redraw its checkmark. The items' own flags are never changed here, so they
 * keep the starting state: haveSelectionsChanged compares the set with them, and getSelections
 * returns the current set for the activity to save.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.ViewClickListener;
import com.belbeza.lucid.mobile.app.views.subsets.model.BaseItem;
import com.belbeza.lucid.mobile.app.views.subsets.model.HeaderItem;
import com.belbeza.lucid.mobile.app.views.subsets.model.SubsetItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubsetsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // -- Fields --
    // ------------------------------------------------------------------------

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<BaseItem> mData = new ArrayList<>();
    /**
     * The current selection by subset id; it is the only state that clicks change, and the
     * checkmarks are drawn from it.
     */
    private Set<Integer> mSelections = new HashSet<>();

    private ViewClickListener mViewClickListener;

    // -- Constructors --
    // ------------------------------------------------------------------------

    public SubsetsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    // -- Public Methods --
    // ------------------------------------------------------------------------

    public void setViewClickListener(ViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    public List<Integer> getSelections() {
        // Returns a copy, so callers cannot alter the adapter's set; its order follows the HashSet
        // and is unspecified.
        return new ArrayList<>(mSelections);
    }

    public boolean haveSelectionsChanged() {
        // Check each item in the data set to determine if the new selections
        // mismatch with the original selections.
        for (int i=0; i<getItemCount(); i++) {
            // Acquire the item to inspect.
            BaseItem item = mData.get(i);

            // Only check the subset items.
            if (item.getViewType() == 0) {
                // Type 0 is a header; every other type is treated as a SubsetItem below.
                continue;
            }

            // Check if the item has changed.
            SubsetItem subsetItem = (SubsetItem)item;
            // A row whose id's presence in the set differs from its starting flag counts as a
            // change. Tapping a row twice puts its id back to where it started, so that row alone
            // reports no change.
            if (mSelections.contains(subsetItem.getSubset().getId()) != subsetItem.isSelected()) {
                return true;
            }
        }

        // Also reached for an empty list.
        return false;
    }

    public void update(List<BaseItem> data) {
        mData.clear();
        mData.addAll(data);

        // The set is rebuilt from the new items, so any unsaved taps are discarded.
        mSelections.clear();
        for (BaseItem item : data) {
            // Only type-1 rows are subsets; rows sharing one id end up as a single entry in the
            // set.
            if (item.getViewType() == 1) {
                SubsetItem subsetItem = (SubsetItem)item;

                if (subsetItem.isSelected()) {
                    mSelections.add( subsetItem.getSubset().getId() );
                }
            }
        }

        notifyDataSetChanged();
    }

    // -- Adapter Overrides --
    // ------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside 0..count-1 are rejected, so an empty list accepts none.
        if (position < 0 || position >= getItemCount()) {
            throw new IllegalArgumentException();
        }

        return mData.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // There is no default branch, so types other than 0 and 1 are left unbound.
        switch (getItemViewType(position)) {
            case 0:
                bindHeaderViewHolder((HeaderViewHolder) viewHolder, position);
                break;
            case 1:
                bindSubsetViewHolder((SubsetViewHolder) viewHolder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return createHeaderViewHolder(parent, viewType);
            case 1:
                return createSubsetViewHolder(parent, viewType);
        }

        // Unknown types fail here, so a new row type needs a case in both switches.
        throw new IllegalArgumentException();
    }

    // -- Header Items --
    // ------------------------------------------------------------------------

    private void bindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        // Acquire the item to bind.
        BaseItem item = mData.get(position);

        // Make sure the item is the expected object type.
        if (item.getViewType() != 0) {
            return;
        }

        HeaderItem headerItem = (HeaderItem) item;
        viewHolder.textView.setText(headerItem.getName());
    }

    public static class HeaderViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.text_view)
        TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    private HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Make a concrete view holder.
        View view = mInflater.inflate(R.layout.subsets_list_header_item, parent, false);

        return new HeaderViewHolder(view);
    }

    // -- Subset Items --
    // ------------------------------------------------------------------------

    private void bindSubsetViewHolder(SubsetViewHolder viewHolder, int position) {
        // Acquire the item to bind.
        BaseItem item = mData.get(position);

        // Make sure the item is the expected object type.
        if (item.getViewType() != 1) {
            return;
        }

        SubsetItem subsetItem = (SubsetItem) item;
        viewHolder.textView.setText( subsetItem.getSubset().getName() );

        // Determine the image for checked and unchecked.
        int imageId = R.drawable.ic_checkmark_unchecked;
        // The checkmark follows the selection set, not the item's flag, so it shows the user's
        // pending choice.
        if (mSelections.contains(subsetItem.getSubset().getId())) {
            imageId = R.drawable.ic_checkmark_checked;
        }
        // An image is set on every bind, so a recycled row never keeps the previous row's
        // checkmark.
        viewHolder.checkBox.setImageDrawable( ContextCompat.getDrawable(mContext, imageId) );
    }

    public static class SubsetViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.container)
        ViewGroup container;

        @BindView(R.id.text_view)
        TextView textView;

        @BindView(R.id.check_box)
        ImageView checkBox;

        public SubsetViewHolder(View itemView) {
            super(itemView);

            // Use Butterknife to bind this view holder.
            ButterKnife.bind(this, itemView);
        }

    }

    private SubsetViewHolder createSubsetViewHolder(ViewGroup parent, int viewType) {
        // Create the view to bind to this view holder.
        View view = mInflater.inflate(R.layout.subsets_list_subset_item, parent, false);
        SubsetViewHolder viewHolder = new SubsetViewHolder(view);

        // Assign a click listener to the view.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not when the holder is made, because the
                // holder is reused for other rows.
                onSubsetClicked( viewHolder.getAdapterPosition() );
            }
        });

        return viewHolder;
    }

    private void onSubsetClicked(int position) {
        // A row tapped after a refresh and before the next layout has no position.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Acquire the item.
        BaseItem item = mData.get(position);

        // Verify it is a subset item.
        if (item.getViewType() != 1) {
            return;
        }

        SubsetItem subsetItem = (SubsetItem)item;
        int id = subsetItem.getSubset().getId();

        // Add/remove the subset from the list.
        if (mSelections.contains(id)) {
            // id is boxed to an Integer here, so Set.remove removes that value.
            mSelections.remove(id);
        } else {
            mSelections.add(id);
        }

        // Rebinds only this row, which redraws its checkmark from the updated set.
        notifyItemChanged(position);
    }

}
