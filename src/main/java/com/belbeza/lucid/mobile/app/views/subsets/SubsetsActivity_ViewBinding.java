/*
 * Binds SubsetsActivity's views by id and sends Apply button clicks to its onViewClicked; unbind
 * reverses both. The one-argument constructor searches the activity's decor view. Each required
 * lookup throws with the field's name in the message if the id is missing or the view has the
 * wrong type. The Apply button is kept in applyButtonView so unbind can detach its listener after
 * the activity's fields are cleared.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.R;

public class SubsetsActivity_ViewBinding
        implements Unbinder {

    private SubsetsActivity target;
    private View applyButtonView;

    @UiThread
    public SubsetsActivity_ViewBinding(SubsetsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SubsetsActivity_ViewBinding(final SubsetsActivity target, View source) {
        this.target = target;

        View view;
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ViewGroup.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.apply_button, "field 'mApplyButton' and method 'onViewClicked'");
        target.mApplyButton = Utils.castView(view, R.id.apply_button, "field 'mApplyButton'", Button.class);

        applyButtonView = view;

        // Uses ButterKnife's debouncing listener, which drops a click that comes too soon after
        // another.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SubsetsActivity target = this.target;
        // A second unbind is an error; a null target marks the bindings as already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mContainer = null;
        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mApplyButton = null;

        // Detaching the listener stops a late click from reaching an activity whose view fields
        // are now null.
        applyButtonView.setOnClickListener(null);
        applyButtonView = null;
    }

}
