package com.fenvolia.common.file;

/**
 * Settings of an upload to a web server.
 */
public class FileUpload {
    /**
     * The HTTP method of a request.
     */
    public enum HttpMethod {
        GET, PUT
    }
}
