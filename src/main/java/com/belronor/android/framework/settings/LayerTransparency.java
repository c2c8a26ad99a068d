package com.belronor.android.framework.settings;

import com.belronor.android.framework.settings.helpers.TransparencyUnit;

/**
 * Transparency of a raster layer.
 */
public class LayerTransparency {

    private int transparencyValue;
    private TransparencyUnit transparencyUnit = TransparencyUnit.PERCENT;

    public int getTransparencyValue() {
        return transparencyValue;
    }

    public void setTransparencyValue(int transparencyValue) {
        this.transparencyValue = transparencyValue;
    }

    public TransparencyUnit getTransparencyUnit() {
        return transparencyUnit;
    }

    public void setTransparencyUnit(TransparencyUnit transparencyUnit) {
        this.transparencyUnit = transparencyUnit;
    }

}
