/*
 * Pairs an overlay definition with a map of localized names and an on-by-default flag. The
 * identifier and geo-feature id are read from the definition and come back null when none is set.
 * The display name comes from LocaleUtils, passing the names map and the overlay identifier, and
 * toString calls it with a null context. Equality and hashing cover the names, the flag and the
 * definition, all of which can change, so changing a category while it sits in a hash set or map
 * breaks lookup.
 */
package com.belronor.wxlib.map.settings.geodata;

import android.content.Context;

import com.belronor.localization.LocaleUtils;
import com.belronor.mapsdk.utils.ObjUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoOverlayCategory {
    public static final GeoOverlayCategory NONE;

    /**
     * Keeps insertion order. The getter hands out this live map, and that is how names get filled
     * in, as the static block for NONE does.
     */
    private final Map<String, String> mLocalizedNames = new LinkedHashMap<String, String>(2);

    private OverlayDefinition mOverlayDefinition;
    private boolean mOnByDefault;

    public GeoOverlayCategory() {
    }

    public GeoOverlayCategory(OverlayDefinition overlayDefinition) {
        mOverlayDefinition = overlayDefinition;
    }

    public String getName(Context context) {
        return LocaleUtils.getName(context, mLocalizedNames, getOverlayIdentifier());
    }

    /**
     * @return localized names dictionary
     */
    public Map<String, String> getLocalizedNames() {
        return mLocalizedNames;
    }

    public String getOverlayIdentifier() {
        return mOverlayDefinition != null ? mOverlayDefinition.getId() : null;
    }

    public String getGeoFeatureId() {
        return mOverlayDefinition != null ? mOverlayDefinition.getGeoFeatureId() : null;
    }

    public boolean isOnByDefault() {
        return mOnByDefault;
    }

    public void setOnByDefault(boolean onByDefault) {
        mOnByDefault = onByDefault;
    }

    public OverlayDefinition getOverlayDefinition() {
        return mOverlayDefinition;
    }

    public void setOverlayDefinition(OverlayDefinition overlayDefinition) {
        mOverlayDefinition = overlayDefinition;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + mLocalizedNames.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (mOnByDefault ? 1231 : 1237);
        result = prime * result
                + (mOverlayDefinition == null ? 0 : mOverlayDefinition.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GeoOverlayCategory other = (GeoOverlayCategory) obj;
        if (!ObjUtils.equals(mLocalizedNames, other.mLocalizedNames))
            return false;

        if (mOnByDefault != other.mOnByDefault)
            return false;
        if (!ObjUtils.equals(mOverlayDefinition, other.mOverlayDefinition))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return getName(null);
    }

    static {
        OverlayDefinition defNone = new OverlayDefinition();
        defNone.setId("None");
        NONE = new GeoOverlayCategory(defNone);
        // NONE's only name is stored under a null key, which LinkedHashMap permits.
        NONE.getLocalizedNames().put(null, "None");

    }
}
