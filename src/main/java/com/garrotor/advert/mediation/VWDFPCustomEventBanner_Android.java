/*
 * Adapts the Verve banner AdView to Google's CustomEventBanner contract. requestBannerAd checks
 * that the SDK is on, that the context passes activity validation (or that PublisherAdView is
 * absent), and that a partner keyword exists. It then maps the requested size to one of three
 * Verve sizes by exact width and height. It builds an AdView with this object as every listener
 * and requests an ad only when a size matched. Load results, clicks, MRAID expansions and
 * leave-app events go to the stored CustomEventBannerListener. destroy cancels the request and
 * drops the listener, after which the guarded callbacks do nothing.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Logger;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collector.RequestTracker;
import com.garrotor.advert.internal.LocationUtil;

/**
 * Verve banner adapter for Google DFP custom events.
 */
@Keep
public class VWDFPCustomEventBanner_Android extends VerveDFPCustomEvent
							implements
							CustomEventBanner,
							AdClickedListener,
							AdListener,
							MRAIDListener,
							OnLeaveApplicationListener {

    /**
     * Used as the prefix of every log message from this adapter.
     */
    public static final String TAG = "VWDFPCustomEventBanner_Android";

    /**
     * Stored only after every early check passes; earlier failures report through the method
     * parameter instead.
     */
    private CustomEventBannerListener eventListener;
    private AdView adView;
    /**
     * True while the creative is in DEFAULT or LOADING state; drives the one-click-per-expansion
     * rule in onStateChange.
     */
    private boolean defaultMraidState = true;

    @Override
    public void requestBannerAd(Context context,
				CustomEventBannerListener customEventListener,
				String parameterString,
				AdSize adSize,
				MediationAdRequest request,
				Bundle adParameters) {

	AdapterCheck.check(context, getClass());

	// Early failures report code 0 through the passed-in listener, since eventListener is not
	// stored yet.
	if (!VerveAdSDK.isOn(context)) {
	    Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));
	    if (customEventListener != null) customEventListener.onAdFailedToLoad(0);
	    return;
	}

	// A context rejected by validateActivity is logged; the request stops only when
	// PublisherAdView is found and otherwise goes on with that context.
	try {
	    validateActivity(context);
	} catch (IllegalArgumentException e) {
	    Logger.error(TAG + ": " + e.getMessage());

	    // If dfp ad views are on the classpath, refuse
	    if (LocationUtil.isClassAvailable(context, "PublisherAdView")) {
		if (customEventListener != null) customEventListener.onAdFailedToLoad(0);
		return;
	    }
	}

	DFPExtras adParams = getAndValidateExtras(context,
						  TAG,
						  !TextUtils.isEmpty(parameterString),
						  adParameters);

	// The keyword is derived from the parameter string and the parsed extras; an empty one ends
	// the request.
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

	// Stays null when the requested size matches none of the three supported sizes.
	com.garrotor.advert.AdSize verveDisplayAdSize = null;

	// Width and height must both match exactly; a size equal to MEDIUM_RECTANGLE's pair picks
	// MEDIUM_RECTANGLE, and a size that matches one dimension only falls through to null.
	if (adSize.getWidth() == com.garrotor.advert.AdSize.BANNER.getWidth() && adSize.getHeight() == com.garrotor.advert.AdSize.BANNER.getHeight()) {
	    verveDisplayAdSize = com.garrotor.advert.AdSize.BANNER;
	} else if (adSize.getWidth() == com.garrotor.advert.AdSize.TABLET_BANNER.getWidth() && adSize.getHeight() == com.garrotor.advert.AdSize.TABLET_BANNER.getHeight()) {
	    verveDisplayAdSize = com.garrotor.advert.AdSize.TABLET_BANNER;
	} else if (adSize.getWidth() == com.garrotor.advert.AdSize.MEDIUM_RECTANGLE.getWidth() && adSize.getHeight() == com.garrotor.advert.AdSize.MEDIUM_RECTANGLE.getHeight()) {
	    verveDisplayAdSize = com.garrotor.advert.AdSize.MEDIUM_RECTANGLE;
	}

	// The unit id falls back to "N/A" when no parameter string came in, and the tracked keyword is
	// always "N/A".
	String actualUnitId = TextUtils.isEmpty(parameterString) ? "N/A" : parameterString;
	String actualKeyword = "N/A";

	// The size is tracked as width, "x", height, so a 320 by 50 request is recorded as "320x50".
	RequestTracker.getInstance().trackRequest(context,
	    actualUnitId,
	    actualKeyword,
	    VWDFPCustomEventBanner_Android.class.getSimpleName(),
	    adSize.getWidth() + "x" + adSize.getHeight());

	eventListener = customEventListener;

	// The view is built and wired before the size check, so an unsupported size still leaves
	// adView and eventListener set until destroy.
	adView = new AdView(context);
	adView.setAdKeyword(keyword);
	adView.setAdListener(this);
	adView.setAdClickedListener(this);
	adView.setMraidListener(this);
	adView.setOnLeaveAppListener(this);

	// An unsupported size reports code 1 and sends no request.
	if (verveDisplayAdSize == null) {
	    Logger.error(context.getString(R.string.error_dfp_sizeError, TAG, adSize.toString(), adSize.getWidth(), adSize.getHeight()));
	    if (customEventListener != null) customEventListener.onAdFailedToLoad(1);
	} else {
	    adView.setAdSize(verveDisplayAdSize);

	    adView.requestAd(adParams.createAdRequest());
	}
    }

    @Override
    public void onDestroy() {
	destroy();
    }

    public void destroy() {

	if (adView != null) {
	    // Cancels any request in flight and removes this adapter as the view's ad listener before
	    // dropping the view.
	    adView.cancelAdRequest();
	    adView.setAdListener(null);
	    adView = null;
	}

	// Clearing the listener turns the guarded callbacks below into no-ops.
	eventListener = null;
    }

    @Override
    public void onAdError(AdError error) {

	// Needs both fields: the listener to report to and the view for the context used to format the
	// log.
	if (eventListener != null && adView != null) {
	    Logger.error(adView.getContext().getString(R.string.error_dfp_adError, TAG, error.getCause().getMessage()));
	    eventListener.onAdFailedToLoad(LocationUtil.toErrorCode(error));
	}
    }

    @Override
    public void onNoAdReturned(AdResponse adResponse) {

	if (eventListener != null && adView != null) {
	    Logger.info(adView.getContext().getString(R.string.info_dfp_noAdReturned, TAG));
	    // Having no ad to show is reported with code 3.
	    eventListener.onAdFailedToLoad(3);
	}
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {

	if (eventListener != null && adView != null) {
	    Logger.info(adView.getContext().getString(R.string.info_dfp_adLoaded, TAG));
	    // The AdView itself is handed over as the loaded banner.
	    eventListener.onAdLoaded(adView);
	}
    }

    @Override
    public void onAdPageFinished() {
    }

    @Override
    public boolean onAdClicked(Ad ad, Uri link) {
	// Direct clicks go to the listener, and false is returned to the AdView.
	reportClick();
	return false;
    }

    /**
     * Shared by direct clicks and MRAID expansions, so both reach the listener as onAdClicked.
     */
    private void reportClick() {

	if (eventListener != null) {
	    Logger.info(TAG + ": report banner click");
	    eventListener.onAdClicked();
	}
    }

    @Override
    public void onClose(MRAIDState previousState) {
    }

    @Override
    public void onStateChange(MRAIDState currentState) {

	// Starting true, LOADING and DEFAULT keep it true; the first other state reports one click and
	// sets false; further non-default states report nothing; a return to DEFAULT or LOADING resets
	// it so the next change reports again.
	if (defaultMraidState && currentState != MRAIDState.DEFAULT && currentState != MRAIDState.LOADING) {
	    reportClick();
	    defaultMraidState = false;
	} else if (!defaultMraidState && (currentState == MRAIDState.DEFAULT || currentState == MRAIDState.LOADING)) {
	    defaultMraidState = true;
	}
    }

    @Override
    public void onLeaveApplication() {

	// The leave event is forwarded even when the view is gone; only the log needs adView.
	if (eventListener != null) {
	    if (adView != null) {
		Logger.info(adView.getContext().getString(R.string.info_dfp_applicationLeave, TAG));
	    }
	    eventListener.onAdLeftApplication();
	}
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
