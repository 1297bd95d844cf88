/*
 * Hosts the intro home page in a WebViewFragment and routes links tapped on it. The page path
 * comes from the intent, or from a string resource when the intent has none. Home pages load in
 * place. Other asset pages open in IntroContentActivity. Action URLs go to IntroUrlListener.
 * Anything else is left to the WebView. The page-finished callback sets a flag that onResume reads
 * to decide whether to reload the page.
 */
package com.belbeza.mobile.sew_full.intro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.listener.WebViewUrlListener;
import com.belbeza.lucid.mobile.app.ui.webview.WebViewFragment;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sew_full.R;

import timber.log.Timber;

/**
 * The intro home activity.
 */
public class IntroHomeActivity extends AppCompatActivity implements WebViewUrlListener, WebViewPageListener {

    /**
     * Works with mPageLoaded to decide whether onResume reloads the page; it is always true here,
     * so only the page-loaded flag decides.
     */
    private boolean mClearFocus = true;

    private String mContentPath;

    private boolean mPageLoaded = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro_home);

        mContentPath = getIntent().getStringExtra("_content_path");

        // Falls back to the intro_path resource when the intent has no content path, whether it is
        // null or empty.
        if (StringUtils.isEmpty(mContentPath)) {
            mContentPath = getResources().getString(R.string.intro_path);
        }

        Timber.d("mContentPath: " + mContentPath);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would put a second fragment in the
        // container.
        if (savedInstanceState == null) {
            WebViewFragment fragment = WebViewFragment.newInstance(mContentPath);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }

        Analytics.enabled();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Timber.d("onResume...");

        super.onResume();

        // No reload happens until a page has finished loading, so the first resume after creation
        // leaves the initial load alone.
        if (mClearFocus && mPageLoaded) {
            WebViewFragment fragment = getWebViewFragment();
            if (fragment != null) {
                Timber.d("reloading page to clear focus...");
                fragment.getWebView().reload();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.listener.WebViewPageListener#onPageLoadStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap bitmap) {
        Timber.d("onPageLoadStarted: %s", url);
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.listener.WebViewPageListener#onPageLoadFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageLoadFinished(WebView view, String url) {
        Timber.d("onPageLoadFinished: %s", url);

        // This flag is set here and never cleared, so every later resume reloads the page.
        mPageLoaded = true;
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.listener.WebViewUrlListener#shouldInterceptUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldInterceptUrlLoading(WebView webView, String url) {
        Timber.d("shouldInterceptUrlLoading, url: " + url);

        // The home pages load in place.
        if (url.endsWith("intro/home_2.html") || url.endsWith("intro/home.html")) {
            return false;
        }

        // Other asset pages are opened in the content activity.
        if (url.startsWith("file:///android_asset/")) {
            String contentPath = url.substring("file:///android_asset/".length());

            // Only open valid asset paths; other requests are ignored.
            if (AssetsUtils.isAssetPathValid(contentPath)) {
                Intent intent = new Intent(this, IntroContentActivity.class);
                intent.putExtra("_content_path", contentPath);
                // With an empty title the content activity leaves the toolbar unchanged until the
                // loaded page supplies its own title.
                intent.putExtra("_title", "");
                startActivity(intent);
            } else {
                Timber.w("invalid contentPath or does not exist: " + contentPath);
            }

            // Returns true for both valid and invalid paths, so asset links never load inside this
            // WebView.
            return true;
        }

        // Action URLs are handled by the intro URL listener.
        if (url.startsWith("action:")) {
            return IntroUrlListener.handleActionUrl(this, url);
        }

        // Return false so the WebView instance can handle the request.
        return false;
    }

    /**
     * Returns a WebViewFragment.
     *
     * @return the WebViewFragment
     */
    private WebViewFragment getWebViewFragment() {
        // Returns null when no fragment is in the container, which onResume checks for.
        return (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }


}
