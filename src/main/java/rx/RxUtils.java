package rx;

import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs blocking work in the background: the returned Single or Completable runs it on an IO
 * thread when subscribed.
 */
public final class RxUtils {
    private RxUtils() {
    }

    public static <T> Single<T> fromCallable(Callable<T> callable) {
        return Single.fromCallable(callable).subscribeOn(Schedulers.io());
    }

    public static Completable fromAction(Action action) {
        return Completable.fromAction(action).subscribeOn(Schedulers.io());
    }
}
