package com.drateno.network.http.server;

/**
 * A reply as the reporters read it.
 */
public class HttpResult {

    private final String data;

    public HttpResult(String data) {
        this.data = data;
    }

    /**
     * The reply's body; null when there was none.
     */
    public String getData() {
        return data;
    }
}
