/*
 * Shows a title and message in an AlertDialog on the given context; the OK button only closes it
 * and calls nothing back.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with an OK button.
 */
public final class MessageDialogs {
    private MessageDialogs() {
    }

    public static void show(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
