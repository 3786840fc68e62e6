/*
 * Keeps the log as plain text files, one per tab named after it, in a "log" folder under the app's
 * files directory, reached through one shared instance. add appends a time-stamped line to a tab's
 * file, getEntries reads those lines back, getTabs lists the file names sorted, and clear deletes
 * the files. Each method is synchronized on that instance, so one add never interleaves with a
 * read or clear.
 */
package com.fenvolia.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's log: one file of time-stamped lines per tab, in the app's files folder.
 */
public class LogManager {
    private static LogManager instance;
    private final File folder;

    private LogManager(Context context) {
        // Only the path is fixed here; the folder is first created by add.
        folder = new File(context.getApplicationContext().getFilesDir(), "log");
    }

    public static synchronized LogManager get(Context context) {
        if (instance == null) {
            instance = new LogManager(context);
        }
        return instance;
    }

    public synchronized void add(String tab, String message) {
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(folder, tab), true)) {
            // Newlines become spaces so that each entry stays one line for getEntries: "a\nb" is
            // stored as the time, a space, then "a b".
            writer.write(time + " " + message.replace("\n", " ") + "\n");
        } catch (IOException e) {
            // A failed write only prints its trace, so the entry is lost and the caller never
            // learns of it.
            e.printStackTrace();
        }
    }

    public synchronized List<String> getEntries(String tab) {
        File file = new File(folder, tab);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public synchronized List<String> getTabs() {
        // list() gives null while no tab has been written, which yields an empty list.
        String[] names = folder.list();
        List<String> tabs = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        java.util.Collections.sort(tabs);
        return tabs;
    }

    public synchronized void clear() {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
