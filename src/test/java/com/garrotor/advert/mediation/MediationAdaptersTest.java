package com.garrotor.advert.mediation;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.appnexus.opensdk.MediatedBannerAdView;
import com.appnexus.opensdk.MediatedInterstitialAdView;
import com.garrotor.advert.AdView;
import com.garrotor.advert.example.AdHostsExample;
import com.garrotor.advert.example.AdHostsExampleTest;
import com.garrotor.advert.example.StandInAdServer;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.garrotor.advert.example.AdHostsExample.create;
import static com.garrotor.advert.example.AdHostsExample.serverExtras;
import static com.garrotor.advert.example.AdHostsExample.targeting;
import static com.garrotor.advert.example.StandInAdServer.KNOWN_KEYWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each host creates its adapter by class name and asks it for an ad, as Google Mobile Ads, MoPub and AppNexus do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediationAdaptersTest {
    private Activity activity;
    private StandInAdServer server;
    private final AdHostsExample.Host host = new AdHostsExample.Host();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StandInAdServer();
        new AdHostsExample(activity, server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private List<String> awaitEvents(int count) throws InterruptedException {
        AdHostsExampleTest.await(() -> host.events.size() >= count);
        return host.events;
    }

    @Test
    public void dfpBannerReportsClickAndLeavingTheApp() throws Exception {
        CustomEventBanner banner = create("VWDFPCustomEventBanner_Android");
        banner.requestBannerAd(activity, host, KNOWN_KEYWORD, AdSize.BANNER, null, null);
        awaitEvents(1);
        WebView webView = (WebView) ((AdView) host.view).getChildAt(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://advertiser.example/");
        assertEquals(Arrays.asList("loaded", "clicked", "left"), host.events);
        assertEquals("https://advertiser.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dfpBannerReportsNoFillAndMissingKeyword() throws Exception {
        CustomEventBanner banner = create("VWDFPCustomEventBanner_Android");
        banner.requestBannerAd(activity, host, "unknown_keyword", AdSize.BANNER, null, null);
        banner.requestBannerAd(activity, host, "", AdSize.BANNER, null, null);
        assertEquals(Arrays.asList("failed:0"), host.events);
        assertEquals(Arrays.asList("failed:0", "failed:3"), awaitEvents(2));
    }

    @Test
    public void dfpInterstitialTakesKeywordFromExtrasAndShows() throws Exception {
        CustomEventInterstitial interstitial = create("VWDFPCustomEventInterstitial_Android");
        DFPExtras extras = new DFPExtras();
        extras.setPartnerKeyword(KNOWN_KEYWORD);
        interstitial.requestInterstitialAd(activity, host, "", null, extras.toBundle());
        assertEquals(Arrays.asList("loaded"), awaitEvents(1));
        interstitial.showInterstitial();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("loaded", "opened"), host.events);
    }

    @Test
    public void dfpInterstitialReportsNoFill() throws Exception {
        CustomEventInterstitial interstitial = create("VWDFPCustomEventInterstitial_Android");
        interstitial.requestInterstitialAd(activity, host, "unknown_keyword", null, null);
        assertEquals(Arrays.asList("failed:3"), awaitEvents(1));
    }

    @Test
    public void moPubBannerReportsNoFillAndMissingKeyword() throws Exception {
        VWMoPubCustomEventBanner_Android banner = create("VWMoPubCustomEventBanner_Android");
        banner.loadBanner(activity, host, new HashMap<>(), serverExtras(""));
        banner.loadBanner(activity, host, new HashMap<>(), serverExtras("unknown_keyword"));
        assertEquals(Arrays.asList("failed:ADAPTER_CONFIGURATION_ERROR", "failed:NETWORK_NO_FILL"), awaitEvents(2));
    }

    @Test
    public void moPubInterstitialLoadsAndShows() throws Exception {
        VWMoPubCustomEventInterstitial_Android interstitial = create("VWMoPubCustomEventInterstitial_Android");
        interstitial.loadInterstitial(activity, host, new HashMap<>(), serverExtras(KNOWN_KEYWORD));
        assertEquals(Arrays.asList("loaded"), awaitEvents(1));
        interstitial.showInterstitial();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("loaded", "shown"), host.events);
    }

    @Test
    public void moPubInterstitialReportsNoFillAndMissingKeyword() throws Exception {
        VWMoPubCustomEventInterstitial_Android interstitial = create("VWMoPubCustomEventInterstitial_Android");
        interstitial.loadInterstitial(activity, host, new HashMap<>(), serverExtras(""));
        interstitial.loadInterstitial(activity, host, new HashMap<>(), serverExtras("unknown_keyword"));
        assertEquals(Arrays.asList("failed:ADAPTER_CONFIGURATION_ERROR", "failed:NETWORK_NO_FILL"), awaitEvents(2));
    }

    @Test
    public void appNexusBannerReportsNoFillAndMissingKeyword() throws Exception {
        MediatedBannerAdView banner = create("VWAppNexusCustomEventBanner_Android");
        banner.requestAd(host.bannerController, activity, "", "uid", 320, 50, targeting(null));
        banner.requestAd(host.bannerController, activity, "unknown_keyword", "uid", 320, 50, targeting(null));
        assertEquals(Arrays.asList("failed:MEDIATED_SDK_UNAVAILABLE", "failed:UNABLE_TO_FILL"), awaitEvents(2));
    }

    @Test
    public void appNexusInterstitialTakesKeywordFromTargetingAndShows() throws Exception {
        MediatedInterstitialAdView interstitial = create("VWAppNexusCustomEventInterstitial_Android");
        interstitial.requestAd(host.interstitialController, activity, "", "uid", targeting(KNOWN_KEYWORD));
        assertEquals(Arrays.asList("loaded"), awaitEvents(1));
        assertTrue(interstitial.isReady());
        interstitial.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appNexusInterstitialReportsNoFillAndMissingKeyword() throws Exception {
        MediatedInterstitialAdView interstitial = create("VWAppNexusCustomEventInterstitial_Android");
        interstitial.requestAd(host.interstitialController, activity, "", "uid", targeting(null));
        interstitial.requestAd(host.interstitialController, activity, "unknown_keyword", "uid", targeting(null));
        assertEquals(Arrays.asList("failed:MEDIATED_SDK_UNAVAILABLE", "failed:UNABLE_TO_FILL"), awaitEvents(2));
    }
}
