/*
 * Adapts the library's banner ad to MoPub's banner custom event. MoPub calls loadBanner, which
 * fails fast with a configuration error if the SDK is off or server extras are null. It then
 * builds the keyword and validates the context and size extras. A width and height pair that
 * matches a known AdSize drives an AdView request with this object as listener. Ad callbacks
 * forward results to the stored MoPub listener only while both the listener and adView fields are
 * set, and onInvalidate clears both.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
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
public class VWMoPubCustomEventBanner_Android extends CustomEventBanner implements AdListener, OnLeaveApplicationListener
{
	private static final String TAG = "VWMoPubCustomEventBanner_Android";
	//map keys for server extras
	private static final String AD_HEIGHT_KEY = "ad_height";
	private static final String AD_WIDTH_KEY = "ad_width";
	
	private AdView adView;
	//the listener used to inform MoPub of the ad load results
	private CustomEventBannerListener eventListener;
	
	/**
	 * Ad request methods called by MoPub.
	 */
	@Override
	protected void loadBanner(final Context context, final CustomEventBannerListener customEventListener, final Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		MediationValidator.checkAdapter(context, this.getClass());
		// Checked before the extras are read, so a disabled SDK is reported without parsing
		// anything.
		if(!VerveAdSDK.isOn(context))
		{
			Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));
			if(customEventListener!= null)
				customEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		if(serverExtras == null)
		{
			Logger.error(context.getString(R.string.error_moPub_serverExtrasNull, TAG));
			
			if(customEventListener!= null)
				customEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		// From here on, ad_width and ad_height are read from mergedExtras rather than the raw
		// serverExtras map.
		Map<String, String> mergedExtras = LocationUtil.parseServerExtras(serverExtras);
		VerveExtras verveExtras = LocationUtil.createExtras(context, TAG, localExtras);
		String partnerKeyword = LocationUtil.buildPartnerKeyword(context, TAG, mergedExtras, verveExtras);
		if(TextUtils.isEmpty(partnerKeyword))
			Logger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty,  TAG));
		// The keyword is logged even when empty; the failure itself is reported by the combined
		// check below.
		Logger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));
		//validate the received parameters
		if(!validateContext(context) || !validateServerExtras(mergedExtras) || TextUtils.isEmpty(partnerKeyword))
		{
			// The checks run left to right and stop at the first failure. A non-Activity context
			// therefore skips validateServerExtras and its logging, while an empty keyword fails
			// only after both other checks pass.
			if(customEventListener!= null)
				customEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		//ad request parameters seem valid, continue with the rest of the method
		int adWidth = Integer.parseInt(mergedExtras.get(AD_WIDTH_KEY));
		// Neither parse can throw here, because validateServerExtras has already rejected missing
		// or non-integer values.
		int adHeight = Integer.parseInt(mergedExtras.get(AD_HEIGHT_KEY));
		// Both dimensions must match exactly, and only these three sizes are accepted. A width
		// equal to BANNER's paired with any other height leaves adSize null.
		AdSize adSize = null;
		if (adWidth == AdSize.BANNER.getWidth() && adHeight == AdSize.BANNER.getHeight()) 
			adSize = AdSize.BANNER;
		else if (adWidth == AdSize.TABLET_BANNER.getWidth() && adHeight == AdSize.TABLET_BANNER.getHeight()) 
			adSize = AdSize.TABLET_BANNER;
		else if (adWidth == AdSize.MEDIUM_RECTANGLE.getWidth() && adHeight == AdSize.MEDIUM_RECTANGLE.getHeight()) 
					adSize = AdSize.MEDIUM_RECTANGLE;
		// Stored before the AdView exists so that its callbacks can reach MoPub.
		this.eventListener=customEventListener;
		// The size label is plain concatenation, so a width of 320 and a height of 50 give
		// "320x50".
		AdCollector.getInstance().record(context, VWMoPubCustomEventBanner_Android.class.getSimpleName(), mergedExtras, adWidth + "x" + adHeight);
		adView = new AdView(context);
		adView.setAdKeyword(partnerKeyword);
		adView.setAdListener(this);
		adView.setOnLeaveAppListener(this);
		// An unmatched size is reported as a configuration error and no ad is requested. The
		// adView built above stays in its field until onInvalidate.
		if(adSize == null)
		{
			Logger.error(context.getString(R.string.error_moPub_sizeError, TAG, adWidth, adHeight));
			if(customEventListener!= null)
				customEventListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		}
		else
		{
			adView.setAdSize(adSize);
			adView.requestAd(verveExtras.createAdRequest());
		}
	}
	
	/**
	 * Ad request parameter validation methods.
	 */
	private boolean validateContext(final Context context)
	{
		// A non-Activity context is also reported as unsupported for MoPubView.
		boolean isActivity = context instanceof Activity;
		if(!isActivity)
		{
			Logger.error(context.getString(R.string.error_moPub_invalidContext, TAG));
			LocationUtil.reportUnsupported(context, "MoPubView");
		}
		return isActivity;
	}
	
	/**
	 * Checks both keys without stopping early, so each missing or malformed parameter logs its own
	 * error. A key present with a null value fails parseInt and counts as not an integer.
	 */
	private boolean validateServerExtras(final Map<String, String> serverExtras)
	{
		boolean isValid = true;
		if(!serverExtras.containsKey(AD_WIDTH_KEY))
		{
			isValid = false;
			Logger.error(TAG + " - ad_width parameter is missing !");
		}
		else
		{
			try
			{
				Integer.parseInt(serverExtras.get(AD_WIDTH_KEY));
			}
			catch(NumberFormatException e)
			{
				isValid = false;
				Logger.error(TAG + " - ad_width is not an integer !");
			}
		}
		
		if(!serverExtras.containsKey(AD_HEIGHT_KEY))
		{
			isValid = false;
			Logger.error(TAG + " - ad_height parameter is missing !");
		}
		else
		{
			try
			{
				Integer.parseInt(serverExtras.get(AD_HEIGHT_KEY));
			}
			catch(NumberFormatException e)
			{
				isValid = false;
				Logger.error(TAG + " - ad_height is not an integer !");
			}
		}
		
		return isValid;
	}
	
	/**
	 * MoPub callback method, called when the ad is discarded.
	 */
	@Override
	protected void onInvalidate()
	{
	    // Cancelling the request and detaching the listener stops further callbacks. Clearing both
	    // fields makes any late callback skip its guard.
	    if (adView != null)
	    {
			adView.cancelAdRequest();
			adView.setAdListener(null);
			adView = null;
	    }
		eventListener = null;
	}
	
	/**
	 * AdListener methods.
	 */
	@Override
	public void onAdLoaded(final AdResponse adResponse)
	{
		// Both fields must be set; after onInvalidate they are null and the result is dropped.
		if(eventListener != null && adView != null)
		{
			Logger.info(adView.getContext().getString(R.string.info_moPub_adLoaded, TAG));
			eventListener.onBannerLoaded(adView);
		}
	}

	@Override
	public void onAdError(final AdError error)
	{
		if(eventListener != null && adView != null)
		{
			Logger.error(adView.getContext().getString(R.string.error_moPub_adError, TAG, error.getCause().getMessage()));
			// Load errors map to NETWORK_INVALID_STATE, while an empty response maps to
			// NETWORK_NO_FILL in onNoAdReturned.
			eventListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);	
		}
	}
	
	@Override
	public void onNoAdReturned(final AdResponse returnedAd)
	{
		if(eventListener != null && adView != null)
		{
			Logger.info(adView.getContext().getString(R.string.info_moPub_noAdReturned, TAG));
			eventListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);	
		}
	}

	@Override
	public void onAdPageFinished(){}

	/**
	 * OnLeaveApplicationListener method.
	 */
	@Override
	public void onLeaveApplication()
	{
		// Forwarded even when adView is null; adView is needed only for the log message's Context.
		if(eventListener != null)
		{
			if(adView != null)
				Logger.info(adView.getContext().getString(R.string.info_moPub_applicationLeave, TAG));
			eventListener.onLeaveApplication();
		}
	}
}
