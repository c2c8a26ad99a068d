package com.belronor.android.framework.wxdata.geodata.helpers;

/**
 * Types of geodata shown as map overlays; the id is the configuration's OverlayID.
 */
public enum GeoDataType {

    EARTHQUAKE(1, "earthquake", false, false),

    STORM_CELL(2, "stormcell", false, false),

    HURRICANE(3, "hurricane", false, false),

    WEATHER_ALERT(4, "weather_alert", true, false);

    private final int id;
    private final String title;
    private final boolean categoryBased;
    private final boolean exclusive;

    private GeoDataType(int id, String title, boolean categoryBased, boolean exclusive) {
        this.id = id;
        this.title = title;
        this.categoryBased = categoryBased;
        this.exclusive = exclusive;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the name used in resource names ("overlay_" + title)
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return true if the user picks one of the overlay's categories instead of switching it on or off
     */
    public boolean isCategoryBased() {
        return categoryBased;
    }

    /**
     * @return true if the other overlays are switched off while this one shows
     */
    public boolean isExclusive() {
        return exclusive;
    }

    /**
     * @return the type with the id, or null for an unknown id
     */
    public static GeoDataType getGeoDataTypeForId(int id) {
        for (GeoDataType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
