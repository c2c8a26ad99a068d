package com.belronor.android.framework.app.settings.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.log.ALog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's locations: the places kept (stationary locations, in the user's order), the device's location, which
 * of them is current, and which of them the push alerts are for (at most {@code maxAlertLocations}, the device's
 * location counting as one). On the first start the configured default location is kept and current. All of it is
 * stored in the application's preferences.
 * <p>
 * Values: {@code serviceId} (the location search's service id), {@code maxAlertLocations}, and the default location
 * {@code defaultId}, {@code defaultCity}, {@code defaultStateName}, {@code defaultStateAbbr}, {@code defaultCountry},
 * {@code defaultZip}, {@code defaultLatitude}, {@code defaultLongitude}.
 */
public class WSIAppLocationsSettings {

    private static final String PREFS = "wsiapp_locations";

    private final WSIApp mApp;
    private final SharedPreferences mPrefs;
    private final String mServiceId;
    private final int mMaxAlertLocations;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<WSILocation> mStationaryLocations = new ArrayList<WSILocation>();
    private final Set<String> mAlertLocationIds = new HashSet<String>();
    private WSILocation mGPSLocation;
    private String mCurrentLocationId;
    private boolean mGPSLocationCurrent;
    private boolean mGPSLocationAlert;

    private final List<OnWSIAppLocationListChangedListener> mListListeners =
            new CopyOnWriteArrayList<OnWSIAppLocationListChangedListener>();
    private final List<CurrentLocationChangeListener> mCurrentListeners =
            new CopyOnWriteArrayList<CurrentLocationChangeListener>();
    private final List<GPSLocationStateListener> mGPSListeners = new CopyOnWriteArrayList<GPSLocationStateListener>();

    public WSIAppLocationsSettings(WSIApp app, Map<String, String> values) {
        mApp = app;
        mPrefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mServiceId = values.get("serviceId");
        mMaxAlertLocations = Integer.parseInt(values.get("maxAlertLocations"));
        if (mPrefs.contains("stationary")) {
            load();
        } else {
            WSILocation location = new WSILocation(values.get("defaultId"), values.get("defaultCity"),
                    values.get("defaultStateName"), values.get("defaultStateAbbr"), values.get("defaultCountry"),
                    values.get("defaultZip"), Double.parseDouble(values.get("defaultLatitude")),
                    Double.parseDouble(values.get("defaultLongitude")));
            location.setDefaultLocation(true);
            mStationaryLocations.add(location);
            mCurrentLocationId = location.getLocationId().getId();
            save();
        }
    }

    /**
     * @return the location search's service id
     */
    public String getServiceId() {
        return mServiceId;
    }

    // region locations

    public synchronized List<WSILocation> getStationaryLocations() {
        return new ArrayList<WSILocation>(mStationaryLocations);
    }

    /**
     * @return the locations found through the search that the user has not saved
     */
    public synchronized List<WSILocation> getRecentLocations() {
        List<WSILocation> recent = new ArrayList<WSILocation>();
        for (WSILocation location : mStationaryLocations) {
            if (isNotSaved(location)) {
                recent.add(location);
            }
        }
        return recent;
    }

    /**
     * Keeps the location, unless a location of its place is kept already.
     */
    public void addStationaryLocation(WSILocation location) {
        int oldSize;
        synchronized (this) {
            oldSize = mStationaryLocations.size();
            if (mStationaryLocations.contains(location)) {
                return;
            }
            mStationaryLocations.add(location);
            save();
        }
        notifyListChanged(oldSize, oldSize + 1);
    }

    /**
     * Deletes a kept location, and its alerts; the current location moves to the first one left.
     *
     * @return false if the location is the only one kept, which is not deleted
     */
    public boolean deleteStationaryLocation(WSILocation location) {
        int oldSize;
        boolean wasCurrent;
        boolean wasAlert;
        synchronized (this) {
            oldSize = mStationaryLocations.size();
            if (oldSize <= 1 || !mStationaryLocations.remove(location)) {
                return false;
            }
            wasAlert = mAlertLocationIds.remove(location.getLocationId().getId());
            wasCurrent = !mGPSLocationCurrent && location.getLocationId().getId() != null
                    && location.getLocationId().getId().equals(mCurrentLocationId);
            if (wasCurrent) {
                mCurrentLocationId = mStationaryLocations.get(0).getLocationId().getId();
            }
            save();
        }
        notifyListChanged(oldSize, oldSize - 1);
        if (wasCurrent) {
            notifyCurrentChanged();
        }
        if (wasAlert) {
            mApp.getPushNotificationManager().registerLocationForPushNotification();
        }
        return true;
    }

    public void moveStationaryLocation(int from, int to) {
        int size;
        synchronized (this) {
            size = mStationaryLocations.size();
            if (from < 0 || to < 0 || from >= size || to >= size) {
                return;
            }
            mStationaryLocations.add(to, mStationaryLocations.remove(from));
            save();
        }
        notifyListChanged(size, size);
    }

    /**
     * Puts the updated location (a location pinpointed on the map) in the place of the kept one.
     */
    public void updateLocation(WSILocation location, WSILocation updated) {
        boolean wasCurrent;
        boolean wasAlert;
        synchronized (this) {
            int index = mStationaryLocations.indexOf(location);
            if (index < 0) {
                return;
            }
            String oldId = location.getLocationId().getId();
            String newId = updated.getLocationId().getId();
            mStationaryLocations.set(index, updated);
            wasCurrent = !mGPSLocationCurrent && oldId != null && oldId.equals(mCurrentLocationId);
            if (wasCurrent) {
                mCurrentLocationId = newId;
            }
            wasAlert = mAlertLocationIds.remove(oldId);
            if (wasAlert) {
                mAlertLocationIds.add(newId);
            }
            save();
        }
        notifyListChanged(mStationaryLocations.size(), mStationaryLocations.size());
        if (wasCurrent) {
            notifyCurrentChanged();
        }
        if (wasAlert) {
            mApp.getPushNotificationManager().registerLocationForPushNotification();
        }
    }

    /**
     * Gives the location the name the user chose.
     *
     * @param isNew whether the location is not kept yet
     */
    public void updateLocation(WSILocation location, String alias, boolean isNew) {
        location.setAliasText(alias);
        if (!isNew) {
            synchronized (this) {
                int index = mStationaryLocations.indexOf(location);
                if (index >= 0) {
                    mStationaryLocations.get(index).setAliasText(alias);
                    save();
                }
            }
            notifyListChanged(mStationaryLocations.size(), mStationaryLocations.size());
        }
    }

    /**
     * Marks a location found through the search as saved: it is no longer recent.
     */
    public synchronized void deleteRecentLocation(WSILocation location) {
        location.setRecentLocationState(WSILocation.RECENT_STATE_SAVED);
        int index = mStationaryLocations.indexOf(location);
        if (index >= 0) {
            mStationaryLocations.get(index).setRecentLocationState(WSILocation.RECENT_STATE_SAVED);
            save();
        }
    }

    /**
     * Drops the recent locations that the user neither saved nor looks at.
     */
    public void cleanStationaryLocations() {
        int oldSize;
        int newSize;
        boolean alertRemoved = false;
        synchronized (this) {
            oldSize = mStationaryLocations.size();
            WSILocation current = getCurrentLocation();
            for (WSILocation location : new ArrayList<WSILocation>(mStationaryLocations)) {
                if (isNotSaved(location) && !location.equals(current) && mStationaryLocations.size() > 1) {
                    mStationaryLocations.remove(location);
                    alertRemoved |= mAlertLocationIds.remove(location.getLocationId().getId());
                }
            }
            newSize = mStationaryLocations.size();
            save();
        }
        if (newSize != oldSize) {
            notifyListChanged(oldSize, newSize);
        }
        if (alertRemoved) {
            mApp.getPushNotificationManager().registerLocationForPushNotification();
        }
    }

    private static boolean isNotSaved(WSILocation location) {
        return location.isRecentLocation() && location.getRecentLocationState() == WSILocation.RECENT_STATE_NOT_SAVED;
    }

    // endregion

    // region current location

    /**
     * @return the location the weather is shown for: the device's location (null before its first fix) or a kept one
     */
    public synchronized WSILocation getCurrentLocation() {
        if (mGPSLocationCurrent) {
            return mGPSLocation;
        }
        for (WSILocation location : mStationaryLocations) {
            if (location.getLocationId().getId() != null
                    && location.getLocationId().getId().equals(mCurrentLocationId)) {
                return location;
            }
        }
        return mStationaryLocations.isEmpty() ? null : mStationaryLocations.get(0);
    }

    public void setStationaryLocationAsCurrent(WSILocation location) {
        synchronized (this) {
            mGPSLocationCurrent = false;
            mCurrentLocationId = location.getLocationId().getId();
            save();
        }
        notifyCurrentChanged();
    }

    /**
     * Makes the device's location current and asks for a new fix of it.
     */
    public void setGPSLocationAsCurrent() {
        synchronized (this) {
            mGPSLocationCurrent = true;
            save();
        }
        notifyCurrentChanged();
        checkUpdateGPSLocation(false);
    }

    public synchronized boolean isGPSLocationSetAsCurrent() {
        return mGPSLocationCurrent;
    }

    public void registerCurrentLocationChangeListener(CurrentLocationChangeListener listener, boolean notifyNow) {
        mCurrentListeners.add(listener);
        if (notifyNow) {
            listener.onCurrentLocationChanged(getCurrentLocation());
        }
    }

    public void unregisterCurrentLocationChangeListener(CurrentLocationChangeListener listener) {
        mCurrentListeners.remove(listener);
    }

    private void notifyCurrentChanged() {
        WSILocation current = getCurrentLocation();
        for (CurrentLocationChangeListener listener : mCurrentListeners) {
            listener.onCurrentLocationChanged(current);
        }
    }

    // endregion

    // region device location

    /**
     * @return the device's location at its last fix, null if there was none
     */
    public synchronized WSILocation getGPSLocation() {
        return mGPSLocation;
    }

    /**
     * Takes the device's last known position and finds the place there at the location search. The GPS listeners
     * hear how it goes.
     *
     * @param isForced whether the user asked for it
     */
    public void checkUpdateGPSLocation(final boolean isForced) {
        for (GPSLocationStateListener listener : mGPSListeners) {
            listener.onGPSLocationPreGet(isForced);
        }
        final Location fix = getLastKnownPosition();
        if (fix == null) {
            notifyGPS(isForced, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WSILocation found = null;
                try {
                    List<WSILocation> places = mApp.getLocationSearchProvider()
                            .searchLocationByCoordinates(fix.getLatitude(), fix.getLongitude());
                    if (places != null && !places.isEmpty()) {
                        found = new PreciseLocation(places.get(0), fix.getLatitude(), fix.getLongitude())
                                .asGPSLocation();
                    }
                } catch (Exception e) {
                    ALog.e.tagMsg(WSIAppLocationsSettings.this, e);
                }
                final WSILocation gpsLocation = found;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gpsLocation != null) {
                            synchronized (WSIAppLocationsSettings.this) {
                                mGPSLocation = gpsLocation;
                                save();
                            }
                            if (isGPSLocationSetAsCurrent()) {
                                notifyCurrentChanged();
                            }
                        }
                        notifyGPS(isForced, gpsLocation != null);
                    }
                });
            }
        }).start();
    }

    private Location getLastKnownPosition() {
        if (mApp.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mApp.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : lm.getProviders(true)) {
            Location fix = lm.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private void notifyGPS(boolean isForced, boolean obtained) {
        for (GPSLocationStateListener listener : mGPSListeners) {
            if (obtained) {
                listener.onGPSLocationObtained(isForced);
            } else {
                listener.onGPSLocationFailedObtain(isForced);
            }
        }
    }

    /**
     * @param checkNow whether a fix is asked for at once
     */
    public void registerGPSLocationStateListener(GPSLocationStateListener listener, boolean checkNow) {
        mGPSListeners.add(listener);
        if (checkNow) {
            checkUpdateGPSLocation(false);
        }
    }

    public void unregisterGPSLocationStateListener(GPSLocationStateListener listener) {
        mGPSListeners.remove(listener);
    }

    // endregion

    // region alert locations

    /**
     * @return the locations the push alerts are for, the device's location first if it is one
     */
    public synchronized List<WSILocation> getAlertLocations() {
        List<WSILocation> alerts = new ArrayList<WSILocation>();
        if (mGPSLocationAlert && mGPSLocation != null) {
            alerts.add(mGPSLocation);
        }
        for (WSILocation location : mStationaryLocations) {
            if (mAlertLocationIds.contains(location.getLocationId().getId())) {
                alerts.add(location);
            }
        }
        return alerts;
    }

    public synchronized boolean isInAlertLocations(WSILocation location) {
        if (location == null) {
            return false;
        }
        return location.isGPSLocation() ? mGPSLocationAlert
                : mAlertLocationIds.contains(location.getLocationId().getId());
    }

    public synchronized boolean isAlertLocationsLimitReached() {
        return mAlertLocationIds.size() + (mGPSLocationAlert ? 1 : 0) >= mMaxAlertLocations;
    }

    /**
     * @return false if the alert locations are at their limit
     */
    public boolean addAlertLocation(WSILocation location) {
        synchronized (this) {
            if (isAlertLocationsLimitReached()) {
                return false;
            }
            mAlertLocationIds.add(location.getLocationId().getId());
            save();
        }
        mApp.getPushNotificationManager().registerLocationForPushNotification();
        return true;
    }

    public void deleteAlertLocation(WSILocation location) {
        synchronized (this) {
            mAlertLocationIds.remove(location.getLocationId().getId());
            save();
        }
        mApp.getPushNotificationManager().registerLocationForPushNotification();
    }

    public void setGPSLocationAsAlert(boolean alert) {
        synchronized (this) {
            mGPSLocationAlert = alert;
            save();
        }
        mApp.getPushNotificationManager().registerLocationForPushNotification();
    }

    public synchronized boolean isGPSLocationSetAsAlert() {
        return mGPSLocationAlert;
    }

    public boolean isDefaultLocationPinPointed(WSILocation location) {
        return LocationUtils.isLocationPinpointed(mApp, location);
    }

    public void setDefaultLocationAsPinPointed(WSILocation location) {
        LocationUtils.setLocationAsPinPointed(mApp, location);
    }

    // endregion

    public void registerOnLocationListChangedListener(OnWSIAppLocationListChangedListener listener) {
        mListListeners.add(listener);
    }

    public void unregisterOnLocationListChangedListener(OnWSIAppLocationListChangedListener listener) {
        mListListeners.remove(listener);
    }

    private void notifyListChanged(int oldSize, int newSize) {
        for (OnWSIAppLocationListChangedListener listener : mListListeners) {
            listener.onWSIAppLocationListChanged(oldSize, newSize);
        }
    }

    private void load() {
        try {
            JSONArray stationary = new JSONArray(mPrefs.getString("stationary", "[]"));
            for (int i = 0; i < stationary.length(); i++) {
                mStationaryLocations.add(WSILocation.fromJson(stationary.getJSONObject(i)));
            }
            String gps = mPrefs.getString("gps", null);
            mGPSLocation = (gps == null) ? null : WSILocation.fromJson(new org.json.JSONObject(gps));
        } catch (JSONException e) {
            ALog.e.tagMsg(this, e);
        }
        mCurrentLocationId = mPrefs.getString("current", null);
        mGPSLocationCurrent = mPrefs.getBoolean("gpsCurrent", false);
        mGPSLocationAlert = mPrefs.getBoolean("gpsAlert", false);
        mAlertLocationIds.addAll(mPrefs.getStringSet("alerts", Collections.<String>emptySet()));
    }

    private void save() {
        try {
            JSONArray stationary = new JSONArray();
            for (WSILocation location : mStationaryLocations) {
                stationary.put(location.toJson());
            }
            mPrefs.edit().putString("stationary", stationary.toString())
                    .putString("gps", mGPSLocation == null ? null : mGPSLocation.toJson().toString())
                    .putString("current", mCurrentLocationId)
                    .putBoolean("gpsCurrent", mGPSLocationCurrent)
                    .putBoolean("gpsAlert", mGPSLocationAlert)
                    .putStringSet("alerts", new HashSet<String>(mAlertLocationIds))
                    .apply();
        } catch (JSONException e) {
            ALog.e.tagMsg(this, e);
        }
    }
}
