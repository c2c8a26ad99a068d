/*
 * Shows a DFP PublisherAdView banner whose request carries Verve custom-event extras. Construction
 * sets a default 320x50 size and calls WSIVerveAds.start. setAdSize maps each requested size onto
 * one of three AdSizes. doActivate builds the view, registers a listener that logs load timings,
 * reports analytics and attaches the view on load, then loads the request from buildRequest.
 * Pause, resume and destroy are forwarded to the view while it exists.
 */
package com.belronor.android.framework.app.advertising;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.garrotor.advert.Category;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VWDFPCustomEventBanner_Android;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.utils.WSIVerveAds;
import com.belronor.android.framework.log.ALog;
import com.belronor.wxlib.utils.UnitsConvertor;

public class DFPVerveAdProvider extends AdViewController.AdProvider {

    private static final String VERVE_PARTNER_KEYWORD = "vervePartnerKeyword";

    private PublisherAdView mAdView;
    /**
     * Set in the constructor through setAdSize, so it is not null when doActivate runs.
     */
    private AdSize mAdSize;

    DFPVerveAdProvider(@NonNull Advertising ad, @NonNull AdViewController adViewController) throws AdViewController.IllegalAdConfigException {
        super(ad, adViewController);
        setAdSize(WSIAdSize.w320_h50);

        WSIVerveAds.start();
    }

    @Override
    public void setAdSize(WSIAdSize wsiAdSize) {
        // Only three sizes are used: w320_h100 becomes MEDIUM_RECTANGLE (300x250), and w468_h60
        // becomes LEADERBOARD (728x90). With no default branch, a value not listed keeps the
        // current size.
        switch (wsiAdSize) {
            case w320_h50:
                mAdSize = AdSize.BANNER;
                break;
            case w300_h250:
            case w320_h100:
                mAdSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case w468_h60:
            case w728_h90:
                mAdSize = AdSize.LEADERBOARD;
                break;
        }

        mAdHeightDp = mAdSize.getHeight();
        mAdWidthDp = mAdSize.getWidth();
    }

    @Override
    protected void doActivate() {
        super.doActivate();

        mAdView = new PublisherAdView(mController.getHostingActivity());
        mAdView.setAdUnitId(mAd.getId());
        mAdView.setAdSizes(mAdSize);

        final int height = UnitsConvertor.convertDipToPx(mAdHeightDp);
        final int width = UnitsConvertor.convertDipToPx(mAdWidthDp);

        final FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(width, height);
        // The ad is centred both horizontally and vertically in the holder.
        adLayoutParams.gravity = Gravity.CENTER;

        // Start time of this load; both callbacks subtract it to log how many milliseconds the
        // request took.
        final long startMilli = System.currentTimeMillis();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                ALog.e.tagMsg(this, "DFPVerve failed=", errorCode, " Ad=", mAd.getId(), " size=", mAdSize, " milli=", (System.currentTimeMillis() - startMilli));
                sendEvent(AnalyticEvent.AD_FAILED);
                mController.onAdDeliveryFailed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ALog.i.tagMsg(this, "DFPVerve loaded Ad=", mAd.getId(), " size=", mAdSize, " milli=", (System.currentTimeMillis() - startMilli));

                // Attaches only a live, unattached view to an existing holder, so repeated load
                // callbacks, or a load finishing after deactivation, add nothing.
                if (mAdView != null && mAdView.getParent() == null &&
                    mController.getAdHolder() != null) {
                    mController.getAdHolder().addView(mAdView, adLayoutParams);
                    sendEvent(AnalyticEvent.AD_SERVED);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendEvent(AnalyticEvent.AD_OPENED);
            }
        });

        mAdView.loadAd(buildRequest());
    }

    @Override
    protected void doDeactivate() {
        super.doDeactivate();
        mAdView = null;
    }

    @Override
    public void onDestroy() {
        // Destroys the view before the base cleanup, then clears the reference.
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();

        mAdView = null;
    }

    @Override
    public void onPause() {
        // Pauses before the base class; onResume resumes after it.
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Builds the request with Verve extras: an optional partner keyword from the shared ad params
     * and a fixed WEATHER category, packed as a bundle for the custom event banner class.
     */
    private PublisherAdRequest buildRequest() {
        final DFPExtras extras = new DFPExtras();

        // The shared params and their map may each be null; an absent or empty
        // "vervePartnerKeyword" value leaves the keyword unset.
        if (mAd.sharedParams != null && mAd.sharedParams.adParams != null) {
            final String partnerKeyword = mAd.sharedParams.adParams.get(VERVE_PARTNER_KEYWORD);
            if (!TextUtils.isEmpty(partnerKeyword)) {
                extras.setPartnerKeyword(partnerKeyword);
                ALog.i.tagMsg(this, "DFPVerve PartnerKeyword=", partnerKeyword);
            }
        }

        extras.setCategory(Category.WEATHER);

        return new PublisherAdRequest.Builder()
                .addCustomEventExtrasBundle(VWDFPCustomEventBanner_Android.class, extras.toBundle())
                .build();
    }
}
