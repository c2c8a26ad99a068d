/*
 * Renders a single hurricane position as a marker and builds its callout text. The static marker
 * lookup picks an image from the position type and whether the position is current. The
 * description lists strength for hurricanes only, then direction, speed and max winds, and date
 * and time lines when the valid time splits into enough parts.
 */
package com.belronor.android.framework.ui.overlay.item.hurricane;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;

/**
 * Defines realization of HurricanePosition object layers rendering. This class
 * additionally defines marker images for HurricanePosition object.
 */
public class HurricanePositionItem extends
        GeoObjectOverlayItem<HurricanePosition> {

    /**
     * Minimum number of space-separated parts in the valid time needed to print the date and time
     * lines.
     */
    private static final int DATE_TIME_PARTS = 6;

    public static int getMarkerResId(final HurricanePosition item) {

        // Returned for any type the switch does not handle.
        int id = R.drawable.dummy;

        final boolean current = item.isCurrent();

        // Current positions get the type's own icon; other positions get a yellow, green or red
        // variant.
        switch (item.getType()) {
        case TROPICAL_STORM:
            id = current ? R.drawable.tropical_storm
                    : R.drawable.hurricane_yellow;
            break;
        case TROPICAL_DEPRESSION:
            id = current ? R.drawable.depression : R.drawable.hurricane_green;
            break;
        case HURRICANE:
            id = current ? R.drawable.hurricane : R.drawable.hurricane_red;
            break;
        default:
            break;
        }

        return id;
    }

    public HurricanePositionItem(HurricanePosition geoObject, Drawable marker) {
        super(geoObject, marker);
    }

    @Override
    public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
        super.draw(canvas, zoomLevel, startX, startY);
        // After the base drawing, the marker is drawn at the item's start coordinates.
        ManagableOverlay.drawAt(canvas, mMarker, startX, startY);
    }

    @Override
    public String getDescription(Resources res) {
        StringBuilder sb = new StringBuilder();
        // Strength appears only for the HURRICANE type; every other type starts with direction.
        if (HurricanePosition.Type.HURRICANE == geoObject.getType()) {
            sb.append(res.getString(R.string.geo_callout_hurricane_strength))
                    .append(' ').append(geoObject.getStrength());
            sb.append('\n');
        }
        sb.append(res.getString(R.string.geo_callout_storm_direction))
                .append(' ').append(geoObject.getDirection());
        sb.append('\n');
        sb.append(res.getString(R.string.geo_callout_storm_speed)).append(' ')
                .append(StringsHelper.getSpeedString(res, geoObject.getSpeed()));
        sb.append('\n');
        sb.append(res.getString(R.string.geo_callout_hurricane_max_winds)).append(' ')
                .append(StringsHelper.getSpeedString(res, geoObject.getMaxWinds()));
        sb.append('\n');
        // The split is on single spaces. With parts a b c d e f, the date line shows "a b c" and
        // the time line shows "d e f", each part followed by a space. Fewer than six parts leave
        // both lines out, so the text then ends with the newline after max winds.
        String[] dateTime = geoObject.getValidTime().split(" ");
        if (dateTime.length >= DATE_TIME_PARTS) {
            sb.append(res.getString(R.string.geo_callout_date)).append(' ')
                    .append(dateTime[0]).append(' ');
            sb.append(dateTime[1]).append(' ').append(dateTime[2]).append(' ');
            sb.append('\n');
            sb.append(res.getString(R.string.geo_callout_time)).append(' ')
                    .append(dateTime[3]).append(' ');
            sb.append(dateTime[4]).append(' ').append(dateTime[5])
                    .append(' ');

        }
        return sb.toString();
    }

    @Override
    public boolean supportsCallout() {
        return true;
    }

}
