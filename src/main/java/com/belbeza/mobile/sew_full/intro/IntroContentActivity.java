package com.belbeza.mobile.sew_full.intro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.listener.WebViewPageListener;
import com.belbeza.lucid.mobile.app.listener.WebViewUrlListener;
import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.webview.ImageGalleryInterface;
import com.belbeza.lucid.mobile.app.ui.webview.WebViewFragment;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.app.utils.MediaUtils;
import com.belbeza.lucid.mobile.core.utils.CollectionUtils;
import com.belbeza.lucid.mobile.core.utils.FilenameUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;
import com.belbeza.mobile.sew_full.R;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

/**
 * The activity that shows intro content pages.
 */
public class IntroContentActivity extends AppCompatActivity implements WebViewUrlListener, WebViewPageListener {

    /**
     * When true, onResume reloads the page once one has loaded.
     */
    private final boolean mClearFocus = true;

    /**
     * When true, the system back key first steps back through WebView history.
     */
    private final boolean mBackNavigationEnabled = true;

    /**
     * When false, setTitle ignores every title.
     */
    private final boolean mDisplayPageTitles = true;

    private String mContentPath;

    private String mTextPath;

    private String mTitle;

    /**
     * Asset path of the last finished page, relative to the asset root. It is null until a page
     * finishes, and doBackNavigation handles nothing while it is null.
     */
    private String mLastPath;

    /**
     * Not kept in saved state, so after recreation no reload happens until a page finishes again.
     */
    private boolean mPageLoaded;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.web_view)
    WebView mWebView;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro_content);
        ButterKnife.bind(this);

        // Path relative to the asset root. If it is null or empty, nothing is loaded on first
        // creation.
        mContentPath = getIntent().getStringExtra("_content_path");

        // Prefix matched against clicked URLs; whatever follows it is looked up as a fact sheet
        // path.
        mTextPath = AssetsUtils.getAssetUrl(MediaUtils.getTextPath(""));

        setupActionBar();

        setupWebView();

        mTitle = getIntent().getStringExtra("_title");

        // A missing or blank title becomes "", which leaves the toolbar title untouched.
        setTitle(StringUtils.isNotBlank(mTitle) ? mTitle : "");

        if (savedInstanceState != null) {
            // The restored WebView state brings back the page and its history instead of reloading
            // mContentPath. mLastPath comes back too, so back navigation still works.
            mWebView.restoreState(savedInstanceState);
            mLastPath = savedInstanceState.getString("_last_path");
        } else {
            if (StringUtils.isNotEmpty(mContentPath)) {
                String url = "file:///android_asset/" + mContentPath;
                mWebView.loadUrl(url);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mClearFocus && mPageLoaded) {
            // Only a fragment in fragment_container is reloaded; if there is none, nothing
            // happens.
            WebViewFragment fragment = getWebViewFragment();
            if (fragment != null) {
                Timber.d("reloading page to clear focus...");
                fragment.getWebView().reload();
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {
        mWebView.saveState(out);

        if (mLastPath != null) {
            // The key is left out when there is no path, so a restore reads null.
            out.putString("_last_path", mLastPath);
        }

        super.onSaveInstanceState(out);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        Timber.d("setTitle: %s", title);

        // Show page titles in the toolbar.
        if (mDisplayPageTitles) {
            // The window title is always set. A blank title leaves the toolbar showing the
            // previous one.
            super.setTitle(title);

            if (StringUtils.isNotBlank(title)) {
                mToolbar.setTitle(title);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        Timber.d("onOptionsItemSelected, itemId: " + itemId);

        if (itemId == android.R.id.home) {
            // Home steps back through page history where possible; otherwise it closes the
            // activity.
            if (doBackNavigation(true)) {
                return true;
            }

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        if (mBackNavigationEnabled) {
            // If there is no history to go back to, the default back behaviour runs.
            if (doBackNavigation(false)) {
                return;
            }
        }

        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.listener.WebViewUrlListener#shouldInterceptUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldInterceptUrlLoading(WebView view, String url) {
        Timber.d("shouldInterceptUrlLoading: %s", url);

        // Action URLs are handled by the intro URL listener.
        if (url.startsWith("action:")) {
            // Action URLs are checked before fact sheet links.
            return IntroUrlListener.handleActionUrl(this, url);
        }

        // Open the entity if this is an entity fact sheet.
        if (url.startsWith(mTextPath)) {
            int entityId = getEntityIdwithFactsheetPath(url.substring(mTextPath.length()));

            // A path with no matching entity falls through to false, and the WebView loads the
            // page itself.
            if (entityId != -1) {
                Intent intent = new Intent(this, EntityActivity.class);
                intent.putExtra("_item_id", entityId);
                startActivity(intent);
                return true;
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.listener.WebViewPageListener#onPageLoadFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageLoadFinished(WebView view, String url) {
        Timber.d("onPageFinished: %s", url);

        mPageLoaded = true;

        // Kept for back navigation, saved state and the screen name below.
        mLastPath = AssetsUtils.getAssetPathFromUrl(url);

        setTitle(view.getTitle());

        // Log the screen view (page view).
        if (Analytics.enabled()) {
            // For example, path "intro/about.html" is logged as "/content/intro/about.html".
            String name = String.format("/content/%s", mLastPath);
            LucidPlayer.getInstance().getAnalytics().setCurrentScreen(this, name);
        }
    }

    /* (non-Javadoc)
     * @see com.belbeza.lucid.mobile.app.listener.WebViewPageListener#onPageLoadStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        Timber.d("onPageLoadStarted: %s", url);

        // The title is often still empty when loading starts; the previous title stays until the
        // page finishes.
        if (StringUtils.isNotEmpty(view.getTitle())) {
            setTitle(view.getTitle());
        }
    }

    /**
     * Display the previous intro content page.
     *
     * @param fromHomeButton True if the back navigation was from the Home button
     * @return True if the back navigation was handled
     */
    private boolean doBackNavigation(boolean fromHomeButton) {
        boolean result = false;

        if (mLastPath == null) {
            // No page has finished yet, so the caller falls back to finishing or default back.
            return false;
        }

        // Home on the start page, or on any path beginning with it, is not handled, so the
        // activity finishes. For example, with "intro/a.html" as both content path and last path,
        // Home closes the activity.
        if (fromHomeButton && mLastPath.startsWith(mContentPath)) {
            return false;
        }

        // Returns false when there is no history, leaving the caller to close the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        }

        return result;
    }

    /**
     * Gets the item id with a matching fact sheet path.
     *
     * @param factsheetPath The entity fact sheet path
     * @return The item id if valid, -1 if not
     */
    private int getEntityIdwithFactsheetPath(String factsheetPath) {

        try {
            // A database error is treated the same as no match and gives -1.
            List<Integer> itemIds = getHelper().getEntityDao().getEntityIdsByFactSheetPath(factsheetPath);

            if (CollectionUtils.isNotEmpty(itemIds)) {

                // There should only be one item id in the list.
                if (itemIds.size() > 1) {
                    Timber.w("multiple entityIds with factsheet path: %s ", factsheetPath);
                }

                // With several matches the first id is used.
                return itemIds.get(0);
            }
        } catch (SQLException e) {
            // Do nothing.  Will return -1, no item.
        }

        return -1;
    }

    /**
     * Gets a database helper instance.
     *
     * @return The database helper instance
     */
    private DatabaseHelper getHelper() {
        return LucidPlayer.getInstance().getDatabaseHelper();
    }

    /**
     * Setup the action bar and the back button.
     */
    private void setupActionBar() {
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
    }

    /**
     * Gets the webview fragment.
     *
     * @return The webview fragment
     */
    private WebViewFragment getWebViewFragment() {
        // Null if no fragment sits in that container.
        return (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Setup the application WebView instance.
     */
    private void setupWebView() {
        mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.webview_background_color));
        
        if (LucidPlayerConfig.webViewEnableJavascript()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }

        if (LucidPlayerConfig.webViewEnableZoom()) {
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        // Routes page events and link clicks back to this activity's listener methods.
        mWebView.setWebViewClient(new IntWebViewClient());

        // Assign the WebView JavaScript interface for image gallery support.
        mWebView.addJavascriptInterface(new ImageGalleryInterface(this), "gallery");
    }

    /**
     * A class representing the WebView client.
     */
    public class IntWebViewClient extends WebViewClient {

        /**
         * Gets the mime type using the file extension of the path.
         *
         * @param path The asset path to check
         * @return The mime type
         */
        private String getMimeType(String path) {
            // Null when the path has no extension or the extension is not known.
            String mimeType = null;
            String extension = FilenameUtils.getExtension(path);

            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            return mimeType;
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldInterceptRequest(android.webkit.WebView, java.lang.String)
         */
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            Timber.d("shouldInterceptRequest: %s", url);

            // Serve assets that are stored in the expansion file.
            if (AssetsUtils.isAssetUrl(url)) {
                String assetPath = AssetsUtils.getAssetPathFromUrl(url);

                Timber.d("path: %s", assetPath);

                // Only asset URLs whose file is in the expansion file are served here. All others,
                // and failed reads, use the default loading.
                if (ExpansionUtils.isAssetInExpansionFile(assetPath)) {
                    try {
                        InputStream is = ExpansionUtils.getExpansionInputStream(assetPath);
                        // The encoding is null; the stream is handed to the WebView, which reads
                        // it.
                        return new WebResourceResponse(getMimeType(assetPath), null, is);
                    } catch (IOException ex) {
                        return super.shouldInterceptRequest(view, url);
                    }
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
         *                             java.lang.String)
         *
         * External URLs are opened in the system viewer if enabled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("shouldOverrideUrlLoading: %s", url);

            // The activity's own handling comes first, then external links.
            if (shouldInterceptUrlLoading(view, url)) {
                return true;
            }

            if (isExternalUrl(url)) {
                // If the system viewer is turned off, the WebView loads the external URL itself.
                if (LucidPlayerConfig.webViewExternalUrlsSystemViewer()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            onPageLoadFinished(view, url);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onPageLoadStarted(view, url, favicon);
        }

        /**
         * Determine if a URL is an external URL.
         *
         * @param url The URL to check
         * @return True if this is not an asset URL
         */
        private boolean isExternalUrl(String url) {
            // Any URL that is not an asset URL counts as external, whatever its scheme.
            return !AssetsUtils.isAssetUrl(url);
        }
    }

}
