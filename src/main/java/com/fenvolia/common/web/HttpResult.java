package com.fenvolia.common.web;

/**
 * The answer to an HTTP request: its body text, null when there was none.
 */
public class HttpResult {
    private final String result;

    public HttpResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
