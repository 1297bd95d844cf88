/*
 * Looks up and reads entries of a zip expansion file in the app's OBB directory, whose name comes
 * from the app's version code and package name. getExpansionFile builds that File.
 * isAssetInExpansionFile only tests whether an entry exists. getExpansionInputStream copies the
 * whole entry into memory, so the zip can be closed before the stream is returned.
 */
package com.belbeza.lucid.mobile.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belbeza.lucid.mobile.LucidPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads assets from the app's APK expansion file: the zip main.&lt;versionCode&gt;.&lt;package&gt;.obb
 * in the app's OBB folder.
 */
public class ExpansionUtils {

    /**
     * @return true when the expansion file holds the asset path; false without an expansion file
     */
    public static boolean isAssetInExpansionFile(String path) {
        File file = getExpansionFile();
        // isFile also covers a missing file, so having no expansion file answers false instead of
        // throwing.
        if (file == null || !file.isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry(path) != null;
        } catch (IOException e) {
            // A file that cannot be opened as a zip counts as not holding the path.
            return false;
        }
    }

    /**
     * @return the content of the asset in the expansion file
     */
    public static InputStream getExpansionInputStream(String path) throws IOException {
        File file = getExpansionFile();
        // Only a null File is caught here; a file that does not exist fails in the ZipFile
        // constructor with an IOException instead.
        if (file == null) {
            throw new FileNotFoundException("no expansion file");
        }
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(path);
            if (entry == null) {
                throw new FileNotFoundException(path);
            }
            // The entry is copied into a byte array because try-with-resources closes the zip on
            // return, which would end a stream read directly from it. For example, a 20000-byte
            // entry is read in chunks of 8192, 8192 and 3616 bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    private static File getExpansionFile() {
        Context context = LucidPlayer.getContext();
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // For example, versionCode 12 and package a.b give the file main.12.a.b.obb.
            return new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
        } catch (PackageManager.NameNotFoundException e) {
            // A null here reads as "no expansion file" to both public methods.
            return null;
        }
    }
}
