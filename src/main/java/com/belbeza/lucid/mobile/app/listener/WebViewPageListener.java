package com.belbeza.lucid.mobile.app.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Told when a WebView starts and finishes loading a page.
 */
public interface WebViewPageListener {

    void onPageLoadStarted(WebView view, String url, Bitmap favicon);

    void onPageLoadFinished(WebView view, String url);
}
