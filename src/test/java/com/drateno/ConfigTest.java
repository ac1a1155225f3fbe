/*
 * Tests how the online config is read: the ad switches, the ordered control lists, per-network
 * values and the intervals in milliseconds. It also tests how the factory builds adapters from
 * that config. Each test writes a config with TestSupport.config and reads it back only through
 * the SDK's own getters.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateno.advert.banner.channel.AdvertAdaptergdt;
import com.drateno.advert.common.AdSwitches;
import com.drateno.advert.config.AdControl;
import com.drateno.advert.config.OnlineConfigParser;
import com.drateno.advert.config.OnlineConfigParser.AdPlatform;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.factory.AdvertAdapterFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Each value tests a tolerance. " On " is expected to count as on. nosuch is a network with no
     * adapter. "45" is in seconds. The unreadable "x" cycle is expected to fall back to a default.
     * Video is switched off.
     */
    static final String CONFIG = "{\"Platform_BannerAdMasterSwitch\":\" On \","
            + "\"Platform_BannerAdControl\":[{\"gdt\":{\"ratio\":\"100\",\"maxShowTimes\":\"3\"}},{\"nosuch\":{\"ratio\":\"0\"}}],"
            + "\"Platform_BannerAdConfig\":{\"gdt\":{\"ad_gdt_app_id\":\"1101\",\"ad_gdt_banner_id\":\"9079\"}},"
            + "\"Platform_InterstitialAdInterval\":\"45\",\"Platform_BannerAdSwitchingCycle\":\"x\","
            + "\"Platform_VideoAdMasterSwitch\":\"off\"}";

    @Test
    public void readsAdSettings() throws Exception {
        TestSupport.config(CONFIG);
        assertTrue(AdSwitches.isBannerEnabled());
        assertFalse(AdSwitches.isVideoEnabled());
        // The list keeps config order and still includes nosuch; only the factory skips unknown
        // networks.
        List<AdControl> controls = OnlineConfigParser.getAdControls(AdPlatform.Platform_BannerAd);
        assertEquals(2, controls.size());
        assertEquals("gdt", controls.get(0).getAdvertCode());
        assertEquals("100", controls.get(0).getRatio());
        assertEquals("3", controls.get(0).getMaxShowTimes());
        assertEquals("nosuch", controls.get(1).getAdvertCode());
        assertEquals("1101", OnlineConfigParser.getConfigValue(AdPlatform.Platform_BannerAd, "gdt", "ad_gdt_app_id"));
        // The network code is expected to match regardless of case, so "GDT" finds the gdt
        // section.
        assertEquals("1101", OnlineConfigParser.getConfigValue(AdPlatform.Platform_BannerAd, "GDT", "ad_gdt_app_id"));
        // A missing key is expected to give an empty string, not null.
        assertEquals("", OnlineConfigParser.getConfigValue(AdPlatform.Platform_BannerAd, "gdt", "nosuch_key"));
        // Worked numbers: "45" seconds times 1000 gives 45000 ms, and the unreadable "x" cycle
        // falls back to 30000 ms.
        assertEquals(45000L, AdSwitches.getInterstitialIntervalMs());
        assertEquals(30000L, AdSwitches.getBannerIntervalMs());
    }

    @Test
    public void readsSectionsStoredAsJsonText() throws Exception {
        // Both sections are stored as JSON text instead of nested JSON, and the parser is expected
        // to read them just the same.
        JSONObject config = new JSONObject(CONFIG);
        config.put("Platform_BannerAdConfig", config.getJSONObject("Platform_BannerAdConfig").toString());
        config.put("Platform_BannerAdControl", config.getJSONArray("Platform_BannerAdControl").toString());
        TestSupport.config(config.toString());
        assertEquals("9079", OnlineConfigParser.getConfigValue(AdPlatform.Platform_BannerAd, "gdt", "ad_gdt_banner_id"));
        assertEquals("3", OnlineConfigParser.getAdControls(AdPlatform.Platform_BannerAd).get(0).getMaxShowTimes());
    }

    @Test
    public void regionAndPermissionSwitches() throws Exception {
        TestSupport.config("{\"Platform_AdSwitchInChinese\":\"on\",\"Platform_RequestPermisson\":\"on\"}");
        // Changing qualifiers changes the locale, so a new activity is set up after each change to
        // pick it up.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertTrue(AdSwitches.isEnabledOutsideChina(Robolectric.setupActivity(Activity.class)));
        assertTrue(AdSwitches.isRequestPermissionEnabled());
        RuntimeEnvironment.setQualifiers("zh-rCN");
        // With the switch on, ads are expected to be allowed under en-US but not under zh-CN.
        assertFalse(AdSwitches.isEnabledOutsideChina(Robolectric.setupActivity(Activity.class)));

        TestSupport.config("{}");
        RuntimeEnvironment.setQualifiers("en-rUS");
        // Without the switch, ads are expected to be off in any locale.
        assertFalse(AdSwitches.isEnabledOutsideChina(Robolectric.setupActivity(Activity.class)));
        assertFalse(AdSwitches.isRequestPermissionEnabled());
    }

    @Test
    public void factoryBuildsTheConfiguredAdapters() throws Exception {
        TestSupport.config(CONFIG);
        TestSupport.reset(AdvertAdapterFactory.class);
        AdvertAdapterFactory factory = AdvertAdapterFactory.getInstance();
        factory.init(RuntimeEnvironment.getApplication());
        // Only gdt is built; nosuch is expected to be logged as not instantiated instead of
        // failing init.
        assertEquals(1, factory.getAdapters(AdvertType.Banner).size());
        assertTrue(factory.getAdapters(AdvertType.Banner).get("gdt") instanceof AdvertAdaptergdt);
        assertTrue(TestSupport.logged("未实例化广告nosuch"));
        assertTrue(factory.getAdapters(AdvertType.Video).isEmpty());
        assertTrue(factory.getAdapters(AdvertType.Interstitial).isEmpty());

        Object gdt = factory.getAdapters(AdvertType.Banner).get("gdt");
        TestSupport.config("{}");
        // Running init again with an empty config is expected to keep the gdt adapter that was
        // already built.
        factory.init(RuntimeEnvironment.getApplication());
        assertEquals(gdt, factory.getAdapters(AdvertType.Banner).get("gdt"));

        TestSupport.config("{\"Platform_SplashAdMasterSwitch\":\"on\",\"Platform_SplashAdControl\":[{\"gdt\":{\"ratio\":\"100\"}}]}");
        // A splash config naming gdt is expected to give no splash adapter.
        factory.initSplash(RuntimeEnvironment.getApplication());
        assertTrue(factory.getAdapters(AdvertType.Splash).isEmpty());
    }
}
