/*
 * Turns a location into a Bitmap with MediaSource: an http location not yet available is
 * downloaded to the local path MediaSource gives, an available non-content location is decoded
 * from that file, and content or android.resource URIs are read through the content resolver. A
 * null location, no matching case, or any exception (reported to Util.handleException) yields
 * null.
 */
package com.fenvolia.common.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenvolia.common.MediaSource;
import com.fenvolia.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads an image from a file path or URI, a content or android.resource URI, or an http(s) URL
 * (downloaded once into the files folder).
 */
public class ImageManager {
    public static Bitmap getImage(Context context, String location) {
        if (location == null) return null;
        MediaSource source = new MediaSource(context, location);
        try {
            if (source.isHttp() && !source.isAvailable()) {
                File file = new File(source.getLocation());
                try (InputStream in = new URL(location).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
                }
            }
            // Content URIs skip this branch, since decodeFile needs a file path.
            if (source.isAvailable() && !location.startsWith("content")) {
                return BitmapFactory.decodeFile(source.getLocation());
            }
            if (location.startsWith("content") || source.isAndroidResource()) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(location))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception e) {
            Util.handleException(context, e);
        }
        return null;
    }
}
