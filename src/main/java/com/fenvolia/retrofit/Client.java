/*
 * Creates a service implementation from ClientArgs in one call. It resolves the base URL, then
 * builds an OkHttpClient whose first application interceptor applies the args' defaults to every
 * request. It adds the args' network interceptors and timeouts, and builds Retrofit with the args'
 * Gson and call adapter factory. The args are read when the client is built, and again through
 * addDefaults on each request.
 */
package com.fenvolia.retrofit;

import com.fenvolia.common.Util;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;
import com.fenvolia.retrofit.args.ClientArgs;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit implementation of a service interface from its ClientArgs: base URL (the
 * args' setting, else the service's RetrofitFenvolia BaseUrl), headers, default query parameters,
 * content type, interceptors, timeouts (seconds), Gson and the call adapter.
 */
public final class Client {
    private Client() {
    }

    public static Object getClient(ClientArgs<?> args) {
        String baseUrl = args.getBaseUrl();
        if (baseUrl == null) {
            // The annotation is consulted only when the args give no base URL.
            RetrofitFenvolia annotation = Util.getAnnotation(args.getServiceClass(), RetrofitFenvolia.class);
            baseUrl = annotation.BaseUrl();
        }
        OkHttpClient.Builder http = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(addDefaults(chain.request(), args)));
        if (args.getNetworkInterceptors() != null) {
            for (Interceptor interceptor : args.getNetworkInterceptors()) {
                http.addNetworkInterceptor(interceptor);
            }
        }
        // Both timeouts are in seconds; a null one leaves OkHttp's own default.
        if (args.getReadTimeout() != null) http.readTimeout(args.getReadTimeout(), TimeUnit.SECONDS);
        if (args.getConnectTimeout() != null) http.connectTimeout(args.getConnectTimeout(), TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(http.build())
                .addConverterFactory(GsonConverterFactory.create(args.getGson()))
                .addCallAdapterFactory(args.getCallAdapterFactory())
                .build()
                .create(args.getServiceClass());
    }

    private static Request addDefaults(Request request, ClientArgs<?> args) {
        HttpUrl.Builder url = request.url().newBuilder();
        // addQueryParameter appends rather than replaces, so a call's own a=1 plus a default a=2
        // is sent as a=1&a=2.
        for (Map.Entry<String, String> parameter : args.getCustomQueryParameters().entrySet()) {
            url.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        Request.Builder builder = request.newBuilder().url(url.build());
        for (Map.Entry<String, String> header : args.getCustomHeaders().entrySet()) {
            // header() replaces any value the call set, so a default header overrides one given
            // per call.
            builder.header(header.getKey(), header.getValue());
        }
        // It is set after the custom headers, so it replaces a Content-Type among them.
        if (args.getContentType() != null) builder.header("Content-Type", args.getContentType().getMimeType());
        return builder.build();
    }
}
