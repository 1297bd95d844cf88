package com.belbeza.lucid.mobile.app.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeza.lucid.mobile.R;

/**
 * Binds EntityActivity's views; unbind may be called only once.
 */
public class EntityActivity_ViewBinding
        implements Unbinder {

    private EntityActivity target;

    @UiThread
    public EntityActivity_ViewBinding(EntityActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EntityActivity_ViewBinding(EntityActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EntityActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolbar = null;
        target.mWebView = null;
    }
}
