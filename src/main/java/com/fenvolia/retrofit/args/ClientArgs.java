/*
 * Base for per-service client settings: a subclass names its service class and overrides hooks for
 * headers, query parameters, error handling, timeouts, base URL and credentials. Headers, query
 * parameters and error handling are worked out on first request and then cached in fields. Most
 * other getters return null here, leaving the value to subclasses.
 */
package com.fenvolia.retrofit.args;

import okhttp3.Interceptor;

import com.google.gson.Gson;
import com.fenvolia.common.GsonHolder;
import com.fenvolia.common.Util;
import com.fenvolia.retrofit.CallAdapterFactoryFenvolia;
import com.fenvolia.retrofit.ContentDataType;
import com.fenvolia.retrofit.annotation.ErrorHandling;
import com.fenvolia.retrofit.annotation.RetrofitFenvolia;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ClientArgs<T> {
    /**
     * Built lazily on first getCustomHeaders call and filled once through addCustomHeaders; the
     * same map is then returned every time, so callers' edits persist.
     */
    private HashMap<String, String> customHeaders;
    private HashMap<String, String> customQueryParameters;
    private ErrorHandling errorHandling;

    public abstract Class<T> getServiceClass();
    private RetrofitFenvolia getFenvoliaAnnotation() {
        return Util.getAnnotation(getServiceClass(), RetrofitFenvolia.class);
    }
    public HashMap<String, String> getCustomHeaders() {
        if (customHeaders == null) {
            customHeaders = new HashMap<>();
            addCustomHeaders(customHeaders);
        }
        return customHeaders;
    }
    public HashMap<String, String> getCustomQueryParameters() {
        if (customQueryParameters == null) {
            customQueryParameters = new HashMap<>();
            addDefaultQueryParameters(customQueryParameters);
        }
        return customQueryParameters;
    }

    /**
     * Hook for subclasses to put entries into the map being built; the default adds nothing and
     * runs only once per instance.
     */
    public void addCustomHeaders(HashMap<String, String> customHeaders) {
    }

    public void addDefaultQueryParameters(HashMap<String, String> customQueryParameters) {
    }

    public ContentDataType getContentType() {
        return null;
    }

    /**
     * Looks only at the subclass hook, so it can stay true after setErrorHandling has stored
     * another value.
     */
    public boolean hasDefaultErrorHandling(){
        return getErrorHandlingSpecific() == null;
    }
    protected ErrorHandling getErrorHandlingSpecific() {
        return null;
    }

    /**
     * Order of resolution: a stored or cached value, then the subclass-specific one, then
     * ReturnAsError; the result is cached, and setErrorHandling(null) makes the next call resolve
     * again.
     */
    public final ErrorHandling getErrorHandling() {
        if (errorHandling == null) {
            errorHandling = getErrorHandlingSpecific();
        }
        if (errorHandling == null) {
            errorHandling = ErrorHandling.ReturnAsError;
        }
        return errorHandling;
    }

    public void setErrorHandling(ErrorHandling errorHandling) {
        this.errorHandling = errorHandling;
    }

    public boolean onNextInUIThread(){
        return true;
    }

    public Gson getGson() {
        return GsonHolder.getGson();
    }

    public String getBaseUrl() {
        return null;
    }

    public ArrayList<Interceptor> getNetworkInterceptors() {
        return null;
    }

    public Integer getReadTimeout(){
        return null;
    }
    public Integer getConnectTimeout(){
        return null;
    }
    public String getAccount(){return null;}
    public String getSecretKey(){return null;}
    public String[] getScopes(){return null;}
    /**
     * Creates a new factory bound to these args on every call.
     */
    public CallAdapterFactoryFenvolia getCallAdapterFactory() {
        return CallAdapterFactoryFenvolia.create(this);
    }
    /**
     * Falls back to "Unknown" when the service class has no RetrofitFenvolia annotation.
     */
    public String getServiceName(){
        RetrofitFenvolia fenvoliaAnnotation = getFenvoliaAnnotation();
        if(fenvoliaAnnotation == null) return "Unknown";
        return fenvoliaAnnotation.ServiceName();
    }
}
