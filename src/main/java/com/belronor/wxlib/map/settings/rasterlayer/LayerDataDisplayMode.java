package com.belronor.wxlib.map.settings.rasterlayer;

/**
 * Whether a raster layer shows one frame or loops through its frames.
 */
public enum LayerDataDisplayMode {
    STATIC, LOOP
}
