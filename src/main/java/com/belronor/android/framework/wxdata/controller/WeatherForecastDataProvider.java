/*
 * Supplies weather reports per location from a cache keyed by Location, where entries count as
 * fresh for 20 minutes. A polling thread refetches the current location and reports to registered
 * listeners, whose callbacks also start and stop the weather-data activity indicator.
 * getWeatherInfoForCurrentLocation returns only fresh cached data and otherwise schedules the
 * worker, while getWeatherInfoForLocation fetches on the caller's thread. The
 * newLocationUpdatePending flag connects location changes to the worker. A change sets the flag,
 * and the worker clears it when it reads the location. While the flag is set, a running retry loop
 * stops, results for the old location are cached without being announced, and the worker starts
 * the next fetch at once.
 */
package com.belronor.android.framework.wxdata.controller;

import android.util.Log;

import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.utils.ApplicationFacilities;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.ServerActivityObject;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.UnspecifiedAppServiceIdException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.WeatherResponseParser;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class WeatherForecastDataProvider implements LocationChangeListener {
    private static final String TAG
            = WeatherForecastDataProvider.class.getSimpleName();

    /**
     * The filter codes that getWeatherServiceUrl appends follow this query prefix.
     */
    private static String WEATHER_DATA_FILTER_PARAMS = "?filter=1";

    private WxDataSettings settings;

    private Location currentLocation;

    /**
     * Read and written under the provider monitor. Entries are never removed, and freshness is
     * judged on read from each entry's timeReceived.
     */
    private HashMap<Location, WeatherInfo> cache;

    private WeatherInfoRetrievingThread workerThread;

    /**
     * LinkedHashSet keeps listeners notified in registration order, and a duplicate registration
     * has no effect.
     */
    private Set<WeatherInfoUpdateListener> updateListeners;

    /**
     * Read through isNewLocationUpdatePending without the lock, and changed only under the
     * provider monitor.
     */
    private boolean newLocationUpdatePending;

    public WeatherForecastDataProvider(WxDataSettings settings)
            throws UnspecifiedAppServiceIdException {
        this.settings = settings;

        String serviceId = settings.getServiceId();
        // The service id is part of every request URL, so a null or empty id is rejected here.
        if (serviceId == null || "".equals(serviceId)) {
            throw new UnspecifiedAppServiceIdException();
        }

        cache = new HashMap<Location, WeatherInfo>();
        updateListeners = new LinkedHashSet<WeatherInfoUpdateListener>();
    }

    public void registerListener(WeatherInfoUpdateListener listener) {
        if (listener != null) {
            synchronized(updateListeners) {
                updateListeners.add(listener);
            }
        }
    }

    public void unregisterListener(WeatherInfoUpdateListener listener) {
        synchronized(updateListeners) {
            updateListeners.remove(listener);
        }
    }

    /**
     * A null result means either that no location is set or that a background fetch was scheduled.
     */
    public synchronized WeatherInfo getWeatherInfoForCurrentLocation() {
    	WeatherInfo weatherInfo = null;
    	
        if (currentLocation == null) {
            return null;
        }

        weatherInfo = getWeatherInfoFromCache(currentLocation);

        if (!isWeatherInfoActual(weatherInfo)) {
            updateWeatherInfoOnWorkerThread();
            weatherInfo = null;
        }

        return weatherInfo;
    }

    /**
     * The lock is held only around cache access, so the blocking fetch runs unlocked. If the fetch
     * throws, weatherInfo still holds the stale cached entry, which is then stored again and
     * returned. A null from updateWeatherInfo is returned without caching.
     */
    public WeatherInfo getWeatherInfoForLocation(Location location) {
        if (location == null) {
            return null;
        }

        WeatherInfo weatherInfo = null;
        synchronized(this) {
            weatherInfo = getWeatherInfoFromCache(location);
        }

        if (isWeatherInfoActual(weatherInfo)) {
            return weatherInfo;
        }

        try {
            weatherInfo = updateWeatherInfo(getWeatherServiceUrl(location.getId()));
        }
        catch (NullPointerException npe) {
            Log.e(TAG, "Internal error", npe);
        } catch (ConnectionException ce) {
            Log.e(TAG, ce.toString());
        } catch (XmlParseException xpe) {
            Log.e(TAG, xpe.toString());
        }
        catch (WrongResourceTypeException wrte) {
            Log.e(TAG, wrte.toString());
        }

        if (weatherInfo != null) {
            synchronized(this) {
                cache.put(location, weatherInfo);
            }
        }

        return weatherInfo;
    }

    public synchronized void forceUpdateForCurrentLocation() {
        if (currentLocation != null) {
        	updateWeatherInfoForCurrentLocation();
        }
    }
    
    /**
     * Unlike onCurrentLocationChanged, this neither sets the pending flag nor starts a fetch.
     */
    public synchronized void setCurrentLocation(Location newLocation) {
    	currentLocation = newLocation;
    }

    @Override
    public synchronized void onCurrentLocationChanged(Location newLocation) {
        if (newLocation == null) {
            currentLocation = null;
            return;
        }

        if (!newLocation.equals(currentLocation)) {
            currentLocation = newLocation;

            newLocationUpdatePending = true;
        }

        updateWeatherInfoForCurrentLocation();
    }

    @Override
    public void onHomeLocationChanged() {
    }

    @Override
    public void onMobileLocationPreGet(boolean isCurrent) {
    }

    @Override
    public void onMobileLocationObtained(boolean isCurrent) {
    }

    @Override
    public void onMobileLocationFailedObtain(boolean isCurrent) {
    }

    /**
     * Callers hold the provider monitor, so cache reads and the worker check happen together.
     */
    private void updateWeatherInfoForCurrentLocation() {
        WeatherInfo weatherInfo = getWeatherInfoFromCache(currentLocation);

        if (isWeatherInfoActual(weatherInfo)) {
            notifyOnWeatherInfoUpdated(weatherInfo);
            return;
        }

        updateWeatherInfoOnWorkerThread();
    }

    /**
     * Reading the location and clearing the flag under one lock means a change that arrives after
     * the read sets the flag again and is not lost.
     */
    private synchronized Location getCurrentLocationAndResetUpdatePending() {
        newLocationUpdatePending = false;

        return currentLocation;
    }

    boolean isNewLocationUpdatePending() {
        return newLocationUpdatePending;
    }

    /**
     * A dead or interrupted worker is replaced. A live one is woken, which also clears its pause.
     */
    private synchronized void updateWeatherInfoOnWorkerThread() {
        if ((workerThread == null) || !workerThread.isAlive() || workerThread.isInterrupted()) {
        	workerThread = new WeatherInfoRetrievingThread();
            workerThread.isDaemon();
            workerThread.start();
            return;
        }

        workerThread.wakeUp();
    }

    private WeatherInfo getWeatherInfoFromCache(Location location) {
        return cache.get(location);
    }

    /**
     * 1200000 ms is 20 minutes. Example: data received at 0 is fresh at 1199999 and stale at
     * 1200001. A negative age, from a clock moved backwards, counts as stale.
     */
    private boolean isWeatherInfoActual(WeatherInfo weatherInfo) {
        if (weatherInfo == null) {
            return false;
        }

        long timePassed = ServiceUtils.getCurrentTimeMs()
                          - weatherInfo.getTimeReceived();

        return (timePassed >= 0)
        && (timePassed <= 1200000);
    }

    private void notifyOnPreWeatherInfoUpdate() {
        synchronized(updateListeners) {
            for (WeatherInfoUpdateListener listener : updateListeners) {
                listener.onPreWeatherInfoUpdate();
            }
        }
        // The activity indicator started here is stopped by the updated and failed notifications.
        ApplicationFacilities.getInstance().startServerActivityIndicator(ServerActivityObject.WEATHER_DATA);
    }

    private void notifyOnWeatherInfoUpdated(WeatherInfo weatherInfo) {
        synchronized(updateListeners) {
            for (WeatherInfoUpdateListener listener : updateListeners) {
                listener.onWeatherInfoUpdated(weatherInfo);
            }
        }
        ApplicationFacilities.getInstance().stopServerActivityIndicator(ServerActivityObject.WEATHER_DATA);
    }

    private void notifyOnWeatherInfoUpdateFailed() {
        synchronized(updateListeners) {
            for (WeatherInfoUpdateListener listener : updateListeners) {
                listener.onWeatherInfoUpdateFailed();
            }
        }
        ApplicationFacilities.getInstance().stopServerActivityIndicator(ServerActivityObject.WEATHER_DATA);
    }

    /**
     * Runs on the worker without the provider lock. With no current location, no fetch is made and
     * no listener is called.
     */
    private void updateWeatherInfoFromServer() {
        Location location = getCurrentLocationAndResetUpdatePending();

        if (location != null) {
            notifyOnPreWeatherInfoUpdate();
            WeatherInfo weatherInfo = null;

            try {
                weatherInfo = updateWeatherInfo(getWeatherServiceUrl(location.getId()));
            }
            catch (NullPointerException npe) {
                Log.e(TAG, "Internal error", npe);
            } catch (ConnectionException ce) {
                Log.e(TAG, ce.toString());
            } catch (XmlParseException xpe) {
                Log.e(TAG, xpe.toString());
            }
            catch (WrongResourceTypeException wrte) {
                Log.e(TAG, wrte.toString());
            }

            processInfoUpdate(weatherInfo, location);
        }
    }

    /**
     * The result is cached even for a location that is no longer current. Announcements are held
     * back while a newer location is pending, because the worker fetches that location next.
     */
    private synchronized void processInfoUpdate(WeatherInfo weatherInfo,
                                                Location location) {
        if (weatherInfo != null) {
            cache.put(location, weatherInfo);

            if (!isNewLocationUpdatePending()) {
                notifyOnWeatherInfoUpdated(weatherInfo);
            }
        }
        else
        if (!isNewLocationUpdatePending()) {
        	notifyOnWeatherInfoUpdateFailed();
        }
    }

    /**
     * Example: for id L1, with tab 2 present, tab 4 absent and locale en, the suffix is
     * L1?filter=1,3,4&locale=en.
     */
    private String getWeatherServiceUrl(String locationId) {
        Tabs tabs = settings.getTabs();

        StringBuilder sb = new StringBuilder(getServiceBasedUrl());
        sb.append(locationId).append(WEATHER_DATA_FILTER_PARAMS)
                .append(",").append(3);


        if (tabs.containsTab(2)) {
            sb.append(",").append(4);
        }
        
        if (tabs.containsTab(4)) {
            sb.append(",").append(9);
        }
            
        // The locale parameter is added only when the resource gives a non-empty value.
        String requestLocale = ResourceUtils.getString("server_request_locale", settings.getAppContext());
        
        if ((requestLocale != null) && !"".equals(requestLocale)) {
        	sb.append("&").append("locale").append("=").append(requestLocale);
        }

        return sb.toString();
    }

    private String getServiceBasedUrl() {
        return "http://api.wxreport.example/200904-01/"
               + settings.getServiceId() + "/Weather/Report/";
    }

    /**
     * One WeatherInfo and one parser serve every attempt. Connection failures wait 5 s before
     * retrying, and XML failures retry at once. processException throws on the sixth failure. When
     * a new location becomes pending, the loop ends and returns null.
     */
    private WeatherInfo updateWeatherInfo(String requestUrl)
            throws ConnectionException, XmlParseException,
            NullPointerException, WrongResourceTypeException {
        if (ConfigInfo.DEBUG) {
            Log.i(TAG, "Requesting weather info update for URL: " + requestUrl);
        }

        WeatherInfo weatherInfo = new WeatherInfo();

        WeatherResponseParser xmlParser = new WeatherResponseParser(weatherInfo,
                                                                    settings.getTabs());

        int failedAttempts = 0;

        do {
            try {
                WSIServerConnector.getConnector().loadAndParseXml(requestUrl,
                                                                  xmlParser,
                                                                  false);

                return weatherInfo;
            } catch (ConnectionException ce) {
                failedAttempts++;
                processException(ce, failedAttempts);

                synchronized (this) {
                    try {
                        // This waits on the provider monitor, which is released while waiting, so
                        // other synchronized calls can run. An interrupt restores the thread's
                        // flag and ends the retries with the connection error.
                        wait(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw ce;
                    }
                }
            }
            catch (XmlParseException xpe) {
                failedAttempts++;
                processException(xpe, failedAttempts);
            }
        } while (!isNewLocationUpdatePending());

        return null;
    }

    private <E extends Exception> void processException(
            E exception, int attemptNum) throws E {
        if (attemptNum > 5) {
            throw exception;
        }

        // Retry logging is skipped when the attempt is about to be abandoned for a new location.
        if (!isNewLocationUpdatePending()) {
            Log.d(TAG,
                  "Failed to get weather forecast data from the server. Retrying...");
        }
    }

    public synchronized void stop() {
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    /**
     * Pausing affects only the worker's wait between polls. A fetch already in progress still
     * completes, and wakeUp clears the pause.
     */
    public synchronized void suspendPolling() {
        if (workerThread != null) {
            workerThread.setPaused(true);
        }
    }

    public synchronized void resumePolling() {
        if (workerThread != null) {
            workerThread.setPaused(false);
        }
    }

    private class WeatherInfoRetrievingThread extends Thread {
        private static final String POLLING_THREAD_NAME
                = "WeatherInfoRetriever";

        /**
         * Guarded by this thread's monitor, and read in run under the same lock.
         */
        private boolean isPaused;

        WeatherInfoRetrievingThread() {
            super(POLLING_THREAD_NAME);
        }

        synchronized void setPaused(boolean isPaused) {
            this.isPaused = isPaused;

            Log.d(WeatherInfoRetrievingThread.class.getSimpleName(),
                  isPaused
                  ? "Set polling thread to the suspended state"
                  : "Set polling thread to the resumed state");
        }

        /**
         * This clears the pause first, so the wait loop in run exits after being notified.
         */
        synchronized void wakeUp() {
            workerThread.setPaused(false);
            workerThread.notifyAll();
        }

        /**
         * After each pass, a pending location triggers the next fetch at once. Otherwise the
         * worker waits 20 minutes and keeps waiting while paused. An interrupt during a wait ends
         * the thread silently.
         */
        @Override
        public void run() {
            try {
                do {
                    updateWeatherInfoFromServer();

                    if (isNewLocationUpdatePending()) continue;

                    if (Thread.currentThread().isInterrupted()) break;

                    synchronized (this) {
                        do {
                            wait(1200000);
                            if (!isPaused) break;
                        } while (true);
                    }
                } while (true);
            } catch (InterruptedException e) {
                //do not complaint
            }
        }
    }
}
