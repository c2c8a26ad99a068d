package com.belronor.wxlib.map.settings.rasterlayer;

import com.belronor.android.framework.settings.Layer;

/**
 * The raster layer the map shows and how it shows it.
 */
public interface RasterLayerSettings {

    Layer getRasterLayer();

    LayerTimeDisplayMode getLayerTimeDisplayMode();

    LayerDataDisplayMode getLayerDataDisplayMode();
}
