package com.drateno.config;

import org.json.JSONObject;

/**
 * Holds the online config that the game hands in. The ad settings and the reporters read it here.
 */
public class ConfigManager {

    /**
     * The reporters' channel when the manifest has no "ChannelCode" meta-data.
     */
    public static String channelCode = "";

    private static ConfigManager instance;

    private JSONObject onlineConfig;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public JSONObject getOnlineConfig() {
        return onlineConfig;
    }

    public void setOnlineConfig(JSONObject onlineConfig) {
        this.onlineConfig = onlineConfig;
    }

    /**
     * The config's value for key as a string; defaultValue when there is no config, or the key is
     * absent or JSON null.
     */
    public String getValue(String key, String defaultValue) {
        if (onlineConfig == null || onlineConfig.isNull(key)) {
            return defaultValue;
        }
        return onlineConfig.optString(key);
    }
}
