package com.belronor.android.framework.settings;

/**
 * A category (feature) of a category based geodata overlay.
 */
public class OverlayCategory {

    /** The category that switches the overlay off. */
    public static final OverlayCategory NONE = new OverlayCategory(null, "none");

    public final String name;
    public final String featureId;

    public OverlayCategory(String name, String featureId) {
        this.name = name;
        this.featureId = featureId;
    }
}
