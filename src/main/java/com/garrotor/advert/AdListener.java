package com.garrotor.advert;

public interface AdListener {
    void onAdLoaded(AdResponse adResponse);

    void onNoAdReturned(AdResponse adResponse);

    void onAdError(AdError error);

    void onAdPageFinished();
}
