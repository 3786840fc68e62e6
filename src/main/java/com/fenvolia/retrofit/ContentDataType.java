package com.fenvolia.retrofit;

/**
 * The Content-Type a client sends with every request, when its ClientArgs name one.
 */
public enum ContentDataType {
    Json("application/json");

    private final String mimeType;

    ContentDataType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
