package dialogs

import android.app.Activity
import android.app.AlertDialog

/**
 * Tells what a screen is for: the message, or else the title of the owner screen.
 */
class AboutDialog(activity: Activity, title: String, message: String?, owner: Any) : AlertDialog(activity) {
    init {
        setTitle(title)
        setMessage(message ?: (owner as? Activity)?.title ?: owner.javaClass.simpleName)
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { _, _ -> }
    }
}
