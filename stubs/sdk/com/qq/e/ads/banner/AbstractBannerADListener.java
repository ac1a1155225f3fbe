// Stand-in for the GDT ad SDK's banner listener (an ad service, not rebuilt here).
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();
}
