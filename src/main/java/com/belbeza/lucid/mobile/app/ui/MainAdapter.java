/*
 * Feeds a RecyclerView from a list of Row values. update copies the given list into the adapter's
 * own list and redraws every row. getItemViewType gives HEADER rows type 0 and all other rows type
 * 1, and onCreateViewHolder picks the header or item layout from that number. onBindViewHolder
 * tags each row view with its Row and styles its text and check mark by row type. Clicks go to the
 * single ViewClickListener set through setViewClickListener, if there is one.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the main screen's rows: headers (view type 0) and item rows (view type 1). A clicked row
 * view carries its Row as its tag.
 */
public class MainAdapter
        extends RecyclerView.Adapter<MainAdapter.RowViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * The adapter owns this list. update clears and refills it, so later changes to the caller's
     * list do not show until update is called again. An empty list gives zero rows.
     */
    private List<Row> mData = new ArrayList<>();

    /**
     * Stays null until setViewClickListener is called, and clicks are ignored while it is null.
     */
    private ViewClickListener mViewClickListener;

    public MainAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    public void update(List<Row> data) {
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than HEADER, including an unknown code, gets the item layout.
        return (mData.get(position).type == Row.HEADER) ? 0 : 1;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        int layoutId = (viewType == 0) ? R.layout.main_list_header_item : R.layout.main_list_item;
        RowViewHolder viewHolder = new RowViewHolder(mInflater.inflate(layoutId, parent, false));

        // One listener is set per holder when it is created, not on every bind. It reads
        // mViewClickListener at click time, so a listener set later still receives clicks on rows
        // that already exist.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewClickListener != null) {
                    mViewClickListener.onViewClicked(v);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder viewHolder, int position) {
        Row row = mData.get(position);

        // The click passes only the view, so this tag is how a listener recovers the Row, with its
        // type and id. Rebinding a recycled holder replaces the tag.
        viewHolder.itemView.setTag(row);
        viewHolder.textView.setText(row.name);
        // Headers and features stand out from their states and the entities.
        boolean item = (row.type == Row.STATE || row.type == Row.ENTITY);
        // For example, a NUMERIC_FEATURE row is bold, yet the check below still shows its check
        // mark.
        viewHolder.textView.setTypeface(null, item ? Typeface.NORMAL : Typeface.BOLD);

        // Only states and numeric features show whether they are selected.
        if (viewHolder.checkBox != null) {
            // Visibility and image are both set on every bind because holders are recycled;
            // otherwise a reused view could keep the previous row's mark. INVISIBLE keeps the
            // space, so the texts stay aligned. For example, a FEATURE row with selected true gets
            // the checked image, but the image stays hidden.
            boolean checkable = (row.type == Row.STATE || row.type == Row.NUMERIC_FEATURE);
            int imageId = row.selected ? R.drawable.ic_checkmark_checked : R.drawable.ic_checkmark_unchecked;
            viewHolder.checkBox.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);
            viewHolder.checkBox.setImageDrawable(ContextCompat.getDrawable(mContext, imageId));
        }
    }

    public static class RowViewHolder
            extends RecyclerView.ViewHolder {

        @BindView(R.id.text_view)
        TextView textView;

        @Nullable
        @BindView(R.id.check_box)
        ImageView checkBox;

        public RowViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * One row: a header, or a feature, state or entity with its id.
     */
    public static class Row {

        /**
         * Only HEADER maps to view type 0; the other four codes share the item layout.
         */
        public static final int HEADER = 0;
        public static final int FEATURE = 1;
        public static final int NUMERIC_FEATURE = 2;
        public static final int STATE = 3;
        public static final int ENTITY = 4;

        public final int type;
        public final int id;
        public final String name;
        public final boolean selected;

        public Row(int type, int id, String name, boolean selected) {
            this.type = type;
            this.id = id;
            this.name = name;
            this.selected = selected;
        }
    }
}
