/*
 * Adapts the Verve InterstitialAd to Google's CustomEventInterstitial contract.
 * requestInterstitialAd checks that the SDK is on and that a partner keyword exists, records the
 * request and picks a phone or tablet size. It then stores the listener and starts the request
 * with this object as interstitial and leave-app listener. Callbacks forward load, failure and
 * no-fill to eventListener, and showInterstitial displays a ready ad and reports it opened.
 * onAdClosed reports the close and then destroys the adapter, so each instance displays at most
 * one ad.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.Logger;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collector.RequestTracker;
import com.garrotor.advert.internal.LocationUtil;

/**
 * Verve interstitial adapter for Google DFP custom events.
 */
@Keep
public class VWDFPCustomEventInterstitial_Android extends VerveDFPCustomEvent
						  implements
						  CustomEventInterstitial,
						  InterstitialAdListener,
						  OnLeaveApplicationListener {

    /**
     * Used as the prefix of every log message from this adapter.
     */
    public static final String TAG = "VWDFPCustomEventInterstitial_Android";

    /**
     * Non-null from the build step in requestInterstitialAd until destroy, which onAdClosed also
     * calls.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned only after every early check passes.
     */
    private CustomEventInterstitialListener eventListener;

    @Override
    public void requestInterstitialAd(Context context,
				      CustomEventInterstitialListener customEventListener,
				      String parameterString,
				      MediationAdRequest request,
				      Bundle adParameters) {

	AdapterCheck.check(context, getClass());

	// Early failures report code 0 through the parameter, since eventListener is not stored yet.
	if (!VerveAdSDK.isOn(context)) {
	    Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));
	    if (customEventListener != null) customEventListener.onAdFailedToLoad(0);
	    return;
	}

	DFPExtras adParams	= getAndValidateExtras(context,
						       TAG,
						       !TextUtils.isEmpty(parameterString),
						       adParameters);

	// The keyword comes from the parameter string and parsed extras; an empty result ends the
	// request.
	String keyword = getAndValidatePartnerKeyword(context,
						      TAG,
						      parameterString,
						      adParams);

	if (TextUtils.isEmpty(keyword)) {

	    Logger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
	    if (customEventListener != null) customEventListener.onAdFailedToLoad(0);
	    return;
	}

	Logger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, keyword));

	// The unit id falls back to "N/A" for an empty parameter string, and the tracked keyword is
	// always "N/A".
	String actualUnitId = TextUtils.isEmpty(parameterString) ? "N/A" : parameterString;
	String actualKeyword = "N/A";

	RequestTracker.getInstance().trackRequest(context,
	    actualUnitId,
	    actualKeyword,
	    VWDFPCustomEventInterstitial_Android.class.getSimpleName(),
	    "N/A");

	// TABLET when LocationUtil reports a tablet, PHONE otherwise.
	FullscreenAdSize adSize = LocationUtil.isTablet(context) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;

	eventListener = customEventListener;

	interstitialAd = new InterstitialAd(context);
	interstitialAd.setAdKeyword(keyword);
	interstitialAd.setInterstitialAdSize(adSize);
	interstitialAd.setInterstitialAdListener(this);
	interstitialAd.setOnLeaveAppListener(this);

	// The outcome comes back through onAdReady, onAdFailed or onNoAdReturned.
	interstitialAd.requestAd(adParams.createAdRequest());
    }

    @Override
    public void showInterstitial() {

	// Ignored unless an ad exists and reports ready, so a call after close or destroy does
	// nothing.
	if (interstitialAd != null && interstitialAd.isAdReady()) {
	    interstitialAd.display();
	    // onAdOpened is reported only while a listener is held, after display has been called.
	    if (eventListener != null) {
		if (interstitialAd.getContext() != null) {
		    Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdShow, TAG));
		}
		eventListener.onAdOpened();
	    }
	}
    }

    public void destroy() {
	Logger.debug(TAG + ": destroy interstitial ad");

	if (interstitialAd != null) {
	    interstitialAd.cleanUp();
	    interstitialAd = null;
	}

	// Clearing the listener turns the guarded callbacks below into no-ops.
	eventListener = null;
    }

    @Override
    public void onDestroy() {
	destroy();
    }

    @Override
    public void onPause() {
	Logger.debug(TAG + ": interstitial onPauseInternal()");
    }

    @Override
    public void onResume() {
	Logger.debug(TAG + ": interstitial onResumeInternal()");
    }

    @Override
    public void onAdReady() {

	if (eventListener != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdLoaded, TAG));
	    }
	    eventListener.onAdLoaded();
	}
    }

    @Override
    public void onAdFailed(AdError error) {

	if (eventListener != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.error_dfp_interstitialAdError, TAG, error.getCause().getMessage()));
	    }
	    // LocationUtil maps the SDK error to the integer code the listener expects.
	    eventListener.onAdFailedToLoad(LocationUtil.toErrorCode(error));
	}
    }

    @Override
    public void onNoAdReturned() {

	if (eventListener != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialNoAdReturned, TAG));
	    }
	    // Having no ad to show is reported with code 3.
	    eventListener.onAdFailedToLoad(3);
	}
    }

    @Override
    public void onAdClosed() {

	if (eventListener != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdClosed, TAG));
	    }
	    eventListener.onAdClosed();
	}

	// Runs after the close is reported, so the ad is released and later show calls do nothing.
	destroy();
    }

    @Override
    public void onLeaveApplication() {

	// Forwarded whenever a listener is held; only the log needs the ad's context.
	if (eventListener != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdApplicationLeave, TAG));
	    }
	    eventListener.onAdLeftApplication();
	}
    }
}
