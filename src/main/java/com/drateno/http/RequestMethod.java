/*
 * The HTTP methods a request may use; POST is the only one.
 */
package com.drateno.http;

public enum RequestMethod {
    POST,
}
