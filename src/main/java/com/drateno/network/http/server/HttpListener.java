/*
 * Told of a request's success or failure, with status code and body.
 */
package com.drateno.network.http.server;

import com.drateno.http.rest.HttpResponse;

public interface HttpListener<T> {

    void onSucceed(int what, HttpResponse<T> response);

    void onFailed(int what, HttpResponse<T> response);
}
