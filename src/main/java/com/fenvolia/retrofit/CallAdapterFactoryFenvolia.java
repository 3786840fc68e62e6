/*
 * Adapts Retrofit service methods that return Single by wrapping RxJava2CallAdapterFactory's
 * adapter. For any other return type get returns null, so Retrofit asks its next factory.
 * Otherwise the returned adapter passes the response type and the call through to the RxJava
 * adapter, maps its errors with toRetrofitException, and observes on the main thread when the args
 * ask for it.
 */
package com.fenvolia.retrofit;

import com.fenvolia.retrofit.args.ClientArgs;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Turns service calls into RxJava Singles that run on OkHttp's threads, end with a
 * RetrofitException on failure and, when the ClientArgs ask for it, deliver on the main thread.
 */
public class CallAdapterFactoryFenvolia extends CallAdapter.Factory {
    private final ClientArgs<?> args;
    /**
     * createAsync makes the adapter enqueue the call, so it runs on OkHttp's own threads and needs
     * no subscribeOn.
     */
    private final RxJava2CallAdapterFactory rxFactory = RxJava2CallAdapterFactory.createAsync();

    private CallAdapterFactoryFenvolia(ClientArgs<?> args) {
        this.args = args;
    }

    public static CallAdapterFactoryFenvolia create(ClientArgs<?> args) {
        return new CallAdapterFactoryFenvolia(args);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Single.class) return null;
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Single<?>> rxAdapter = (CallAdapter<Object, Single<?>>) rxFactory.get(returnType, annotations, retrofit);
        return new CallAdapter<Object, Single<?>>() {
            @Override
            public Type responseType() {
                return rxAdapter.responseType();
            }

            @Override
            public Single<?> adapt(Call<Object> call) {
                // the query may hold an API key: it stays out of the message
                String url = call.request().url().newBuilder().query(null).build().toString();
                // The URL is computed once per adapted call with its whole query removed, so a
                // request to /items?page=2 is reported as /items in every error of this Single.
                Single<?> single = rxAdapter.adapt(call).onErrorResumeNext(e -> Single.error(toRetrofitException(url, e)));
                return args.onNextInUIThread() ? single.observeOn(AndroidSchedulers.mainThread()) : single;
            }
        };
    }

    static RetrofitException toRetrofitException(String url, Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // An HTTP error keeps its response, with a message such as "404 Not Found from" and
            // the URL.
            return new RetrofitException(httpException.code() + " " + httpException.message() + " from " + url, httpException.response(), e);
        }
        // Any other error gets no response; a null message still yields "null (url)".
        return new RetrofitException(e.getMessage() + " (" + url + ")", null, e);
    }
}
