package com.belronor.android.framework.ui.overlay.item.hurricane;

import android.content.res.Resources;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;

import java.util.List;

/**
 * Defines HurricanePositionItem collection for usage with GeoCallout. This
 * class defines callout title which is dependent on type of Item. 
 * Also this class defines the callout content layout for Hurricane items.
 */
public class HurricanePositionItemCollection extends
        GeoOverlayItemCollection<HurricanePositionItem> {
    /**
     * Type title first, then the storm name.
     */
    private static final String HURRICANE_CALLOUT_TITLE_FORMAT = "%s %s";

    public HurricanePositionItemCollection(
            List<HurricanePositionItem> collection) {
        super(collection);
    }

    @Override
    public String getCalloutTitle(Resources res) {
        // The title comes from the first item only, so the collection must not be empty.
        HurricanePosition geoObject = getFirstItem().getGeoObject();
        // Tropical depressions are titled by type alone, without a name.
        if (HurricanePosition.Type.TROPICAL_DEPRESSION == geoObject.getType()) {
            return res.getString(geoObject.getType().titleResId);
        } else {
            return String.format(HURRICANE_CALLOUT_TITLE_FORMAT,
                    res.getString(geoObject.getType().titleResId),
                    geoObject.getName());
        }
    }

    @Override
    public int getCalloutContentLayout() {
        return R.layout.geo_callout_hurricane_content_layout;
    }

}
