package reactive

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the work in the background and delivers its value on the main thread, where views are
 * updated.
 */
fun <T : Any> Single<T>.prepared(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
