package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

/* Replacement for Google Play's expansion downloader library, which no registry serves. */
public class Helpers {
    /** main.<versionCode>.<package>.obb, or patch. for the patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, String versionCode) {
        // The library's version takes versionCode as an int, not a string.
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file's path in the app's OBB folder. */
    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir() + File.separator + fileName;
    }
}
