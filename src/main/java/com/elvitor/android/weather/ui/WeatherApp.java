package com.elvitor.android.weather.ui;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.DataLayerAccessor;
import com.elvitor.android.weather.utils.FlurryAnalyticsProvider;
import com.elvitor.android.weather.utils.NullAnalyticsProvider;
import com.elvitor.android.weather.utils.OmnitureAnalyticsProvider;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;
import com.elvitor.android.weather.weatherwidget.helpers.WeatherDataServiceHelper;
import com.belronor.android.framework.settings.helpers.AnalyticsType;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.controlls.LogoImage;
import com.belronor.android.framework.ui.utils.IApplicationInfo;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.MediaAccessProvider;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.controller.WeatherTileProvider;
import com.belronor.android.framework.wxdata.geodata.controller.GeoDataManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application object: holds the settings, the data layer and the analytics provider, runs the server
 * connection check (which also downloads the override configuration) and keeps track of the started screens
 * and of the alert acknowledgement state.
 */
public class WeatherApp extends Application implements IApplicationInfo {

    private static final String TAG = WeatherApp.class.getSimpleName();

    private static final String OVERRIDE_CONFIG_FILE = "override_config.xml";

    private SettingsAccessor settingsAccessor;
    private DataLayerAccessor dataLayerAccessor;
    private IAnalyticsProvider analyticsProvider;
    private WeatherDataServiceHelper weatherDataServiceHelper;

    private final Handler uiHandler = new Handler();
    private final List<ServerConnectionCheckUpdateListener> updateListeners =
            new ArrayList<ServerConnectionCheckUpdateListener>();
    private boolean isConnectionCheckFinished;
    private boolean isConnectionCheckFailed;
    private boolean isConnectionCheckRequested;

    private boolean isOnceStarted;
    private boolean isRestarted;
    private boolean isConfigUpdated;
    private String overrideConfigUpdateMessage;
    private Class<? extends Activity> restartedActivity;
    private Class<? extends Activity> lastStartedActivity;
    private final Set<Class<? extends Activity>> runningActivities = new HashSet<Class<? extends Activity>>();

    private WeatherAlert acknowledgedAlert;
    private WeatherAlert lastActiveAlert;

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigInfo.updateDebugState(getApplicationInfo());
        try {
            settingsAccessor = new SettingsAccessor(this, R.xml.app_settings, R.xml.skin_settings);
            if (getFileStreamPath(OVERRIDE_CONFIG_FILE).exists()) {
                settingsAccessor.updateSettingsFromXmlFile(OVERRIDE_CONFIG_FILE);
            }
            WSIServerConnector.getConnector().setServiceHost(settingsAccessor.getXmlService());
            LogoImage.setLogoIcon(settingsAccessor.getSkinSettings().getLogo());

            LocationManager locationManager = new LocationManager(this);
            WeatherForecastDataProvider weatherDataProvider = new WeatherForecastDataProvider(settingsAccessor);
            locationManager.registerCurrentLocationChangeListener(weatherDataProvider);
            weatherDataProvider.onCurrentLocationChanged(locationManager.getCurrentLocation());
            dataLayerAccessor = new DataLayerAccessor(locationManager, weatherDataProvider,
                    new WeatherTileProvider(settingsAccessor),
                    new GeoDataManager(settingsAccessor, settingsAccessor.getOverlays().values()));
            if (settingsAccessor.getMrssVideo() != null) {
                dataLayerAccessor.setMediaAccessProvider(new MediaAccessProvider(settingsAccessor.getMrssVideo()));
            }
            weatherDataServiceHelper = new WeatherDataServiceHelper(this, locationManager);
            locationManager.registerCurrentLocationChangeListener(weatherDataServiceHelper);
        } catch (Exception e) {
            throw new IllegalStateException("The application configuration can't be read", e);
        }

        analyticsProvider = createAnalyticsProvider();
    }

    private IAnalyticsProvider createAnalyticsProvider() {
        try {
            AnalyticsType type = settingsAccessor.getAnalyticsType();
            if (type == AnalyticsType.FLURRY) {
                return new FlurryAnalyticsProvider(settingsAccessor.getAnalyticsParameters(), getAppVersion());
            } else if (type == AnalyticsType.OMNITURE) {
                return new OmnitureAnalyticsProvider(settingsAccessor.getAnalyticsParameters(), this);
            }
        } catch (NullPointerException npe) {
            Log.w(TAG, "The analytics provider is not configured", npe);
        }
        return new NullAnalyticsProvider();
    }

    public SettingsAccessor getSettingsAccessor() {
        return settingsAccessor;
    }

    public DataLayerAccessor getDataLayerAccessor() {
        return dataLayerAccessor;
    }

    public WeatherDataServiceHelper getWeatherDataServiceHelper() {
        return weatherDataServiceHelper;
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return analyticsProvider;
    }

    public Class<? extends Activity> getDefaultStartActivity() {
        return MapViewActivity.class;
    }

    /**
     * Called when the application UI is started from the splash screen.
     */
    public void setStarted() {
        isRestarted = isOnceStarted;
        isOnceStarted = true;
        restartedActivity = null;
        sendBroadcast(new Intent("com.elvitor.android.weather.APPLICATION_UI_STARTED"));
    }

    public boolean isApplicationOnceStarted() {
        return isOnceStarted;
    }

    public boolean isApplicationRestarted() {
        return isRestarted;
    }

    /**
     * @return true for the first screen shown after the application UI was started
     */
    public boolean isApplicationRestarted(Class<? extends Activity> activityClass) {
        return activityClass.equals(restartedActivity);
    }

    public boolean isApplicationConfigUpdated() {
        return isConfigUpdated;
    }

    /**
     * Reloads the settings from the downloaded override configuration.
     */
    public void updateApplicationSettings() {
        try {
            settingsAccessor.updateSettingsFromXmlFile(OVERRIDE_CONFIG_FILE);
        } catch (Exception e) {
            Log.w(TAG, "The override configuration is not loaded: " + e);
        }
    }

    public String getOverrideConfigUpdateMessage() {
        return isConfigUpdated ? overrideConfigUpdateMessage : null;
    }

    public void setActivityStarted(Class<? extends Activity> activityClass) {
        if (restartedActivity == null) {
            restartedActivity = activityClass;
        }
        lastStartedActivity = activityClass;
        runningActivities.add(activityClass);
    }

    public void setActivityStopped(Class<? extends Activity> activityClass) {
        runningActivities.remove(activityClass);
    }

    public Class<? extends Activity> getLastStartedApplicationActivity() {
        return lastStartedActivity;
    }

    public boolean isApplicationUIRunning() {
        return !runningActivities.isEmpty();
    }

    public void registerUpdateListener(ServerConnectionCheckUpdateListener listener) {
        synchronized (updateListeners) {
            if (!updateListeners.contains(listener)) {
                updateListeners.add(listener);
            }
        }
    }

    public void unregisterUpdateListener(ServerConnectionCheckUpdateListener listener) {
        synchronized (updateListeners) {
            updateListeners.remove(listener);
        }
    }

    public boolean isConnectionCheckFinished() {
        return isConnectionCheckFinished;
    }

    public boolean isConnectionCheckFailed() {
        return isConnectionCheckFailed;
    }

    public void setConnectionCheckRequested() {
        isConnectionCheckRequested = true;
    }

    public void rerunServerConnectionCheckIfRequested() {
        if (isConnectionCheckRequested) {
            runServerConnectionCheck();
        }
    }

    public void requestServerConnectionCheckForVisibleApplication() {
        if (isApplicationUIRunning()) {
            runServerConnectionCheck();
        } else {
            setConnectionCheckRequested();
        }
    }

    /**
     * Checks in the background that the network and the weather service are reachable, downloading the
     * override configuration on the way, and tells the listeners how it ended.
     */
    public void runServerConnectionCheck() {
        isConnectionCheckRequested = false;
        isConnectionCheckFinished = false;
        isConnectionCheckFailed = false;
        for (ServerConnectionCheckUpdateListener listener : getUpdateListeners()) {
            listener.onPreServerConnectionCheck();
        }
        new Thread(new Runnable() {
            public void run() {
                final boolean connected = checkServerConnection();
                uiHandler.post(new Runnable() {
                    public void run() {
                        isConnectionCheckFinished = true;
                        isConnectionCheckFailed = !connected;
                        for (ServerConnectionCheckUpdateListener listener : getUpdateListeners()) {
                            if (connected) {
                                listener.onServerConnectionCheckFinished();
                            } else {
                                listener.onServerConnectionCheckFailed();
                            }
                        }
                    }
                });
            }
        }, "ServerConnectionCheck").start();
    }

    private List<ServerConnectionCheckUpdateListener> getUpdateListeners() {
        synchronized (updateListeners) {
            return new ArrayList<ServerConnectionCheckUpdateListener>(updateListeners);
        }
    }

    private boolean checkServerConnection() {
        if (!WSIServerConnector.getConnector().isNetworkAvailable(this)) {
            return false;
        }
        String url = settingsAccessor.getOverrideConfigUrl();
        try {
            addDefaultLocationIfNone();
            if (url == null || url.length() == 0) {
                return true;
            }
            byte[] config = download(url);
            byte[] current = getFileStreamPath(OVERRIDE_CONFIG_FILE).exists() ? read(OVERRIDE_CONFIG_FILE) : null;
            if (!Arrays.equals(config, current)) {
                String pendingFile = OVERRIDE_CONFIG_FILE + ".tmp";
                FileOutputStream out = openFileOutput(pendingFile, MODE_PRIVATE);
                try {
                    out.write(config);
                } finally {
                    out.close();
                }
                settingsAccessor.updateSettingsFromXmlFile(pendingFile);
                if (!getFileStreamPath(pendingFile).renameTo(getFileStreamPath(OVERRIDE_CONFIG_FILE))) {
                    throw new IOException("The override configuration can't be saved");
                }
                overrideConfigUpdateMessage = settingsAccessor.getOverrideConfigUpdateMessage();
                isConfigUpdated = current != null;
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Server connection check failed: " + e);
            return false;
        }
    }

    /**
     * On the first start, when no location is saved, adds the skin's default location as the home location.
     */
    private void addDefaultLocationIfNone() throws Exception {
        LocationManager locationManager = dataLayerAccessor.getLocationManager();
        if (locationManager.getLocationHolder().getLocationsForManagement(false).isEmpty()
                && settingsAccessor.getSkinSettings().getDefaultLocation() != null) {
            List<Location> found = LocationSearchProvider.searchLocationByZipCode(
                    settingsAccessor.getSkinSettings().getDefaultLocation().getZipCode(), settingsAccessor);
            if (!found.isEmpty()) {
                dataLayerAccessor.addNewLocation(found.get(0));
                locationManager.setHomeLocation(found.get(0));
            }
        }
    }

    private static byte[] download(String url) throws IOException {
        InputStream in = new URL(WSIServerConnector.getConnector().getRequestUrl(url)).openStream();
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private byte[] read(String fileName) throws IOException {
        FileInputStream in = openFileInput(fileName);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Stops the data layer services; the next start from the splash screen restarts the UI.
     */
    public void shutdownApplication() {
        dataLayerAccessor.shutdown();
        runningActivities.clear();
        restartedActivity = null;
    }

    public void sendAlertAcknowledgementIntent() {
        startService(new Intent("com.elvitor.android.weather.ACKNOWLEDGE_ALERT").setPackage(getPackageName()));
    }

    public static void sendPendingIntent(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "The pending intent was cancelled", e);
        }
    }

    public synchronized WeatherAlert getAcknowledgedAlert() {
        return acknowledgedAlert;
    }

    public synchronized void setAlertAcknowledged(WeatherAlert alert) {
        acknowledgedAlert = alert;
    }

    public synchronized WeatherAlert getLastActiveAlert() {
        return lastActiveAlert;
    }

    public synchronized void setLastActiveAlert(WeatherAlert alert) {
        lastActiveAlert = alert;
    }

    public void clearPreference(SharedPreferences preferences, String key) {
        preferences.edit().remove(key).commit();
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public String getExtendedAppVersion() {
        PackageInfo info = getPackageInfo();
        return info.versionName + " (" + info.versionCode + ")";
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
