/*
 * Fills MainActivity's toolbar and recycler view fields from a view tree and clears them again in
 * unbind. The one-argument constructor searches the activity window's decor view. unbind sets its
 * own target to null before clearing the fields, so a second call throws.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.R;

/**
 * Binds MainActivity's views; unbind may be called only once.
 */
public class MainActivity_ViewBinding
        implements Unbinder {

    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // The decor view is the root of the whole window, so the content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // A required lookup throws when the view tree has no R.id.toolbar, or holds another type
        // there. The quoted field name appears in that error message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // A null target means unbind has already run, so a second unbind fails loudly.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolbar = null;
        target.mRecyclerView = null;
    }
}
