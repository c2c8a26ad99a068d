package com.belronor.android.framework.wxdata.geodata.parsers;

import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;

/**
 * Parses the watch/warning answer of the server:
 * &lt;GeoData&gt;&lt;WatchWarning id type subType&gt;&lt;Desc&gt;text&lt;/Desc&gt;
 * &lt;Polygon&gt;lat,lon lat,lon ...&lt;/Polygon&gt;&lt;/WatchWarning&gt;&lt;/GeoData&gt;.
 * A box whose polygon has less than three points is left out.
 */
public class WatchWarningDataParser extends GeoObjectDataParser<WatchWarningBox> {
    private static final String TAG = WatchWarningDataParser.class.getSimpleName();

    public static final String E_WATCH_WARNING = "WatchWarning";
    public static final String E_DESC = "Desc";
    public static final String E_POLYGON = "Polygon";

    private String id, type, subType, desc;
    private ArrayList<GeoPoint> polygon;

    @Override
    protected GeoDataCollection<WatchWarningBox> createCollection() {
        return new WatchWarningBoxCollection();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (E_WATCH_WARNING.equals(getName(localName, qName))) {
            id = attributes.getValue("id");
            type = attributes.getValue("type");
            subType = attributes.getValue("subType");
            desc = null;
            polygon = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String name = getName(localName, qName);
        if (E_DESC.equals(name)) {
            desc = text.toString().trim();
        } else if (E_POLYGON.equals(name)) {
            polygon = parseGeoPoints(text.toString());
        } else if (E_WATCH_WARNING.equals(name)) {
            if (polygon != null && polygon.size() >= 3) {
                add(new WatchWarningBox(id, type, subType, desc, new GeoPolygonArea(polygon)));
            } else {
                Log.w(TAG, "Watch/warning " + id + " without a polygon left out");
            }
        }
    }
}
