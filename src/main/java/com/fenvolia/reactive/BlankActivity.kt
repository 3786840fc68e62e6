package com.fenvolia.reactive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.Util
import actions.Action
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * An empty activity that code without a screen starts to ask the user something (a permission, a
 * dialog, a pick) or to run an Action from a notification.
 */
class BlankActivity : FragmentActivity() {
    private val resultListeners = ConcurrentHashMap<Int, (Int, Intent?) -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent.getSerializableExtra(EXTRA_ACTION) as Action?
        if (action != null) {
            thread {
                try {
                    action.execute(this)
                } catch (e: Throwable) {
                    Util.handleException(this, e)
                } finally {
                    finish()
                }
            }
            return
        }
        val block = waiting.remove(intent.getIntExtra(EXTRA_ID, -1))
        if (block == null) finish() else block(this)
    }

    fun startForResult(intent: Intent, requestCode: Int, listener: (Int, Intent?) -> Unit) {
        resultListeners[requestCode] = listener
        startActivityForResult(intent, requestCode)
    }

    fun close() = finish()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultListeners.remove(requestCode)?.invoke(resultCode, data)
    }

    companion object {
        private const val EXTRA_ACTION = "com.fenvolia.reactive.EXTRA_ACTION"
        private const val EXTRA_ID = "com.fenvolia.reactive.EXTRA_ID"
        private val waiting = ConcurrentHashMap<Int, (BlankActivity) -> Unit>()
        private val ids = AtomicInteger()

        @JvmStatic
        fun createActionIntent(context: Context, action: Action): Intent =
            Intent(context, BlankActivity::class.java).putExtra(EXTRA_ACTION, action)

        /**
         * Starts a blank activity and hands it to the block, on the main thread, once it is created.
         */
        fun start(block: (BlankActivity) -> Unit) {
            val id = ids.incrementAndGet()
            waiting[id] = block
            val context = CommonApplication.getContext()
            context.startActivity(Intent(context, BlankActivity::class.java).putExtra(EXTRA_ID, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * Starts a blank activity; the Single gives it once it is created.
         */
        @JvmStatic
        fun start(): Single<BlankActivity> = Single.create { emitter -> start { emitter.onSuccess(it) } }
    }
}

/**
 * Runs the block with a blank activity, off the main thread so that it may wait for the user; the
 * activity finishes when the block returns.
 */
fun runWithBlankActivity(block: (FragmentActivity) -> Unit) = BlankActivity.start { activity ->
    thread {
        try {
            block(activity)
        } catch (e: Throwable) {
            Util.handleException(activity, e)
        } finally {
            activity.finish()
        }
    }
}

/**
 * Gets a value that needs an activity; the blank activity finishes once the value (or an error)
 * arrives.
 */
fun <T : Any> getWithActivity(block: Activity.() -> Single<T>): Single<T> =
    Single.create<BlankActivity> { emitter -> BlankActivity.start { emitter.onSuccess(it) } }
        .flatMap { activity -> block(activity).doFinally { activity.finish() } }
