/*
 * Holds the data layer services handed over at construction, plus a media provider that may be
 * attached later, and hands them out through plain getters. addNewLocation runs three location
 * manager calls as one step under the instance lock. shutdown stops each service in a fixed order
 * and skips any provider that was never attached.
 */
package com.elvitor.android.weather.utils;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.MediaAccessProvider;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.controller.WeatherTileProvider;
import com.belronor.android.framework.wxdata.geodata.controller.GeoDataManager;
import com.belronor.android.framework.wxdata.locations.Location;

/**
 * Gives access to the data layer services.
 */
public class DataLayerAccessor {
    /**
     * These fields are set only by the constructor, except mediaAccessProvider, which stays null
     * until setMediaAccessProvider is called.
     */
    private LocationManager locationManager;
    private WeatherForecastDataProvider weatherDataProvider;
    private WeatherTileProvider tileProvider;
    private MediaAccessProvider mediaAccessProvider;
    private GeoDataManager geoDataManager;

    public DataLayerAccessor(final LocationManager locationManager,
                             final WeatherForecastDataProvider weatherDataProvider,
                             final WeatherTileProvider tileProvider,
                             final GeoDataManager geoDataManager) {
        this.locationManager = locationManager;
        this.weatherDataProvider = weatherDataProvider;
        this.tileProvider = tileProvider;
        this.geoDataManager = geoDataManager;
    }

    /**
     * Until this is called, getMediaAccessProvider returns null and shutdown skips the media stop.
     */
    public synchronized void setMediaAccessProvider(final MediaAccessProvider mediaAccessProvider) {
        this.mediaAccessProvider = mediaAccessProvider;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Adds the new location, saves the locations and makes the new one current.
     *
     * @param newLocation location to add
     */
    public synchronized void addNewLocation(final Location newLocation) {
        // The location is added to the holder and then saved, so the saved list already contains
        // it when it becomes the current stationary location.
        locationManager.getLocationHolder().addLocation(newLocation);
        locationManager.saveLocations();
        locationManager.setStationaryLocationAsCurrent(newLocation);
    }

    public WeatherForecastDataProvider getWeatherDataProvider() {
        return weatherDataProvider;
    }

    public WeatherTileProvider getTileProvider() {
        return tileProvider;
    }

    public MediaAccessProvider getMediaAccessProvider() {
        return mediaAccessProvider;
    }

    public GeoDataManager getGeoDataManager() {
        return geoDataManager;
    }

    /**
     * Shutdown processing. Stops core services.
     */
    public void shutdown() {
        // The tile provider and the geo data manager are stopped first, then mobile updates may be
        // cancelled, and the forecast provider is stopped last.
        tileProvider.stop(true);
        geoDataManager.stop();
        //If mobile location is not the home location cancel mobile location updates
        if (locationManager.isInitialized() && false == locationManager.getLocationHolder().isMobileLocationHome()) {
            locationManager.cancelMobileLocationUpdate();
        }
        weatherDataProvider.stop();
        // The null check covers the case where setMediaAccessProvider was never called.
        if (mediaAccessProvider != null) {
            mediaAccessProvider.stop();
        }
    }
}
