package com.garrotor.advert;

/**
 * An ad delivered by the ad server.
 */
public interface Ad {
    String getAdKeyword();
}
