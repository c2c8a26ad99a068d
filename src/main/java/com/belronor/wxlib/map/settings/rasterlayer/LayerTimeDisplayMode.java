package com.belronor.wxlib.map.settings.rasterlayer;

/**
 * Whether a raster layer shows its past frames or its forecast (see {@link LayerDefinition}).
 */
public enum LayerTimeDisplayMode {
    PAST, FUTURE
}
