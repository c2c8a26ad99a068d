package com.belronor.android.framework.settings;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

import java.util.LinkedHashMap;

/**
 * The configured geodata overlays by their types, in the order of the configuration.
 */
public class GeoOverlays extends LinkedHashMap<GeoDataType, GeoOverlay> {

    private static final long serialVersionUID = 1L;

}
