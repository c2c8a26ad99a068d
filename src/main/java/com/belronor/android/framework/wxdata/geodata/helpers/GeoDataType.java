package com.belronor.android.framework.wxdata.geodata.helpers;

/**
 * The kinds of geodata the map can overlay. The id is the configuration's OverlayID.
 */
public enum GeoDataType {
    EARTHQUAKE(1, "earthquake", "Earthquakes", false, false, false),
    STORM_CELL(2, "stormcell", "StormCells", false, false, false),
    HURRICANE(3, "hurricane", "Hurricanes", false, false, false),
    WEATHER_ALERT(4, "weather_alert", null, true, false, true);

    private final int id;
    private final String title;
    private final String featureId;
    private final boolean categoryBased;
    private final boolean exclusive;
    private final boolean drawnInBoundingBox;

    private GeoDataType(int id, String title, String featureId, boolean categoryBased,
            boolean exclusive, boolean drawnInBoundingBox) {
        this.id = id;
        this.title = title;
        this.featureId = featureId;
        this.categoryBased = categoryBased;
        this.exclusive = exclusive;
        this.drawnInBoundingBox = drawnInBoundingBox;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the title key of the overlay (string resource "overlay_" + title)
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the server feature of a type that has no categories, null for a category based type
     */
    public String getFeatureId() {
        return featureId;
    }

    /**
     * @return true if the user picks one category (a server feature) of the overlay
     */
    public boolean isCategoryBased() {
        return categoryBased;
    }

    /**
     * @return true if only one overlay of this kind may be on at a time
     */
    public boolean isExclusive() {
        return exclusive;
    }

    /**
     * @return true if the data is requested for a box around the current location
     *         instead of the visible map area
     */
    public boolean isDrawnInBoundingBox() {
        return drawnInBoundingBox;
    }

    public static GeoDataType getGeoDataTypeForId(int id) {
        for (GeoDataType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
