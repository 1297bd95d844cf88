/*
 * Feeds a RecyclerView list of settings rows built from SettingsItem objects, each drawn with one
 * of three layouts chosen by the item's view type: 0 for a header, 1 for an action row and 2 for a
 * toggle row. onCreateViewHolder inflates the layout for a type, and for action and toggle rows it
 * attaches a click handler that passes the clicked view to the ViewClickListener. onBindViewHolder
 * then fills that holder from the item at the position. Each clickable view carries its item's key
 * as a tag under R.id.settings_key, so the listener can tell which setting was hit. Callers
 * replace the whole list through update.
 */
package com.belbeza.lucid.mobile.app.views.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.ViewClickListener;
import com.belbeza.lucid.mobile.app.views.settings.model.ActionItem;
import com.belbeza.lucid.mobile.app.views.settings.model.HeaderItem;
import com.belbeza.lucid.mobile.app.views.settings.model.SettingsItem;
import com.belbeza.lucid.mobile.app.views.settings.model.ToggleItem;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Owned by the adapter; update copies items into it rather than keeping the caller's list.
     */
    private List<SettingsItem> mData = new ArrayList<>();

    /**
     * May stay null; both click handlers check it and drop clicks while it is unset.
     */
    private ViewClickListener mViewClickListener;

    // -- Constructors --
    // ------------------------------------------------------------------------

    public SettingsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    // -- Public Methods --
    // ------------------------------------------------------------------------

    public void setViewClickListener(ViewClickListener viewClickListener) {
        // Can be set before or after rows exist, since the click handlers read this field at click
        // time instead of capturing it.
        mViewClickListener = viewClickListener;
    }

    public void update(List<SettingsItem> data) {
        // The old rows are cleared first and the new items copied in, so later changes to the
        // caller's list are not seen until the next update; a null list makes addAll throw after
        // the old rows are already gone.
        mData.clear();
        mData.addAll(data);

        // A full refresh: every visible row is rebound and no per-item change animations run.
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
        // Positions outside 0..count-1 are rejected, so an empty list accepts no position at all.
        if (position < 0 || position >= getItemCount()) {
            throw new IllegalArgumentException();
        }

        // This type number decides both the layout made in onCreateViewHolder and the bind method
        // chosen in onBindViewHolder.
        return mData.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // There is no default branch, so an item with any other type is left unbound; each cast
        // relies on the holder having been made for the same type in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 0:
                bindHeaderViewHolder((HeaderViewHolder) viewHolder, position);
                break;
            case 1:
                bindActionViewHolder((ActionViewHolder) viewHolder, position);
                break;
            case 2:
                bindToggleViewHolder((ToggleViewHolder) viewHolder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return createHeaderViewHolder(parent, viewType);
            case 1:
                return createActionViewHolder(parent, viewType);
            case 2:
                return createToggleViewHolder(parent, viewType);
        }

        // Reached for any type other than 0, 1 or 2, so a new row type needs a case in both
        // switches.
        throw new IllegalArgumentException();
    }

    // -- Action Items --
    // ------------------------------------------------------------------------

    private void bindActionViewHolder(ActionViewHolder viewHolder, int position) {
        // Acquire the item to bind.
        SettingsItem item = mData.get(position);

        // Make sure the item is the expected type.
        if (item.getViewType() != 1) {
            // On a mismatch the holder keeps showing whatever it was last bound to.
            return;
        }

        ActionItem actionItem = (ActionItem)item;
        // The click listener only receives the container view, so this tag is how it learns which
        // setting was tapped.
        viewHolder.container.setTag(R.id.settings_key, actionItem.getKey());
        viewHolder.textView1.setText(actionItem.getName());
        viewHolder.textView2.setText(actionItem.getHint());
    }

    public static class ActionViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.container)
        ViewGroup container;

        @BindView(R.id.text_view_1)
        TextView textView1;

        @BindView(R.id.text_view_2)
        TextView textView2;

        public ActionViewHolder(View itemView) {
            super(itemView);

            // Use Butterknife to bind this view holder.
            ButterKnife.bind(this, itemView);
        }
    }

    private ActionViewHolder createActionViewHolder(ViewGroup parent, int viewType) {
        // Create the view to bind to this view holder.
        View view = mInflater.inflate(R.layout.settings_list_action_item, parent, false);
        ActionViewHolder viewHolder = new ActionViewHolder(view);

        // Assign a click listener to the view.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every click, so clicks made before setViewClickListener is called are
                // dropped.
                if (mViewClickListener != null) {
                    // Passes the container view, not the position or the item; the receiver reads
                    // the key from the view's tag.
                    mViewClickListener.onViewClicked(v);
                }
            }
        });

        return viewHolder;
    }

    // -- Header Items --
    // ------------------------------------------------------------------------

    private void bindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        // Acquire the item to bind.
        SettingsItem item = mData.get(position);

        // Make sure the item is the expected type.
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

            // Use Butterknife to bind this view holder.
            ButterKnife.bind(this, itemView);
        }
    }

    private HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Make a concrete view holder.
        View view = mInflater.inflate(R.layout.settings_list_header_item, parent, false);

        // Header rows get no click handler, so tapping one does nothing.
        return new HeaderViewHolder(view);
    }

    // -- Toggle Items --
    // ------------------------------------------------------------------------

    private void bindToggleViewHolder(ToggleViewHolder viewHolder, int position) {
        // Acquire the item to bind.
        SettingsItem item = mData.get(position);

        // Make sure the item is the expected type.
        if (item.getViewType() != 2) {
            return;
        }

        ToggleItem toggleItem = (ToggleItem) item;
        viewHolder.textView1.setText(toggleItem.getName());
        viewHolder.textView2.setText(toggleItem.getHint());
        // The key goes on the Switch itself because the Switch is the view handed to the listener
        // on toggle clicks.
        viewHolder.toggle.setTag(R.id.settings_key, toggleItem.getKey());
        // Binding resets the Switch to the item's stored value, so a recycled row never shows
        // another item's checked state.
        viewHolder.toggle.setChecked(toggleItem.getValue());
    }

    public static class ToggleViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.text_view_1)
        TextView textView1;

        @BindView(R.id.text_view_2)
        TextView textView2;

        @BindView(R.id.toggle)
        Switch toggle;

        public ToggleViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    private ToggleViewHolder createToggleViewHolder(ViewGroup parent, int viewType) {
        // Make a concrete view and view holder.
        View view = mInflater.inflate(R.layout.settings_list_toggle_item, parent, false);
        ToggleViewHolder viewHolder = new ToggleViewHolder(view);

        // Assign click listeners to the view.
        viewHolder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewClickListener != null) {
                    // A Switch flips its own checked state before its click listener runs, so v
                    // already shows the new state here.
                    mViewClickListener.onViewClicked(v);
                }
            }
        });

        return viewHolder;
    }

}
