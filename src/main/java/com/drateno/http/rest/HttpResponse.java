package com.drateno.http.rest;

/**
 * The reply handed to a listener: its status code (-1 when no connection was made) and its body.
 */
public class HttpResponse<T> {

    private final int responseCode;
    private final T body;

    public HttpResponse(int responseCode, T body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public T get() {
        return body;
    }
}
