package com.fenvolia.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common8.NotificationInfo;

/**
 * The log screen: every tab with its entries. The static methods add to the log.
 */
public class ActivityLogTabs extends Activity {
    public static final String TAB_ERRORS = "Errors";

    /**
     * Adds a line to the tab; with showNotification the line is also shown as a notification.
     */
    public static void log(Context context, String message, boolean showNotification, int colorRes, String tab) {
        // Without a tab name, the line goes to the errors tab.
        if (tab == null) tab = TAB_ERRORS;
        LogManager.get(context).add(tab, message);
        if (showNotification) {
            new NotificationInfo(context).setId("log" + tab).setChannelId("Log").setTitle(tab).setText(message).notifyAutomaticType();
        }
    }

    /**
     * Adds a line to the tab, without a notification.
     */
    public static void log(String message, String tab) {
        log(CommonApplication.getInstance(), message, tab);
    }

    public static void log(Context context, String message, String tab) {
        log(context, message, false, 0, tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        LogManager logManager = LogManager.get(this);
        for (String tab : logManager.getTabs()) {
            text.append("== ").append(tab).append(" ==\n");
            for (String entry : logManager.getEntries(tab)) {
                text.append(entry).append("\n");
            }
        }
        TextView textView = new TextView(this);
        textView.setText(text.length() == 0 ? "The log is empty" : text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
