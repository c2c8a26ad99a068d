/*
 * Represents one earthquake on the map as a marker whose size grows with magnitude, and builds its
 * callout text. The constructor fixes the pixel radius once. draw records the screen position
 * through the base class, then sizes the marker to that radius and draws it there. getDescription
 * reads magnitude, region and time from the wrapped Earthquake, and prefers its parsed Date over
 * the raw strings.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.Date;

public class EarthquakeItem extends GeoObjectOverlayItem<Earthquake> {
	private static final String MAGNITUDE_FORMAT = "%.2f";
	/**
	 * Magnitudes at or above this value all get the same, largest marker.
	 */
	public static final int MAX_EARTHQUAKE_MAGNITUDE = 8;

	private static final double EARTHQUAKE_RADIUS_STEP = 2.7;
	private static final double MIN_EARTHQUAKE_RADIUS = 8.7;

	private int radius;

	public EarthquakeItem(Earthquake earthquake, Drawable marker) {
		super(earthquake, marker);

		double dipRadius = MIN_EARTHQUAKE_RADIUS;

		// Radius in dip is 8.7 plus 2.7 per magnitude unit, capped at magnitude 8: magnitude 5
		// gives 22.2, while magnitude 9 gives 8.7 + 21.6 = 30.3, the same as magnitude 8.
		if (earthquake.getMagnitude() < MAX_EARTHQUAKE_MAGNITUDE) {
			dipRadius += earthquake.getMagnitude() * EARTHQUAKE_RADIUS_STEP;
		} else {
			dipRadius += MAX_EARTHQUAKE_MAGNITUDE * EARTHQUAKE_RADIUS_STEP;
		}
		radius = (int) UnitsConvertor.convertDipToPx(dipRadius);
	}

	@Override
	public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
		super.draw(canvas, zoomLevel, startX, startY);

		// Bounds are reset on every draw and centered on the origin, giving a square 2 * radius
		// wide.
		mMarker.setBounds(-radius, -radius, radius, radius);

		ManagableOverlay.drawAt(canvas, mMarker, startX, startY);
	}

	@Override
	public String getDescription(Resources res) {
		StringBuilder sb = new StringBuilder();
		sb.append(res.getString(R.string.geo_callout_earthquake_magnitude))
				.append(' ')
				.append(String.format(MAGNITUDE_FORMAT,
						geoObject.getMagnitude()));
		sb.append(res.getString(R.string.geo_callout_earthquake_region))
				.append(' ').append(geoObject.getRegion());

		String date = null;
		String time = null;

		Date parsedDate = geoObject.getDateTime();
		// Without a parsed Date, the raw date and time strings are shown as stored.
		if (parsedDate != null) {
			date = ServiceUtils.formatDate(parsedDate,
					res.getString(R.string.geo_callout_date_pattern));
			time = ServiceUtils.formatDate(parsedDate,
					res.getString(R.string.geo_callout_time_pattern));
		} else {
			date = geoObject.getDate();
			time = geoObject.getTime();
		}

		sb.append('\n').append(res.getString(R.string.geo_callout_date))
				.append(' ').append(date);
		sb.append('\n').append(res.getString(R.string.geo_callout_time))
				.append(' ').append(time);

		return sb.toString();
	}

	@Override
	public boolean supportsCallout() {
		return true;
	}

	/**
	 * Maps icon codes 1 to 4 to drawables; any other code returns 0.
	 */
	public static int getEarthquakeIcon(int icon) {
		switch (icon) {
		case 1:
			return R.drawable.earthquake_date1;
		case 2:
			return R.drawable.earthquake_date2;
		case 3:
			return R.drawable.earthquake_date3;
		case 4:
			return R.drawable.earthquake_date4;
		default:
			return 0;
		}
	}
}
