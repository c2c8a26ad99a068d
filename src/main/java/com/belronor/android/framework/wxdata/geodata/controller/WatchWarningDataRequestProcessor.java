/*
 * Fetches watch/warning geodata through a separately bound service and rebuilds the reply as a
 * WatchWarningBoxCollection. The constructor binds the service, and the connection callback stores
 * the binder and wakes any thread waiting in retrieveOnWorkerProcess. retrieveGeoData builds the
 * request URL from a box around the current location and asks the service for the data. It then
 * reads the returned bytes into a Parcel and unpacks the collection, refreshing the feature list
 * and retrying when the service reports a wrong resource type. processCollection stamps the
 * feature id and box onto the collection and stores it, and the service is unbound after each
 * retrieval if a binder was received.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.DataRequestException;
import com.belronor.android.framework.wxdata.exceptions.IPCException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.helpers.IWatchWarningBoxUtilService;
import com.belronor.android.framework.wxdata.geodata.helpers.RemoteDownloadingResult;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.geodata.parsers.GeoObjectDataParser;
import com.belronor.android.framework.wxdata.geodata.parsers.WatchWarningDataParser;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The specific processor for the watch/warning geodata.
 */
public class WatchWarningDataRequestProcessor extends GeoDataRequestProcessor {

    private static final String TAG = WatchWarningDataRequestProcessor.class.getSimpleName();
    //bounding box edge size for the center positioned screen
    private static final int BOUNDING_BOX_EDGE = 6000000;
    //half of the bounding box edge
    private static final int BOUNDING_BOX_HALF_EDGE = BOUNDING_BOX_EDGE / 2;
    /**
     * Box sent with the last bounding-box request and copied onto the received collection in
     * processCollection; it stays null or stale when the URL came from the superclass.
     */
    private Rect requestedBoundingBox;
    /**
     * Category feature id looked up for the last bounding-box request, passed to the service and
     * returned by getCategoryFeatureId.
     */
    private String featureId;
    private String requestedLocationId;
    // watch/warning util service tie
    private IWatchWarningBoxUtilService wwUtilService;

    public WatchWarningDataRequestProcessor(
            GeoDataType geoDataType,
            GeoDataManager geoDataManager) {
        super(geoDataType, geoDataManager);
        final Intent serviceIntent =
                new Intent("com.elvitor.android.weather.GET_WATCH_WARNING_DATA");
        final Context appContext = geoDataManager.getAppContext();
        // Restricting the intent to this app's own package makes the bind resolve only to a
        // service inside the same app.
        serviceIntent.setPackage(appContext.getPackageName());
        // connection is already set here because field initializers run before the constructor
        // body; the binder arrives later in onServiceConnected, not during this call.
        appContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected GeoObjectDataParser<? extends GeoObject> createReponseParser() {
        return new WatchWarningDataParser();
    }

    @Override
    public GeoDataType getGeoDataType() {
        // Reports WEATHER_ALERT whatever type was passed to the constructor.
        return GeoDataType.WEATHER_ALERT;
    }

    @Override
    protected String getGeoDataRequestUrl() {
        // The box path runs only when the type is drawn in a bounding box and a location is known;
        // otherwise the superclass URL is used and the three request fields keep their previous
        // values.
        if (geoDataType.isDrawnInBoundingBox()) {
            final Location location = geoDataManager.getLocation();

            if (location != null) {
                // Degrees are scaled to millionths and truncated toward zero, so the 6000000 edge
                // spans 6 degrees. For latitude 40.0 and longitude -75.0 the box is left
                // -78000000, top 43000000, right -72000000, bottom 37000000, so top holds the
                // larger latitude.
                final int centerLatitudeE6 = (int) (location.getLatitude() * 1E06);
                final int centerLongitudeE6 = (int) (location.getLongitude() * 1E06);
                // setting left-top and bottom-right edges
                Rect boundingBox = new Rect(
                        centerLongitudeE6 - BOUNDING_BOX_HALF_EDGE,
                        centerLatitudeE6 + BOUNDING_BOX_HALF_EDGE,
                        centerLongitudeE6 + BOUNDING_BOX_HALF_EDGE,
                        centerLatitudeE6 - BOUNDING_BOX_HALF_EDGE
                );
                requestedBoundingBox = boundingBox;
                requestedLocationId = location.getId();
                featureId = geoDataManager.getCategoryFeatureId(geoDataType);
                return geoDataManager.getFeatureHolder().getUrlByFeatureId(
                        featureId,
                        geoDataManager.getZoomLevel(),
                        boundingBox);
            }
        }
        return super.getGeoDataRequestUrl();
    }

    @Override
    protected void processCollection(final GeoDataCollection<? extends GeoObject> collection) {
        // updating the featureId in the received collection
        final WatchWarningBoxCollection wwc = (WatchWarningBoxCollection) collection;
        // The cast expects the parser from createReponseParser to have built a
        // WatchWarningBoxCollection.
        wwc.setCategoryFeatureId(getCategoryFeatureId());
        wwc.setBoundingBox(requestedBoundingBox);
        // The collection is stored even when the overlay is off; only the notification and the
        // polling depend on the overlay.
        geoDataManager.collectionHolder.putGeoDataCollection(geoDataType, wwc);
        if (geoDataManager.isOverlayEnabled(geoDataType)) {
            //Notify manager that data has been updated
            geoDataManager.notifyOnGeoDataUpdated(geoDataType, collection);
            // restart polling after the data has been retrieved successfully
            geoDataManager.schedulePollingUpdates(geoDataType);
        } else {
            geoDataManager.stopServerActivityIndication(geoDataType);
        }
    }

    @Override
    public void run() {
        final long start = ServiceUtils.getCurrentTimeMs();
        super.run();
        final long finish = ServiceUtils.getCurrentTimeMs();
        // Whole seconds by integer division, so 1999 ms logs as 1 sec.
        final long elapsedTime = finish - start;
        Log.i(TAG, "Finished getting the Watch/Warning data. The process took "
                + (elapsedTime / 1000) + " sec.");
    }

    @Override
    protected GeoDataCollection<? extends GeoObject> retrieveGeoData()
            throws ConnectionException, XmlParseException, NullPointerException,
            WrongResourceTypeException, DataRequestException {

        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "starting downloading of the " +
                    GeoDataType.WEATHER_ALERT.name() + " on separate process");
        }
        // Building the URL also sets featureId and requestedLocationId, which
        // retrieveOnWorkerProcess reads.
        String requestUrl = getGeoDataRequestUrl();
        try {
            int updateTries = 0;
            final int updateRetries = 5;
            while (true) {
                try {
                    if (ConfigInfo.DEBUG) {
                        Log.i(TAG, "Requesting watch/warning data update using URL ["
                                + requestUrl + "].");
                    }
                    WatchWarningBoxCollection collection;
                    try {
                        // The first call lets the service answer from its cache; if unpacking the
                        // parcel fails, the second call asks it to override the cache. A second
                        // BadParcelableException is not caught here.
                        collection = retrieveOnWorkerProcess(requestUrl, requestedLocationId ,false);
                    } catch(BadParcelableException bpe) {
                        Log.e(TAG, "An error occurred while unmarshalling parcelable", bpe);
                        collection = retrieveOnWorkerProcess(requestUrl, requestedLocationId, true);
                    }
                    return collection;
                } catch (IPCException ipc) {
                    // Only a WrongResourceTypeException cause counts toward the limit: tries 1 to
                    // 5 refresh the feature list and rebuild the URL, and the sixth such failure
                    // is rethrown.
                    if (ipc.getCause() instanceof WrongResourceTypeException && ++updateTries <= updateRetries) {
                        //sync update
                        if (ConfigInfo.DEBUG) {
                            Log.d(TAG, "The geo features list seems to be expired.");
                        }
                        geoDataManager.getFeatureHolder()
                                .updateFeaturesFromServer();
                        requestUrl = getGeoDataRequestUrl();
                    } else {
                        // IO causes leave as DataRequestException; any other cause leaves as the
                        // original IPCException.
                        if (ipc.getCause() instanceof IOException) {
                            throw new DataRequestException("io error on w/w util service.",
                                    ipc.getCause());
                        }
                        throw ipc;
                    }
                }
            }
        } catch (RemoteException rex) {
            // A remote failure is only logged, so the method falls through and returns null.
            Log.e(TAG, "Unable to get the geo data from the remote service. ", rex);
        } catch (FileNotFoundException fnfe) {
            throw new DataRequestException(
                    "Unable to get the parcel bytes from the storage.", fnfe);
        } catch (IOException ioe) {
            throw new DataRequestException(
                    "Unable to get the parcel bytes from the storage.", ioe);
        } finally {
            // Runs whether the attempt returned or threw.
            if (wwUtilService != null) {
                geoDataManager.getAppContext().unbindService(connection);
            }
        }
        return null;
    }

    private WatchWarningBoxCollection retrieveOnWorkerProcess(
            final String requestUrl, String locationId, boolean overrideCache)
            throws RemoteException, IOException, FileNotFoundException, IPCException {
        // Blocks until onServiceConnected sets wwUtilService and calls notifyAll on this same
        // instance; the loop rechecks the field after each wake-up.
        synchronized (this) {
            while (wwUtilService == null) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                    // An interrupt gives up and returns null, which retrieveGeoData returns as its
                    // result.
                    return null;
                }
            }
        }
        final long pollingPeriod = geoDataManager.getPollingPeriod(geoDataType);
        final RemoteDownloadingResult result = wwUtilService.getWatchWarningBoxCollection(
                requestUrl, geoDataType.getId(), featureId, locationId, pollingPeriod,
                overrideCache);
        // Any non-zero result id is a failure; retrieveGeoData inspects the cause of the
        // IPCException built here.
        if (result.getResultId() != 0) {
            throw new IPCException(result.getError());
        }
        final byte[] storedBytes = ServiceUtils.readBytes(result.getaAdditionalData());
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(storedBytes, 0, storedBytes.length);
        // unmarshall leaves the position at the end of the data, so it is rewound before reading.
        parcel.setDataPosition(0);
        final WatchWarningBoxCollection parcelableCollection = parcel
                .readParcelable(WatchWarningBoxCollection.class.getClassLoader());
        GeoPolygonArea.freePool();
        parcel.recycle();
        return parcelableCollection;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceDisconnected");
            }
            // Cleared on disconnect, so a later retrieval waits again until the service
            // reconnects.
            wwUtilService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceConnected");
            }
            // Set before notifyAll so the waiting thread sees a non-null service when it rechecks.
            wwUtilService = IWatchWarningBoxUtilService.Stub.asInterface(service);
            synchronized (WatchWarningDataRequestProcessor.this) {
                //notify to the sync method
                WatchWarningDataRequestProcessor.this.notifyAll();
            }
        }
    };

    @Override
    public String getRequestedLocationId() {
        return requestedLocationId;
    }

    @Override
    public String getCategoryFeatureId() {
        return featureId;
    }
}
