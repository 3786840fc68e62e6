package progress

import android.app.Activity
import android.app.ProgressDialog
import rxutil.tap

/**
 * A spinner with a text while something runs; it may be shown and dismissed from any thread.
 */
class ProgressPopup private constructor() {
    private var dialog: ProgressDialog? = null
    private var dismissed = false

    fun dismiss() = tap {
        dismissed = true
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun show(activity: Activity, text: String) = ProgressPopup().apply {
            tap { if (!dismissed) dialog = ProgressDialog.show(activity, null, text, true) }
        }
    }
}
