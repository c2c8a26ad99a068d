package com.garrotor.advert;

/**
 * Interstitial sizes the ad server delivers, in dp.
 */
public enum FullscreenAdSize {
    PHONE(320, 480),
    TABLET(768, 1024);

    final int width;
    final int height;

    FullscreenAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
