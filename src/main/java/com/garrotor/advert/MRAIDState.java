package com.garrotor.advert;

/**
 * States of an MRAID ad container.
 */
public enum MRAIDState {
    LOADING,
    DEFAULT,
    EXPANDED,
    RESIZED,
    HIDDEN
}
