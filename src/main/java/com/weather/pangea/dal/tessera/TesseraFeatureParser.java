/*
 * Parses one downloaded GML tile into a list holding a single collection of features. parse walks
 * the root's children and passes each featureMember to parseFeature. That method reads the id and
 * gives the first geometry-bearing child to parseFeatureElement, which decodes a GML line, polygon
 * or point and stores other children as text properties. Bad XML, odd coordinate counts or
 * unparsable numbers fail the whole tile with ValidationException. Short or open shapes are only
 * logged and skipped.
 */
package com.weather.pangea.dal.tessera;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileParser;
import com.weather.pangea.dal.ValidationException;
import com.weather.pangea.geom.InternationalDateLineAdjuster;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.Polygon;
import com.weather.pangea.geom.Polyline;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.util.xml.XmlPullParserUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@ThreadSafe
public class TesseraFeatureParser implements TileParser<Collection<Feature>> {
    private static final String TAG = "TesseraFeatureParser";

    /**
     * Geometry elements must carry this namespace; parseFeatureElement treats any element outside
     * it as a property.
     */
    private static final String GML_NAMESPACE = "http://www.opengis.net/gml";
    private static final String FEATURE_TAG = "featureMember";
    private static final String FEATURE_ID_TAG = "FeatureID";
    private static final String POLYLINE_PROPERTY_TAG = "lineStringProperty";
    private static final String POLYGON_PROPERTY_TAG = "polygonProperty";
    private static final String POINT_PROPERTY_TAG = "pointProperty";
    private static final String COORDINATES_TAG = "coordinates";
    private static final String POINT_COORD_TAG = "coord";

    /**
     * Splits on any run of spaces and commas, so "10,20 30,40" and "10, 20 ,30 40" both give the
     * four tokens 10, 20, 30, 40.
     */
    private static final Pattern COORDINATE_SPLIT_PATTERN = Pattern.compile("[ ]*[ ,]+[ ]*");

    /**
     * Applied to every polyline's points before the Polyline is built; a single instance is shared
     * by all parse calls.
     */
    private final InternationalDateLineAdjuster idlAdjuster = new InternationalDateLineAdjuster();

    @Override
    public List<Collection<Feature>> parse(byte[] data, List<TileDownloadParameters> downloads)
            throws ValidationException {
        // Only one tile per call is supported, so the returned list has exactly one entry,
        // matching that download.
        Preconditions.checkArgument(downloads.size() == 1, "Must have exactly one downloaded tile");

        try {
            Collection<Feature> features = new ArrayList<>();

            // A new pull parser on each call means no parser state is shared between calls.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // Namespace processing must be on, or getNamespace and the namespace checks in require
            // would not see the GML namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(data), null);
            // Moves onto the root start tag. Because each child is consumed whole, the first
            // END_TAG at this level is the root's, which ends the loop.
            parser.nextTag();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only the local name is compared here; parseFeature's require check enforces the
                // namespace.
                if (FEATURE_TAG.equals(parser.getName())) {
                    Feature f = parseFeature(parser);
                    if (f != null) {
                        features.add(f);
                    }
                } else {
                    XmlPullParserUtil.skipTag(parser);
                }
            }

            // Returns an empty collection, not null, when no features were found.
            return Collections.singletonList(features);
        } catch (XmlPullParserException | IOException e) {
            // Both XML and I/O failures are turned into ValidationException, so callers handle a
            // single exception type.
            throw new ValidationException("Unable to parse GML", e);
        }
    }

    @CheckForNull
    private Feature parseFeature(XmlPullParser parser)
            throws IOException, XmlPullParserException, ValidationException {
        // A new builder per feature keeps id, geometry and properties from carrying over between
        // features.
        TesseraFeatureBuilder builder = new TesseraFeatureBuilder();

        // Throws unless the parser is on a featureMember start tag in the GML namespace, so a
        // same-named element in another namespace fails the whole tile.
        parser.require(XmlPullParser.START_TAG, GML_NAMESPACE, FEATURE_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // If the id appears more than once, the last value wins.
            if (FEATURE_ID_TAG.equals(parser.getName())) {
                builder.id = XmlPullParserUtil.readText(parser);
            } else if (!builder.isFeatureSet()) {
                parseFeatureElement(parser, builder);
            } else {
                XmlPullParserUtil.skipTag(parser);
            }
        }

        // May return null when no geometry was read; parse drops it.
        return builder.build();
    }

    private void parseFeatureElement(XmlPullParser parser, TesseraFeatureBuilder builder)
            throws XmlPullParserException, IOException, ValidationException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String namespace = parser.getNamespace();
            if (GML_NAMESPACE.equals(namespace)) {
                switch (parser.getName()) {
                    // A null result here leaves isFeatureSet false.
                    case POLYLINE_PROPERTY_TAG:
                        builder.polyline = readFirstPolyline(parser);
                        break;
                    case POLYGON_PROPERTY_TAG:
                        builder.polygon = readFirstPolygon(parser);
                        break;
                    case POINT_PROPERTY_TAG:
                        builder.point = readFirstPoint(parser);
                        break;
                    default:
                        XmlPullParserUtil.skipTag(parser);
                }
            } else {
                // Non-GML children become text properties keyed by their local name.
                builder.properties.put(parser.getName(), XmlPullParserUtil.readText(parser));
            }
        }
    }

    @CheckForNull
    private LatLng readFirstPoint(XmlPullParser parser)
            throws IOException, XmlPullParserException, ValidationException {
        String x = null;
        String y = null;
        // Saved so the parser can be brought back to the point property element after the coord
        // element has been read.
        int depth = parser.getDepth();
        // If no coord element is found, x and y stay null and the method returns null.
        if (XmlPullParserUtil.moveToStartOfTag(parser, POINT_COORD_TAG, GML_NAMESPACE)) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("X".equals(parser.getName()) && GML_NAMESPACE.equals(parser.getNamespace())) {
                    x = XmlPullParserUtil.readText(parser);
                } else if ("Y".equals(parser.getName()) && GML_NAMESPACE.equals(parser.getNamespace())) {
                    y = XmlPullParserUtil.readText(parser);
                } else {
                    XmlPullParserUtil.skipTag(parser);
                }
            }
            XmlPullParserUtil.returnToDepth(parser, depth);
        }

        // GML X is longitude and Y is latitude, so y is passed as the latitude.
        return convertToPoint(y, x);
    }

    @CheckForNull
    private LatLng convertToPoint(@Nullable String latStr, @Nullable String lngStr)
            throws ValidationException {
        // Both values missing means there is no point; only one missing means the point is
        // malformed.
        if (latStr == null && lngStr == null) {
            return null;
        } else if (latStr == null) {
            throw new ValidationException("Point did not contain a latitude");
        } else if (lngStr == null) {
            throw new ValidationException("Point did not contain a longitude");
        } else {
            return parseCoordinate(latStr, lngStr);
        }
    }

    @CheckForNull
    private Polygon readFirstPolygon(XmlPullParser parser)
            throws XmlPullParserException, IOException, ValidationException {
        @CheckForNull Polyline polyline = readFirstPolyline(parser);
        // Shapes that are too short are already logged in readFirstPolyline, so they are simply
        // passed on as null.
        if (polyline == null) {
            return null;
        } else if (polyline.isClosed()) {
            // Builds a polygon with a single ring and no holes.
            return new Polygon(Collections.singletonList(polyline));
        } else {
            LogUtil.w(TAG, "Polygon not closed");
            return null;
        }
    }

    @CheckForNull
    private Polyline readFirstPolyline(XmlPullParser parser)
            throws IOException, XmlPullParserException, ValidationException {
        String coordStr = XmlPullParserUtil.readTextForTag(parser, COORDINATES_TAG, GML_NAMESPACE);
        if (coordStr.isEmpty()) {
            LogUtil.w(TAG, "LineString did not any points");
            return null;
        }

        String[] coordValues = COORDINATE_SPLIT_PATTERN.split(coordStr);
        // An odd token count leaves a dangling value: "1,2 3" gives three tokens and fails the
        // tile.
        if (coordValues.length % 2 != 0) {
            throw new ValidationException("Coordinates do not contain two points each");
        } else if (coordValues.length < 4) {
            LogUtil.w(TAG, "LineString did not contain enough points");
            return null;
        }

        // Coordinates come as longitude,latitude pairs
        Collection<LatLng> pointCollection = new ArrayList<>(coordValues.length / 2);
        for (int i = 0; i < coordValues.length; i += 2) {
            // Token i is the longitude and i+1 the latitude: "10,20 30,40" gives points (lat 20,
            // lng 10) and (lat 40, lng 30).
            LatLng point = parseCoordinate(coordValues[i + 1], coordValues[i]);
            pointCollection.add(point);
        }
        List<LatLng> points = idlAdjuster.adjust(pointCollection);
        return new Polyline(points);
    }

    private LatLng parseCoordinate(String latitudeString, String longitudeString)
        throws ValidationException {
        // A bad number in either value becomes a ValidationException that fails the whole tile.
        try {
            double longitude = Double.parseDouble(longitudeString);
            double latitude = Double.parseDouble(latitudeString);
            return LatLng.makeValid(latitude, longitude);
        } catch (NumberFormatException e) {
            throw new ValidationException("Unable to parse latitude or longitude", e);
        }
    }
}
