package com.belbeza.mobile.sew_full;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.ui.webview.WebViewFragment;
import com.belbeza.mobile.sew_full.intro.IntroHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the system does (README: mvn -q test -Dtest=StartApp): Robolectric creates the
 * App that the manifest names and starts its launcher activity. Prints the page that the intro
 * home loaded, then follows the page's start link and prints the main screen's rows, with a PNG of
 * that screen in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroHomeActivity home = Robolectric.buildActivity(IntroHomeActivity.class, launch).setup().get();
        WebView webView = ((WebViewFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getWebView();

        System.out.println("Application: " + home.getApplication().getClass().getName());
        System.out.println("Intro home loaded: " + shadowOf(webView).getLastLoadedUrl());

        // The home page's "Start the key" link, passed through the WebView's own client.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "action:startKey");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Main screen (" + main.getTitle() + "):");
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.text_view)).getText());
        }
        System.out.println("Drawn: " + draw(main.getWindow().getDecorView(), "main.png"));
    }

    private static File draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
