package com.belbeza.lucid.mobile.app.listener;

import android.webkit.WebView;

/**
 * Handed each link that a WebView is about to load.
 */
public interface WebViewUrlListener {

    /**
     * @return true when the link was handled and the WebView must not load it
     */
    boolean shouldInterceptUrlLoading(WebView view, String url);
}
