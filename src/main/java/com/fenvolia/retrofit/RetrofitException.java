package com.fenvolia.retrofit;

import retrofit2.Response;

/**
 * A failed service call: the HTTP error response when the server answered with one, otherwise the
 * network or conversion error as the cause.
 */
public class RetrofitException extends RuntimeException {
    private final Response<?> response;

    public RetrofitException(String message, Response<?> response, Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    /**
     * Null unless the server answered with an HTTP error.
     */
    public Response<?> getResponse() {
        return response;
    }
}
