package com.fenvolia.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.fenvolia.file.FileUtilsKt;

import java.io.File;

/**
 * File path helpers.
 */
public class FileHelper {
    /**
     * "file:///sdcard/a%20b.mp3" gives "/sdcard/a b.mp3"; a string that is not a file URI is
     * returned as it is.
     */
    public static String fileUriToPath(String fileUri) {
        Uri uri = Uri.parse(fileUri);
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) return fileUri;
        return uri.getPath();
    }

    // ---- pickers (com.fenvolia.common.activity)

    public static String getAppFolderPath(Activity activity) {
        return SaveFileLocation.INSTANCE.getSaveFileLocationFolder(activity, true).getAbsolutePath();
    }

    /**
     * A file of that name in the app's folder; the folder is created when missing.
     */
    public static File getAppFolderFile(Activity activity, String name) {
        File folder = new File(getAppFolderPath(activity));
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * The file path of a file:// or content URI; null for anything else, or for a content URI with
     * no file behind it.
     */
    public static String getRealPath(Context context, String path) {
        Uri uri = AndroidUtilsKt.toUriOrNull(path);
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return fileUriToPath(path);
        if (!"content".equals(uri.getScheme())) return null;
        try {
            return FileUtilsKt.toRealPath(uri);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String normalizePath(String path) {
        return new File(path).toPath().normalize().toString();
    }
}
