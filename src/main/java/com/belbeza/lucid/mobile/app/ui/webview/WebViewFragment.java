/*
 * Shows one asset page in a WebView that is built in code, with no layout file. newInstance stores
 * the asset path in the fragment's arguments. onCreateView creates the WebView, turns the path
 * into a URL through AssetsUtils.getAssetUrl and loads it. The WebViewClient checks the hosting
 * activity on each callback, so it works with an activity that implements either listener, both or
 * neither.
 */
package com.belbeza.lucid.mobile.app.ui.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.listener.WebViewUrlListener;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;

/**
 * Shows an asset page in a WebView. Link clicks go to the hosting activity when it is a
 * WebViewUrlListener, page starts and finishes when it is a WebViewPageListener.
 */
public class WebViewFragment extends Fragment {

    /**
     * Keeping the path in the arguments Bundle lets it survive the system recreating the fragment.
     */
    private static final String ARG_PATH = "_content_path";

    private WebView mWebView;

    /**
     * @param path The asset path of the page to show
     */
    public static WebViewFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is made on every onCreateView call and is returned as the fragment's whole
        // view.
        mWebView = new WebView(getActivity());
        mWebView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.webview_background_color));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself. That happens when the
                // activity is not a WebViewUrlListener or declines the URL.
                return getActivity() instanceof WebViewUrlListener
                        && ((WebViewUrlListener) getActivity()).shouldInterceptUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // getActivity is checked on each callback rather than once, so the current host is
                // always the one told.
                if (getActivity() instanceof WebViewPageListener) {
                    ((WebViewPageListener) getActivity()).onPageLoadStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() instanceof WebViewPageListener) {
                    ((WebViewPageListener) getActivity()).onPageLoadFinished(view, url);
                }
            }
        });

        // Expects the fragment to have been created through newInstance; without arguments,
        // getArguments() returns null.
        mWebView.loadUrl(AssetsUtils.getAssetUrl(getArguments().getString(ARG_PATH)));

        return mWebView;
    }

    /**
     * Null until onCreateView has run.
     */
    public WebView getWebView() {
        return mWebView;
    }
}
