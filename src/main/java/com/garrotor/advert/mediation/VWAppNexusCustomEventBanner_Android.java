/*
 * Bridges an AppNexus banner mediation request to this SDK's own AdView. requestAd checks that the
 * SDK is on, resolves a partner keyword from the server parameter and targeting extras, rejects
 * requests made while the app is in the background, and maps the requested pixel size onto one of
 * three supported AdSize values. It then builds an AdView and starts its request. The AdView's
 * listener callbacks report back to the stored AppNexus controller as loaded or failed with a
 * ResultCode.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.appnexus.opensdk.MediatedBannerAdView;
import com.appnexus.opensdk.MediatedBannerAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Logger;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VersionCheck;
import com.garrotor.advert.collector.MediationTracker;
import com.garrotor.advert.internal.LocationUtil;

/**
 * Custom Event for banner (AppNexus SDK for Android) mediation.
 */
@Keep
public class VWAppNexusCustomEventBanner_Android extends AppNexusCustomEventBase
        implements MediatedBannerAdView, AdListener, OnLeaveApplicationListener {

    private static final String TAG = "VWAppNexusCustomEventBanner_Android";
    /**
     * Stored on every requestAd call, even when the request then fails, so later callbacks report
     * to the most recent controller.
     */
    private MediatedBannerAdViewController controller = null;
    /**
     * Only assigned once the keyword and background checks pass, so callbacks stay silent for
     * requests rejected earlier.
     */
    private AdView adView;

    public View requestAd(MediatedBannerAdViewController controller, Activity activity, String serverParameter, String classExtra, int width,
                          int height, TargetingParameters params) {

        MediationValidator.validate(activity, this.getClass());

        this.controller = controller;
        View view = null;

        // When the SDK is off, the request fails before any extras are read, and null is returned
        // as the view.
        if (!VerveAdSDK.isOn(activity)) {
            Logger.error(activity.getString(R.string.error_mediation_sdkOff, TAG));
            if (controller != null) {
                controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
            }
            return view;
        }

        // A non-empty server parameter counts as a partner keyword supplied by the server, and
        // this flag is passed to extras validation.
        boolean isSetPartnerKeyword = !TextUtils.isEmpty(serverParameter);
        // Attempt to load the extras from the targeting parameters
        AppNexusExtras extras = getAndValidateExtras(activity, TAG, isSetPartnerKeyword, params);

        // Get partner keyword
        String partnerKeyword = getAndValidatePartnerKeyword(activity, TAG, serverParameter, extras);

        // Only one failure is reported per request: an empty keyword is checked first, then
        // background state.
        if (TextUtils.isEmpty(partnerKeyword)) {
            Logger.error(activity.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));

            if (controller != null) {
                controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
            }
        } else if (VersionCheck.isAppInBackground()) {
            Logger.error(activity.getString(R.string.error_mediation_request_attempted_in_background, TAG));
            if (controller != null) {
                controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
            }
        } else {
            // Partner keyword has been set? Continue with ad-request.
            Logger.info(activity.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));
            // Sizes must match exactly on both width and height; any other pair leaves size null.
            AdSize size = null;
            if (width == AdSize.BANNER.getWidth() &&
                    height == AdSize.BANNER.getHeight()) {
                size = AdSize.BANNER;
            } else if (width == AdSize.TABLET_BANNER.getWidth() &&
                    height == AdSize.TABLET_BANNER.getHeight()) {
                size = AdSize.TABLET_BANNER;
            } else if (width == AdSize.MEDIUM_RECTANGLE.getWidth() &&
                    height == AdSize.MEDIUM_RECTANGLE.getHeight()) {
                size = AdSize.MEDIUM_RECTANGLE;
            }
            // The request is tracked before the size is validated, with the size as text; for
            // example, 300 and 250 give "300x250".
            MediationTracker.getInstance().trackRequest(activity, VWAppNexusCustomEventBanner_Android.class.getSimpleName(),
                    classExtra, serverParameter, width + "x" + height);
            adView = new AdView(activity);
            adView.setAdKeyword(partnerKeyword);
            adView.setAdListener(this);
            adView.setOnLeaveAppListener(this);
            // An unmatched size fails with INVALID_REQUEST, yet adView is still returned as the
            // view below.
            if (size == null) {
                Logger.error(activity.getString(R.string.error_appNexus_sizeError, TAG, width, height));
                if (controller != null) {
                    controller.onAdFailed(ResultCode.INVALID_REQUEST);
                }
            } else {
                adView.setAdSize(size);
                // buildAdRequest copies the stored keywords and custom parameters into the request
                // and marks it as mediated.
                adView.requestAd(extras.buildAdRequest());
            }
            view = adView;
        }

        return view;
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        // Both checks are needed because callbacks may arrive after a failed or rejected request.
        if (controller != null && adView != null) {
            Logger.info(adView.getContext().getString(R.string.info_appNexus_adLoaded, TAG));
            controller.onAdLoaded();
        }
    }

    @Override
    public void onAdError(AdError adError) {
        if (controller != null && adView != null) {
            Logger.error(adView.getContext().getString(R.string.error_appNexus_adError, TAG,
                    adError.getCause().getMessage()));
            // The SDK error is converted to an AppNexus ResultCode by LocationUtil.
            controller.onAdFailed(LocationUtil.toResultCode(adError));
        }
    }

    @Override
    public void onNoAdReturned(AdResponse adResponse) {
        if (controller != null && adView != null) {
            Logger.info(adView.getContext().getString(R.string.info_appNexus_noAdReturned, TAG));
            // A response with no ad is reported to AppNexus as UNABLE_TO_FILL.
            controller.onAdFailed(ResultCode.UNABLE_TO_FILL);
        }
    }

    @Override
    public void onAdPageFinished() {
        // Not used within AppNexus
    }

    @Override
    public void onLeaveApplication() {
        // Leaving the app is only logged; the controller is not told.
        if (adView != null) {
            Logger.info(adView.getContext().getString(R.string.info_appNexus_applicationLeave, TAG));
        }
    }

    /**
     * These lifecycle hooks hold no resources to release or pause, so they do nothing.
     */
    public void onDestroy()  {
        // no-op
    }

    public void destroy() {
        // no-op
    }

    public void onPause()  {
        // no-op
    }

    public void onResume()  {
        // no-op
    }
}
