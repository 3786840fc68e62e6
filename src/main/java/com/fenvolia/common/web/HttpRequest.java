package com.fenvolia.common.web;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a plain HTTP request and returns the answer's body as text, also for an error status
 * (web APIs tell their errors in the body).
 */
public class HttpRequest {
    private static final int TIMEOUT_MS = 30000;

    public HttpResult sendGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body == null) return new HttpResult(null);
            try (InputStream in = body) {
                return new HttpResult(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
