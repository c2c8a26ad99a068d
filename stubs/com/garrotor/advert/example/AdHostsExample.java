/*
 * Stands in for the hosts that load the ad SDK's mediation adapters, which nothing in the tree does: the
 * Google Mobile Ads (DFP), MoPub and AppNexus SDKs, configured to mediate to this SDK. It plays their part and no more.
 */
package com.garrotor.advert.example;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import com.appnexus.opensdk.MediatedBannerAdView;
import com.appnexus.opensdk.MediatedBannerAdViewController;
import com.appnexus.opensdk.MediatedInterstitialAdView;
import com.appnexus.opensdk.MediatedInterstitialAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.Category;
import com.garrotor.advert.d.Store;
import com.garrotor.advert.mediation.DFPExtras;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points the SDK's endpoint settings at a {@link StandInAdServer}, then has each host load its adapter by the class
 * name it is configured with and ask it for an ad of a keyword, with the server parameters and extras that host
 * passes; a {@link Host} a host records what its listener hears.
 */
public final class AdHostsExample {
    /** The adapters, by the class names the hosts are configured with. */
    public static final String[] ADAPTERS = { "VWDFPCustomEventBanner_Android", "VWDFPCustomEventInterstitial_Android",
            "VWMoPubCustomEventBanner_Android", "VWMoPubCustomEventInterstitial_Android",
            "VWAppNexusCustomEventBanner_Android", "VWAppNexusCustomEventInterstitial_Android" };

    private static final String PACKAGE = "com.garrotor.advert.mediation.";

    private final Activity activity;
    private final Map<String, Host> hosts = new LinkedHashMap<>();

    public AdHostsExample(Activity activity, StandInAdServer server) {
        this.activity = activity;
        new Store().getEndpointSettings(activity).getEditor(activity)
                .setAdUrl(server.url("/ad")).setConfigUrl(server.url("/config")).commitNow();
    }

    /**
     * Creates an adapter as its host does, by its class name.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(String adapter) throws ReflectiveOperationException {
        return (T) Class.forName(PACKAGE + adapter).getDeclaredConstructor().newInstance();
    }

    /**
     * Has each host ask its adapter for an ad of the keyword; the answers come to the hosts' listeners.
     *
     * @return the hosts by their adapters
     */
    public Map<String, Host> loadAll(String keyword) throws ReflectiveOperationException {
        for (String adapter : ADAPTERS) {
            hosts.put(adapter, new Host());
        }
        DFPExtras extras = new DFPExtras();
        extras.setCategory(Category.WEATHER);
        ((CustomEventBanner) create(ADAPTERS[0])).requestBannerAd(activity, hosts.get(ADAPTERS[0]), keyword,
                AdSize.BANNER, null, extras.toBundle());
        ((CustomEventInterstitial) create(ADAPTERS[1])).requestInterstitialAd(activity, hosts.get(ADAPTERS[1]), keyword,
                null, extras.toBundle());
        com.mopub.mobileads.CustomEventBanner.load(PACKAGE + ADAPTERS[2], activity, hosts.get(ADAPTERS[2]),
                new HashMap<String, Object>(), serverExtras(keyword));
        com.mopub.mobileads.CustomEventInterstitial.load(PACKAGE + ADAPTERS[3], activity, hosts.get(ADAPTERS[3]),
                new HashMap<String, Object>(), serverExtras(keyword));
        ((MediatedBannerAdView) create(ADAPTERS[4])).requestAd(hosts.get(ADAPTERS[4]).bannerController, activity,
                keyword, "uid", 320, 50, targeting(null));
        ((MediatedInterstitialAdView) create(ADAPTERS[5])).requestAd(hosts.get(ADAPTERS[5]).interstitialController,
                activity, keyword, "uid", targeting(null));
        return hosts;
    }

    /**
     * @return what each host's listener heard, a line an adapter
     */
    public String report() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Host> host : hosts.entrySet()) {
            sb.append(host.getKey()).append(": ").append(host.getValue().events).append('\n');
        }
        return sb.toString();
    }

    /** The server extras MoPub passes: the partner keyword and the ad size. */
    public static Map<String, String> serverExtras(String keyword) {
        Map<String, String> extras = new HashMap<>();
        extras.put("partner_keyword", keyword);
        extras.put("ad_width", "320");
        extras.put("ad_height", "50");
        return extras;
    }

    /** The targeting AppNexus passes: the partner keyword, where given, and the content category. */
    public static TargetingParameters targeting(String keyword) {
        ArrayList<Pair<String, String>> keywords = new ArrayList<>();
        if (keyword != null) {
            keywords.add(new Pair<>("key_partner_keyword", keyword));
        }
        keywords.add(new Pair<>("key_content_category_id", "11"));
        return new TargetingParameters(keywords);
    }

    /** A host's side: records what its adapter reports ("loaded", "failed:CODE", "clicked", ...). */
    public static class Host implements CustomEventBannerListener, CustomEventInterstitialListener,
            com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener,
            com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener {
        public final List<String> events = new ArrayList<>();
        public View view;

        public final MediatedBannerAdViewController bannerController = new MediatedBannerAdViewController() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(ResultCode code) {
                events.add("failed:" + code);
            }
        };

        public final MediatedInterstitialAdViewController interstitialController =
                new MediatedInterstitialAdViewController() {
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
