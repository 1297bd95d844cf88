package com.belbeza.lucid.mobile.app.utils;

/**
 * Paths of the key's media in the assets.
 */
public class MediaUtils {

    private static final String TEXT_PATH = "media/text/";

    /**
     * @return the asset path of a fact sheet text
     */
    public static String getTextPath(String name) {
        return TEXT_PATH + name;
    }
}
