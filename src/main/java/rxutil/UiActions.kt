package rxutil

import android.os.Handler
import android.os.Looper
import com.fenvolia.common.Util
import com.fenvolia.common.activity.BrowseForFiles
import com.fenvolia.reactive.rx.util.DialogRx
import io.reactivex.Observable
import io.reactivex.Single
import android.app.Activity

/**
 * Runs the block on the main thread: now when called there, else posted.
 */
fun fromActionOnUi(block: () -> Unit) {
    if (Util.isMainThread()) block() else Handler(Looper.getMainLooper()).post(block)
}

/**
 * Tells the user what went wrong, and logs it.
 */
fun handleError(e: Throwable) = DialogRx.handleError(e)

/**
 * Subscribes; an error is shown to the user.
 */
fun <T : Any> Single<T>.subscribeSingle(onSuccess: (T) -> Unit) = subscribe({ onSuccess(it) }, { DialogRx.showError(it) })

/**
 * Lets the user pick files; emits their paths.
 */
object FilePicker {
    class Builder {
        var allowMultiple = false
            private set

        fun setAllowMultiple(allowMultiple: Boolean) = apply { this.allowMultiple = allowMultiple }
    }

    @JvmStatic
    fun pick(activity: Activity, builder: Builder): Observable<String> =
        BrowseForFiles.pickFileFromIntent(activity, 23124, "*/*", builder.allowMultiple).flattenAsObservable { it }
}
