package com.fenvolia.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MediaSource {
    private String location;
    private Context context;
    private File file;

    private boolean isFile;
    private boolean isHttp;

    private boolean isOther;
    private boolean androidResource;
    private boolean appIcon;
    private boolean iconPack;

    private boolean contact;

    public MediaSource(Context context, String location) {
        // The derived name is used only by the http branch, as the local file name.
        this(context, location, getFileNameFrom(location));
    }

    public static String getCachePath(Context context, String fileName) {
        return context.getCacheDir() + "/" + fileName;
    }

    public static String getFilesPath(Context context, String fileName) {
        return context.getFilesDir() + "/" + fileName;
    }

    private String getFilesPathFor(String fileName) {
        return getFilesPath(context, fileName);
    }

    public static String getFileNameFrom(String sound) {
        if (sound != null) {
            Uri uri = Uri.parse(sound);
            String fileName = null;
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0)
                fileName = pathSegments.get(pathSegments.size() - 1);
            else {
                String query = uri.getEncodedQuery();
                if (Util.isNotEmpty(query)) {
                    fileName = query;
                } else
                    fileName = UUID.randomUUID().toString();
            }
            return fileName;
        }
        return null;
    }

    public boolean isAvailable() {
        return file != null && file.exists() || getLocation() != null && getLocation().startsWith("content://");
    }

    public String getLocation() {
        return location;
    }

    public boolean isAndroidResource() {
        return androidResource;
    }

    public void setAndroidResource(boolean androidResource) {
        this.androidResource = androidResource;
    }

    public boolean isAppIcon() {
        return appIcon;
    }

    public void setAppIcon(boolean appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isIconPack() {
        return iconPack;
    }

    public void setIconPack(boolean iconPack) {
        this.iconPack = iconPack;
    }

    public boolean isInFilesDir() {
        // The check is a plain string-prefix comparison of the stored location against the files
        // directory path.
        return isAvailable() && location.startsWith(context.getFilesDir().toString());
    }

    public boolean isHttp() {
        return isHttp;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public MediaSource(Context context, String location, String fileName) {
        this.context = context;
        // A null location leaves every flag false and location null, so isAvailable returns false.
        if (location == null) return;

        // Prefixes are tested in this order, and a content location without "contact" in it falls
        // through to the final branch and is treated as a file path.
        if (location.startsWith("file")) {
            isFile = true;
            this.location = FileHelper.fileUriToPath(location);
            file = new File(this.location);
        } else if (location.startsWith("http")) {
            isHttp = true;
            // The URL itself is not kept; location becomes the local download path.
            this.location = getFilesPathFor(fileName);
            file = new File(this.location);
        } else if (location.startsWith("android.resource")) {
            setAndroidResource(true);
            this.location = location;
        } else if (location.startsWith("app-icon")) {
            setAppIcon(true);
            // replace removes every occurrence of "app-icon:", not only the leading one.
            this.location = location.replace("app-icon:", "");
        } else if (location.startsWith("icon-pack")) {
            setIconPack(true);
            this.location = location;
        } else if (location.startsWith("content")&&location.contains("contact")) {
            setContact(true);
            this.location = location;
        } else {
            isOther = true;
            this.location = location;
            file = new File(this.location);

        }
    }
}
