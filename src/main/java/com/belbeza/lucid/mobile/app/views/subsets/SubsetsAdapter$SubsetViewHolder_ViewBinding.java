/*
 * Connects a subsets row holder to its layout. The constructor stores the holder and fills its
 * container, text and check views by id. unbind nulls the same three fields and the target, so the
 * holder no longer references its views, and a second unbind throws.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.R;

/**
 * Binds a SubsetsAdapter.SubsetViewHolder; unbind may be called only once.
 */
public class SubsetsAdapter$SubsetViewHolder_ViewBinding
        implements Unbinder {

    private SubsetsAdapter.SubsetViewHolder target;

    @UiThread
    public SubsetsAdapter$SubsetViewHolder_ViewBinding(SubsetsAdapter.SubsetViewHolder target, View source) {
        this.target = target;

        // All three views are required in the row layout. checkBox is an ImageView, not a
        // CheckBox, so its ticked look comes only from the drawable it shows.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SubsetsAdapter.SubsetViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling target first turns any repeated unbind into the IllegalStateException above.
        this.target = null;

        target.container = null;
        target.textView = null;
        target.checkBox = null;
    }
}
