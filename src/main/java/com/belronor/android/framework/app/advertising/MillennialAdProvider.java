/*
 * Shows a Millennial Media inline ad in the controller's ad holder. The constructor records the
 * default banner's dp size and calls WSIMillennialAds.start. setAdSize changes the requested size.
 * doActivate creates the InlineAd in the holder, maps its callbacks to analytics events and to the
 * controller's failure handler, and requests an ad.
 */
package com.belronor.android.framework.app.advertising;

import android.support.annotation.NonNull;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.utils.WSIMillennialAds;
import com.belronor.android.framework.log.ALog;

public class MillennialAdProvider extends AdViewController.AdProvider {

    /**
     * Null before activation and after deactivation; a failed creation leaves it unassigned.
     */
    private InlineAd mAdView;

    private InlineAd.AdSize mAdSize = InlineAd.AdSize.BANNER;

    private static final int MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS = 0;

    MillennialAdProvider(@NonNull Advertising ad, @NonNull AdViewController adViewController) {
        super(ad, adViewController);
        // Fills the dp fields from the default BANNER so they hold a size even if setAdSize is
        // never called.
        mAdHeightDp = mAdSize.height;
        mAdWidthDp = mAdSize.width;

        WSIMillennialAds.start();
    }

    @Override
    public void setAdSize(WSIAdSize wsiAdSize) {

        // Each listed value maps to the matching InlineAd size; with no default branch, a value
        // not listed keeps the current size.
        switch (wsiAdSize) {
            case w320_h50:
                mAdSize = InlineAd.AdSize.BANNER;
                break;
            case w320_h100:
                mAdSize = InlineAd.AdSize.LARGE_BANNER;
                break;
            case w300_h250:
                mAdSize = InlineAd.AdSize.MEDIUM_RECTANGLE;
                break;
            case w468_h60:
                mAdSize = InlineAd.AdSize.FULL_BANNER;
                break;
            case w728_h90:
                mAdSize = InlineAd.AdSize.LEADERBOARD;
                break;
        }

        mAdHeightDp = mAdSize.height;
        mAdWidthDp = mAdSize.width;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void doActivate() {
        super.doActivate();

        try {
            // Creation can throw MMException, which is caught and logged below; mAdView is then
            // not reassigned.
            mAdView = InlineAd.createInstance(mAd.getId(), mController.getAdHolder());
            mAdView.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(InlineAd inlineAd) {
                    // Success and click only report analytics; the resize, expand, collapse and
                    // leave-application callbacks do nothing.
                    sendEvent(AnalyticEvent.AD_SERVED);
                }

                @Override
                public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
                    // Failures are logged with the SDK status, reported as AD_FAILED, then passed
                    // to the controller.
                    ALog.e.tagMsg(this, inlineErrorStatus.toString());
                    sendEvent(AnalyticEvent.AD_FAILED);
                    mController.onAdDeliveryFailed();
                }

                @Override
                public void onClicked(InlineAd inlineAd) {
                    sendEvent(AnalyticEvent.AD_OPENED);
                }

                @Override
                public void onResize(InlineAd inlineAd, int i, int i1) {
                }

                @Override
                public void onResized(InlineAd inlineAd, int i, int i1, boolean b) {
                }

                @Override
                public void onExpanded(InlineAd inlineAd) {
                }

                @Override
                public void onCollapsed(InlineAd inlineAd) {
                }

                @Override
                public void onAdLeftApplication(InlineAd inlineAd) {
                }
            });
        } catch (MMException mme) {
            ALog.e.tagMsg(this, "Error creating inline ad", mme);
        }

        // Requests an ad only if an instance exists, using the refresh interval constant and the
        // current size.
        if (mAdView != null) {
            mAdView.setRefreshInterval(MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS);
            final InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().
                    setAdSize(mAdSize);
            mAdView.request(inlineAdMetadata);
        }
    }

    @Override
    protected void doDeactivate() {
        super.doDeactivate();
        mAdView = null;
    }

}
