/*
 * Receives one reply as an HttpResult, whose data may be null.
 */
package com.drateno.network.http.server;

public interface ResultCallback {

    void onResponse(HttpResult result);
}
