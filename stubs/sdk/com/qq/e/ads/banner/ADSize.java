// Stand-in for the GDT ad SDK's ADSize (an ad service, not rebuilt here): the one size the adapter asks for.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER,
}
