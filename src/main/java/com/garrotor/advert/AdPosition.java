package com.garrotor.advert;

/**
 * Where the ad sits on the page.
 */
public enum AdPosition {
    UNKNOWN,
    ABOVE_THE_FOLD,
    BELOW_THE_FOLD
}
