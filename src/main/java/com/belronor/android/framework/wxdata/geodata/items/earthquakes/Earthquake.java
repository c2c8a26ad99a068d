package com.belronor.android.framework.wxdata.geodata.items.earthquakes;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.Date;

/**
 * An earthquake: its magnitude, region and time. Stronger ones come first when decluttering.
 */
public class Earthquake extends GeoObject implements Comparable<Earthquake> {

    private static final long HOUR_MS = 3600000L;

    private final double magnitude;
    private final String region;
    private final String date;
    private final String time;
    private final Date dateTime;

    public Earthquake(String id, GeoPoint geoPoint, double magnitude, String region,
            String date, String time, Date dateTime) {
        super(id, geoPoint);
        this.magnitude = magnitude;
        this.region = region;
        this.date = date;
        this.time = time;
        this.dateTime = dateTime;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public String getRegion() {
        return region;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /**
     * @return the time of the earthquake, null if the reported one couldn't be read
     */
    public Date getDateTime() {
        return dateTime;
    }

    /**
     * @return the age of the earthquake: 1 the last hour, 2 the last day, 3 the last week, 4 older
     */
    public int getDateIndex() {
        if (dateTime == null) {
            return 4;
        }
        long age = ServiceUtils.getCurrentTimeMs() - dateTime.getTime();
        if (age < HOUR_MS) {
            return 1;
        } else if (age < 24 * HOUR_MS) {
            return 2;
        } else if (age < 7 * 24 * HOUR_MS) {
            return 3;
        }
        return 4;
    }

    public int compareTo(Earthquake another) {
        return Double.compare(magnitude, another.magnitude);
    }
}
