/*
 * Shows a Tasker-titled notice unless its key was marked hidden; the negative button stores that
 * mark, so later show calls return at once.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.fenvolia.common.PreferenceStorage;

/**
 * A notice shown until the user ticks it off: "Don't show again" keeps it hidden for its key.
 */
public class TaskerReturnsNotice {
    private final Context context;
    private final String key;
    private final String message;

    public TaskerReturnsNotice(Context context, String key, String message) {
        this.context = context;
        this.key = key;
        this.message = message;
    }

    public void show() {
        // Each key has its own flag, so notices with different keys hide independently.
        final String prefKey = "noticehidden" + key;
        if (PreferenceStorage.getBoolean2(context, prefKey)) return;
        // OK only closes the dialog, so the notice shows again on the next call.
        new AlertDialog.Builder(context)
                .setTitle("Tasker")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("Don't show again", (dialog, which) -> PreferenceStorage.setBoolean(context, prefKey, true))
                .show();
    }
}
