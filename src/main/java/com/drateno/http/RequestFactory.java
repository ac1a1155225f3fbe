/*
 * Builds an HttpRequest from a url and a method; headers and body are added afterwards.
 */
package com.drateno.http;

import com.drateno.http.rest.HttpRequest;

public class RequestFactory {

    public static HttpRequest createRequest(String url, RequestMethod method) {
        return new HttpRequest(url, method);
    }
}
