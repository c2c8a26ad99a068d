/*
 * Groups earthquake items for one callout and supplies the earthquake title and content layout;
 * the row adapter and item list come from GeoOverlayItemCollection.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.res.Resources;

import com.elvitor.android.weather.R;

import java.util.List;

public class EarthquakeItemCollection extends
		GeoOverlayItemCollection<EarthquakeItem> {

	public EarthquakeItemCollection(List<EarthquakeItem> earthquakes) {
		super(earthquakes);
	}

	@Override
	public String getCalloutTitle(Resources res) {
		return res.getString(R.string.geo_callout_earthquake_title);
	}

	@Override
	public int getCalloutContentLayout() {
		return R.layout.geo_callout_earthquake_content_layout;
	}
}
