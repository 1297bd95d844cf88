/*
 * Fills a MainAdapter.RowViewHolder's text view and check box from its row view, and sets both
 * back to null in unbind, which may run only once.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.R;

/**
 * Binds a MainAdapter row; header rows have no check box.
 */
public class MainAdapter$RowViewHolder_ViewBinding
        implements Unbinder {

    private MainAdapter.RowViewHolder target;

    @UiThread
    public MainAdapter$RowViewHolder_ViewBinding(MainAdapter.RowViewHolder target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
        // The check box is an optional lookup, so a layout without R.id.check_box leaves the field
        // null instead of failing. onBindViewHolder checks for that null before touching it.
        target.checkBox = Utils.findOptionalViewAsType(source, R.id.check_box, "field 'checkBox'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainAdapter.RowViewHolder target = this.target;
        // Catches a second unbind of the same holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.textView = null;
        target.checkBox = null;
    }
}
