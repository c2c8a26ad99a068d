/*
 * Runs as an IntentService: for each action intent it decides whether to fetch weather for the
 * home location, then shows the result in one persistent status-bar notification and sends it by
 * broadcast to the home-screen widgets. onCreate calls init, which caches the application objects,
 * the status-bar setting and whether any widget is placed. onHandleIntent branches on the intent
 * action, resets or checks the stored last-update time, and then either shows a failure message or
 * calls updateWithWeatherData. The last-update time is kept in a field and in default shared
 * preferences, where zero means undefined. Alert notifications pack the LED colour and the
 * notification defaults into one options int, and the application object tracks the last active
 * and the acknowledged alert, so lights, sound and vibration fire only when a new first alert
 * appears.
 */
package com.elvitor.android.weather.weatherwidget;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.AcknowledgementActivity;
import com.elvitor.android.weather.ui.WeatherApp;
import com.elvitor.android.weather.utils.DataLayerAccessor;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

/**
 * Service which handles initiation of data requests to server and placing
 * weather info into status bar and to widget.
 */
public class WSIWeatherDataService extends IntentService {

    public static final String TAG = "WSIWeatherDataService";

    /**
     * Widget provider classes that checkWidgetsEnabled asks AppWidgetManager about; a widget class
     * left out of this array never turns on the widget broadcasts, even when it is placed.
     */
    private static Class<?>[] knownWidgets = {WSIWeatherWidget2x2.class, WSIWeatherWidget2x1.class};

    /**
     * Status-bar icon names are built as prefix, then this sign for negatives, then the absolute
     * value, so -7 becomes "ic_stat_notify_degree_n7" and 25 becomes "ic_stat_notify_degree_25".
     */
    private static final String NEGATIVE_SIGN = "n";
    private static final String NOTIFICATION_ICON_PREFIX = "ic_stat_notify_degree_";

    /**
     * Layout of the options int: the low 8 bits hold Notification.DEFAULT_* flags, and the bits
     * above them hold a 24-bit RGB LED colour, which gets an opaque alpha again when it is
     * unpacked.
     */
    private static final int NOTIFICATION_DEFAULTS_MASK = 0xFF;
    private static final int LED_LIGHT_COLOR_ALPHA = 0xFF000000;
    private static final int RGB_BITWISE_SHIFT = 8;

    private NotificationManager nm;

    private WeatherApp weatherApp;
    private DataLayerAccessor accessor;

    /**
     * Time of the last successful update in milliseconds, where 0 means never updated or reset; it
     * is loaded from preferences the first time getWeatherInfoUpdateTime runs.
     */
    private long weatherInfoUpdateTime = 0;

    /**
     * Both pending intents are built on first use by getAcknowledgementActivityPendingIntent and
     * then reused for the life of this instance.
     */
    private PendingIntent ackIntent;
    private PendingIntent ackIntentWithAlert;

    /**
     * init re-reads both output flags each time the service is created, so a settings or widget
     * change takes effect with the next service instance.
     */
    private boolean isStatusBarNotificationEnabled;
    private boolean isWeatherWidgetEnabled;
    private boolean isWeatherInfoUpdateTimeInitialized;
    /**
     * Set once GPS retrieval has been started, so repeated activation intents do not start it
     * again; the detected and failed actions clear it, and a new instance starts with false.
     */
    private boolean isMobileLocationUpdateScheduled;

    /**
     * Default constructor.
     */
    public WSIWeatherDataService() {
        super("WSIWeatherDataService");
    }

    /**
     * Checks whether any instance of the WSI widget is enabled or not.
     * @param context an application context.
     * @return boolean value as described in the method description.
     */
    public static boolean checkWidgetsEnabled(final Context context) {
        // The search stops at the first widget class with at least one placed id; if no class has
        // an id, the result stays false.
        boolean result = false;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (Class<?> widgetClass : knownWidgets) {
            ComponentName thisWidget = new ComponentName(context, widgetClass);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds.length > 0) {
                result = true;
                break;
            }
        }
        
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // init must run before any intent is handled, because onHandleIntent relies on the
        // accessor, the notification manager and the two enabled flags.
        init();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (ConfigInfo.DEBUG) Log.w(TAG, "onHandleIntent :: start action = " + intent.getAction());

        // When both outputs are off, the intent is dropped: no fetch happens and the update time
        // is left alone.
        if (!isStatusBarNotificationEnabled && !isWeatherWidgetEnabled) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "Nothing to update: both the weather widget and the status bar notification are disabled.");
            }
        } else {
            LocationManager locationManager = this.accessor.getLocationManager();
            // An uninitialised location manager means no home location can be read yet, so the
            // no-location text is shown as if it were the location name.
            if (!locationManager.isInitialized()) {
                if (ConfigInfo.DEBUG) Log.d(TAG, "onHandleIntent :: location manager haven't been initialized yet");
                noWeatherDataNotification(getString(R.string.no_location_data));
            } else {
                String intentAction = intent.getAction();

                // The GPS start only reports progress; the result arrives later as a detected or
                // failed action.
                if (intentAction.equals("com.elvitor.android.weather.GPS_LOCATION_RETRIEVE_STARTED")) {
                    if (ConfigInfo.DEBUG) {
                        Log.d(TAG, "onHandleIntent :: end GPS started; thread = " + Thread.currentThread().getId());
                    }
                    return;
                }

                // May be null; every branch below checks it before the fetch.
                Location homeLocation = this.accessor
                    .getLocationManager().getHomeLocation();
                
                if (ConfigInfo.DEBUG) Log.d(TAG, "onHandleIntent :: homeLocation = " + homeLocation);

                // Worked example of the 30-minute window, which is 1,800,000 ms: a last update 20
                // minutes ago returns here, while one 40 minutes ago, or a stored 0, falls through
                // to a fresh fetch.
                if (intentAction.equals("com.elvitor.android.weather.CONNECTION_RESTORED")) {
                    long lastUpdateTime = getWeatherInfoUpdateTime();
                    // if data were updated no more than 30 minutes ago - do nothing
                    if ((lastUpdateTime != 0) 
                       && (ServiceUtils.getCurrentTimeMs() - lastUpdateTime <= 
                               1800000L)) {
                        return;
                    } // else - perform a weather data update
                } else if (intentAction.equals("com.elvitor.android.weather.MOBILE_LOCATION_DETECTED")) {
                    // Clearing the update time makes the no-location and offline checks below
                    // treat the data as undefined, and clearing the flag lets a later activation
                    // start GPS again; the fetch then follows.
                    setWeatherInfoUpdateTime(0);
                    resetMobileLocationUpdateScheduled();
                } else if (intentAction.equals("com.elvitor.android.weather.HOME_LOCATION_CHANGED")) {
                    // The time recorded for the previous location must not hide missing data for
                    // the new one, so it is reset before fetching.
                    setWeatherInfoUpdateTime(0);
                } else if (intentAction.equals("com.elvitor.android.weather.GPS_LOCATION_RETRIEVE_FAILED")) {
                    if (ConfigInfo.DEBUG) {
                        Log.d(TAG, "onHandleIntent :: end GPS failed; thread = " + Thread.currentThread().getId());
                    }
                    // With no home location the GPS failure is shown and handling stops; otherwise
                    // the fetch below runs for the existing home location.
                    setWeatherInfoUpdateTime(0);
                    resetMobileLocationUpdateScheduled();
                    /* GPS location update failed */
                    if (homeLocation == null) {
                        gpsFailedNotification();
                        return;
                    }
                } else if (intentAction.equals("com.elvitor.android.weather.ACTIVATE_WEATHER_SERVICE")) {
                    // When the home location is the mobile one, a fresh fix is requested instead
                    // of fetching now; this method fetches again only when a later intent reaches
                    // it. Any other action, including ACKNOWLEDGE_ALERT, falls through to the
                    // fetch.
                    if (locationManager.getLocationHolder().isMobileLocationHome()) {
                        if (ConfigInfo.DEBUG) {
                            Log.d(TAG, "'Mobile' is set as the home location."
                                + " Going to get a new location fix.");
                        }
                        scheduleMobileLocationUpdate();
                        return;
                    }
                }

                // Without a home location the failure message is shown only if home is not the
                // mobile location and no update was ever recorded; otherwise the earlier display
                // stays as it is.
                if (homeLocation == null) {
                    if (!this.accessor.getLocationManager().getLocationHolder().isMobileLocationHome()
                            && isWeatherInfoUpdateTimeUndefined()) {
                        locationRetrieveFailedNotification();
                    }

                    if (ConfigInfo.DEBUG) {
                        Log.d(TAG, "onHandleIntent :: end no location; thread = "
                                + Thread.currentThread().getId());
                    }
                } else if (!WSIServerConnector.getConnector().isNetworkAvailable(getApplicationContext())
                     && isWeatherInfoUpdateTimeUndefined()) {
                    noWeatherDataNotification(homeLocation.getShortDescription());
                    if (ConfigInfo.DEBUG) {
                        Log.d(TAG, "onHandleIntent :: end network unavailable; thread = "
                                 + Thread.currentThread().getId());
                    }
                } else {
                    WeatherInfo weatherInfo = this.accessor.getWeatherDataProvider().
                            getWeatherInfoForLocation(homeLocation);

                    Log.d(TAG, "onHandleIntent :: weatherInfo = " + weatherInfo);

                    // A null result shows the no-data message under the location's short
                    // description and leaves the stored update time unchanged.
                    if (weatherInfo == null) {
                        noWeatherDataNotification(homeLocation.getShortDescription());
                        Log.d(TAG, "onHandleIntent :: end no weather data; thread = "
                              + Thread.currentThread().getId());
                    } else {
                        // The first alert is marked acknowledged before redrawing, so the
                        // updateNotification call below finds it equal to the acknowledged alert
                        // and shows the temperature icon without alert lights or sounds. With no
                        // alerts left, nothing is redrawn.
                        if (intentAction.equals("com.elvitor.android.weather.ACKNOWLEDGE_ALERT")) {
                            Log.d(TAG, "onHandleIntent :: NOTIFICATION_ACKNOWLEDGE_ALERT_ACTION; thread = "
                                    + Thread.currentThread().getId());
                            List<WeatherAlert> alerts = weatherInfo.getWeatherAlerts();
                            if (alerts == null || alerts.isEmpty()) {
                                // the alerts are no longer available, so
                                // there is nothing to acknowledge.
                                return;
                            }

                            weatherApp.setAlertAcknowledged(alerts.get(0));
                        }

                        // The temperature unit is read from settings on every update, so a unit
                        // change shows up at the next handled intent.
                        updateWithWeatherData(weatherInfo, weatherApp
                                .getSettingsAccessor().getCurrentTemperatureUnits(),
                                homeLocation);

                        if (ConfigInfo.DEBUG) Log.d(TAG, "onHandleIntent :: end; thread = " + Thread.currentThread().getId());
                    }
                }
            }
        }
    }

    /**
     * Starts the GPS retriever service, limited to the application's own package, at most once
     * until resetMobileLocationUpdateScheduled clears the flag.
     */
    private void scheduleMobileLocationUpdate() {
        // lets GPS FEATURE to update the mobile location.
        if (!isMobileLocationUpdateScheduled) {
            Intent startGpsLocationRetriever = new Intent("com.elvitor.android.weather.GPS_FEATURE_ACTIVATED");
            getApplicationContext().startService(startGpsLocationRetriever.setPackage(getPackageName()));

            isMobileLocationUpdateScheduled = true;
        }
    }

    private void resetMobileLocationUpdateScheduled() {
        isMobileLocationUpdateScheduled = false;
    }

    /**
     * Initialize variables.
     */
    private void init() {
        // The application and accessor are fetched only once per instance, while the status-bar
        // setting, the widget presence and the notification manager are read again on every call.
        if (weatherApp == null) {
            weatherApp = (WeatherApp) getApplication();
            accessor = weatherApp.getDataLayerAccessor();
        }

        isStatusBarNotificationEnabled = weatherApp.getSettingsAccessor().isStatusBarNotificationEnabled();

        isWeatherWidgetEnabled = checkWidgetsEnabled(getApplicationContext());

        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns one of two cached pending intents for the acknowledgement screen; only the alert
     * variant carries the ACKNOWLEDGE_ALERT action and the ALERT_VISIBLE extra set to true.
     */
    private PendingIntent getAcknowledgementActivityPendingIntent(boolean isAlertVisible) {
        PendingIntent ackPending;
        if (isAlertVisible) {
            if (ackIntentWithAlert == null) {
                Intent alertShowed = new Intent(getApplicationContext(), AcknowledgementActivity.class);
                alertShowed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alertShowed.setAction("com.elvitor.android.weather.ACKNOWLEDGE_ALERT");
                alertShowed.putExtra("com.elvitor.android.weather.ALERT_VISIBLE", true);
                ackIntentWithAlert = PendingIntent.getActivity(getApplicationContext(), 0, alertShowed, 0);
            }
            ackPending = ackIntentWithAlert;
        } else {
            if (ackIntent == null) {
                Intent alertNotShowed = new Intent(getApplicationContext(), AcknowledgementActivity.class);
                alertNotShowed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ackIntent = PendingIntent.getActivity(getApplicationContext(), 0, alertNotShowed, 0);
            }
            ackPending = ackIntent;
        }
        return ackPending;
    }

    private void updateNotification(final int iconRes, final String title, final RemoteViews views) {
        // Uses the plain acknowledgement intent with options 0, so no lights, sound or vibration.
        updateNotification(iconRes, title, views, getAcknowledgementActivityPendingIntent(false));
    }

    private void updateNotification(final int iconRes, final String title, final RemoteViews views, PendingIntent pendIntent) {
        updateNotification(iconRes, title, views, pendIntent, 0);
    }

    /**
     * Builds the notification; FLAG_NO_CLEAR stops the user from dismissing it with clear-all, so
     * it stays until it is replaced.
     */
    private void updateNotification(final int iconRes, final String title, final RemoteViews views,
                                    PendingIntent pendIntent, int options) {
        final Notification n = new Notification(iconRes, title, System.currentTimeMillis());
        n.contentIntent = pendIntent;
        n.flags = Notification.FLAG_NO_CLEAR;

        // the upper bits of the options hold the LED color, the lower byte the notification defaults
        final int color = (options >>> RGB_BITWISE_SHIFT);
        // An RGB value of zero leaves the lights off. Worked example: an alert colour of
        // 0xFF00FF00 shifted left by 8 becomes 0x00FF0000, OR DEFAULT_SOUND (1) gives 0x00FF0001;
        // unpacking gives 0x0000FF00, then the LED value 0xFF00FF00, with defaults 0x01.
        if (color != 0) {
            n.flags |= Notification.FLAG_SHOW_LIGHTS;
            n.ledARGB = LED_LIGHT_COLOR_ALPHA | color;
        }
        n.defaults = (options & NOTIFICATION_DEFAULTS_MASK);
        n.contentView = views;

        // A fixed id means each call replaces the single notification instead of adding a new one.
        nm.notify(16764091, n);
    }

    private void updateNotification(final String title, final RemoteViews views, CurrentConditions currentConditions,
                                    int currentTemp, final List<WeatherAlert> alerts) {
        // Only the first alert counts. If it is not the acknowledged one, the alert icon and alert
        // intent are used and the method returns early, leaving getNotificationFlags to record it
        // as last active.
        WeatherAlert curAlert = null;
        if (alerts != null && !alerts.isEmpty()) {
            curAlert = alerts.get(0);
            WeatherAlert acknowledgedAlert = weatherApp.getAcknowledgedAlert();
            if (curAlert != null && !curAlert.equals(acknowledgedAlert)) {
                final int options = getNotificationFlags(curAlert);
                final int alertTypeIcon = getAlertIcon(curAlert.getType());
                final boolean isAlertVisible = true;
                updateNotification(alertTypeIcon, title, views, getAcknowledgementActivityPendingIntent(isAlertVisible), options);
                return;
            }
        }

        // This point is reached with no alert or an acknowledged one; recording null here means
        // the same alert, if it comes back later, counts as new and lights and sounds again.
        weatherApp.setLastActiveAlert(curAlert);

        // Without current conditions there is no real temperature (currentTemp stays 0), so the
        // fixed fallback drawable is used instead of a degree icon.
        final int iconRes = (currentConditions != null ? getSbDegreeIconRes(currentTemp) : R.drawable.wx_86);

        final boolean isAlertVisible = false;
        updateNotification(iconRes, title, views, getAcknowledgementActivityPendingIntent(isAlertVisible));
    }

    /**
     * Returns non-zero options only for an alert that differs from the last active one, and
     * records it; later updates with the same alert return 0, so sound, vibration and LED fire
     * once per new alert.
     */
    private int getNotificationFlags(WeatherAlert alert) {
        int options = 0;
        if (!alert.equals(weatherApp.getLastActiveAlert())) {
            SettingsAccessor settingsAccessor = weatherApp.getSettingsAccessor();
            if (settingsAccessor.useNotificationLedLights()) {
                options |= getAlertColor(alert.getType()) << RGB_BITWISE_SHIFT;
            }
            if (settingsAccessor.useNotificationSounds()) {
                options |= Notification.DEFAULT_SOUND;
            }
            if (settingsAccessor.useNotificationVibro()) {
                options |= Notification.DEFAULT_VIBRATE;
            }
            weatherApp.setLastActiveAlert(alert);
        }
        return options;
    }

    /**
     * Set view to {@link #nm} which shows "GPS location retrieving failed" message.
     * In case when status bar notification is disabled does not update it.
     */
    private void gpsFailedNotification() {
        // create view from layout
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar_notification_info_line_layout);
        // set text to gps failed
        views.setTextViewText(R.id.sb_info_line, getResources().getString(
                R.string.gps_location_retrieving_failed));
        // set updated information
        if (isStatusBarNotificationEnabled) {
            // Status bar and widget are updated independently, each only if its flag from init is
            // set.
            updateNotification(R.drawable.wx_86, getString(R.string.gps_failed_text), views);
        }
        if (isWeatherWidgetEnabled) {
            Intent alertWidget = new Intent("com.elvitor.android.weather.UPDATE_WIDGET_GPS_FAILED");
            sendBroadcast(alertWidget);
        }
    }

    /**
     * Same pattern as gpsFailedNotification but with location-retrieval texts and a separate
     * widget action.
     */
    private void locationRetrieveFailedNotification() {
        // create view from layout
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.status_bar_notification_info_line_layout);
        // set text to location retrieving failed
        views.setTextViewText(R.id.sb_info_line, getResources().getString(
                R.string.location_retrieving_failed));
        // set updated information
        if (isStatusBarNotificationEnabled) {
            updateNotification(R.drawable.wx_86, getString(R.string.location_retrieve_failed_text), views);

        }
        if (isWeatherWidgetEnabled) {
            Intent alertWidget = new Intent("com.elvitor.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION");
            sendBroadcast(alertWidget);
        }
    }

    /**
     * Set view to {@link #nm} which shows "no weather data" message. In case
     * when status bar notification is disabled does not update it.
     */
    private void noWeatherDataNotification(String homeLocationName) {
        String noTempText = getString(R.string.no_temp_data);
        if (isStatusBarNotificationEnabled) {
            // The alert holder is hidden and the description is emptied explicitly, so the
            // layout's own defaults cannot show stale alert or condition text.
            RemoteViews sbViews = new RemoteViews(getPackageName(), R.layout.status_bar_temperature_layout);

            // set text location
            sbViews.setTextViewText(R.id.sb_location, homeLocationName);
            sbViews.setImageViewResource(R.id.sb_weather_icon, R.drawable.wx_86);
            sbViews.setTextViewText(R.id.sb_current_temp, noTempText);
            sbViews.setViewVisibility(R.id.sb_weather_alert_holder, View.GONE);
            sbViews.setTextViewText(R.id.sb_current_conditions_desc, "");
            updateNotification(R.drawable.wx_86, homeLocationName, sbViews);

        }
        if (isWeatherWidgetEnabled) {
            // send intent with update information from widget
            Intent alertWidget = new Intent("com.elvitor.android.weather.UPDATE_WIDGET_NO_DATA");
            // The widget reads the location name under this extra key.
            alertWidget.putExtra("homeLocationName_key", homeLocationName);
            sendBroadcast(alertWidget.setPackage(getPackageName()));
        }
    }

    /**
     * Sets up layout for status bar with next arguments: location name -
     * homeLocation.toString(), current temperature, alert sign - can be
     * <code>null</code> if not exist, current conditions description. Intent
     * with the same content sended for update info on widget.
     * @param weatherInfo - receiving data.
     * @param tempUnit - temperature units to show.
     * @param homeLocation - location the data belongs to.
     */
    private void updateWithWeatherData(final WeatherInfo weatherInfo, TemperatureUnit tempUnit, Location homeLocation) {
        // These defaults hold when current conditions are missing: empty temperature text, 0
        // degrees and the fallback icon. Any unit other than F or C also leaves the text empty and
        // the temperature at 0.
        int currentTemp = 0;
        String tempString = "";
        String weatherDescription = "";
        final List<WeatherAlert> alerts = weatherInfo.getWeatherAlerts();
        final int currentIconRes;
        final CurrentConditions currentConditions = weatherInfo.getCurrentConditions();

        if (currentConditions != null) {
            switch (tempUnit) {
                case F:
                    currentTemp = currentConditions.getTempF();
                    // For example 72 followed by the degree-F string resource; the sign comes from
                    // resources, not from code.
                    tempString = currentTemp + getResources().getString(R.string.degree_f_sign);
                    break;
                case C:
                    currentTemp = currentConditions.getTempC();
                    tempString = currentTemp + getResources().getString(R.string.degree_c_sign);
                    break;
            }
            weatherDescription = currentConditions.getWeather();
            currentIconRes = getWeatherIcon(currentConditions.getIconCode());
        } else {
            currentIconRes = R.drawable.wx_86;
        }

        // set updated information
        if (isStatusBarNotificationEnabled) {
            RemoteViews sbViews = new RemoteViews(getPackageName(), R.layout.status_bar_temperature_layout);
            // set text location
            sbViews.setTextViewText(R.id.sb_location, homeLocation.toString());
            sbViews.setTextViewText(R.id.sb_current_conditions_desc, weatherDescription);
            sbViews.setImageViewResource(R.id.sb_weather_icon, currentIconRes);
            sbViews.setTextViewText(R.id.sb_current_temp, tempString);
            // The first alert appears in the expanded view even when it is acknowledged;
            // acknowledgement only changes the icon, the intent and the lights or sounds.
            if (alerts != null && !alerts.isEmpty()) {
                WeatherAlert alert = alerts.get(0);
                sbViews.setImageViewResource(R.id.sb_weather_alert_icon, getAlertIcon(alert.getType()));
                sbViews.setViewVisibility(R.id.sb_weather_alert_holder, View.VISIBLE);
                sbViews.setTextViewText(R.id.sb_current_alerts_desc, alert.getHeadline());
            } else {
                sbViews.setViewVisibility(R.id.sb_weather_alert_holder, View.GONE);
            }
            updateNotification(homeLocation.toString(), sbViews, currentConditions, currentTemp, alerts);
        }
        if (isWeatherWidgetEnabled) {
            // Debug logging of the data happens only on the widget path.
            logWeatherInfoContents(weatherInfo);
            // send intent with update information from widget
            Intent updateWithDataIntent = new Intent("com.elvitor.android.weather.UPDATE_WIDGET_WITH_DATA");
            // The widget receiver reads the data, location and unit back under these three keys;
            // the intent is limited to this package.
            updateWithDataIntent.putExtra("weatherInfo_key", weatherInfo);
            updateWithDataIntent.putExtra("homeLocation_key", homeLocation);
            updateWithDataIntent.putExtra("tempUnit_key", tempUnit);
            sendBroadcast(updateWithDataIntent.setPackage(getPackageName()));
        }

        // save last update time for widget
        setWeatherInfoUpdateTime(ServiceUtils.getCurrentTimeMs());
    }

    /**
     * Logs only sizes and top-level values, never the forecast entries, and only when debug is on.
     */
    private void logWeatherInfoContents(final WeatherInfo weatherInfo) {
        if (ConfigInfo.DEBUG) {
            if (weatherInfo == null) {
                Log.d(TAG, "logWeatherInfoContents: no weather data");
            } else {
                Log.d(TAG, "logWeatherInfoContents: timeReceived = " + weatherInfo.getTimeReceived());
                Log.d(TAG, "logWeatherInfoContents: CurrentConditions = "
                        + weatherInfo.getCurrentConditions());
                final List<HourlyForecast> hourlyForecasts = weatherInfo.getHourlyForecasts();
                Log.d(TAG, "logWeatherInfoContents: hourlyForecasts = "
                        + (hourlyForecasts == null ? "null" : hourlyForecasts.size() + " hours"));
                final SortedMap<Integer, DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
                Log.d(TAG, "logWeatherInfoContents: dailyForecasts = "
                        + (dailyForecasts == null ? "null" : dailyForecasts.size() + " days"));
                final List<WeatherAlert> weatherAlerts = weatherInfo.getWeatherAlerts();
                Log.d(TAG, "logWeatherInfoContents: weatherAlerts = "
                        + (weatherAlerts == null ? "null" : weatherAlerts.size() + " alerts"));
            }
        }
    }

    /**
     * Get weather icon resource id for given weather code.
     * @param iconCode - icon code for which the icon is needed.
     * @return resource id of the weather icon.
     */
    private int getWeatherIcon(final String iconCode) {
        // Maps an icon code to a drawable named "wx_" plus the code, for example code "12" becomes
        // "wx_12".
        return ResourceUtils.getImageResourceId("wx_" + iconCode, this);
    }

    /**
     * Get status bar icon resource id for given temperature and which can be
     * used to show up in status bar.
     * @param currentTemp current temperature for which get notification icon.
     * @return resource id which can be used for getting notification icon.
     */
    private int getSbDegreeIconRes(int currentTemp) {
        StringBuilder sd = new StringBuilder(NOTIFICATION_ICON_PREFIX);
        int iconRes;

        // Values below -130 or above 130 use fixed end icons. Worked example: -140 gives the n130
        // icon, -7 looks up "ic_stat_notify_degree_n7", and if that lookup throws
        // Resources.NotFoundException the download icon set just before is kept.
        if (currentTemp < -130) {
            iconRes = R.drawable.ic_stat_notify_degree_n130;
        } else if (currentTemp > 130) {
            iconRes = R.drawable.ic_stat_notify_degree_130;
        } else {
            if (currentTemp < 0) {
                sd.append(NEGATIVE_SIGN);
            }
            sd.append(Math.abs(currentTemp));
            iconRes = R.drawable.stat_downloading;
            try {
                iconRes = ResourceUtils.getImageResourceId(sd.toString(), this);
            } catch (Resources.NotFoundException e) {
                // keep the default icon
            }
        }
        return iconRes;
    }

    private int getAlertIcon(AlertType severity) {
        // Locale.US keeps the lowercase enum name independent of the device locale, so WARNING
        // always becomes "ic_stat_notify_alert_warning".
        String imageSuffix = severity.toString().toLowerCase(Locale.US);
        return ResourceUtils.getImageResourceId("ic_stat_notify_alert_" + imageSuffix, this);
    }

    private int getAlertColor(AlertType severity) {
        int color = 0;
        // An alert type without a case here returns 0, which updateNotification reads as no LED.
        switch (severity) {
            case STATEMENT:
                color = getResources().getColor(R.color.alert_led_color_statement);
                break;
            case ADVISORY:
                color = getResources().getColor(R.color.alert_led_color_advisory);
                break;
            case WATCH:
                color = getResources().getColor(R.color.alert_led_color_watch);
                break;
            case WARNING:
                color = getResources().getColor(R.color.alert_led_color_warning);
                break;
        }
        return color;
    }

    private synchronized long getWeatherInfoUpdateTime() {
        // Loads from preferences only once per instance; a stored value of the wrong type throws
        // ClassCastException, and then the key is cleared and the time is treated as 0. It is
        // synchronized together with the setter.
        if (!isWeatherInfoUpdateTimeInitialized) {
            Context context = getApplicationContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String key = getString(R.string.weather_info_update_time_key);

            try {
                weatherInfoUpdateTime = preferences
                    .getLong(key, 0);
            } catch (ClassCastException cce) {
                Log.e(TAG, "Unable to get the weather info update time.", cce);
                weatherApp.clearPreference(preferences, key);

                weatherInfoUpdateTime = 0;
            }
            isWeatherInfoUpdateTimeInitialized = true;
        }
        return weatherInfoUpdateTime;
    }

    private boolean isWeatherInfoUpdateTimeUndefined() {
        // True when no update has been recorded or the time was reset to 0.
        return (getWeatherInfoUpdateTime() == 0);
    }

    private synchronized void setWeatherInfoUpdateTime(long time) {
        // Marking the cache initialised stops the getter from reloading the old preference value.
        weatherInfoUpdateTime = time;
        isWeatherInfoUpdateTimeInitialized = true;
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = getString(R.string.weather_info_update_time_key);

        // Zero removes the key instead of storing it, so a later fresh load still reads the
        // default 0; other values are written with a synchronous commit.
        if (time == 0) {
            weatherApp.clearPreference(preferences, key);
        } else {
            preferences.edit().putLong(key, time).commit();
        }
    }
}
