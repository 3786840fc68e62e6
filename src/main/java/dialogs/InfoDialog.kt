package dialogs

import android.app.Activity
import android.app.AlertDialog

/**
 * A plain message with an OK button.
 */
object InfoDialog {
    @JvmStatic
    fun show(activity: Activity, title: String, message: String): AlertDialog =
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
}
