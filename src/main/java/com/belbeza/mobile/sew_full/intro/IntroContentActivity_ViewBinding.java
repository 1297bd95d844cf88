package com.belbeza.mobile.sew_full.intro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeza.mobile.sew_full.R;

/**
 * A class implementing the ButterKnife Unbinder interface.
 */
public class IntroContentActivity_ViewBinding implements Unbinder {

    private IntroContentActivity target;
    
	/**
	 * Instantiate a new IntroContentActivity_ViewBinding object with our target activity.
	 * 
     * @param target The target activity
     */
    @UiThread
    public IntroContentActivity_ViewBinding(IntroContentActivity target) {
       // The window's decor view is the root that views are looked up from.
       this(target, target.getWindow().getDecorView());
     }

	/**
	 * Instantiate a new IntroContentActivity_ViewBinding object.
	 * 
     * @param target The target activity
     * @param source The view
     */
    @UiThread
    public IntroContentActivity_ViewBinding(IntroContentActivity target, View source) {
       this.target = target;

       // ButterKnife throws if the view is missing or of the wrong type, so both ids must be in
       // the layout.
       target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, 
    		   "field 'mToolbar'", Toolbar.class);
       target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, 
    		   "field 'mWebView'", WebView.class);
     }

	/* (non-Javadoc)
	 * @see butterknife.Unbinder#unbind()
	 */
	@CallSuper
    @Override 
	public void unbind() {
       IntroContentActivity target = this.target;
       
       // A second unbind is an error, not a no-op.
       if (target == null) {
    	   throw new IllegalStateException("Bindings already cleared.");
       }
       
       this.target = null;

       // Clearing the fields stops the activity from using its views after unbinding.
       target.mToolbar = null;
       target.mWebView = null;
    }
}
