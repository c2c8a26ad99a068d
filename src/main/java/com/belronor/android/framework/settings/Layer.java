package com.belronor.android.framework.settings;

import java.util.HashMap;

/**
 * A raster (tile) layer of the map. Its url is the layer key.
 */
public class Layer {

    private String name;
    private String url;
    private Polling polling;
    private LayerTransparency transparency;
    private boolean showLegend;
    private boolean showLoop;
    private boolean unitDependentImage;
    private boolean bumpMapping;
    private int logoNameResource;
    private String warningText;
    private HashMap<String, String> legendImageNames = new HashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the layer's identifier at the tile service, its url
     */
    public String getLayerIdentifier() {
        return url;
    }

    public Polling getPolling() {
        return polling;
    }

    public void setPolling(Polling polling) {
        this.polling = polling;
    }

    public LayerTransparency getTransparency() {
        return transparency;
    }

    public void setTransparency(LayerTransparency transparency) {
        this.transparency = transparency;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLoop() {
        return showLoop;
    }

    public void setShowLoop(boolean showLoop) {
        this.showLoop = showLoop;
    }

    public boolean isUnitDependentImage() {
        return unitDependentImage;
    }

    public void setUnitDependentImage(boolean unitDependentImage) {
        this.unitDependentImage = unitDependentImage;
    }

    public boolean isBumpMapping() {
        return bumpMapping;
    }

    public void setBumpMapping(boolean bumpMapping) {
        this.bumpMapping = bumpMapping;
    }

    public int getLogoNameResource() {
        return logoNameResource;
    }

    public void setLogoNameResource(int logoNameResource) {
        this.logoNameResource = logoNameResource;
    }

    public String getWarningText() {
        return warningText;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    /**
     * @param units units of the legend ("F", "C", ...) or null for a unit independent legend
     */
    public void setLegendImageName(String units, String imageName) {
        legendImageNames.put(units, imageName);
    }

    /**
     * @return the legend for the units; a unit independent layer has one legend whatever the units
     */
    public String getLegendImageName(String units) {
        String imageName = legendImageNames.get(unitDependentImage ? units : null);
        if (imageName == null && !legendImageNames.isEmpty()) {
            imageName = legendImageNames.values().iterator().next();
        }
        return imageName;
    }
}
