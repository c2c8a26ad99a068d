package com.belronor.android.framework.settings;

import java.util.LinkedHashMap;

/**
 * The configured raster layers by their urls, in the order of the configuration.
 */
public class RasterLayers extends LinkedHashMap<String, Layer> {

    private static final long serialVersionUID = 1L;

}
