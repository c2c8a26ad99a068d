package com.belronor.android.framework.wxdata.geodata.controller;

import android.util.Log;

import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.DataRequestException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.parsers.GeoObjectDataParser;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

/**
 * One request of the geodata of a type for the map area: downloads, parses and hands the
 * collection to the manager.
 */
public class GeoDataRequestProcessor implements Runnable {

    private static final String TAG = GeoDataRequestProcessor.class.getSimpleName();
    private static final int UPDATE_RETRIES = 5;

    protected final GeoDataType geoDataType;
    protected final GeoDataManager geoDataManager;

    public GeoDataRequestProcessor(GeoDataType geoDataType, GeoDataManager geoDataManager) {
        this.geoDataType = geoDataType;
        this.geoDataManager = geoDataManager;
    }

    protected GeoObjectDataParser<? extends GeoObject> createReponseParser() {
        return new GeoObjectDataParser<GeoObject>();
    }

    public GeoDataType getGeoDataType() {
        return geoDataType;
    }

    /**
     * @return the URL of the type's feature for the map area and zoom level
     */
    protected String getGeoDataRequestUrl() {
        return geoDataManager.getFeatureHolder().getUrlByFeatureId(
                getCategoryFeatureId(), geoDataManager.getZoomLevel(), geoDataManager.getMapArea());
    }

    protected void processCollection(final GeoDataCollection<? extends GeoObject> collection) {
        geoDataManager.collectionHolder.putGeoDataCollection(geoDataType, collection);
        if (geoDataManager.isOverlayEnabled(geoDataType)) {
            geoDataManager.notifyOnGeoDataUpdated(geoDataType, collection);
            geoDataManager.schedulePollingUpdates(geoDataType);
        } else {
            geoDataManager.stopServerActivityIndication(geoDataType);
        }
    }

    public void run() {
        geoDataManager.notifyOnPreGeoDataUpdate(geoDataType);
        GeoDataCollection<? extends GeoObject> collection = null;
        try {
            collection = retrieveGeoData();
        } catch (ConnectionException ce) {
            Log.e(TAG, ce.toString());
        } catch (XmlParseException xpe) {
            Log.e(TAG, xpe.toString());
        } catch (WrongResourceTypeException wrte) {
            Log.e(TAG, wrte.toString());
        } catch (DataRequestException dre) {
            Log.e(TAG, dre.toString());
        } catch (NullPointerException npe) {
            Log.e(TAG, "Internal error", npe);
        }
        if (collection != null) {
            processCollection(collection);
        } else {
            geoDataManager.notifyOnGeoDataUpdateFailed(geoDataType);
        }
    }

    protected GeoDataCollection<? extends GeoObject> retrieveGeoData()
            throws ConnectionException, XmlParseException, NullPointerException,
            WrongResourceTypeException, DataRequestException {
        String requestUrl = getGeoDataRequestUrl();
        int updateTries = 0;
        while (true) {
            if (requestUrl == null) {
                throw new DataRequestException("No geodata feature " + getCategoryFeatureId(), null);
            }
            try {
                GeoObjectDataParser<? extends GeoObject> parser = createReponseParser();
                WSIServerConnector.getConnector().loadAndParseXml(requestUrl, parser, false);
                return parser.getGeoDataCollection();
            } catch (WrongResourceTypeException wrte) {
                // the features list seems to be expired
                if (++updateTries > UPDATE_RETRIES) {
                    throw wrte;
                }
                geoDataManager.getFeatureHolder().updateFeaturesFromServer();
                requestUrl = getGeoDataRequestUrl();
            } catch (ConnectionException ce) {
                if (++updateTries > UPDATE_RETRIES) {
                    throw ce;
                }
                Log.d(TAG, "Failed to get " + geoDataType + " data from the server. Retrying...");
            }
        }
    }

    public String getRequestedLocationId() {
        return null;
    }

    public String getCategoryFeatureId() {
        return geoDataManager.getCategoryFeatureId(geoDataType);
    }
}
