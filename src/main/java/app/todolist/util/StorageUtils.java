/*
 * Resolves the app-private base folder, using the context kept by AppContextHolder and preferring
 * external storage.
 */
package app.todolist.util;

import android.content.Context;

import app.AppContextHolder;

import java.io.File;

/**
 * Where the app keeps its own files (note media, custom skins, sync packs).
 */
public class StorageUtils {

    /** The app's folder on external storage, or its internal files folder when there is none. */
    public static File getAppDir() {
        Context context = AppContextHolder.getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files folder is used instead.
        return dir != null ? dir : context.getFilesDir();
    }
}
