package com.belbeza.lucid.mobile.core.utils;

/**
 * Helpers for file names and paths.
 */
public class FilenameUtils {

    /**
     * @return the extension of the file name, without the dot, or null when it has none
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return path.substring(dot + 1);
    }
}
