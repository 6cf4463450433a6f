/*
 * Returns the app-specific external files folder, falling back to internal files when external
 * storage is unavailable.
 */
package com.brineria.xgnyydc.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /** The app's own storage folder: external files when mounted, internal files otherwise. */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
