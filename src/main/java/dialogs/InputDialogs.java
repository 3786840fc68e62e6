/*
 * Shows an AlertDialog whose EditText starts with initialValue; OK passes the current text to
 * onResult, and Cancel only closes the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import app.functional.ArgRunnable;

/**
 * Asks for one line of text, prefilled; OK hands the text on, Cancel does nothing.
 */
public final class InputDialogs {
    private InputDialogs() {
    }

    public static void showInput(Context context, String title, String message, String initialValue, ArgRunnable onResult) {
        final EditText input = new EditText(context);
        input.setText(initialValue);
        // The text is read when OK is tapped, so onResult gets the user's edits, not initialValue.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onResult.run(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
