package com.evdedex.infra.network.http.body;

/**
 * The body of an SDK HTTP request: its content (text or bytes) and its content type.
 */
public abstract class HttpRequestBody {
    public abstract Object get();

    public abstract String getContentType();
}
