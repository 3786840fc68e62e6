package com.fenvolia.common.file;

import com.fenvolia.common.GsonHolder;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls a JSON web API with an OAuth2 access token (sent as "Authorization: Bearer <token>") and
 * reads the answer into a class with Gson. Blocks: call it off the main thread.
 */
public class HttpCommunicator {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends the body as JSON (none when null); an answer other than 2xx is an IOException.
     */
    protected <T> T doRequest(String token, String url, FileUpload.HttpMethod method, Class<T> resultClass, Object body) throws IOException {
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(GsonHolder.getGson().toJson(body), MediaType.get("application/json; charset=utf-8"));
        } else if (method != FileUpload.HttpMethod.GET) {
            requestBody = RequestBody.create(new byte[0]);
        }
        Request.Builder request = new Request.Builder().url(url).method(method.name(), requestBody);
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = client.newCall(request.build()).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + ": " + text);
            return GsonHolder.getGson().fromJson(text, resultClass);
        }
    }
}
