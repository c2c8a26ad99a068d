/*
 * Bundles a raster layer with its time and data display modes, plus the layer's transparency value
 * taken once at construction. Equality compares the layer with equals, the two modes by reference,
 * and the stored transparency. Two settings for equal layers can therefore still differ if the
 * transparency read at creation differed.
 */
package com.belronor.wxlib.map.settings.rasterlayer;

import com.belronor.android.framework.settings.Layer;

class RasterLayerSettingsImpl implements RasterLayerSettings {
    private final Layer mLayer;
    private final LayerTimeDisplayMode mLayerDataTimeDirection;
    private final LayerDataDisplayMode mLayerDataDisplayMode;
    private final int mTransparencyValue;

    RasterLayerSettingsImpl(Layer layer, LayerTimeDisplayMode layerDataTimeDirection,
                            LayerDataDisplayMode layerDataDisplayMode) {
        mLayer = layer;
        // Transparency is read now rather than on demand, so later changes to the layer's
        // transparency don't alter the stored value. A null layer is marked with -1.
        mTransparencyValue = (layer == null) ? -1 : mLayer.getTransparency().getTransparencyValue();
        mLayerDataTimeDirection = layerDataTimeDirection;
        mLayerDataDisplayMode = layerDataDisplayMode;
    }

    @Override
    public Layer getRasterLayer() {
        return mLayer;
    }

    @Override
    public LayerTimeDisplayMode getLayerTimeDisplayMode() {
        return mLayerDataTimeDirection;
    }

    @Override
    public LayerDataDisplayMode getLayerDataDisplayMode() {
        return mLayerDataDisplayMode;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + (mLayer == null ? 0 : mLayer.hashCode());
        result = prime * result
                + (mLayerDataDisplayMode == null ? 0 : mLayerDataDisplayMode.hashCode());
        result = prime * result
                + (mLayerDataTimeDirection != null ? mLayerDataTimeDirection.hashCode() : 0);
        // Adds the raw transparency int, so a null layer adds -1 here on top of the 0 it gave
        // above.
        result = prime * result + mTransparencyValue;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        RasterLayerSettingsImpl other = (RasterLayerSettingsImpl) obj;
        if (mLayer == null) {
            if (other.mLayer != null)
                return false;
        } else if (!mLayer.equals(other.mLayer))
            return false;
        // The modes are compared by reference rather than with equals.
        if (mLayerDataDisplayMode != other.mLayerDataDisplayMode)
            return false;
        if (mLayerDataTimeDirection != other.mLayerDataTimeDirection)
            return false;
        if (mTransparencyValue != other.mTransparencyValue)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Leaves out the transparency value, even though equals checks it.
        return RasterLayerSettingsImpl.class.getSimpleName() + " " +
                "mLayer=" + mLayer +
                ", mLayerDataTimeDirection=" + mLayerDataTimeDirection +
                ", mLayerDataDisplayMode=" + mLayerDataDisplayMode;
    }

}
