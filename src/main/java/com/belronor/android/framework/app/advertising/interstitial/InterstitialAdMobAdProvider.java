package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

/**
 *
 * This class is used to create Interstitial AdMob ad.
 */
class InterstitialAdMobAdProvider extends AbstractInterstitialAdProvider {

    private InterstitialAd mAdMobInterstitialAd ;
    private InterstitialAdListener mAdMobAdListener;

    /**
     * Constructs the object.
     * @param adTag
     */
	InterstitialAdMobAdProvider(Context context, String adTag, int adSize, InterstitialAdProviderType type) {
        super(context,adTag,adSize, type);
        mAdMobInterstitialAd = createAd();
	}
	
	@Override
	public void loadAd() {
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Each configured ad parameter becomes a string extra. A null parameter map gives an empty
		// bundle.
		Bundle params = new Bundle();
        if(getAdParams() != null) {
            for(Map.Entry<String, String> entry : getAdParams().entrySet()) {
                params.putString( entry.getKey(), entry.getValue());
            }
        }

        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, params);

        // Targeting writes into the same bundle that was already handed to the builder above.
        if (getAdTargetingManager().hasAdTargeting()) {
            getAdTargetingManager().addTargeting(this, params);
        }
        mAdMobInterstitialAd.loadAd(adRequestBuilder.build());

	}

	@Override
	public boolean isAdExist() {
        // False until an ad object exists and has finished loading.
        return mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded();
	}

	@Override
	protected void doShowAd() {
        //There is no activity context is needed for Interstitial Ads
        mAdMobInterstitialAd.show();
	}
	
	@Override
	protected void doCreateAd() {
		// Replaces the current ad with a fresh instance. The existing listener is reused.
		mAdMobInterstitialAd = createAd();
	}

    /**
     * Sets the field as well as returning it. One listener is created lazily and shared by every
     * instance this provider builds.
     */
    private InterstitialAd createAd() {
        //Create and initialize AdMob ad data.
        mAdMobInterstitialAd = new InterstitialAd(getContext());
        //Set ad tag for AdMob ad
        mAdMobInterstitialAd.setAdUnitId(getAdTag());

        //Create listener for AdMob ad
        if(mAdMobAdListener == null) {
            mAdMobAdListener = new InterstitialAdListener();
        }
        //Add listener to AdMob ad
        mAdMobInterstitialAd.setAdListener(mAdMobAdListener);
        return mAdMobInterstitialAd;
    }
}
