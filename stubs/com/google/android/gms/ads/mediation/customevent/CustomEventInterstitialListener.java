// Stand-in for Google Mobile Ads (com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener).
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
