/*
 * Tests how each ad network's SDK is started from the online config. Each test calls the SDK's
 * start path and then reads the lines that the SDK stubs log under their own tags. Before that,
 * TestSupport.config has cleared the log, so every check sees only the calls made after the last
 * config write.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.drateno.advert.common.AppsflyerTracker;
import com.drateno.advert.mintegral.MintegralAdapter;
import com.drateno.advert.oneway.OnewayAdapter;
import com.drateno.advert.toutiao.ToutiaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void mintegralStartsWithTheConfiguredIdAndKey() throws Exception {
        TestSupport.reset(MintegralAdapter.class);
        TestSupport.config("{\"Platform_VideoAdConfig\":{\"mintegral\":{\"ad_mintegral_appid\":\"v1\",\"ad_mintegral_appkey\":\"vk\"}},"
                + "\"Platform_InterstitialAdConfig\":{\"mintegral\":{\"ad_mintegral_appid\":\"i1\",\"ad_mintegral_appkey\":\"ik\"}}}");
        MintegralAdapter.getInstance().initSdk(activity);
        // The second initSdk call is expected to start nothing, leaving exactly one init line.
        MintegralAdapter.getInstance().initSdk(activity);
        assertEquals(1, ShadowLog.getLogsForTag("MIntegralSDK").size());
        // The video keys win over the interstitial keys, and the SDK is given the Application
        // context rather than the activity.
        assertTrue(TestSupport.logged("MIntegralSDK", "appId=v1 appKey=vk context=" + Application.class.getName()));
    }

    @Test
    public void mintegralFallsBackToInterstitialAndRetriesWithoutKeys() throws Exception {
        TestSupport.reset(MintegralAdapter.class);
        TestSupport.config("{}");
        MintegralAdapter.getInstance().initSdk(activity);
        // With no keys, initSdk only logs. A later call with keys in the interstitial section only
        // is expected to start the SDK.
        assertTrue(TestSupport.logged("Mobvista  key未获取到"));
        assertTrue(ShadowLog.getLogsForTag("MIntegralSDK").isEmpty());

        TestSupport.config("{\"Platform_InterstitialAdConfig\":{\"mintegral\":{\"ad_mintegral_appid\":\"i1\",\"ad_mintegral_appkey\":\"ik\"}}}");
        MintegralAdapter.getInstance().initSdk(activity);
        assertTrue(TestSupport.logged("MIntegralSDK", "appId=i1 appKey=ik"));
    }

    @Test
    public void onewayConfiguresWithThePublishId() throws Exception {
        TestSupport.reset(OnewayAdapter.class);
        TestSupport.config("{}");
        OnewayAdapter.getInstance().initSdk(activity);
        // Without a publish id, nothing is configured; once the interstitial section supplies one,
        // a new call is expected to configure it.
        assertTrue(TestSupport.logged("video PUBLISH_ID is null"));
        assertTrue(ShadowLog.getLogsForTag("OnewaySdk").isEmpty());

        TestSupport.config("{\"Platform_InterstitialAdConfig\":{\"oneway\":{\"ad_oneway_publish_id\":\"pub-7\"}}}");
        OnewayAdapter.getInstance().initSdk(activity);
        assertTrue(TestSupport.logged("OnewaySdk", "publishId=pub-7"));
    }

    @Test
    public void toutiaoManagerIsConfiguredOnce() throws Exception {
        TestSupport.config("{\"Platform_VideoAdConfig\":{\"toutiao\":{\"ad_toutiao_appid\":\"5001\"}}}");
        // The app label set here is expected to reach the manager as its name.
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "Space Game";
        TTAdManager manager = ToutiaoManager.getAdManager(activity);
        assertTrue(TestSupport.logged("TTAdManager", "setAppId 5001"));
        assertTrue(TestSupport.logged("TTAdManager", "setName Space Game"));

        // Once the log is cleared, the second call is expected to return the same manager and set
        // nothing on it again.
        ShadowLog.clear();
        assertSame(manager, ToutiaoManager.getAdManager(activity));
        assertTrue(ShadowLog.getLogsForTag("TTAdManager").isEmpty());
    }

    @Test
    public void appsflyerGetsTheAdEvent() throws Exception {
        TestSupport.config("{}");
        AppsflyerTracker.trackEvent(activity, "ad_show", "gdt", "success");
        // The ad code and result are expected in the event's value map, which the stub logs with
        // the event name.
        assertTrue(TestSupport.logged("AppsFlyerLib", "logEvent ad_show"));
        assertTrue(TestSupport.logged("AppsFlyerLib", "AdvertCode=gdt"));
        assertTrue(TestSupport.logged("AppsFlyerLib", "Result=success"));
    }
}
