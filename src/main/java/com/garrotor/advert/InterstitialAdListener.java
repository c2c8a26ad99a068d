package com.garrotor.advert;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdFailed(AdError error);

    void onNoAdReturned();

    void onAdClosed();
}
