package com.belronor.mapsdk.map;

/**
 * The base maps a {@link WSIMap} can show.
 */
public enum WSIMapType {
    LIGHT
}
