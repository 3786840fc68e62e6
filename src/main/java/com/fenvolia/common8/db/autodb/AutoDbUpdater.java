package com.fenvolia.common8.db.autodb;

import android.content.Context;

import com.fenvolia.file.IFileWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/**
 * Replaces an app database with a database file given by path: the current one is kept in the
 * cache file and put back when the new one can't be copied or holds no rows.
 */
public final class AutoDbUpdater {
    private AutoDbUpdater() {
    }

    /**
     * The number of rows of the new database; null when it was refused and the old one restored.
     */
    public static Integer update(Context context, String path, BooleanSupplier hasItems, IntSupplier count, Runnable closeDatabase, IFileWrapper databaseFile, IFileWrapper cacheFile) {
        closeDatabase.run();
        try {
            copy(databaseFile, cacheFile);
            copy(IFileWrapper.Factory.fromPath(context, path), databaseFile);
            if (hasItems.getAsBoolean()) return count.getAsInt();
        } catch (RuntimeException e) {
            android.util.Log.w("AutoDbUpdater", "Can't use database " + path, e);
        }
        closeDatabase.run();
        copy(cacheFile, databaseFile);
        return null;
    }

    public static void copy(IFileWrapper from, IFileWrapper to) {
        try (InputStream input = from.openInputStream(); OutputStream output = to.openOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
        } catch (IOException e) {
            throw new RuntimeException("Can't copy " + from.getAbsolutePath() + " to " + to.getAbsolutePath(), e);
        }
    }
}
