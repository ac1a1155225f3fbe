/*
 * Holds one ad network's entry from an online control list: its code, ratio and maximum show
 * count, all kept as the strings read from JSON. OnlineConfigParser.getAdControls fills these
 * objects, and AdvertAdapterFactory reads only the code.
 */
package com.drateno.advert.config;

public class AdControl {

    /**
     * 广告名称
     */
    private String advertCode;
    /**
     * 广告比例
     */
    private String ratio;
    /**
     * 广告最大展示次数
     */
    private String maxShowTimes;

    public String getAdvertCode() {
        return advertCode;
    }

    public void setAdvertCode(String advertCode) {
        this.advertCode = advertCode;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getMaxShowTimes() {
        return maxShowTimes;
    }

    public void setMaxShowTimes(String maxShowTimes) {
        this.maxShowTimes = maxShowTimes;
    }

    @Override
    public String toString() {
        // Used when OnlineConfigParser logs the whole control list; fields left unset print as
        // null.
        return "AdControl{" +
                "advertCode='" + advertCode + '\'' +
                ", ratio='" + ratio + '\'' +
                ", maxShowTimes='" + maxShowTimes + '\'' +
                '}';
    }
}
