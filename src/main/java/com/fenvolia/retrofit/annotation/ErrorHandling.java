package com.fenvolia.retrofit.annotation;

/**
 * What a service call does with a failure. ReturnAsError: the call's Single ends with a
 * RetrofitException.
 */
public enum ErrorHandling {
    ReturnAsError
}
