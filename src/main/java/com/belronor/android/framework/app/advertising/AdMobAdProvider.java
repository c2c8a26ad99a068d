/*
 * Shows an AdMob banner inside the controller's ad holder. setAdSize picks the AdSize and records
 * its dp size. doActivate builds the AdView and loads the request that validateAdConfig prepared;
 * its listener attaches the view only once an ad arrives and reports served, failed and opened
 * events. Pause, resume and destroy are forwarded to the view while it exists, and doDeactivate
 * and onDestroy drop it, so callbacks that arrive later find null and do nothing.
 */
package com.belronor.android.framework.app.advertising;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.wxlib.utils.UnitsConvertor;

import java.util.Map;

public class AdMobAdProvider extends AdViewController.AdProvider {

    /**
     * Null until doActivate and again after deactivation or destroy; every use checks for null
     * first.
     */
    private AdView mAdMobAdView;
    /**
     * Defaults to the 320x50 banner so activation has a size even if setAdSize is never called.
     */
    private AdSize mAdSize = AdSize.BANNER;

    /**
     * Assigned only by validateAdConfig.
     */
    private AdRequest mAdRequest;

    AdMobAdProvider(@NonNull Advertising ad, @NonNull AdViewController adViewController) throws AdViewController.IllegalAdConfigException {
        super(ad, adViewController);
    }

    @Override
    public void setAdSize(WSIAdSize wsiAdSize) {

        // There is no default branch, so a value not listed here keeps the previous AdSize.
        switch (wsiAdSize) {
            case w320_h50:
                mAdSize = AdSize.BANNER;
                break;
            case w320_h100:
                mAdSize = AdSize.LARGE_BANNER;
                break;
            case w300_h250:
                mAdSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case w468_h60:
                mAdSize = AdSize.FULL_BANNER;
                break;
            case w728_h90:
                mAdSize = AdSize.LEADERBOARD;
                break;
        }

        // Copies the chosen size into the shared dp fields; for w300_h250 that is
        // MEDIUM_RECTANGLE, giving 300 wide by 250 high.
        mAdHeightDp = mAdSize.getHeight();
        mAdWidthDp = mAdSize.getWidth();
    }

    @Override
    protected void doActivate() {
        super.doActivate();

        // mAdRequest is built through validateAdConfig only when the targeting manager reports
        // targeting.
        if (mController.getAdTargetingManager().hasAdTargeting()) {
            validateAdConfig();
        }

        mAdMobAdView = new AdView(mController.getHostingActivity());
        mAdMobAdView.setAdSize(mAdSize);
        mAdMobAdView.setAdUnitId(mAd.getId());

        // The chosen dp size converted to pixels, centred horizontally; the listener captures it
        // for use when the ad arrives.
        final FrameLayout.LayoutParams mAdMobAdViewLayoutParams = new FrameLayout.LayoutParams
                (UnitsConvertor.convertDipToPx(mAdWidthDp),
                        UnitsConvertor.convertDipToPx(mAdHeightDp));
        mAdMobAdViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        mAdMobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                sendEvent(AnalyticEvent.AD_FAILED);
                mController.onAdDeliveryFailed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Adds only a live, unattached view to an existing holder; the parent check keeps
                // a repeated onAdLoaded from adding the same view twice, which addView would
                // reject.
                if (mAdMobAdView != null && mAdMobAdView.getParent() == null &&
                    mController.getAdHolder() != null) {
                    mController.getAdHolder().addView(mAdMobAdView, mAdMobAdViewLayoutParams);
                    sendEvent(AnalyticEvent.AD_SERVED);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendEvent(AnalyticEvent.AD_OPENED);
            }
        });

        mAdMobAdView.loadAd(mAdRequest);
    }

    @Override
    protected void doDeactivate() {
        super.doDeactivate();
        mAdMobAdView = null;
    }

    @Override
    public void onPause() {
        // Pauses the view before the base class pauses; onResume runs the two steps in the reverse
        // order.
        if (mAdMobAdView != null) {
            mAdMobAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdMobAdView != null) {
            mAdMobAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the view before the base cleanup, then clears the reference so the lifecycle
        // methods skip it afterward.
        if (mAdMobAdView != null) {
            mAdMobAdView.destroy();
        }

        super.onDestroy();

        mAdMobAdView = null;
    }

    /**
     * Validates the ad configuration and builds the AdMob request from the configured ad params
     * and the targeting params.
     *
     * @throws AdViewController.IllegalAdConfigException if the ad configuration is invalid
     */
    @Override
    protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
        super.validateAdConfig();

        final Bundle adMobAdditionalExtraBundle = new Bundle();

        // This fixed extra goes in first, so a "color_bg" entry in the configured ad params
        // replaces it.
        adMobAdditionalExtraBundle.putString("color_bg", "0b1f2c");

        if (mAd.sharedParams.adParams != null) {
            for (Map.Entry<String, String> paramsEntry : mAd.sharedParams.adParams.entrySet()) {
                adMobAdditionalExtraBundle.putString(paramsEntry.getKey(), paramsEntry.getValue());
            }
        }

        // add targeting AdMob params
        mController.getAdTargetingManager().addTargeting(this, adMobAdditionalExtraBundle);

        // The bundle is attached as AdMob network extras; later targeting changes reach a request
        // only through another validateAdConfig call.
        final AdRequest.Builder builder = new AdRequest.Builder();
        mAdRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, adMobAdditionalExtraBundle).build();
    }
}
