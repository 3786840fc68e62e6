package com.fenvolia.common;

import android.content.Context;

import java.io.File;

/**
 * Where the app puts the files it shares with the user: its save folder.
 */
public final class StorageUtil {
    private StorageUtil() {
    }

    public static File getExternalDir(Context context) {
        return SaveFileLocation.INSTANCE.getSaveFileLocationFolder(context, true);
    }
}
