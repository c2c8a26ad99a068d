package com.belronor.android.framework.settings;

import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

import java.util.ArrayList;

/**
 * A configured geodata overlay (earthquakes, storm cells, hurricanes, watches and warnings).
 */
public class GeoOverlay {

    private GeoDataType type;
    private String name;
    private Polling polling;
    private boolean useDecluttering;
    private boolean onByDefault;
    private ArrayList<OverlayCategory> categories = new ArrayList<OverlayCategory>();
    private OverlayCategory defaultCategory;

    public GeoDataType getType() {
        return type;
    }

    public void setType(GeoDataType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Polling getPolling() {
        return polling;
    }

    public void setPolling(Polling polling) {
        this.polling = polling;
    }

    public boolean isUseDecluttering() {
        return useDecluttering;
    }

    public void setUseDecluttering(boolean useDecluttering) {
        this.useDecluttering = useDecluttering;
    }

    public boolean isOnByDefault() {
        return onByDefault;
    }

    public void setOnByDefault(boolean onByDefault) {
        this.onByDefault = onByDefault;
    }

    public ArrayList<OverlayCategory> getCategories() {
        return categories;
    }

    /**
     * Adds the "none" category, which switches a category based overlay off, as the first category.
     */
    public void addDefaultNoneCategory() {
        categories.add(OverlayCategory.NONE);
    }

    public void addCategory(OverlayCategory category, boolean isDefault) {
        categories.add(category);
        if (isDefault) {
            defaultCategory = category;
        }
    }

    public OverlayCategory getDefaultCategory() {
        return defaultCategory;
    }
}
