package com.belbeza.lucid.mobile.app.utils;

import com.belbeza.lucid.mobile.LucidPlayer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for asset paths (relative to the asset root) and their URLs.
 */
public class AssetsUtils {

    private static final String ASSET_URL = "file:///android_asset/";

    /**
     * @return true when the path is an asset of the APK or of its expansion file
     */
    public static boolean isAssetPathValid(String path) {
        try {
            InputStream in = LucidPlayer.getContext().getAssets().open(path);
            in.close();
            return true;
        } catch (IOException e) {
            return ExpansionUtils.isAssetInExpansionFile(path);
        }
    }

    public static String getAssetUrl(String path) {
        return ASSET_URL + path;
    }

    /**
     * @return the asset path of an asset URL; any other URL unchanged
     */
    public static String getAssetPathFromUrl(String url) {
        return isAssetUrl(url) ? url.substring(ASSET_URL.length()) : url;
    }

    public static boolean isAssetUrl(String url) {
        return url != null && url.startsWith(ASSET_URL);
    }
}
