package com.belronor.android.framework.wxdata.geodata.items.stormcells;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;

import java.util.Date;

/**
 * A storm cell: its severity (0 none, 3 hail, 4/7 mesocyclone, 8/11/12/15 tornadic vortex),
 * its motion (speed in km/h, direction as an azimuth in degrees) and the time it was valid.
 * More severe ones come first when decluttering.
 */
public class StormCell extends GeoObject implements Comparable<StormCell> {

    private static final float CONE_HALF_ANGLE = 30;

    private final int severity;
    private final int speed;
    private final int direction;
    private final Date validTime;

    public StormCell(String id, GeoPoint geoPoint, int severity, int speed, int direction, Date validTime) {
        super(id, geoPoint);
        this.severity = severity;
        this.speed = speed;
        this.direction = direction;
        this.validTime = validTime;
    }

    public int getSeverity() {
        return severity;
    }

    public int getSpeed() {
        return speed;
    }

    public int getDirection() {
        return direction;
    }

    public Date getValidTime() {
        return validTime;
    }

    /**
     * @return the screen angle (0 is east, clockwise) of the motion arrow
     */
    public float getArrowAngle() {
        return direction - 90;
    }

    /**
     * @return the screen angle the 60 degree motion cone starts at
     */
    public float getConeAngle() {
        return getArrowAngle() - CONE_HALF_ANGLE;
    }

    public int compareTo(StormCell another) {
        if (severity != another.severity) {
            return severity < another.severity ? -1 : 1;
        }
        return speed < another.speed ? -1 : (speed == another.speed ? 0 : 1);
    }
}
