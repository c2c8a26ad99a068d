/*
 * Shows a banner from the com.garrotor.advert SDK as one of the AdViewController's ad providers.
 * The constructor picks a default size and starts the SDK. doActivate builds the AdView,
 * configures it, attaches a listener and requests an ad. The listener places the loaded view into
 * the controller's ad holder, or reports failure back to the controller. Pause and resume are
 * forwarded to the view, and doDeactivate cancels the request and detaches the view. setAdSize
 * must run before activation because doActivate reads mAdSize and mAdWidthDp.
 */
package com.belronor.android.framework.app.advertising;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.utils.WSIVerveAds;
import com.belronor.android.framework.log.ALog;
import com.belronor.wxlib.utils.UnitsConvertor;

public class VerveAdProvider extends AdViewController.AdProvider {
    /**
     * Null until doActivate creates a view, and null again after doDeactivate; every other method
     * checks it before use.
     */
    private AdView mAdView;
    private AdSize mAdSize;

    VerveAdProvider(@NonNull final Advertising ad, @NonNull final AdViewController controller) throws AdViewController.IllegalAdConfigException {
        super(ad, controller);
        // A default so that doActivate always has a size even if the controller never calls
        // setAdSize.
        setAdSize(WSIAdSize.w320_h50);
        WSIVerveAds.start();
    }

    @Override
    public void setAdSize(final WSIAdSize wsiAdSize) {
        // Several requested sizes collapse onto three SDK sizes: w320_h100 asks the SDK for
        // MEDIUM_RECTANGLE, and w468_h60 asks for TABLET_BANNER.
        switch (wsiAdSize) {
            case w320_h50:
                mAdSize = AdSize.BANNER;
                break;
            case w300_h250:
            case w320_h100:
                mAdSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case w728_h90:
            case w468_h60:
                mAdSize = AdSize.TABLET_BANNER;
                break;
        }
        // The dp dimensions are read back from the chosen SDK size, so they describe the ad
        // actually requested rather than the size named in the argument.
        mAdHeightDp = mAdSize.getHeight();
        mAdWidthDp = mAdSize.getWidth();
    }

    protected void doActivate() {
        super.doActivate();

        // If the view cannot be created, activation stops after logging, with no listener and no
        // request.
        try {
            mAdView = new AdView(mController.getHostingActivity());
        } catch (Exception ex) {
            ALog.e.tagMsg(this, "Failed to create verve ad ", mAd.getId(), ex);
            return;
        }

        mAdView.setAdKeyword(mAd.getId());
        mAdView.setAdSize(mAdSize);

        // The width is the ad width converted from dp to pixels, the height wraps the content, and
        // the view is centred horizontally in the holder.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UnitsConvertor.convertDipToPx(mAdWidthDp), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        final AdRequest request = new AdRequest();
        request.setCategory(Category.WEATHER);
        // Captured once so each listener callback can log the milliseconds elapsed since the
        // request was prepared.
        final long startMilli = System.currentTimeMillis();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onNoAdReturned(AdResponse adResponse) {
                // No ad and onAdError are handled the same way: log, send AD_FAILED, and let the
                // controller react to the failed delivery.
                ALog.e.tagMsg(this, "Verve No Response Ad=", adResponse, " Ad=",  mAd.getId(), " size=", mAdSize, " milli=", System.currentTimeMillis() - startMilli);
                sendEvent(AnalyticEvent.AD_FAILED);
                mController.onAdDeliveryFailed();
            }

            @Override
            public void onAdPageFinished() {
                sendEvent(AnalyticEvent.AD_SERVED);
            }

            @Override
            public void onAdLoaded(AdResponse adResponse) {
                ALog.i.tagMsg(this, "Verve loaded Ad=",  mAd.getId(), " size=", mAdSize, " milli=", System.currentTimeMillis() - startMilli);
                // mAdView may already have been cleared by doDeactivate when the callback arrives.
                // The parent check keeps the view from being added twice, which Android rejects.
                // With no holder the view is not attached and AD_SERVED is not sent.
                if(mAdView != null) {
                    if (mAdView.getParent() == null && mController.getAdHolder() != null) {
                        mController.getAdHolder().addView(mAdView, layoutParams);
                        sendEvent(AnalyticEvent.AD_SERVED);
                    }
                }
            }

            @Override
            public void onAdError(AdError adError) {
                ALog.e.tagMsg(this, "Verve failed=", adError, " Ad=",  mAd.getId(), " size=", mAdSize, " milli=",  System.currentTimeMillis() - startMilli);
                sendEvent(AnalyticEvent.AD_FAILED);
                mController.onAdDeliveryFailed();
            }
        });

        // A request that throws is only logged; the controller is not told about it.
        try {
            mAdView.requestAd(request);
        } catch (Exception ex) {
            ALog.e.tagMsg(this, "Failed to load Verve ad ", mAd.getId(), ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void doDeactivate() {
        // The pending request is cancelled and the view is removed from any parent before the
        // reference is dropped. This makes a late onAdLoaded skip attaching it.
        if(mAdView != null) {
            mAdView.cancelAdRequest();
            if(mAdView.getParent() != null ) {
                ((ViewGroup)mAdView.getParent()).removeView(mAdView);
            }
            mAdView = null;
        }
        super.doDeactivate();
    }
}
