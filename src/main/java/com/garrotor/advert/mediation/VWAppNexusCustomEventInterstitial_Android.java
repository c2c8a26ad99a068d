/*
 * Adapts a Verve interstitial to the AppNexus mediated-interstitial contract. requestAd stores the
 * controller and checks that the SDK is on, a partner keyword exists and the app is in the
 * foreground, failing early through the controller otherwise. It then builds an InterstitialAd
 * that calls back into this object as its interstitial, MRAID and leave-app listener. Load
 * outcomes travel from those callbacks to the stored controller, and show and isReady act only
 * once the ad reports ready. destroy releases the ad and clears the controller, after which the
 * controller-guarded callbacks do nothing.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.appnexus.opensdk.MediatedInterstitialAdView;
import com.appnexus.opensdk.MediatedInterstitialAdViewController;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.TargetingParameters;
import com.garrotor.advert.AdError;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.Logger;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VersionCheck;
import com.garrotor.advert.collector.RequestTracker;
import com.garrotor.advert.internal.LocationUtil;

/**
 * Verve interstitial adapter for AppNexus mediation.
 */
@Keep
public class VWAppNexusCustomEventInterstitial_Android extends VerveAppNexusCustomEvent implements
	MediatedInterstitialAdView, InterstitialAdListener,
	MRAIDListener, OnLeaveApplicationListener {

    /**
     * Passed into every formatted log message so entries name this adapter.
     */
    private static final String TAG = "VWAppNexusCustomEventInterstitial_Android";

    /**
     * Null until requestAd reaches the build step, and null again after destroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set first in requestAd so each early return below can report its failure; cleared by
     * destroy.
     */
    private MediatedInterstitialAdViewController controller = null;

    @Override
    public void requestAd(MediatedInterstitialAdViewController controller,
			  Activity activity,
			  String parameterString,
			  String uid,
			  TargetingParameters targetingParameters) {

	AdapterCheck.check(activity, getClass());

	// Stored before any check, because every failure path below reports through this field.
	this.controller = controller;

	if (!VerveAdSDK.isOn(activity)) {
	    Logger.error(activity.getString(R.string.error_mediation_sdkOff, TAG));
	    if (this.controller != null) this.controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
	    return;
	}

	// The third argument tells extras validation whether a non-empty parameter string was supplied
	// alongside the targeting parameters.
	AppNexusExtras adParams	= getAndValidateExtras(activity,
						       TAG,
						       !TextUtils.isEmpty(parameterString),
						       targetingParameters);

	// The keyword is taken from the parameter string and the parsed extras; an empty result stops
	// the request just below.
	String partnerKeyword = getAndValidatePartnerKeyword(activity,
							     TAG,
							     parameterString,
							     adParams);

	if (TextUtils.isEmpty(partnerKeyword)) {

	    Logger.error(activity.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
	    if (this.controller != null) this.controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
	    return;
	}

	// Requests made while the app is in the background are refused with the same result code as
	// the other early exits.
	if (VersionCheck.isAppInBackground()) {
	    Logger.error(activity.getString(R.string.error_mediation_request_attempted_in_background, TAG));

	    if (this.controller != null) this.controller.onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
	    return;
	}

	Logger.info(activity.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

	// Records the adapter class name, uid and raw parameter string, with "N/A" in the last field.
	RequestTracker.getInstance().trackInterstitialRequest(activity,
	    VWAppNexusCustomEventInterstitial_Android.class.getSimpleName(),
	    uid,
	    parameterString,
	    "N/A");

	// The ad size depends only on the device: TABLET when LocationUtil reports a tablet, PHONE
	// otherwise.
	FullscreenAdSize adSize = LocationUtil.isTablet(activity) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;

	interstitialAd = new InterstitialAd(activity);
	interstitialAd.setAdKeyword(partnerKeyword);
	interstitialAd.setInterstitialAdSize(adSize);
	// Registering this object routes load, MRAID and leave-app events back into the callbacks
	// below.
	interstitialAd.setInterstitialAdListener(this);
	interstitialAd.setMraidListener(this);
	interstitialAd.setOnLeaveAppListener(this);

	// The outcome arrives through onAdReady, onAdFailed or onNoAdReturned, which forward it to the
	// controller.
	interstitialAd.requestAd(adParams.buildAdRequest());
    }

    @Override
    public void show() {
	// Does nothing when no ad was built or it is not ready yet, so calling show before onAdReady
	// has no effect.
	if (interstitialAd != null && interstitialAd.isAdReady()) {
	    interstitialAd.display();
	    if (interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdShow, TAG));
	    }
	}
    }

    @Override
    public boolean isReady() {
	return interstitialAd != null && interstitialAd.isAdReady();
    }

    @Override
    public void onDestroy() {
	destroy();
    }

    @Override
    public void destroy() {
	Logger.debug(TAG + ": destroy interstitial ad");

	if (interstitialAd != null) {
	    // The ad is cleaned up and dropped, so isReady returns false and show does nothing
	    // afterwards.
	    interstitialAd.cleanUp();
	    interstitialAd = null;
	}

	// With the controller cleared, the load callbacks below stop forwarding.
	controller = null;
    }

    @Override
    public void onPause() {
	Logger.debug(TAG + ": interstitial onPause()");
    }

    @Override
    public void onResume() {
	Logger.debug(TAG + ": interstitial onResume()");
    }

    /**
     * MRAID state changes and closes are received but not passed on.
     */
    @Override
    public void onStateChange(MRAIDState state) {
    }

    @Override
    public void onClose(MRAIDState previousState) {
    }

    @Override
    public void onAdReady() {

	// Forwards only while a controller is held, so a load that finishes after destroy is not
	// reported.
	if (controller != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdLoaded, TAG));
	    }
	    controller.onAdLoaded();
	}
    }

    @Override
    public void onAdFailed(AdError error) {

	if (controller != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		// The logged text comes from the message of the error's cause.
		Logger.error(interstitialAd.getContext().getString(R.string.error_appNexus_interstitialAdError, TAG, error.getCause().getMessage()));
	    }
	    // LocationUtil maps the SDK error to an AppNexus ResultCode.
	    controller.onAdFailed(LocationUtil.toResultCode(error));
	}
    }

    @Override
    public void onNoAdReturned() {

	if (controller != null) {
	    if (interstitialAd != null && interstitialAd.getContext() != null) {
		Logger.info(interstitialAd.getContext().getString(R.string.info_appNexus_interstitialNoAdReturned, TAG));
	    }
	    // A request that returned no ad is reported as a fill failure.
	    controller.onAdFailed(ResultCode.UNABLE_TO_FILL);
	}
    }

    @Override
    public void onAdClosed() {
	if (interstitialAd != null && interstitialAd.getContext() != null) {
	    Logger.info(interstitialAd.getContext().getString(R.string.info_appNexus_interstitialAdClosed, TAG));
	}
	// The AppNexus controller learns of the close as a collapse.
	controller.onAdCollapsed();
    }

    @Override
    public void onLeaveApplication() {
	// Leaving the app is only logged; the controller is not told.
	if (interstitialAd != null && interstitialAd.getContext() != null) {
	    Logger.info(interstitialAd.getContext().getString(R.string.info_appNexus_interstitialAdApplicationLeave, TAG));
	}
    }
}
