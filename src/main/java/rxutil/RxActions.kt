package rxutil

import com.fenvolia.common.CommonApplication
import com.fenvolia.common.Util
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs the block now, on a background thread; an error is reported, not thrown.
 */
fun fromAction(block: () -> Unit): Disposable = Completable.fromAction(block).subscribeOn(Schedulers.io())
    .subscribe({}, { Util.handleException(CommonApplication.getContext(), it) })
