package rxutil

import android.os.Handler
import android.os.Looper
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.Util
import com.fenvolia.reactive.rx.util.DialogRx
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Rx helpers: blocking reads, work that waits for dialogs run off the main thread, schedulers for
 * blocking work and for the main thread, and error logging.
 */
object RxUtil {
    @JvmStatic
    fun backgroundScheduler(): Scheduler = Schedulers.io()

    @JvmStatic
    fun mainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()

    /**
     * Emits a placeholder on the main thread, so the chain after it runs there.
     */
    @JvmStatic
    fun mainThreadSingle(): Single<Any> = Single.just<Any>(true).observeOn(mainThreadScheduler())

    /**
     * Emits a placeholder on a background thread, so the chain after it may block.
     */
    @JvmStatic
    fun backgroundSingle(): Single<Any> = Single.just<Any>(true).observeOn(backgroundScheduler())

    /**
     * Waits for the value; never call it on the main thread, where the dialogs it waits for run.
     */
    @JvmStatic
    fun <T : Any> invoke(result: Single<T>): T = result.blockingGet()

    /**
     * Runs the block, which may wait for dialogs, in the background, and gives its value on the main
     * thread.
     */
    @JvmStatic
    fun <T : Any> single(block: () -> T): Single<T> =
        Single.fromCallable(block).subscribeOn(DialogRx.getScheduler()).observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun <T : Any> defer(block: () -> Single<T>): Single<T> = Single.defer(block)

    @JvmStatic
    fun logException(throwable: Throwable) = Util.handleException(CommonApplication.getContext(), throwable)

    @JvmStatic
    fun handleException(throwable: Throwable) = logException(throwable)

    /**
     * Subscribes without waiting; an error is logged.
     */
    @JvmStatic
    fun <T : Any> observe(result: Single<T>, onSuccess: (T) -> Unit): Disposable = result.subscribe({ onSuccess(it) }, ::logException)
}

/**
 * Runs the block on the main thread: now when already there, else posted.
 */
fun tap(block: () -> Unit) {
    if (Util.isMainThread()) block() else Handler(Looper.getMainLooper()).post(block)
}

/**
 * Subscribes to the value; an error is logged.
 */
fun <T : Any> Single<T>.subscribeToResult(onSuccess: (T) -> Unit): Disposable = RxUtil.observe(this, onSuccess)
