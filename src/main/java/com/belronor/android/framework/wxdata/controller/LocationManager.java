package com.belronor.android.framework.wxdata.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationsHolder;
import com.belronor.android.framework.wxdata.locations.MobileLocation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user's locations (stationary ones and the mobile one), knows the current
 * and the home location, saves and loads the locations, and tells its
 * {@link LocationChangeListener}s about the changes. The listeners are told on the
 * main thread.
 * <p>
 * The mobile location is obtained by the GPS service (started with the
 * "GPS_FEATURE_ACTIVATED" intent), which hands the fix to
 * {@link #setMobileLocation(MobileLocation)} or {@link #setMobileLocationFailed()}.
 * Without saved locations the mobile location is the home and the current one.
 */
public class LocationManager {
    private static final String TAG = LocationManager.class.getSimpleName();

    private static final String PREFERENCES_NAME = "locations";
    private static final String KEY_LOCATIONS = "locations";
    private static final String KEY_MOBILE_LOCATION = "mobile_location";

    private final Context context;

    private final Set<LocationChangeListener> listeners = new LinkedHashSet<LocationChangeListener>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocationsHolder locationsHolder;

    private Location currentLocation;

    private boolean isMobileLocationCurrent;

    private boolean isMobileLocationSearchInProgress;

    private boolean isChanged;

    public LocationManager(Context context) {
        this.context = context;

        loadLocations();

        if (locationsHolder.isMobileLocationHome()) {
            setMobileLocationAsCurrent();
        } else {
            currentLocation = locationsHolder.getHomeLocation();
        }
    }

    /**
     * @return true once the locations are loaded
     */
    public synchronized boolean isInitialized() {
        return locationsHolder != null;
    }

    public synchronized LocationsHolder getLocationHolder() {
        return locationsHolder;
    }

    /**
     * @return the current location; null while the mobile location is current but not obtained yet
     */
    public synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    public synchronized Location getHomeLocation() {
        return locationsHolder.getHomeLocation();
    }

    public synchronized boolean isMobileLocationCurrent() {
        return isMobileLocationCurrent;
    }

    public synchronized boolean isHomeLocationCurrent() {
        return locationsHolder.isMobileLocationHome()
               ? isMobileLocationCurrent
               : !isMobileLocationCurrent && locationsHolder.isHomeLocation(currentLocation);
    }

    /**
     * @return true if the mobile location is known and is the same city as the given location
     */
    public synchronized boolean doesLocationMatchMobile(Location location) {
        MobileLocation mobile = locationsHolder.getMobileLocation();
        return mobile != null && location != null && mobile.getId().equals(location.getId());
    }

    public void registerCurrentLocationChangeListener(LocationChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterCurrentLocationChangeListener(LocationChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Makes the mobile location current and starts getting a new fix for it.
     */
    public synchronized void setMobileLocationAsCurrent() {
        isMobileLocationCurrent = true;
        changeCurrentLocation(locationsHolder.getMobileLocation());
        startMobileLocationSearch();
    }

    /**
     * Makes the given stationary location current. With null the home location is taken,
     * or the first stationary one if the mobile location is home.
     */
    public synchronized void setStationaryLocationAsCurrent(Location location) {
        if (location == null) {
            location = locationsHolder.getHomeLocation();
            if (location == null || locationsHolder.isMobileLocationHome()) {
                List<Location> stationary = locationsHolder.getLocationsForManagement(false);
                location = stationary.isEmpty() ? null : stationary.get(0);
            }
            if (location == null) {
                return;
            }
        }
        if (isMobileLocationCurrent && !locationsHolder.isMobileLocationHome()) {
            cancelMobileLocationUpdate();
        }
        isMobileLocationCurrent = false;
        isMobileLocationSearchInProgress = false;
        changeCurrentLocation(location);
    }

    public void moveToNextLocation() {
        moveBy(1);
    }

    public void moveToPreviousLocation() {
        moveBy(-1);
    }

    /**
     * Marks the given location as home; null marks the mobile location as home.
     * @return true if the home location is set
     */
    public synchronized boolean setHomeLocation(Location location) {
        boolean isSet;
        if (location == null) {
            locationsHolder.setMobileLocationAsHome();
            isSet = true;
        } else {
            isSet = locationsHolder.setHomeLocation(location);
        }
        if (isSet) {
            notifyListeners(new ListenerCall() {
                public void notify(LocationChangeListener listener) {
                    listener.onHomeLocationChanged();
                }
            });
        }
        return isSet;
    }

    /**
     * Takes a new fix of the mobile location (called by the GPS service helper).
     */
    public synchronized void setMobileLocation(MobileLocation location) {
        locationsHolder.setMobileLocation(location);
        isMobileLocationSearchInProgress = false;
        saveLocations();
        final boolean isCurrent = isMobileLocationCurrent;
        notifyListeners(new ListenerCall() {
            public void notify(LocationChangeListener listener) {
                listener.onMobileLocationObtained(isCurrent);
            }
        });
        if (isCurrent) {
            changeCurrentLocation(location);
        }
    }

    /**
     * The mobile location couldn't be obtained (called by the GPS service helper).
     */
    public synchronized void setMobileLocationFailed() {
        isMobileLocationSearchInProgress = false;
        final boolean isCurrent = isMobileLocationCurrent;
        notifyListeners(new ListenerCall() {
            public void notify(LocationChangeListener listener) {
                listener.onMobileLocationFailedObtain(isCurrent);
            }
        });
    }

    /**
     * Aborts the running mobile location search. If no mobile location is known, a
     * stationary location becomes current.
     */
    public synchronized void cancelMobileLocationSearch() {
        if (isMobileLocationSearchInProgress) {
            isMobileLocationSearchInProgress = false;
            cancelMobileLocationUpdate();
            if (isMobileLocationCurrent && currentLocation == null) {
                setStationaryLocationAsCurrent(null);
            }
        }
    }

    /**
     * Stops the GPS service from getting mobile location fixes.
     */
    public void cancelMobileLocationUpdate() {
        startGpsService("com.elvitor.android.weather.GPS_FEATURE_DEACTIVATED");
    }

    public synchronized void setChanged() {
        isChanged = true;
    }

    public synchronized void saveLocationsIfChanged() {
        if (isChanged) {
            saveLocations();
        }
    }

    public synchronized void saveLocations() {
        try {
            JSONArray mobile = locationsHolder.serializeMobileLocation();
            getPreferences().edit()
                    .putString(KEY_LOCATIONS, locationsHolder.serializeLocations().toString())
                    .putString(KEY_MOBILE_LOCATION, mobile != null ? mobile.toString() : null)
                    .commit();
            isChanged = false;
        } catch (JSONException je) {
            Log.e(TAG, "Failed to save the locations", je);
        }
    }

    private void loadLocations() {
        SharedPreferences preferences = getPreferences();
        String locations = preferences.getString(KEY_LOCATIONS, null);
        String mobile = preferences.getString(KEY_MOBILE_LOCATION, null);
        if (locations != null) {
            try {
                locationsHolder = LocationsHolder.deserializeLocations(new JSONObject(locations),
                        mobile != null ? new JSONArray(mobile) : null);
            } catch (JSONException je) {
                Log.e(TAG, "Failed to load the locations", je);
            }
        }
        if (locationsHolder == null) {
            locationsHolder = new LocationsHolder((Location) null);
            locationsHolder.setMobileLocationAsHome();
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private synchronized void moveBy(int step) {
        List<Location> list = locationsHolder.getLocationsAsList();
        if (list.isEmpty()) {
            return;
        }
        int offset = locationsHolder.isMobileLocationSet() ? 1 : 0;
        int index = isMobileLocationCurrent ? offset - 1
                : new ArrayList<Location>(list.subList(offset, list.size())).indexOf(currentLocation) + offset;
        int next = index < 0 ? (step > 0 ? 0 : list.size() - 1) : (index + step + list.size()) % list.size();
        if (offset == 1 && next == 0) {
            setMobileLocationAsCurrent();
        } else {
            setStationaryLocationAsCurrent(list.get(next));
        }
    }

    private void startMobileLocationSearch() {
        isMobileLocationSearchInProgress = true;
        notifyListeners(new ListenerCall() {
            public void notify(LocationChangeListener listener) {
                listener.onMobileLocationPreGet(isMobileLocationCurrent);
            }
        });
        startGpsService("com.elvitor.android.weather.GPS_FEATURE_ACTIVATED");
    }

    private void startGpsService(String action) {
        context.startService(new Intent(action).setPackage(context.getPackageName()));
    }

    private void changeCurrentLocation(final Location location) {
        currentLocation = location;
        notifyListeners(new ListenerCall() {
            public void notify(LocationChangeListener listener) {
                listener.onCurrentLocationChanged(location);
            }
        });
    }

    private interface ListenerCall {
        void notify(LocationChangeListener listener);
    }

    /**
     * Tells the listeners on the main thread: at once when called on it, else posted to it.
     */
    private void notifyListeners(final ListenerCall notification) {
        Runnable task = new Runnable() {
            public void run() {
                List<LocationChangeListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<LocationChangeListener>(listeners);
                }
                for (LocationChangeListener listener : copy) {
                    notification.notify(listener);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
