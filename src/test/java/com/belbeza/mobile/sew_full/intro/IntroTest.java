/*
 * Robolectric tests that drive the intro screens, the entity screen and the app's analytics and
 * logging set-up. Most tests build an activity from an intent, take the WebView from its layout
 * and call that WebView's client directly with URLs, then check whether the link was taken over
 * and which intent was queued next. Log output is checked through ShadowLog with the logged
 * helper, and page and stream contents are read with read. The expansion file test writes a zip
 * into the OBB directory between two calls to the same client, so what it serves depends on that
 * file existing.
 */
package com.belbeza.mobile.sew_full.intro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.app.analytics.Analytics;
import com.belbeza.lucid.mobile.app.logging.ReleaseTree;
import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.webview.ImageGalleryInterface;
import com.belbeza.lucid.mobile.app.ui.webview.WebViewFragment;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.mobile.analytics.FirebaseAnalyticsWrapper;
import com.belbeza.mobile.sew_full.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intro: home and content pages, fact sheets, the expansion file, the gallery, analytics and
 * logging.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * Prefix under which the WebView loads files from the app's assets; tests join it with an
     * asset path, as in ASSET + "intro/home.html".
     */
    private static final String ASSET = "file:///android_asset/";

    /**
     * Timber's forest is static, so trees planted while one test's application starts would
     * otherwise still be there in the next test.
     */
    @After
    public void tearDown() {
        // Leaves no trees, so the index-0 check in releaseTreeLogsWarningsAndErrors sees only the
        // tree that the application planted for that test.
        Timber.uprootAll();
    }

    /** Intro home: the launcher shows intro/home.html and routes each kind of link. */
    @Test
    public void introHomeLoadsHomePageAndRoutesLinks() {
        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launch intent, so the activity starts from the same
        // intent the system would use for the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The controller is kept, not just the activity, so the test can later pause and resume
        // the screen.
        ActivityController<IntroHomeActivity> controller = Robolectric.buildActivity(IntroHomeActivity.class, launch).setup();
        IntroHomeActivity home = controller.get();
        WebView webView = ((WebViewFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getWebView();
        // Calling the client directly: true means the app handled the link itself, false means the
        // WebView loads it.
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertEquals(ASSET + "intro/home.html", shadowOf(webView).getLastLoadedUrl());

        // Home pages and outside links load in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, ASSET + "intro/home.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.org/"));
        // A missing asset page opens nothing, and is not loaded either.
        assertTrue(client.shouldOverrideUrlLoading(webView, ASSET + "intro/missing.html"));
        // getNextStartedActivity is null here because no intent was queued for the missing page.
        assertNull(shadowOf(home).getNextStartedActivity());
        // An existing one opens the content screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, ASSET + "intro/about.html"));
        // Each getNextStartedActivity call removes the intent it returns, so later checks in this
        // test see only newer intents.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(IntroContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("intro/about.html", started.getStringExtra("_content_path"));
        // Every action link is taken by the URL listener, known or not.
        assertTrue(client.shouldOverrideUrlLoading(webView, "action:unknown"));

        // Coming back reloads the page once one has finished, not before.
        controller.pause().resume();
        // No page has finished yet, so the first pause and resume triggers no reload.
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        // Marks the home page as finished; after this, coming back to the screen reloads it.
        client.onPageFinished(webView, ASSET + "intro/home.html");
        controller.pause().resume();
        // One pause and resume after the finished page gives exactly one reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    /** Intro home: the _content_path extra replaces intro_path. */
    @Test
    public void introHomeShowsTheGivenPath() {
        // Starting with _content_path set makes the home screen load that page instead of
        // intro/home.html.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroHomeActivity.class)
                .putExtra("_content_path", "intro/about.html");
        IntroHomeActivity home = Robolectric.buildActivity(IntroHomeActivity.class, intent).setup().get();
        WebViewFragment fragment = (WebViewFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        assertEquals(ASSET + "intro/about.html", shadowOf(fragment.getWebView()).getLastLoadedUrl());
    }

    /** Intro content: loads its page, titles it, follows config and logs the page view. */
    @Test
    public void introContentLoadsPageWithTitleConfigAndAnalytics() {
        IntroContentActivity content = startContent("intro/about.html", "About");
        WebView webView = content.findViewById(R.id.web_view);
        Toolbar toolbar = content.findViewById(R.id.toolbar);

        assertEquals(ASSET + "intro/about.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("About", toolbar.getTitle().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().supportZoom());
        assertTrue(shadowOf(webView).getJavascriptInterface("gallery") instanceof ImageGalleryInterface);

        // Clears earlier log lines so that only what onPageFinished logs is searched.
        ShadowLog.clear();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ASSET + "intro/about.html");
        // The screen name is "/content/" followed by the asset path of the finished page.
        assertTrue(logged("FirebaseAnalytics", "screen: /content/intro/about.html"));
    }

    /** Intro content: fact sheet links open the entity, outside links the system viewer. */
    @Test
    public void introContentRoutesFactSheetsAndOutsideLinks() {
        IntroContentActivity content = startContent("intro/about.html", "");
        WebView webView = content.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, ASSET + "media/text/alpha.html"));
        Intent entity = shadowOf(content).getNextStartedActivity();
        assertEquals(EntityActivity.class.getName(), entity.getComponent().getClassName());
        // The fact sheet alpha.html belongs to entity id 2, which is passed as the _item_id extra.
        assertEquals(2, entity.getIntExtra("_item_id", -1));

        // A fact sheet that no entity names, and other asset pages, load as pages.
        assertFalse(client.shouldOverrideUrlLoading(webView, ASSET + "media/text/unknown.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, ASSET + "intro/home.html"));
        assertNull(shadowOf(content).getNextStartedActivity());

        // Outside links are handed to the system as an ACTION_VIEW intent carrying the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.org/"));
        Intent view = shadowOf(content).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/", view.getDataString());
    }

    /** Intro content: back and home step through the page history, then close the screen. */
    @Test
    public void introContentStepsBackThroughHistory() {
        ActivityController<IntroContentActivity> controller = Robolectric.buildActivity(IntroContentActivity.class,
                contentIntent("intro/about.html", "")).setup();
        IntroContentActivity content = controller.get();
        WebView webView = content.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Stands for a press on the toolbar's up/home button.
        MenuItem home = new RoboMenuItem(android.R.id.home);

        // The WebView went on from the start page to a fact sheet.
        shadowOf(webView).pushEntryToHistory(ASSET + "intro/about.html");
        shadowOf(webView).pushEntryToHistory(ASSET + "media/text/beta.html");
        client.onPageFinished(webView, ASSET + "media/text/beta.html");

        // Recreation keeps the page history.
        controller.recreate();
        content = controller.get();
        webView = content.findViewById(R.id.web_view);
        assertTrue(webView.canGoBack());

        content.onOptionsItemSelected(home);
        // With history left, the home press steps the WebView back once and the screen stays open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(content.isFinishing());

        // Once the start page reports finished, the next home press closes the screen instead of
        // stepping back.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ASSET + "intro/about.html");
        content.onOptionsItemSelected(home);
        assertTrue(content.isFinishing());
    }

    /** Expansion file: its asset pages are valid and served with their mime type. */
    @Test
    public void expansionFileServesItsAssets() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IntroContentActivity content = startContent("intro/about.html", "");
        WebView webView = content.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Before the OBB file exists, the page is not in the assets, and interception returns
        // null.
        assertFalse(AssetsUtils.isAssetPathValid("intro/extra.html"));
        assertNull(client.shouldInterceptRequest(webView, ASSET + "intro/extra.html"));

        // Adds an external storage directory before the OBB directory is looked up and the file is
        // written there.
        ShadowEnvironment.addExternalDir("storage");
        // Uses Android's expansion file name pattern, main.<version>.<package>.obb, with version
        // 1.
        File obb = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("intro/extra.html"));
            zip.write("<p>extra</p>".getBytes("UTF-8"));
        }
        // Registers the html mapping on the shadow MimeTypeMap so the response's mime type can be
        // checked.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");

        assertTrue(AssetsUtils.isAssetPathValid("intro/extra.html"));
        WebResourceResponse response = client.shouldInterceptRequest(webView, ASSET + "intro/extra.html");
        assertEquals("text/html", response.getMimeType());
        assertEquals("<p>extra</p>", read(response.getData()));
        // A page shipped in the APK's own assets is not intercepted, so the WebView loads it
        // directly.
        assertNull(client.shouldInterceptRequest(webView, ASSET + "intro/about.html"));
    }

    /** Entity: its name as the title, its fact sheet in the page, and the up arrow closes it. */
    @Test
    public void entityShowsNameAndFactSheet() {
        // Entity id 4 is Gamma, whose name and fact sheet the screen should show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntityActivity.class).putExtra("_item_id", 4);
        EntityActivity entity = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();

        assertEquals("Gamma", ((Toolbar) entity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(ASSET + "media/text/gamma.html",
                shadowOf((WebView) entity.findViewById(R.id.web_view)).getLastLoadedUrl());
        entity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(entity.isFinishing());
    }

    /** Gallery: the shipped page's call shows its image over the screen; a tap closes it. */
    @Test
    public void galleryShowsTheImageAPageAsksFor() throws Exception {
        String page = read(RuntimeEnvironment.getApplication().getAssets().open("intro/about.html"));
        // Checks the shipped page itself, so the call made below is the one the page really makes.
        assertTrue(page.contains("gallery.showImage('media/images/alpha.png')"));

        IntroContentActivity content = startContent("intro/about.html", "");
        ImageGalleryInterface gallery = (ImageGalleryInterface)
                shadowOf((WebView) content.findViewById(R.id.web_view)).getJavascriptInterface("gallery");
        gallery.showImage("media/images/alpha.png");
        // Runs work waiting on the main looper so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The image is the first child of the dialog's content view.
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertFalse(dialog.isShowing());
    }

    /** Analytics: the app hands in the Firebase wrapper, which logs events with parameters. */
    @Test
    public void appAnalyticsLogEvents() {
        assertTrue(LucidPlayer.getInstance().getAnalytics() instanceof FirebaseAnalyticsWrapper);
        assertTrue(Analytics.enabled());

        Bundle params = new Bundle();
        params.putString("key", "main");
        LucidPlayer.getInstance().getAnalytics().logEvent("start_key", params);
        // The wrapper logs the event name followed by its bundle contents; logged only needs this
        // prefix.
        assertTrue(logged("FirebaseAnalytics", "event: start_key {key=main}"));
    }

    /** Analytics: the base player has none. */
    @Test
    @Config(application = LucidPlayer.class)
    public void basePlayerHasNoAnalytics() {
        assertFalse(Analytics.enabled());
    }

    /** Logging: App plants the release tree, which passes warnings and errors only. */
    @Test
    public void releaseTreeLogsWarningsAndErrors() {
        assertTrue(Timber.forest().get(0) instanceof ReleaseTree);

        ShadowLog.clear();
        L.d("Tag", "debug");
        L.w("Tag", "warning");
        L.e("Tag", "error", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tag");
        // The debug line is dropped, leaving two entries: the warning, then the error.
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("warning", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        // An error's message is its text, a newline, then the exception's trace.
        assertTrue(logs.get(1).msg.startsWith("error\njava.lang.IllegalStateException: boom"));
    }

    // -- Helpers --

    private static Intent contentIntent(String path, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), IntroContentActivity.class)
                .putExtra("_content_path", path).putExtra("_title", title);
    }

    private static IntroContentActivity startContent(String path, String title) {
        return Robolectric.buildActivity(IntroContentActivity.class, contentIntent(path, title)).setup().get();
    }

    private static boolean logged(String tag, String message) {
        // Matches a log entry by prefix, so text after the expected message is ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                // Returns on the first match; false means no entry for the tag starts with the
                // message.
                return true;
            }
        }
        return false;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns no bytes; the end of the stream gives -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream that was passed in, so callers need not close it.
        in.close();
        // Decodes the collected bytes as UTF-8, matching how the zip entry above was written.
        return out.toString("UTF-8");
    }
}
