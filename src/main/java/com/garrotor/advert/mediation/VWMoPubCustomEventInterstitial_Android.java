/*
 * Adapts the library's interstitial ad to MoPub's interstitial custom event. loadInterstitial
 * rejects a disabled SDK, null server extras or an empty keyword. It then picks a tablet or phone
 * fullscreen size from the device and requests an InterstitialAd with this object as listener. Ad
 * callbacks forward to the stored MoPub listener while it is set. MoPub's showInterstitial
 * displays the ad only once it is ready, and closing or invalidating the ad releases both the ad
 * and the listener.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.Logger;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.collector.AdCollector;
import com.garrotor.advert.internal.LocationUtil;

import java.util.Map;

/**
 * MoPub custom event adapter of the library.
 */

@Keep
public class VWMoPubCustomEventInterstitial_Android extends CustomEventInterstitial implements InterstitialAdListener, OnLeaveApplicationListener
{
	private static final String TAG = "VWMoPubCustomEventInterstitial_Android";

	private InterstitialAd interstitialAd;
	//the listener used to inform MoPub of the ad load results
	private CustomEventInterstitialListener eventListener;

	/**
	 * Ad request methods called by MoPub.
	 */
	@Override
	protected void loadInterstitial(final Context context, final CustomEventInterstitialListener customEventListener, final Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		
		MediationValidator.checkAdapter(context, this.getClass());
		// Fails before reading extras, so a disabled SDK is reported first.
		if(!VerveAdSDK.isOn(context))
		{
			Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));
			if(customEventListener!= null)
				customEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		if(serverExtras == null)
		{
			Logger.error(context.getString(R.string.error_moPub_serverExtrasNull, TAG));
			
			if(customEventListener!= null)
				customEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		// mergedExtras is used only for the keyword and for recording; no size keys are required
		// here.
		Map<String, String> mergedExtras = LocationUtil.parseServerExtras(serverExtras);
		VerveExtras verveExtras = LocationUtil.createExtras(context, TAG, localExtras);
		String partnerKeyword = LocationUtil.buildPartnerKeyword(context, TAG, mergedExtras, verveExtras);
		if(TextUtils.isEmpty(partnerKeyword))
			Logger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty,  TAG));
		Logger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));
		
		// Unlike the banner path, only the keyword is validated: any Context is accepted and no
		// size extras are needed.
		if(TextUtils.isEmpty(partnerKeyword))
		{
			if(customEventListener!= null)
				customEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}

		// "N/A" is recorded as the size because the fullscreen size comes from the device, not
		// from the extras.
		AdCollector.getInstance().record(context, VWMoPubCustomEventInterstitial_Android.class.getSimpleName(), mergedExtras, "N/A");
		com.garrotor.advert.FullscreenAdSize fullscreenAdSize = LocationUtil.isTablet(context) ? com.garrotor.advert.FullscreenAdSize.TABLET : com.garrotor.advert.FullscreenAdSize.PHONE;
		// Set before requestAd so that the load callbacks can reach MoPub.
		this.eventListener=customEventListener;
		//set up the ad request and send it
		this.interstitialAd = new InterstitialAd(context);
		this.interstitialAd.setAdKeyword(partnerKeyword);
		this.interstitialAd.setInterstitialAdSize(fullscreenAdSize);
		this.interstitialAd.setInterstitialAdListener(this);
		this.interstitialAd.setOnLeaveAppListener(this);
		interstitialAd.requestAd(verveExtras.createAdRequest());
	}

	/**
	 * InterstitialAdListener methods.
	 */
	@Override
	public void onAdReady()
	{
		// Each callback forwards only while eventListener is set; logging also needs the ad and
		// its Context to be present.
		if(this.eventListener != null)
		{
			if(interstitialAd != null && interstitialAd.getContext() != null)
				Logger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdLoaded, TAG));
			this.eventListener.onInterstitialLoaded();
		}
	}

	@Override
	public void onAdFailed(final AdError errorCode)
	{
		if(this.eventListener != null)
		{
			if(interstitialAd != null && interstitialAd.getContext() != null)
				Logger.error(interstitialAd.getContext().getString(R.string.error_moPub_interstitialAdError, TAG, errorCode.getCause().getMessage()));
			// Both a load error and an empty response are reported to MoPub as NETWORK_NO_FILL.
			this.eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onNoAdReturned() 
	{
		if(this.eventListener != null)
		{
			if(interstitialAd != null && interstitialAd.getContext() != null)
				Logger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialNoAdReturned, TAG));
			this.eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdClosed()
	{
		if(this.eventListener != null)
		{
			if(interstitialAd != null && interstitialAd.getContext() != null)
				Logger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdClosed, TAG));
			this.eventListener.onInterstitialDismissed();
		}
		// Runs whether or not a listener was present, releasing the ad so that later callbacks are
		// dropped.
		destroy();
	}

	/**
	 * OnLeaveApplicationListener method.
	 */
	@Override
	public void onLeaveApplication()
	{
		if(this.eventListener != null)
		{
			if(interstitialAd != null && interstitialAd.getContext() != null)
				Logger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdApplicationLeave, TAG));
			this.eventListener.onLeaveApplication();
		}
	}

	/**
	 * MoPub callback method, called when the ad is discarded.
	 */
	@Override
	protected void onInvalidate()
	{
	    // Does the same cleanup as destroy, without the debug log.
	    if (this.interstitialAd != null)
	    {
	    	this.interstitialAd.cleanUp();
	        this.interstitialAd = null;
	    }
        this.eventListener = null;
	}
	
	/**
	 * MoPub callback method, called to show the loaded interstitial ad.
	 */
	@Override
	protected void showInterstitial()
	{
		// When the ad is missing or not ready, nothing is shown and MoPub is not notified.
		// onInterstitialShown is sent right after display() returns.
		if(interstitialAd != null && interstitialAd.isAdReady())
		{
			if(interstitialAd.getContext() != null)
				Logger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdShow, TAG));
			interstitialAd.display();
			if(this.eventListener!=null)
				this.eventListener.onInterstitialShown();
		}
	}
	
	/**
	 * Clean up the ad and the listener.
	 */
	public void destroy()
	{
		// Called from onAdClosed after dismissal; it can run repeatedly because each field is
		// checked or simply reset.
		Logger.debug(TAG + ": destroy interstitial ad");
		if(this.interstitialAd != null)
		{
			this.interstitialAd.cleanUp();
			this.interstitialAd = null;
		}
		
		this.eventListener = null;
	}
}
