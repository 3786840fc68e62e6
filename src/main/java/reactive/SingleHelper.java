package reactive;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import result.EmptyResult;

/**
 * Subscribes to a Single with a callback for its value; an error is handled as the app handles
 * exceptions.
 */
public final class SingleHelper {
    private SingleHelper() {
    }

    public static <T> Disposable subscribe(Single<T> single, Function<T, EmptyResult> onSuccess) {
        return single.subscribe(onSuccess::apply, error -> Util.handleException(CommonApplication.getContext(), error));
    }
}
