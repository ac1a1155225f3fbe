// Stand-in for the GDT ad SDK's AdError (an ad service, not rebuilt here): why no ad was loaded.
package com.qq.e.comm.util;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{" + message + "}";
    }
}
