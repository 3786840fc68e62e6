package rxutil;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers for blocking work and for the main thread, and Singles that start a chain on them.
 */
public final class RxUtil {
    private RxUtil() {
    }

    public static Scheduler backgroundScheduler() {
        return Schedulers.io();
    }

    public static Scheduler mainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Emits a placeholder on the main thread, so the chain after it runs there.
     */
    public static Single<Object> mainThreadSingle() {
        return Single.<Object>just(Boolean.TRUE).observeOn(mainThreadScheduler());
    }

    /**
     * Emits a placeholder on a background thread, so the chain after it may block.
     */
    public static Single<Object> backgroundSingle() {
        return Single.<Object>just(Boolean.TRUE).observeOn(backgroundScheduler());
    }
}
