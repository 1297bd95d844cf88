/*
 * Connects a subsets header holder to its row layout. The constructor looks the text view up by id
 * and stores it in the holder. unbind clears that field and the stored target, so a second unbind
 * fails.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.R;

/**
 * Binds a SubsetsAdapter.HeaderViewHolder; unbind may be called only once.
 */
public class SubsetsAdapter$HeaderViewHolder_ViewBinding
        implements Unbinder {

    private SubsetsAdapter.HeaderViewHolder target;

    @UiThread
    public SubsetsAdapter$HeaderViewHolder_ViewBinding(SubsetsAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        // The lookup is a required one, so binding fails when the layout has no view with this id
        // rather than leaving the field null.
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SubsetsAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing target before the fields makes any later unbind hit the null check above.
        this.target = null;

        target.textView = null;
    }
}
