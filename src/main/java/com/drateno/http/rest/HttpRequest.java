/*
 * A mutable request that CallServer reads once it is sent. Headers keep the order in which they
 * were first added. The body and its content type are always set together, and a request that
 * never gets a body is sent without one.
 */
package com.drateno.http.rest;

import com.drateno.http.RequestMethod;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: its url, method, headers and body. CallServer sends it.
 */
public class HttpRequest {

    private final String url;
    private final RequestMethod method;
    /**
     * A second addHeader with the same name replaces the value but keeps the header's first
     * position.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Stays null until a body setter runs; CallServer then writes no body and sets no
     * Content-Type.
     */
    private InputStream body;
    private String contentType;

    public HttpRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * A JSON text body, sent as UTF-8.
     */
    public void setStringBody(String body) {
        // body must not be null, because getBytes is called on it directly.
        setStreamBody(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), "application/json");
    }

    public void setStreamBody(InputStream body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
