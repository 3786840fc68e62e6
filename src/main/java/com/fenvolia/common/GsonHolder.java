/*
 * Hands out one shared Gson instance, created lazily on first use.
 */
package com.fenvolia.common;

import com.google.gson.Gson;

public abstract class GsonHolder {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) gson = new Gson();
        return gson;
    }
}
