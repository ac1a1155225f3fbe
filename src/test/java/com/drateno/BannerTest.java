/*
 * Tests the GDT banner adapter that the ad factory builds, using the stub BannerView. The shared
 * helper enables banners with gdt as the only control entry, rebuilds the factory and creates the
 * adapter. It then runs the looper so the stub's posted load result arrives. Tests check the
 * callback strings and the children of the activity's content frame. The last test checks which
 * undeclared manifest components each network logs.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.drateno.advert.banner.BannerAdapter;
import com.drateno.advert.banner.BannerCallback;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.factory.AdvertAdapterFactory;
import com.drateno.advert.gdt.GdtRegistrar;
import com.drateno.advert.mintegral.MintegralAdapter;
import com.drateno.advert.oneway.OnewayAdapter;
import com.drateno.advert.uniplay.UniplayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private Activity activity;
    private FrameLayout content;
    /**
     * Each callback is flattened into one string, so asserts compare text; for example onResult(4,
     * "gdt") records "4 gdt".
     */
    private final List<String> results = new ArrayList<>();
    private final BannerCallback callback = new BannerCallback() {
        @Override
        public void onResult(int code, String advertCode) {
            results.add(code + " " + advertCode);
        }

        @Override
        public void onResult(int code, String message, String advertCode) {
            results.add(code + " " + message + " " + advertCode);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The banner is expected to be added to this frame, so its child count shows whether the
        // banner is on screen.
        content = activity.findViewById(android.R.id.content);
    }

    /**
     * bannerConfig is inserted as the raw value of Platform_BannerAdConfig, so a caller can add
     * more top-level keys after a comma, as the refresh interval test does.
     */
    private BannerAdapter gdtFromConfig(String bannerConfig) throws Exception {
        TestSupport.config("{\"Platform_BannerAdMasterSwitch\":\"on\",\"Platform_BannerAdControl\":[{\"gdt\":{}}],"
                + "\"Platform_BannerAdConfig\":" + bannerConfig + "}");
        // Resetting the factory makes init build its adapters from the config just written.
        TestSupport.reset(AdvertAdapterFactory.class);
        AdvertAdapterFactory.getInstance().init(activity);
        BannerAdapter gdt = (BannerAdapter) AdvertAdapterFactory.getInstance().getAdapters(AdvertType.Banner).get("gdt");
        gdt.onCreate(activity);
        // The stub view posts its onADReceiv or onNoAD to the main looper, so the load result is
        // known only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return gdt;
    }

    /**
     * The cast assumes the banner was added with FrameLayout.LayoutParams.
     */
    private int gravityOf(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void showsMovesHidesAndRemovesTheBanner() throws Exception {
        BannerAdapter gdt = gdtFromConfig("{\"gdt\":{\"ad_gdt_app_id\":\"1101\",\"ad_gdt_banner_id\":\"9079\"}}");
        assertTrue(gdt.hasLoadBanner());

        // The first show is expected to report code 4 and add one child at the bottom centre.
        gdt.showBanner(activity, callback);
        assertEquals("4 gdt", results.get(0));
        assertEquals(1, content.getChildCount());
        View banner = content.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravityOf(banner));

        // Align 9 is expected to mean top-left. Showing again should move the same view rather
        // than add a second one.
        gdt.setBannerAlign(activity, 9);
        gdt.showBanner(activity, callback);
        assertEquals(1, content.getChildCount());
        assertSame(banner, content.getChildAt(0));
        assertEquals(Gravity.TOP | Gravity.LEFT, gravityOf(banner));

        // Hiding detaches the view but keeps the loaded banner, so a later show needs no reload.
        gdt.hideBanner(activity);
        assertEquals(0, content.getChildCount());
        assertTrue(gdt.hasLoadBanner());

        gdt.showBanner(activity, callback);
        // Removing detaches the view and drops the loaded banner, so the next show is expected to
        // report a load failure.
        gdt.removeBanner(activity);
        assertEquals(0, content.getChildCount());
        assertNull(banner.getParent());
        assertFalse(gdt.hasLoadBanner());
        // Clearing the list lets get(0) read only the result of the next show.
        results.clear();
        gdt.showBanner(activity, callback);
        assertEquals("0 onAdFailedToLoad gdt", results.get(0));
    }

    @Test
    public void bannerWithoutIdsShowsNothing() throws Exception {
        // An empty config leaves both ids unset; the show is expected to fail with "SDK_KEY null"
        // and add no view.
        BannerAdapter gdt = gdtFromConfig("{}");
        gdt.showBanner(activity, callback);
        assertEquals("0 SDK_KEY null gdt", results.get(0));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void bannerWithUnreadableRefreshIntervalStillLoads() throws Exception {
        // An empty refresh interval must not stop the banner from loading.
        BannerAdapter gdt = gdtFromConfig("{\"gdt\":{\"ad_gdt_app_id\":\"1101\",\"ad_gdt_banner_id\":\"9079\"}},"
                + "\"Platform_AdsRefreshInterval\":\"\"");
        assertTrue(gdt.hasLoadBanner());
    }

    @Test
    public void manifestCheckNamesEachMissingComponent() throws Exception {
        // Only ADActivity is declared, so the check should log the undeclared DownloadService and
        // leave out the declared activity.
        ActivityInfo declared = new ActivityInfo();
        declared.packageName = activity.getPackageName();
        declared.name = "com.qq.e.ads.ADActivity";
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(declared);
        TestSupport.config("{}");
        TestSupport.reset(GdtRegistrar.class);
        // gdtFromConfig writes the config again, which clears the log, so the asserts below see
        // only lines from this point on.
        BannerAdapter gdt = gdtFromConfig("{}");
        gdt.validateAdsAdapter(activity);
        assertTrue(TestSupport.logged("com.qq.e.comm.DownloadService"));
        assertFalse(TestSupport.logged("com.qq.e.ads.ADActivity"));

        // Each network's singleton is reset first, so that register runs on a fresh instance and
        // logs that network's own missing components.
        TestSupport.reset(MintegralAdapter.class);
        MintegralAdapter.getInstance().register(activity);
        assertTrue(TestSupport.logged("com.mintegral.msdk.shell.MTGService"));
        assertTrue(TestSupport.logged("com.mintegral.msdk.click.AppReceiver"));
        TestSupport.reset(OnewayAdapter.class);
        OnewayAdapter.getInstance().register(activity);
        assertTrue(TestSupport.logged("mobi.oneway.sdk.AdShowActivity"));
        TestSupport.reset(UniplayAdapter.class);
        UniplayAdapter.getInstance().register(activity);
        assertTrue(TestSupport.logged("com.uniplay.adsdk.PackageReceiver"));
    }
}
