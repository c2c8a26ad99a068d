package com.garrotor.advert.mediation;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import com.appnexus.opensdk.MediatedBannerAdView;
import com.appnexus.opensdk.MediatedBannerAdViewController;
import com.appnexus.opensdk.MediatedInterstitialAdView;
import com.appnexus.opensdk.MediatedInterstitialAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdView;
import com.garrotor.advert.StandInAdServer;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.garrotor.advert.StandInAdServer.KNOWN_KEYWORD;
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
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new StandInAdServer(activity);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String adapter) throws Exception {
        return (T) Class.forName("com.garrotor.advert.mediation." + adapter).getDeclaredConstructor().newInstance();
    }

    private List<String> awaitEvents(int count) throws InterruptedException {
        StandInAdServer.await(() -> host.events.size() >= count);
        return host.events;
    }

    @Test
    public void dfpBannerLoadsAdOfKeyword() throws Exception {
        CustomEventBanner banner = create("VWDFPCustomEventBanner_Android");
        DFPExtras extras = new DFPExtras();
        extras.setCategory(com.garrotor.advert.Category.WEATHER);
        banner.requestBannerAd(activity, host, KNOWN_KEYWORD, AdSize.BANNER, null, extras.toBundle());
        assertEquals(Arrays.asList("loaded"), awaitEvents(1));
        assertTrue(host.view instanceof AdView);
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

    private static Map<String, String> serverExtras(String keyword) {
        Map<String, String> extras = new HashMap<>();
        extras.put("partner_keyword", keyword);
        extras.put("ad_width", "320");
        extras.put("ad_height", "50");
        return extras;
    }

    @Test
    public void moPubBannerLoadsAdOfKeyword() throws Exception {
        VWMoPubCustomEventBanner_Android banner = create("VWMoPubCustomEventBanner_Android");
        banner.loadBanner(activity, host, new HashMap<>(), serverExtras(KNOWN_KEYWORD));
        assertEquals(Arrays.asList("loaded"), awaitEvents(1));
        assertTrue(host.view instanceof AdView);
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

    private static TargetingParameters targeting(String keyword) {
        ArrayList<Pair<String, String>> keywords = new ArrayList<>();
        if (keyword != null) {
            keywords.add(new Pair<>("key_partner_keyword", keyword));
        }
        keywords.add(new Pair<>("key_content_category_id", "11"));
        return new TargetingParameters(keywords);
    }

    @Test
    public void appNexusBannerLoadsAdOfKeyword() throws Exception {
        MediatedBannerAdView banner = create("VWAppNexusCustomEventBanner_Android");
        View view = banner.requestAd(host.bannerController, activity, KNOWN_KEYWORD, "uid", 320, 50, targeting(null));
        assertEquals(Arrays.asList("loaded"), awaitEvents(1));
        assertTrue(view instanceof AdView);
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

    /** The host side: records what the adapters report. */
    static class Host implements CustomEventBannerListener, CustomEventInterstitialListener,
            com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener,
            com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener {
        final List<String> events = new ArrayList<>();
        View view;

        final MediatedBannerAdViewController bannerController = new MediatedBannerAdViewController() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(ResultCode code) {
                events.add("failed:" + code);
            }
        };

        final MediatedInterstitialAdViewController interstitialController = new MediatedInterstitialAdViewController() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(ResultCode code) {
                events.add("failed:" + code);
            }
        };

        @Override
        public void onAdLoaded(View view) {
            this.view = view;
            events.add("loaded");
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed:" + errorCode);
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left");
        }

        @Override
        public void onBannerLoaded(View view) {
            onAdLoaded(view);
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            events.add("failed:" + errorCode);
        }

        @Override
        public void onInterstitialLoaded() {
            events.add("loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            events.add("failed:" + errorCode);
        }

        @Override
        public void onInterstitialShown() {
            events.add("shown");
        }

        @Override
        public void onInterstitialDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onLeaveApplication() {
            events.add("left");
        }
    }
}
