package com.belronor.android.framework.wxdata.geodata.parsers;

import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneForecastCone;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneTrack;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses a geodata answer of the server:
 * <pre>
 * &lt;GeoData&gt;
 *   &lt;Earthquake id lat lon magnitude region date="yyyy-MM-dd" time="HH:mm:ss"/&gt;
 *   &lt;StormCell id lat lon severity speed direction validTime="yyyy-MM-dd HH:mm:ss"/&gt;
 *   &lt;Hurricane id name&gt;
 *     &lt;Position lat lon type current strength direction speed maxWinds validTime/&gt;
 *     &lt;Track&gt;lat,lon lat,lon ...&lt;/Track&gt; &lt;Cone color="#AARRGGBB"&gt;lat,lon ...&lt;/Cone&gt;
 *   &lt;/Hurricane&gt;
 * &lt;/GeoData&gt;
 * </pre>
 * or &lt;Error&gt;text&lt;/Error&gt;. Times are UTC, coordinates decimal degrees. An item
 * without a readable position is left out.
 */
public class GeoObjectDataParser<T extends GeoObject> extends DefaultHandler {
    private static final String TAG = GeoObjectDataParser.class.getSimpleName();

    public static final String E_ERROR = "Error";
    public static final String E_EARTHQUAKE = "Earthquake";
    public static final String E_STORM_CELL = "StormCell";
    public static final String E_HURRICANE = "Hurricane";
    public static final String E_POSITION = "Position";
    public static final String E_TRACK = "Track";
    public static final String E_CONE = "Cone";

    static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected GeoDataCollection<T> collection;
    protected StringBuilder text = new StringBuilder();
    private Hurricane curHurricane;
    private String coneColor;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);

    public GeoObjectDataParser() {
        collection = createCollection();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected GeoDataCollection<T> createCollection() {
        return new GeoDataCollection<T>();
    }

    public GeoDataCollection<T> getGeoDataCollection() {
        return collection;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        text.setLength(0);
        String name = getName(localName, qName);
        GeoPoint point;

        if (E_EARTHQUAKE.equals(name)) {
            if ((point = getGeoPoint(attributes)) != null) {
                String date = attributes.getValue("date");
                String time = attributes.getValue("time");
                add(new Earthquake(attributes.getValue("id"), point, getDouble(attributes.getValue("magnitude")),
                        attributes.getValue("region"), date, time, parseDate(date + " " + time)));
            }
        } else if (E_STORM_CELL.equals(name)) {
            if ((point = getGeoPoint(attributes)) != null) {
                add(new StormCell(attributes.getValue("id"), point, getInt(attributes.getValue("severity")),
                        getInt(attributes.getValue("speed")), getInt(attributes.getValue("direction")),
                        parseDate(attributes.getValue("validTime"))));
            }
        } else if (E_HURRICANE.equals(name)) {
            curHurricane = new Hurricane(attributes.getValue("id"), attributes.getValue("name"));
        } else if (E_POSITION.equals(name) && curHurricane != null) {
            if ((point = getGeoPoint(attributes)) != null) {
                curHurricane.addPosition(new HurricanePosition(curHurricane.getId(), point, curHurricane.getName(),
                        HurricanePosition.Type.getTypeFromString(attributes.getValue("type")),
                        Boolean.parseBoolean(attributes.getValue("current")), attributes.getValue("strength"),
                        attributes.getValue("direction"), getInt(attributes.getValue("speed")),
                        getInt(attributes.getValue("maxWinds")), attributes.getValue("validTime")));
            }
        } else if (E_CONE.equals(name)) {
            coneColor = attributes.getValue("color");
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = getName(localName, qName);

        if (E_ERROR.equals(name)) {
            throw new SAXException("The server reported an error: " + text.toString().trim());
        } else if (E_HURRICANE.equals(name)) {
            add(curHurricane);
            curHurricane = null;
        } else if (E_TRACK.equals(name) && curHurricane != null) {
            curHurricane.setTrack(new HurricaneTrack(parseGeoPoints(text.toString())));
        } else if (E_CONE.equals(name) && curHurricane != null) {
            int color = 0x80FFFFFF;
            try {
                color = (int) Long.parseLong(coneColor.substring(1), 16);
            } catch (RuntimeException e) {
                Log.w(TAG, "Wrong cone color " + coneColor);
            }
            curHurricane.setForecastCone(new HurricaneForecastCone(parseGeoPoints(text.toString()), color));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @SuppressWarnings("unchecked")
    protected void add(GeoObject geoObject) {
        collection.addGeoObject((T) geoObject);
    }

    protected static String getName(String localName, String qName) {
        return (localName != null && localName.length() > 0) ? localName : qName;
    }

    /**
     * @return the point of the lat and lon attributes, null if they are missing or wrong
     */
    protected static GeoPoint getGeoPoint(Attributes attributes) {
        try {
            return toGeoPoint(attributes.getValue("lat"), attributes.getValue("lon"));
        } catch (RuntimeException e) {
            Log.w(TAG, "Item without a readable position left out: " + e);
            return null;
        }
    }

    private static GeoPoint toGeoPoint(String lat, String lon) {
        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lon);
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException("out of range: " + lat + "," + lon);
        }
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    /**
     * @return the points of a "lat,lon lat,lon ..." list; a wrong pair is left out
     */
    protected static ArrayList<GeoPoint> parseGeoPoints(String points) {
        ArrayList<GeoPoint> result = new ArrayList<GeoPoint>();
        for (String pair : points.trim().split("\\s+")) {
            String[] latLon = pair.split(",");
            try {
                result.add(toGeoPoint(latLon[0], latLon[1]));
            } catch (RuntimeException e) {
                Log.w(TAG, "Wrong point left out: " + pair);
            }
        }
        return result;
    }

    protected Date parseDate(String value) {
        try {
            return value != null ? dateFormat.parse(value) : null;
        } catch (ParseException pe) {
            Log.d(TAG, "Failed to parse the date [" + value + "]");
            return null;
        }
    }

    protected static int getInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    protected static double getDouble(String value) {
        try {
            return value != null ? Double.parseDouble(value.trim()) : 0;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }
}
