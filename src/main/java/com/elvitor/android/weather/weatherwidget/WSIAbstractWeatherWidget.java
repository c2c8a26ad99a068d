/*
 * Redraws every placed instance of the concrete widget subclass when it receives weather data or
 * failure broadcasts. onReceive keeps the context in a field only while process runs. process
 * reads the instance ids for the subclass, chooses a handler by the intent action, and loops over
 * the ids. Each handler stores currentWidgetId before calling the protected per-widget renderers.
 * Those renderers take context, appWidgetManager and currentWidgetId from shared fields instead of
 * parameters, so they only work inside that call. Subclasses supply the layout through
 * getWidgetLayoutResId and may override the renderers.
 */
package com.elvitor.android.weather.weatherwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.SplashScreen;
import com.elvitor.android.weather.weatherwidget.config.WeatherWidgetForecastType;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;

abstract public class WSIAbstractWeatherWidget extends AppWidgetProvider {
    
    /**
     * Number of forecast cells filled per widget. The cells are matched to views named with the
     * prefixes below plus an index from 0 to 2.
     */
    private final static int NUMBER_OF_FORECAST_CELLS = 3;
    
    /**
     * Prefixes joined with a cell index to find view ids by name. For example,
     * "weather_widget_temp_" + 1 names the second cell's text view.
     */
    private final static String WEATHER_WIDGET_CELL_TEMP_PREFIX = "weather_widget_temp_";
    private final static String WEATHER_WIDGET_CELL_IMAGE_PREFIX = "weather_widget_image_";
    protected AppWidgetManager appWidgetManager;
    protected int[] appWidgetIds;
    protected Context context;
    protected int currentWidgetId;
    /**
     * Click intent built on first use in getOnClickIntent and reused for as long as this provider
     * instance lives.
     */
    private PendingIntent pendIntent;
    /**
     * A single formatter reused for every cell. Its pattern is reapplied for each cell, so the
     * daily and hourly patterns can both use it.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every helper reads this.context, so it must be set before process runs. It is cleared
        // afterwards, so those helpers must not be called outside process.
        this.context = context;
        process( intent );
        this.context = null;
        // Custom actions are handled first. The base class then still dispatches the standard
        // widget callbacks such as onEnabled, onDisabled and onDeleted.
        super.onReceive(context, intent);
    }
    
    @Override
    public void onEnabled(Context context) {
        if ( ConfigInfo.DEBUG )
            Log.d( this.getClass().getSimpleName(), "onEnabled" );
        // The platform calls this when the first instance of this widget kind is added. The
        // status-changed broadcast lets the app's scheduling logic re-evaluate whether background
        // updates are needed.
        context.sendBroadcast(
                new Intent( "com.elvitor.android.weather.WEATHER_WIDGET_STATUS_CHANGED" ));
    }
    
    @Override
    public void onDisabled(Context context) {
        if ( ConfigInfo.DEBUG )
            Log.d( this.getClass().getSimpleName(), "onDisabled" );
        // Called when the last instance is removed, and sends the same broadcast so updates can be
        // cancelled when nothing else needs them.
        context.sendBroadcast(
                new Intent( "com.elvitor.android.weather.WEATHER_WIDGET_STATUS_CHANGED" ));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if ( ConfigInfo.DEBUG )
            Log.d( this.getClass().getSimpleName(), "onDeleted " + appWidgetIds   );
        SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        // Each widget's forecast-type preference is stored under the prefix plus its id. All
        // removals go into one editor and are committed once after the loop.
        for ( int id: appWidgetIds ) {
            editor.remove( context.getString( R.string.weather_widget_forecast_pref_key_prefix ) + id);

        }
        editor.commit();

        super.onDeleted(context, appWidgetIds);
    }

    protected void process( Intent intent ) {
        if ( ConfigInfo.DEBUG )
            Log.d( this.getClass().getSimpleName(), "process " + intent.getAction() );
        // Ids are looked up for the concrete subclass's ComponentName, so each subclass redraws
        // only its own instances.
        appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetIds = appWidgetManager
                .getAppWidgetIds(new ComponentName(context,
                        this.getClass()));
        // If no instances are placed, every action is ignored, including data updates.
        if (appWidgetIds.length <= 0) {
            if ( ConfigInfo.DEBUG )
                Log.d( this.getClass().getSimpleName(), "no widgets to update" );
            return;
        }
        if ("com.elvitor.android.weather.UPDATE_WIDGET_WITH_DATA".equals(intent.getAction())) {
            // Extras are read as Serializable under these fixed keys, so they must match the keys
            // the sender uses.
            Location homeLocation = (Location)intent.getSerializableExtra("homeLocation_key");
            TemperatureUnit tempUnit = (TemperatureUnit)intent.getSerializableExtra("tempUnit_key");
            WeatherInfo weatherInfo = (WeatherInfo)intent.getSerializableExtra("weatherInfo_key");
            updateWithWeatherDataAllWidgets( weatherInfo, tempUnit, homeLocation );
        } else if ("com.elvitor.android.weather.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION".equals(intent.getAction())) {
            locationRetrieveFailedNotificationAllWidgets();
        } else if ("com.elvitor.android.weather.UPDATE_WIDGET_NO_DATA".equals(intent.getAction())) {
            noWeatherDataNotificationAllWidgets(intent.getStringExtra("homeLocationName_key"));
        } else if ("com.elvitor.android.weather.UPDATE_WIDGET_GPS_FAILED".equals(intent.getAction())) {
            gpsFailedNotificationAllWidgets();
        }
    }

    /**
     * Creates configuration PendingIntent. If pressed current widget configuration activity is created.
     * This method creates separate PendingIntent for every widget using different widget id for each widget.
     *
     * @param context    Context
     * @param widgetId widget id
     * @return PendingIntent to weather widget configuration activity
     */
    protected PendingIntent getConfigurationIntent(Context context, int widgetId) {
        Intent confIntent = new Intent(context, WeatherWidgetConfigurationActivity.class);
        // A distinct action per widget id makes each PendingIntent unique. With request code 0 and
        // an identical action, intents that differ only in extras count as equal, so all widgets
        // would open the configuration for the same id.
        confIntent.setAction("com.elvitor.android.weather.CONFIGURE_WIDGET_" + widgetId);
        confIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getActivity(context, 0, confIntent, 0);
    }
    
    protected int getWeatherIcon(String iconCode){
        // The icon drawable is found by its name, "wx_" followed by the icon code. For example,
        // code "12" looks up "wx_12".
        return ResourceUtils.getImageResourceId(
                "wx_"
                        + iconCode,
                context);

    }

    protected PendingIntent getOnClickIntent() {
        // Created lazily with whatever context is set at the first call, then reused on later
        // calls.
        if (pendIntent == null) {
            pendIntent = PendingIntent.getActivity(context,
                0, new Intent(context, SplashScreen.class), 0);
        }
        return pendIntent;
    }
    
    /**
     * Perform some common widget operations.
     * @param views views of the widget
     * @param clickIntent intent started when the widget is clicked
     * @param widgetId id of the widget to be updated
     */
    protected void updateWidget( RemoteViews views, PendingIntent clickIntent, int widgetId ) {
        // The whole widget holder opens clickIntent, while the configure button gets its own
        // per-widget intent. updateAppWidget then replaces that widget's views with this set.
        views.setOnClickPendingIntent(R.id.weather_widget_holder,clickIntent);
        if ( ConfigInfo.DEBUG ) 
            Log.d( this.getClass().getSimpleName(), "updateWidget :: widgetId = " + widgetId + "; this = " + this );
        views.setOnClickPendingIntent(R.id.weather_widget_configure, getConfigurationIntent(context, widgetId));
        appWidgetManager.updateAppWidget(widgetId, views);
    }
    
    protected void updateWidget( RemoteViews views, int widgetId ) {
        updateWidget(views, getOnClickIntent(), widgetId);
    }
    
    /**
     * Update widget in case some failure happened (GPS fail, no network etc.)
     * @param widgetId id of the widget to be updated
     * @param infoLine text that should be shown in widget info line
     */
    protected void updateWidgetOnFailure( int widgetId, String infoLine ) {
        // The failure layout replaces the normal layout entirely and shows only the given info
        // line.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_failure_layout);
        views.setTextViewText(R.id.widget_failure_info_line, infoLine);
        updateWidget(views, getOnClickIntent(), widgetId);
    }

    protected void gpsFailedNotification () {
        updateWidgetOnFailure ( currentWidgetId, context.getResources().getString( R.string.gps_location_retrieving_failed ));
    }
    
    protected void noWeatherDataNotification (String serviceLocationName) {
        // Keeps the normal layout but puts placeholder text and the fallback icon into the current
        // cell and all three forecast cells. The fallback icon is the same one
        // updateWithWeatherData uses when current conditions are missing.
        String DEFAULT_TEMP = context.getString(R.string.no_temp_data);
        int DEFAULT_ICON_CODE = R.drawable.wx_86;
        
        RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayoutResId());
        views.setTextViewText(R.id.weather_widget_location, serviceLocationName);
        views.setTextViewText(R.id.weather_widget_temp_0, DEFAULT_TEMP);
        views.setImageViewResource(R.id.weather_widget_image_0, DEFAULT_ICON_CODE);
        views.setTextViewText(R.id.weather_widget_temp_1, DEFAULT_TEMP);
        views.setImageViewResource(R.id.weather_widget_image_1, DEFAULT_ICON_CODE);
        views.setTextViewText(R.id.weather_widget_temp_2, DEFAULT_TEMP);
        views.setImageViewResource(R.id.weather_widget_image_2, DEFAULT_ICON_CODE);
        views.setImageViewResource(R.id.weather_widget_image, DEFAULT_ICON_CODE);
        views.setTextViewText(R.id.weather_widget_temp, DEFAULT_TEMP);
        updateWidget(views, currentWidgetId);
    }
    
    protected void locationRetrieveFailedNotification () {
        updateWidgetOnFailure ( currentWidgetId, context.getResources().getString( R.string.location_retrieving_failed ));
    }

    protected void updateWithWeatherData ( WeatherInfo weatherInfo, TemperatureUnit tempUnit, Location homeLocation ) {
        // temp stays empty when current conditions are null, so the temperature view is cleared
        // rather than showing stale text.
        String temp = "";
        int imageResId;
        CurrentConditions currentConditions = weatherInfo.getCurrentConditions();
        if ( currentConditions != null ) {
   
            // The text is the temperature in the chosen unit followed by that unit's sign string.
            // For example, a Fahrenheit value of 72 is shown as 72 plus the F sign resource.
            switch ( tempUnit ) {
                case F:
                    temp = currentConditions.getTempF()
                            + context.getResources().getString( R.string.degree_f_sign );
                    break;
                case C:
                    temp = currentConditions.getTempC()
                        + context.getResources().getString( R.string.degree_c_sign );
                    break;
            }
            imageResId = getWeatherIcon(currentConditions.getIconCode());
        } else {
            imageResId = R.drawable.wx_86;
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayoutResId());
        views.setTextViewText(R.id.weather_widget_location, homeLocation.toString());
        views.setImageViewResource(R.id.weather_widget_image, imageResId);
        views.setTextViewText(R.id.weather_widget_temp, temp);
        
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The value read is the string form of a WeatherWidgetForecastType, stored under the
        // prefix plus this widget's id. A widget that was never configured falls back to the
        // hourly value.
        String forecastTypeValue = sp.getString(context.getString(R.string.weather_widget_forecast_pref_key_prefix) 
                + currentWidgetId, context.getString( 
                        WeatherWidgetForecastType.HOURLY.getValueResId()));
        WeatherWidgetForecastType forecastType = 
            WeatherWidgetForecastType.getTypeByValue(
                    context, 
                    forecastTypeValue);
        
        // Only HOURLY and DAILY fill the forecast cells. Any other type leaves the cells as the
        // layout defines them.
        switch ( forecastType ) {
            case HOURLY:
                prepareHourlyViewForecast( weatherInfo.getHourlyForecasts(), views );
                break;
            case DAILY:
                prepareDailyViewForecast( weatherInfo.getDailyForecasts(), views );
                break;
        }
        
        updateWidget(views, currentWidgetId);
     }
    
    abstract protected int getWidgetLayoutResId();

    private void prepareDailyViewForecast(
            SortedMap<Integer, DailyForecast> dailyForecasts,
            RemoteViews views) {
        // At least three entries are needed; with fewer, no cell is filled and the layout defaults
        // remain.
        if (dailyForecasts.size() < NUMBER_OF_FORECAST_CELLS) {
            if ( ConfigInfo.DEBUG )
                Log.e( this.getClass().getSimpleName(), "no daily forecast available" );
            return;
        }
        for (int i = 0; i < NUMBER_OF_FORECAST_CELLS; i++) {
            // The daily map is read by keys 1 to 3, so cell i shows the entry keyed i + 1 and key
            // 0 is never shown. A missing key skips only that one cell.
            DailyForecast forecast = dailyForecasts.get(i + 1);
            if (forecast == null) {
                if ( ConfigInfo.DEBUG )
                    Log.e( this.getClass().getSimpleName(), "daily forecast [" + (i + 1) + " is null");
                continue;
            }
            prepareViewForecastCell(forecast.getIconCode(), 
                    forecast.getValidDateLocal(), i,
                    context.getString(R.string.widget_time_daily_pattern),
                    views);
        }
    }

    private void prepareHourlyViewForecast(
            List<HourlyForecast> hourlyForecasts, RemoteViews views) {
        if (hourlyForecasts.size() < NUMBER_OF_FORECAST_CELLS) {
            if ( ConfigInfo.DEBUG )
                Log.e( this.getClass().getSimpleName(), "no hourly forecast available" );
            return;
        }
        for (int i = 0; i < NUMBER_OF_FORECAST_CELLS; i++) {
            // The hourly list is read by position 0 to 2. A null element leaves only that cell
            // unfilled.
            HourlyForecast forecast = hourlyForecasts.get(i);
            if (forecast == null) {
                if ( ConfigInfo.DEBUG )
                    Log.e( this.getClass().getSimpleName(), "hourly forecast [" + i + " is null");

                continue;
            }
            prepareViewForecastCell(forecast.getIconCode(),
                    forecast.getValidDateLocal(), i,
                    context.getString(R.string.widget_time_hourly_pattern),
                    views);
        }
    }
    
    private void prepareViewForecastCell(String code, Date validDateLocal,
            int number, String pattern, RemoteViews views) {
        // View ids are resolved by name at runtime. For example, number 2 gives
        // weather_widget_temp_2 and weather_widget_image_2. getIdentifier returns 0 when a name
        // does not exist, and then the cell is skipped.
        int resourceId = 
            context.getResources().getIdentifier(
                    WEATHER_WIDGET_CELL_TEMP_PREFIX + number, 
                    "id", context.getPackageName());
        int resourceIdWeatherImage = 
            context.getResources().getIdentifier(
                    WEATHER_WIDGET_CELL_IMAGE_PREFIX + number, 
                    "id", context.getPackageName());
        if (resourceId == 0 || resourceIdWeatherImage == 0) {
            Log.e(this.getClass().getSimpleName(), "prepareViewForecastCell :: no such view");
            return;
        }
        // The pattern must be applied before formatting, because the shared formatter may still
        // hold the other forecast type's pattern.
        formatter.applyPattern(pattern);
        int iconCode = getWeatherIcon(code);
        // The temperature-named view of a forecast cell shows the forecast's local date in the
        // given pattern, upper-cased, not a temperature.
        views.setTextViewText(resourceId, formatter.format(
                validDateLocal).toUpperCase());
        views.setImageViewResource(resourceIdWeatherImage, iconCode);
    }

    private void gpsFailedNotificationAllWidgets() {
        // currentWidgetId is set before each call because gpsFailedNotification reads the id from
        // that field rather than from a parameter.
        for ( int appWidgetId: appWidgetIds ) {
            currentWidgetId = appWidgetId;
            gpsFailedNotification();
        }
    }

    private void noWeatherDataNotificationAllWidgets(
            String serviceLocationName) {
        for ( int appWidgetId: appWidgetIds ) {
            // The same location name is shown on every instance; only the target widget id changes
            // between iterations.
            currentWidgetId = appWidgetId;
            noWeatherDataNotification( serviceLocationName );
        }
    }

    private void locationRetrieveFailedNotificationAllWidgets() {
        for ( int appWidgetId: appWidgetIds ) {
            currentWidgetId = appWidgetId;
            locationRetrieveFailedNotification();
        }
    }

    private void updateWithWeatherDataAllWidgets( WeatherInfo weatherInfo,
            TemperatureUnit tempUnit, Location homeLocation ) {
        for ( int appWidgetId: appWidgetIds ) {
            // Each instance re-reads its own forecast-type preference inside
            // updateWithWeatherData, so widgets given the same data can still show hourly or daily
            // cells.
            currentWidgetId = appWidgetId;
            updateWithWeatherData( weatherInfo, tempUnit, homeLocation );
        }
    }
    
}
