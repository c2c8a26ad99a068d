package com.elvitor.android.weather.utils;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import com.elvitor.android.weather.ui.WeatherApp;
import com.belronor.android.framework.wxdata.controller.helpers.MobileLocationUpdateHelper;

/**
 * 
 * A service that allows to determine the mobile device geo location 
 * and report it to the mobile location manager that initiates location update requests.
 * 
 * The service can be initiated by posting intents via application context startService calls.
 * (mobile location use case is off by default, the use case activation have to be done by posting 
 * 'com.elvitor.android.weather.GPS_FEATURE_ACTIVATED' intent to the service and the use case deactivation:
 * posting 'com.elvitor.android.weather.GPS_FEATURE_DEACTIVATED'  
 * 
 * Once activated, service schedules the location determination procedure:
 * - init location provider using default service criteria
 * - check that the location provider is not disabled
 * - obtain geo location from the location provider
 * - if location is obtained report it to mobile location manager
 * 
 * Service uses intents processing to obtain/remove GPS position updates submitted by the location manager
 * and to report timeouts for the location determination procedure.
 */
public class GpsLocationUtilService extends IntentService {

    public static final String TAG = GpsLocationUtilService.class.getSimpleName();

    /**
     * Android location manager
     */
    private LocationManager androidLocManager;

    /**
     * Location provider criteria
     */
    private Criteria locProviderCriteria;

    /** Utility (comes from framework) providing interface of this service with the data layer
     *  representing mobile location manager.  
     */
    private MobileLocationUpdateHelper helper;

    /**
     * App entry point used for accessing data layer instances
     */
    private WeatherApp weatherApp;
    private DataLayerAccessor accessor;

    /**
     * Alarm manager and intents to be posted by the service
     */
    private AlarmManager alarmManager;
    private PendingIntent locationDeterminationIntent;
    private PendingIntent gpsLocationUpdatedIntent;
    private PendingIntent locationDeterminationTimeoutIntent;

    /**
     * Is set to true if location providers are not available
     */
    private boolean waitingForLocationProvider;

    public GpsLocationUtilService(String name) {
        super(name);
    }

    /**
     * Android creates services through the no-argument constructor. The tag then also names the
     * IntentService worker thread.
     */
    public GpsLocationUtilService() {
        this(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // IntentService handles one intent at a time on a single worker thread, so onHandleIntent
        // never runs concurrently with itself.
        init();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.d(TAG, "onHandleIntent :: start action = " + intent.getAction() + "; thread = " + Thread.currentThread().getId());
        if ("com.elvitor.android.weather.GPS_FEATURE_ACTIVATED".equals(intent.getAction())) {
            scheduleLocationDetermination();
        } else if ("com.elvitor.android.weather.GPS_FEATURE_DEACTIVATED".equals(intent.getAction())) {
            cancelLocationDetermination();
        } else if ("com.elvitor.android.weather.LOCATION_DETERMINATION".equals(intent.getAction())) {
            // A zero interval and zero distance ask for updates as often as the provider gives
            // them. The first fix ends the session in processGpsUpdate.
            registerForGpsUpdates(gpsLocationUpdatedIntent, 0, 0);
        } else {
            // Any action not listed here is ignored.
            if ("com.elvitor.android.weather.GPS_LOCATION_UPDATED".equals(intent.getAction())) {
                processGpsUpdate(intent);
            }
            if ("com.elvitor.android.weather.LOCATION_DETERMINATION_TIMEOUT".equals(intent.getAction())) {
                locationUpdateTimedout();
            }
        }

    }

    /**
     * Is triggered once the timeout timer set by this service fires. Previously running
     * location provider is canceled - no updates will be appeared.
     */

    private void locationUpdateTimedout() {
        // This runs only when no fix arrived within 120000 ms. Updates are removed before null is
        // reported, so the provider stops delivering for this session.
        Log.e(TAG, "onHandleIntent: location update timeout");
        // Cancel the location updater with the timed-out indent
        androidLocManager.removeUpdates(gpsLocationUpdatedIntent);
        // The "null" indicates that there was no location determination.
        helper.processGeoLocationUpdate(null);
    }

    /**
     * Called as the service becomes active by customer.
     */
    private void scheduleLocationDetermination() {
        // The alarm is set for the current elapsed time, so it fires at once. ELAPSED_REALTIME
        // does not wake the device, so while asleep it is delivered at the next wake-up.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), locationDeterminationIntent);
    }

    /**
     * Called as customer requests GPS deactivation.
     */
    private void cancelLocationDetermination() {
        // Cancelling works because the PendingIntent built in init matches the one the alarm was
        // set with, by action and package.
        alarmManager.cancel(locationDeterminationIntent);
        unregisterForGpsUpdates();
    }

    /**
     * Process intent received from location provider.
     * 
     * Normally the intent is waited for :
     *  -By received location information
     *  -By changing location provider status
     * 
     * @param intent intent posted by the location provider
     */
    private void processGpsUpdate(final Intent intent) {
        Log.d(TAG, "processGpsUpdate :: start ");

        // If the provider state has changed, check if it is disabled; if so, register again
        if (!intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true)) {
            // While waiting, every provider is registered, so a disabled notice from any of them
            // is ignored. Otherwise a disabled notice re-registers, choosing again among the
            // enabled providers.
            if (!waitingForLocationProvider) {
                Log.d(TAG, "processGpsUpdate :: provider disabled; reregistering...");
                registerForGpsUpdates(gpsLocationUpdatedIntent, 0, 0);
            } // else - nothing to do  - we are still waiting 
            // If the provider state has changed and it as been enabled - restart update procedure
        } else if (intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false)) {
            // The provider was enabled - restart update procedure
            Log.d(TAG, "processGpsUpdate :: provider enabled; reregistering...");
            // Clearing the flag first lets a later disabled notice trigger a fresh registration.
            waitingForLocationProvider = false;
            registerForGpsUpdates(gpsLocationUpdatedIntent, 0, 0);
        } else {
            // Get latest position update from the OS, turn off the GPS, and complete the location
            // update process
            unregisterForGpsUpdates();
            // The timeout is cancelled so it cannot report null after a fix has already been
            // delivered.
            alarmManager.cancel(locationDeterminationTimeoutIntent);

            // This is null if the intent has neither a provider-enabled nor a location extra. The
            // helper then receives null, just as on a timeout.
            final Location deviceLocation = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);

            // report location to location manager
            helper.processGeoLocationUpdate(deviceLocation);
        }
    }

    /**
     * Initiate components required for intent processing: access to application layer, prepare 
     * location provider criteria, determine alarm manager and register intents to be posted.
     */
    private void init() {
        // The null checks keep these from being rebuilt if init runs again. The helper and the
        // PendingIntents below are rebuilt on every call.
        if (androidLocManager == null) {
            androidLocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        // Initiate link to application and data layer singletons
        if (weatherApp == null) {
            weatherApp = (WeatherApp) getApplication();
            accessor = weatherApp.getDataLayerAccessor();
        }

        // Criteria that should be used to select the right provider for location updates..
        if (locProviderCriteria == null) {
            locProviderCriteria = new Criteria();
            locProviderCriteria.setAccuracy(Criteria.ACCURACY_LOW);
            locProviderCriteria.setAltitudeRequired(false);
            locProviderCriteria.setBearingRequired(false);
            locProviderCriteria.setCostAllowed(false);
            locProviderCriteria.setPowerRequirement(Criteria.POWER_LOW);
            locProviderCriteria.setSpeedRequired(false);
        }

        // Initialize all required to report/process geo-location updates
        helper = new MobileLocationUpdateHelper(getApplicationContext(), weatherApp.getSettingsAccessor(), accessor.getLocationManager());

        // Set up the vehicle used to report geo-location updates
        gpsLocationUpdatedIntent = PendingIntent.getService(this, 0, new Intent("com.elvitor.android.weather.GPS_LOCATION_UPDATED").setPackage(getPackageName()), 0);

        // Set up the alarm manager and the associated intents
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // All three PendingIntents use request code 0 but differ by action, so they stay distinct
        // and do not replace one another.
        locationDeterminationIntent = PendingIntent.getService(this, 0, new Intent("com.elvitor.android.weather.LOCATION_DETERMINATION").setPackage(getPackageName()), 0);
        locationDeterminationTimeoutIntent = PendingIntent.getService(this, 0, new Intent("com.elvitor.android.weather.LOCATION_DETERMINATION_TIMEOUT").setPackage(getPackageName()), 0);
    }

    /**
     * Configure geo-location provider and timer for timeout.
     * 
     * @param intent intent to post on location updates
     * @param updateIntervalMS minimum time between updates in milliseconds
     * @param minDistanceMeters minimum distance between updates in meters
     */
    private void registerForGpsUpdates(final PendingIntent intent, final long updateIntervalMS, final float minDistanceMeters) {
        Log.d(TAG, "registerForGpsUpdates :: start");

        // With enabledOnly set to true, disabled providers are skipped, so null means no enabled
        // provider fits the low-accuracy, low-power, no-cost criteria.
        String providerName = androidLocManager.getBestProvider(locProviderCriteria, true);
        Log.d(TAG, "registerForGpsUpdates :: best provider = " + providerName);
        // Check if no providers meet the criteria
        if (providerName == null) {
            // Continue to wait until there is an enabled provider
            waitingForLocationProvider = true;

            // Report "no position" to the helper
            Log.d(TAG, "registerForGpsUpdates :: no location provider available");
            // Null is reported at once. No timeout is armed in this branch, so the wait lasts
            // until some provider becomes enabled.
            helper.processGeoLocationUpdate(null);

            // Register for location updates for every available provider          
            for (String provider : androidLocManager.getProviders(false)) {
                // getProviders(false) includes disabled providers, so their enable notices arrive
                // on the same intent and restart registration in processGpsUpdate.
                androidLocManager.requestLocationUpdates(provider, updateIntervalMS, minDistanceMeters, intent);
            }
        } else {
            // Register for location updates with our location intent (which will end up as a call
            // to onStartCommand() with the same intent)
            androidLocManager.requestLocationUpdates(providerName, updateIntervalMS, minDistanceMeters, intent);

            // Also set up the timeout alarm (two minutes) that will cancel this location update session if it
            // takes too long
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 120000L, locationDeterminationTimeoutIntent);
            // The timeout is 120000 ms, two minutes. Setting an alarm with the same PendingIntent
            // again replaces the earlier timeout rather than adding a second one.
            Log.d(TAG, "registerForGpsUpdates :: intent = " + intent);
        }
    }

    private void unregisterForGpsUpdates() {
        // This removes every registration made with this intent, including all providers
        // registered while waiting.
        androidLocManager.removeUpdates(gpsLocationUpdatedIntent);
    }
}
