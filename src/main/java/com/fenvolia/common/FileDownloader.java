package com.fenvolia.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.functional.ArgRunnable;

/**
 * Downloads a URL into a file of the app's external files folder.
 */
public final class FileDownloader {
    private FileDownloader() {
    }

    /**
     * Saves the answer to url as folder/fileName and returns the file's path; on a failure (also
     * an error status) onError gets the exception and the result is null.
     */
    public static String download(Context context, String url, String folder, String fileName, ArgRunnable<Exception> onError) {
        try {
            File directory = context.getExternalFilesDir(folder);
            if (directory == null) directory = new File(context.getFilesDir(), folder);
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Can't create " + directory);
            File file = new File(directory, fileName);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int status = connection.getResponseCode();
                if (status >= 400) throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " for " + url);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
            } finally {
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            if (onError != null) onError.run(e);
            return null;
        }
    }
}
