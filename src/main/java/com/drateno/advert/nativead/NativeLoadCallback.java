/*
 * A native ad load callback type that declares no methods of its own.
 */
package com.drateno.advert.nativead;

public interface NativeLoadCallback {
}
