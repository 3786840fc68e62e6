package com.fenvolia.common;

import android.net.Uri;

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
}
