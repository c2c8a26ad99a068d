/*
 * Shows up to 24 hourly forecast entries for the current location, grouped into one panel per
 * calendar day inside a scrolling list. onCreate binds the views, registers with the weather data
 * provider and loads the skin settings. onStart registers the location and weather listeners and
 * fills the panels from the provider's current data, and onStop unregisters both listeners.
 * fillPanels rebuilds the whole list on start and on every onWeatherInfoUpdatedForUI call, using
 * getNewDayPanel, addHourlyForecast and the format helpers. The isFirstPanel flag is shared by
 * fillPanels and getNewDayPanel so that only the panels after the first get a top margin.
 */
package com.elvitor.android.weather.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.Statics;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;
import com.elvitor.android.weather.utils.settings.SkinSettings;
import com.belronor.android.framework.settings.skins.HourlyContentPanel;
import com.belronor.android.framework.settings.skins.HourlyHeaderPanel;
import com.belronor.android.framework.settings.skins.WeatherTextPanel;
import com.belronor.android.framework.ui.controlls.weatherwidgets.hourly.OneDayPanel;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;

import java.util.Date;
import java.util.List;

public class HourlyForecastScreenActivity extends AbstractWeatherScreenActivity {
    /**
     * Gap in dip placed above every day panel except the first; getNewDayPanel converts it to
     * pixels.
     */
    private static final int PANEL_VERTICAL_INTERVAL = 17;

    private UISettings uiSettings;
    private WeatherForecastDataProvider weatherProvider;
    private SkinSettings skinSettings;
    private HourlyHeaderPanel headerPanelSettings;
    private HourlyContentPanel contentPanelSettings;
    private WeatherTextPanel tempCellSettings;

    /**
     * fillPanels sets this before each rebuild and getNewDayPanel clears it after the first panel,
     * so the first panel of each rebuild gets no top margin.
     */
    private boolean isFirstPanel;
    private LinearLayout hourlyForecastView;
    private ScrollView scrollView;

    @Override
    protected int getActiveMenuItemId() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.hourly_screen);

        scrollView = (ScrollView) findViewById(R.id.hourly_forecast_scroll_view);
        hourlyForecastView = (LinearLayout) findViewById(R.id.hourly_forecarst_view);
        weatherProvider = getWeatherApp().getDataLayerAccessor().getWeatherDataProvider();
        // The provider can be missing; onStart then calls fillPanels with null, which just empties
        // the list.
        if (weatherProvider != null) {
            weatherProvider.registerListener(this);
        }

        // Initialize background for the Activity
        setBackground(findViewById(R.id.hourly_forecasts_list_view));
        initNavigationWidget();
        initLocationButton();
        // Must run before onStart calls fillPanels, because getNewDayPanel passes these skin
        // settings to every OneDayPanel it creates.
        initSkinSettings();
        initSettingsButton();
        initAds();
    }

    private void initSkinSettings() {
        final SettingsAccessor settings = getWeatherApp().getSettingsAccessor();
        uiSettings = settings;
        skinSettings = settings.getSkinSettings();
        headerPanelSettings = skinSettings.getHourlyHeaderPanel();
        contentPanelSettings = skinSettings.getHourlyContentPanel();
        tempCellSettings = skinSettings.getHourlyTempPanel();
    }

    @Override
    protected void onStart() {
        super.onStart();

        final LocationManager locationManager = getWeatherApp().getDataLayerAccessor().getLocationManager();

        if (locationManager != null) {
            locationManager.registerCurrentLocationChangeListener(this);
            setCurrentLocation(locationManager);
        }

        WeatherInfo weatherInfo = null;
        final WeatherForecastDataProvider weatherProvider = getWeatherApp().getDataLayerAccessor()
                .getWeatherDataProvider();
        if (weatherProvider != null) {
            weatherProvider.registerListener(this);
            weatherInfo = weatherProvider.getWeatherInfoForCurrentLocation();
        }
        // Called even when there is no provider or no data, so a stale list is still cleared.
        fillPanels(weatherInfo);
    }

    @Override
    protected void onStop() {
        super.onStop();

        final WeatherForecastDataProvider weatherProvider = getWeatherApp().getDataLayerAccessor()
                .getWeatherDataProvider();
        if (weatherProvider != null) {
            weatherProvider.unregisterListener(this);
        }

        final LocationManager locationManager = getWeatherApp().getDataLayerAccessor().getLocationManager();
        if (locationManager != null) {
            locationManager.unregisterCurrentLocationChangeListener(this);
        }
    }

    /**
     * Rebuilds from scratch: it removes every panel, scrolls back to the top, then walks the
     * forecasts in list order and opens a new day panel whenever an entry's local date with the
     * time stripped differs from the previous entry's. Entries without a local date are skipped
     * and not counted. Only consecutive entries share a panel, so a day that reappears after
     * another day gets a second panel. For example, data starting at 22:00 gives a panel of 2 rows
     * and then a panel of 22 rows.
     */
    private synchronized void fillPanels(final WeatherInfo wetherInfo) {
        final List<HourlyForecast> hourlyForecasts = (wetherInfo != null) ? wetherInfo.getHourlyForecasts() : null;
        hourlyForecastView.removeAllViews();
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        if (hourlyForecasts != null && !hourlyForecasts.isEmpty()) {
            isFirstPanel = true;
            OneDayPanel oneDayPanel = null;
            Date tmpDate = null;
            int hour = 0;

            for (final HourlyForecast hf : hourlyForecasts) {
                final Date itemDate = hf.getValidDateLocal();
                if (itemDate != null) {
                    final Date dayDate = ServiceUtils.removeTimeFromDate(itemDate);
                    // tmpDate starts as null, so the first dated entry always opens a panel.
                    if (!dayDate.equals(tmpDate)) {
                        tmpDate = dayDate;
                        oneDayPanel = getNewDayPanel(itemDate);
                        hourlyForecastView.addView(oneDayPanel);
                    }
                    addHourlyForecast(oneDayPanel, hf);
                    hour++;
                }
                // The check sits outside the date branch, but hour only grows for dated entries,
                // so the 24-row cap counts only rows actually added.
                if (hour >= 24) {
                    return;
                }
            }
        }
    }

    /**
     * Sizes the panel to the skin's content width with wrapped height, titles it through
     * formatPanelDate, and adds five column headers in the same order that addHourlyForecast fills
     * the cells.
     */
    private OneDayPanel getNewDayPanel(final Date date) {
        final OneDayPanel odp = new OneDayPanel(getApplicationContext(), uiSettings, headerPanelSettings,
                contentPanelSettings, tempCellSettings, skinSettings);
        final LinearLayout.LayoutParams panelLayouParams = new LinearLayout.LayoutParams(
                (int) contentPanelSettings.getSize().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        if (isFirstPanel) {
            isFirstPanel = false;
        } else {
            panelLayouParams.topMargin = UnitsConvertor.convertDipToPx(PANEL_VERTICAL_INTERVAL);
        }
        odp.setLayoutParams(panelLayouParams);
        odp.setPanelDate(formatPanelDate(date));
        odp.addHeader(R.string.hourly_table_title_hour, R.string.hourly_table_title_conditions,
                R.string.hourly_table_title_precipitation, R.string.hourly_table_title_wind,
                R.string.hourly_table_title_temperature);
        return odp;
    }

    private void addHourlyForecast(final OneDayPanel panel, final HourlyForecast item) {
        // Cells are the lower-cased hour, the icon resource id (0 when not found), the sky text,
        // the precipitation, the wind and the temperature.
        panel.addRow(formatItemHours(item.getValidDateLocal()), getWeatherIcon(item), item.getSkyDescription(),
                getPrecipitation(item), getWind(item), getTemperature(item));
    }

    private String getTemperature(final HourlyForecast forecast) {
        final String s;
        // The units are read from settings for each row, so a unit change shows on the next
        // rebuild; any value other than F or C yields Statics.NO_DATA.
        switch (getWeatherApp().getSettingsAccessor().getCurrentTemperatureUnits()) {
        case F:
            s = String.format(getString(R.string.hourly_temp_f_pattern_text), forecast.getTempF());
            break;

        case C:
            s = String.format(getString(R.string.hourly_temp_c_pattern_text), forecast.getTempC());
            break;

        default:
            s = Statics.NO_DATA;
            break;
        }
        return s;
    }

    private String getPrecipitation(final HourlyForecast forecast) {
        return String.format(getString(R.string.hourly_precip_chance_pattern_text), forecast.getPrecipChance());
    }

    private String getWind(final HourlyForecast forecast) {
        // Starts from the cardinal direction and appends the speed, for example "NW" and 10 mph
        // give "NW 10". KPH values are converted from the MPH field. For any other unit only the
        // direction is returned.
        String windDir = forecast.getWndDirCardinal();
        switch (getWeatherApp().getSettingsAccessor().getCurrentSpeedUnits()) {
        case MPH:
            windDir += " " + forecast.getWndSpdMph();
            break;

        case KPH:
            windDir += " " + ServiceUtils.convertMPHToKPH(forecast.getWndSpdMph());
            break;

        default:
            break;
        }
        return windDir;
    }

    private int getWeatherIcon(final HourlyForecast forecast) {
        int imageResourceId = 0;
        try {
            // The icon is looked up by name, so icon code 32 looks for "wx_32"; when it is
            // missing, the error is logged and 0 is returned.
            imageResourceId = ResourceUtils.getImageResourceId("wx_" + forecast.getIconCode(), this);
        } catch (Resources.NotFoundException e) {
            Log.e(HourlyForecastScreenActivity.class.getSimpleName(),
                    "Cannot find a weather icon for id " + forecast.getIconCode());
        }
        return imageResourceId;
    }

    @Override
    public synchronized void onWeatherInfoUpdatedForUI(final WeatherInfo wetherInfo) {
        // Each data update rebuilds the whole list and resets the scroll position.
        fillPanels(wetherInfo);
    }

    /**
     * A null date gives an empty title. Otherwise the date is formatted with the panel pattern and
     * wrapped in the today or tomorrow pattern when ServiceUtils.getDay classifies it that way.
     */
    private String formatPanelDate(final Date date) {
        String dateStr;
        if (date == null) {
            dateStr = "";
        } else {
            dateStr = ServiceUtils.formatDate(date, getString(R.string.hourly_forecast_date_pattern));
            switch (ServiceUtils.getDay(date)) {
            case TODAY:
                dateStr = String.format(getString(R.string.today_date_pattern_text), dateStr);
                break;
            case TOMORROW:
                dateStr = String.format(getString(R.string.tomorrow_date_pattern_text), dateStr);
                break;
            default:
                break;
            }
        }
        return dateStr;
    }

    private String formatItemHours(final Date date) {
        // A null date stays null, so that row's hour cell receives null.
        return (date == null) ? null : ServiceUtils.formatDate(date, getString(R.string.hourly_forecast_time_pattern))
                .toLowerCase();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TenDaysScreenActivity", "onActivityResult");
        // Cancelled results are ignored.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            // Request 0 returns the changed preference keys; if the temperature-units key is among
            // them, a refresh is forced for the current location, which later arrives through
            // onWeatherInfoUpdatedForUI and rebuilds the rows in the new units.
            case 0: {
                final String[] changedKeys = data.getStringArrayExtra("user_pref_changed_keys");
                for (String key : changedKeys) {
                    final String tempUnits = getResources().getString(R.string.temperature_units);
                    if (key.equals(tempUnits)) {
                        getWeatherApp().getDataLayerAccessor().getWeatherDataProvider().forceUpdateForCurrentLocation();
                    }
                }
            }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Hourly";
    }
}
