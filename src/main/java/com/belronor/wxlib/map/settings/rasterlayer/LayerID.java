/*
 * Wraps a Layer so it can serve as a key, handing equality and hashing to the layer itself. Both
 * identifier getters return the layer's own identifier.
 */
package com.belronor.wxlib.map.settings.rasterlayer;

import com.belronor.android.framework.settings.Layer;
import com.belronor.mapsdk.utils.ObjUtils;

public class LayerID {
    private final Layer layer;

    /**
     * A null layer is accepted here, but then both getters throw NullPointerException.
     */
    LayerID(Layer layer) {
        this.layer = layer;
    }

    public String getLayerIdentifier() {
        return layer.getLayerIdentifier();
    }

    public String getBackwardCompatibleLayerIdentifier() {
        return layer.getLayerIdentifier();
    }

    @Override
    public int hashCode() {
        return ObjUtils.hashCode(layer);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        LayerID other = (LayerID) obj;
        return ObjUtils.equals(layer, other.layer);
    }

}
