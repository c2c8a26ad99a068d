package com.elvitor.android.weather.weatherwidget;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.WeatherApp;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.Date;

/**
 * Helps to get WeatherService instance started or canceled based on different messages or actions.
 * Controls WeatherService scheduling depending on weather widgets state.
 * 
 */
public class StartupBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = StartupBroadcastReceiver.class
            .getSimpleName();

    /**
     * Analyses the action extract from intent and performs some activity
     * related to that action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive :: action = " + action);
        }

        WeatherApp wsiApp = getWeatherApp(context);

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            /**
             * Occurs when network connectivity is changed With this action
             * the check for network availability is performed.
             */
            if (WSIServerConnector.getConnector().isNetworkAvailable( context )) {
                wsiApp.requestServerConnectionCheckForVisibleApplication();
                if (isStatusBarNotificationEnabled(wsiApp)
                        || isWeatherWidgetEnabled(context)) {
                    // The first run comes 20 s after connectivity returns when no alarm exists
                    // yet.
                    scheduleUpdatesOrActivateService(context,
                            20000L,
                            "com.elvitor.android.weather.CONNECTION_RESTORED");
                }
            } else {
                /**
                 * The connection check is performed later, once the network
                 * becomes available again.
                 */
                wsiApp.setConnectionCheckRequested();
            }            
        } else if (("com.elvitor.android.weather.WEATHER_WIDGET_STATUS_CHANGED")
                .equals(action)) {
            /**
             * Occurs when widgets state is changed. With this action WeatherService
             * state is changed correspondingly to weather widgets states.
             */
            if (!isStatusBarNotificationEnabled(wsiApp)) {
                // With notifications off, updates continue only while at least one widget is
                // enabled. Otherwise the alarm and the scheduled flag are both cleared.
                hideStatusBarNotifications( context );
                if (!isWeatherWidgetEnabled(context)) {
                    cancelUpdates(context,
                            getActivateWeatherServicePendingIntent(context));
                    cancelUnnecessaryMobileLocationUpdates (
                            wsiApp.getDataLayerAccessor().getLocationManager(),
                            wsiApp.isApplicationUIRunning());
                } else {
                    scheduleUpdatesOrActivateService(context, 0,
                            "com.elvitor.android.weather.ACTIVATE_WEATHER_SERVICE");
                }
            } else {
                scheduleUpdatesOrActivateService(context, 0,
                        "com.elvitor.android.weather.ACTIVATE_WEATHER_SERVICE");
            }
        } else if ("com.elvitor.android.weather.APPLICATION_UI_STARTED".equals(action)) {
            /**
             * Occurs when ApplicationUI is started. With this action
             * WeatherService is started or scheduled.
             */
            if (isStatusBarNotificationEnabled(wsiApp)
                    || isWeatherWidgetEnabled(context)) {
                scheduleUpdatesOrActivateService(context, 0,
                        "com.elvitor.android.weather.ACTIVATE_WEATHER_SERVICE");
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            /**
             * Occurs when device is completely boot After that we check is
             * WeatherService is scheduled and schedule it or do nothing in an
             * opposite case
             */
            if (isStatusBarNotificationEnabled(wsiApp)
                    || isWeatherWidgetEnabled(context)) {
                // Any alarm recorded before this boot has been dropped by the system, so the check
                // clears it and updates are scheduled with no delay.
                if (!isNotificationAlarmScheduled(context)) {
                    scheduleUpdates(context,
                            getActivateWeatherServicePendingIntent(context), 0);
                }
            }
        }
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive :: end");
        }
    }

    /**
     * Checks if StatusBarNotification is enabled from Settings
     */
    private boolean isStatusBarNotificationEnabled(WeatherApp wsiApp) {
        return wsiApp.getSettingsAccessor().isStatusBarNotificationEnabled();
    }

    /**
     * Checks if WeatherWidget is enabled.
     */
    private boolean isWeatherWidgetEnabled(Context context) {
        return WSIWeatherDataService.checkWidgetsEnabled(context);
    }

    /**
     * Creates PendingIntent which starts WeatherService.
     */
    private PendingIntent getActivateWeatherServicePendingIntent(
            Context context) {
        // Request code 0 and flags 0 make every call return a PendingIntent equal to the one
        // already scheduled, which lets cancelUpdates match it.
        return PendingIntent.getService(context, 0, new Intent(
                "com.elvitor.android.weather.ACTIVATE_WEATHER_SERVICE").setPackage(context.getPackageName()), 0);
    }

    /**
     * Starts WeatherService if it was already scheduled or schedules its
     * start.
     */
    private void scheduleUpdatesOrActivateService(Context context,
            long scheduleDwellTime, String activateAction) {
        // Without an alarm in this boot, only scheduling happens and activateAction is not used;
        // the alarm always fires ACTIVATE_WEATHER_SERVICE after scheduleDwellTime. With an alarm,
        // the service is started at once with activateAction.
        if (!isNotificationAlarmScheduled(context)) {
            scheduleUpdates(context,
                    getActivateWeatherServicePendingIntent(context),
                    scheduleDwellTime);
        } else {
            context.startService(new Intent(activateAction).setPackage(context.getPackageName()));
        }
    }

    /**
     * Schedules WeatherService start activity.
     * 
     * @param serviceIntent
     *            - PendingIntent which will start WeatherService.
     */
    private void scheduleUpdates(Context context,
            PendingIntent serviceIntent, long scheduleDwellTime) {
        if (ConfigInfo.DEBUG) {
            Log
                    .d(TAG,
                            "Scheduling the alarm manager updates (package "
                                    + StartupBroadcastReceiver.class
                                            .getPackage() + ").");

        }

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        long alarmElapsedTime = SystemClock.elapsedRealtime()
                + scheduleDwellTime;

        // ELAPSED_REALTIME does not wake the device; the alarm repeats every 1800000 ms (30
        // minutes). Setting it again with an equal PendingIntent replaces the previous alarm
        // rather than adding a second one.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                alarmElapsedTime,
                1800000L, serviceIntent);

        // The stored value is the wall-clock time of the last boot plus the dwell, not the alarm
        // time itself. Example: booted at wall time T with a dwell of 20000 gives T + 20000. It
        // stays at or above the boot time until the next reboot, which is what
        // isNotificationAlarmScheduled relies on.
        long alarmTimeMs = ServiceUtils.getCurrentTimeMs()
                - SystemClock.elapsedRealtime() + scheduleDwellTime;
        setNotificationAlarmScheduled(context, alarmTimeMs);
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "Scheduled at " + (new Date(alarmTimeMs)).toString()
                    + ". The time passed by since the last boot "
                    + SystemClock.elapsedRealtime() + "msec.");
        }
    }

    /**
     * Cancels WeatherService start activity.
     */
    private void cancelUpdates(Context context, PendingIntent serviceIntent) {
        if (ConfigInfo.DEBUG) {
            Log
                    .d(TAG,
                            "Canceling the alarm manager updates (package "
                                    + StartupBroadcastReceiver.class
                                            .getPackage() + ").");
        }
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        am.cancel(serviceIntent);
        setNotificationAlarmCancelled(context);
    }

    /**
     * Checks if we need to continue mobile location update in address-based mode.
     * If not cancels mobile location update
     */
    private void cancelUnnecessaryMobileLocationUpdates (LocationManager locationManager, boolean isApplicationUIRunning) {
        if (locationManager.isInitialized()) {
            /**
             * If the location manager is initialized the update is kept only while
             * the application UI is running and the mobile location is current.
             */
            if (!isApplicationUIRunning || !locationManager.isMobileLocationCurrent()) {
                locationManager.cancelMobileLocationUpdate();
            }
        } else {
            /**
             * If the location manager is not initialized yet we cancel any location update.
             */
            locationManager.cancelMobileLocationUpdate();
        }
    }
        
    private void hideStatusBarNotifications(Context context) {
        NotificationManager manager = (NotificationManager) (context
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // The id must equal the one the notification was posted with, or nothing is removed.
        manager
                .cancel(16764091);
    }

    /**
     * Retrieves WeatherApp instance from current context.
     */
    private WeatherApp getWeatherApp(Context context) {
        // Throws ClassCastException unless the application class is WeatherApp.
        return (WeatherApp) context.getApplicationContext();
    }

    /**
     * NotificationAlarms preferences operations
     */
    private boolean isNotificationAlarmScheduled(Context context) {
        String notificationAlarmTimeKey = context
                .getString(R.string.notification_alarm_time_key);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        long val = sp.getLong(notificationAlarmTimeKey, 0);
        boolean isScheduled;
        // 0 is the getLong default, so both "never scheduled" and "cleared by cancelUpdates" read
        // as not scheduled.
        if (val == 0) {
            isScheduled = false;
        } else {
            // Wall-clock time of the current boot. After a reboot the stored value belongs to an
            // earlier boot and is cleared, so the next caller schedules again.
            long currentTimeStamp = ServiceUtils.getCurrentTimeMs()
                    - SystemClock.elapsedRealtime();
            // A stored time before the last boot means the alarm was lost on reboot
            if (val < currentTimeStamp) {
                clearPreference(sp, notificationAlarmTimeKey);
                isScheduled = false;
            } else {
                isScheduled = true;
            }
        }
        return isScheduled;
    }

    private void setNotificationAlarmScheduled(Context context, long alarmTime) {
        String notificationAlarmTimeKey = context
                .getString(R.string.notification_alarm_time_key);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        setPreference(sp, notificationAlarmTimeKey, alarmTime);
    }

    private void setNotificationAlarmCancelled(Context context) {
        String notificationAlarmTimeKey = context
                .getString(R.string.notification_alarm_time_key);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        clearPreference(sp, notificationAlarmTimeKey);
    }

    /**
     * Stores <b>long</b> value <i>val</i> in shared preferences.
     * 
     * @param sp
     *            - SharedPreferences which stores specified configuration value
     * @param key
     *            - configuration value key
     * @param val
     *            - configuration value
     */
    private static void setPreference(SharedPreferences sp, String key, long val) {
        // commit() writes synchronously, so the flag is on disk before onReceive returns.
        sp.edit().putLong(key, val).commit();
    }

    /**
     * Removes specified <i>key</i> value from shared preferences.
     * 
     * @param sp
     *            - SharedPreferences which stores specified configuration value
     * @param key
     *            - configuration value key
     */
    private static void clearPreference(SharedPreferences sp, String key) {
        sp.edit().remove(key).commit();
    }
}
