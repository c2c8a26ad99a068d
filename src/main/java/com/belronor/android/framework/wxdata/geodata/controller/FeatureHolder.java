package com.belronor.android.framework.wxdata.geodata.controller;

import android.graphics.Rect;
import android.util.Log;

import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The geodata features the server offers (&lt;Features&gt;&lt;Feature id path/&gt;&lt;/Features&gt;),
 * and the request URL of a feature for a zoom level and a bounding box (E6).
 */
public class FeatureHolder {

    private static final String TAG = FeatureHolder.class.getSimpleName();

    private final WxDataSettings settings;
    private final Map<String, String> featurePaths = new HashMap<String, String>();

    public FeatureHolder(WxDataSettings settings) {
        this.settings = settings;
    }

    private String getServiceUrlPrefix() {
        return "http://services.intellicast.com/200904-01/" + settings.getServiceId() + "/";
    }

    /**
     * @return the request URL, null if the server has no such feature
     */
    public String getUrlByFeatureId(String featureId, int zoomLevel, Rect boundingBox) {
        String path;
        synchronized (featurePaths) {
            path = featurePaths.get(featureId);
        }
        if (path == null) {
            try {
                updateFeaturesFromServer();
            } catch (Exception e) {
                Log.e(TAG, "Unable to get the geodata features: " + e);
            }
            synchronized (featurePaths) {
                path = featurePaths.get(featureId);
            }
            if (path == null) {
                Log.w(TAG, "No geodata feature " + featureId);
                return null;
            }
        }
        StringBuilder url = new StringBuilder(getServiceUrlPrefix()).append(path)
                .append("?zoom=").append(zoomLevel);
        if (boundingBox != null) {
            url.append("&bbox=").append(toDegrees(boundingBox.left)).append(',')
                    .append(toDegrees(boundingBox.bottom)).append(',')
                    .append(toDegrees(boundingBox.right)).append(',')
                    .append(toDegrees(boundingBox.top));
        }
        return url.toString();
    }

    private static String toDegrees(int e6) {
        return String.format(Locale.US, "%.6f", e6 / 1E6);
    }

    public void updateFeaturesFromServer()
            throws ConnectionException, XmlParseException, WrongResourceTypeException {
        final Map<String, String> features = new HashMap<String, String>();
        WSIServerConnector.getConnector().loadAndParseXml(getServiceUrlPrefix() + "GeoData/Features",
                new DefaultHandler() {
                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        if ("Feature".equals(localName)) {
                            features.put(attributes.getValue("id"), attributes.getValue("path"));
                        }
                    }
                }, false);
        synchronized (featurePaths) {
            featurePaths.clear();
            featurePaths.putAll(features);
        }
    }
}
