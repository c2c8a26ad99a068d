package com.elvitor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.AcknowledgementActivity;
import com.elvitor.android.weather.ui.UserPreferences;
import com.elvitor.android.weather.ui.WeatherApp;
import com.elvitor.android.weather.weatherwidget.config.WeatherWidgetForecastType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The home-screen widgets, the weather service's notification and its alarm, with Burlington as the home location.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetsTest {

    private static final String ACTIVATE = "com.elvitor.android.weather.ACTIVATE_WEATHER_SERVICE";

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private WeatherApp app;

    private ShadowAppWidgetManager widgets;

    @Before
    public void setHomeLocation() {
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        Location burlington = new Location("USVT0033", "Burlington", 44.4759, -73.2121,
                "Vermont", "VT", "United States", "05401");
        app.getDataLayerAccessor().addNewLocation(burlington);
        app.getDataLayerAccessor().getLocationManager().setHomeLocation(burlington);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
    }

    private void runService(Intent intent) {
        Robolectric.buildIntentService(WSIWeatherDataService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(16764091);
    }

    @Test
    public void aPlacedWidgetSetToDailyShowsTheHomeWeatherAndTheNextDays() {
        int id = widgets.createWidget(WSIWeatherWidget2x2.class, R.layout.weather_widget_2x2_layout);
        Robolectric.buildActivity(WeatherWidgetConfigurationActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(WeatherWidgetForecastType.DAILY.ordinal());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        runService(shadowOf(app).getNextStartedService());

        View view = widgets.getViewFor(id);
        assertEquals("Burlington, Vermont, United States", text(view, R.id.weather_widget_location));
        assertEquals("28°F", text(view, R.id.weather_widget_temp));
        StringBuilder days = new StringBuilder();
        for (int d = 0; d < 3; d++) {
            days.append(d > 0 ? " " : "").append(LocalDate.now().plusDays(d).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US));
        }
        assertEquals(days.toString().toUpperCase(Locale.US), text(view, R.id.weather_widget_temp_0) + " "
                + text(view, R.id.weather_widget_temp_1) + " " + text(view, R.id.weather_widget_temp_2));
    }

    @Test
    public void theNotificationShowsTheHomeTemperatureAndItsAlertUntilAcknowledged() {
        runService(new Intent(ACTIVATE));

        Notification shown = notification();
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("28°F", text(view, R.id.sb_current_temp));
        assertEquals("Winter Storm Warning until 7 PM Friday", text(view, R.id.sb_current_alerts_desc));
        assertEquals(R.drawable.ic_stat_notify_alert_warning, shown.icon);

        Robolectric.buildActivity(AcknowledgementActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        runService(shadowOf(app).getNextStartedService());

        Notification acknowledged = notification();
        assertEquals(R.drawable.ic_stat_notify_degree_28, acknowledged.icon);
        assertFalse(shadowOf(acknowledged.contentIntent).getSavedIntent()
                .getBooleanExtra("com.elvitor.android.weather.ALERT_VISIBLE", false));
    }

    @Test
    public void aUnitChangedInTheSettingsReachesTheNotification() {
        runService(new Intent(ACTIVATE));
        Robolectric.buildActivity(UserPreferences.class).setup();
        shadowOf(app).clearStartedServices(); // opening Settings stores the default radar layer
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.temperature_units), "C").commit();

        int starts = 0;
        for (Intent next; starts < 5 && (next = shadowOf(app).getNextStartedService()) != null; starts++) {
            runService(next);
        }
        assertEquals(1, starts);
        assertEquals("-2°C", text(notification().contentView.apply(app, new FrameLayout(app)), R.id.sb_current_temp));
    }

    @Test
    public void theAlarmRunsWhileAWidgetOrTheNotificationIsOn() {
        StartupBroadcastReceiver receiver = new StartupBroadcastReceiver();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        receiver.onReceive(app, new Intent("com.elvitor.android.weather.APPLICATION_UI_STARTED"));
        assertEquals(1800000L, alarms.peekNextScheduledAlarm().interval);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putBoolean(app.getString(R.string.notification_status_bar_key), false).commit();
        app.getSettingsAccessor().onPreferencesChanged(preferences, app.getString(R.string.notification_status_bar_key));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());

        widgets.createWidget(WSIWeatherWidget2x1.class, R.layout.weather_widget_2x1_layout);
        new WSIWeatherWidget2x1().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1800000L, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void withTheServerUnreachableTheWidgetShowsNoData() {
        WSIServerConnector.getConnector().setServiceHost("http://127.0.0.1:1");
        int id = widgets.createWidget(WSIWeatherWidget2x1.class, R.layout.weather_widget_2x1_layout);

        runService(new Intent(ACTIVATE));

        View view = widgets.getViewFor(id);
        assertEquals("Burlington, VT", text(view, R.id.weather_widget_location));
        assertEquals(app.getString(R.string.no_temp_data), text(view, R.id.weather_widget_temp));
    }
}
