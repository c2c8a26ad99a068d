/*
 * Groups storm-cell items for one callout and supplies the storm-cell title string and content
 * layout; rows and the adapter come from GeoOverlayItemCollection.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.res.Resources;

import com.elvitor.android.weather.R;

import java.util.List;

public class StormCellItemCollection extends GeoOverlayItemCollection<StormCellItem> {

    public StormCellItemCollection( List<StormCellItem> stormCells ) {
        super( stormCells );
    }

    @Override
    public String getCalloutTitle( Resources res ) {
        return res.getString( R.string.geo_callout_stormcell_title );
    }

    @Override
    public int getCalloutContentLayout() {
        return R.layout.geo_callout_strormcell_content_layout;
    }
}
