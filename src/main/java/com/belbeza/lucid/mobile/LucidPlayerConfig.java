package com.belbeza.lucid.mobile;

import android.content.res.Resources;

/**
 * The player's settings, read from its resources (res/values/config.xml).
 */
public class LucidPlayerConfig {

    public static boolean showWelcomeMessage() {
        return resources().getBoolean(R.bool.show_welcome_message);
    }

    public static boolean webViewEnableJavascript() {
        return resources().getBoolean(R.bool.webview_enable_javascript);
    }

    public static boolean webViewEnableZoom() {
        return resources().getBoolean(R.bool.webview_enable_zoom);
    }

    public static boolean webViewExternalUrlsSystemViewer() {
        return resources().getBoolean(R.bool.webview_external_urls_system_viewer);
    }

    public static boolean enableHistory() {
        return resources().getBoolean(R.bool.enable_history);
    }

    /**
     * @return The comma separated ids of the subsets selected when a key starts; may be empty
     */
    public static String defaultSubsets() {
        return resources().getString(R.string.default_subsets);
    }

    private static Resources resources() {
        return LucidPlayer.getContext().getResources();
    }
}
