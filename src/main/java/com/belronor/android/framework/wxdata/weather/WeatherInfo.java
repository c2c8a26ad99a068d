package com.belronor.android.framework.wxdata.weather;

import com.belronor.android.framework.wxdata.weather.wo.CurrentConditions;
import com.belronor.android.framework.wxdata.weather.wo.DailyForecast;
import com.belronor.android.framework.wxdata.weather.wo.HourlyForecast;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The weather report of one location: current conditions, daily forecasts by day
 * number, hourly forecasts in time order and alerts by severity.
 */
public class WeatherInfo implements Serializable {
    private static final long serialVersionUID = -2216540787513322014L;

    private long timeReceived;

    private CurrentConditions currentConditions;

    private final SortedMap<Integer, DailyForecast> dailyForecasts = new TreeMap<Integer, DailyForecast>();

    private final List<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();

    private final List<WeatherAlert> weatherAlerts = new ArrayList<WeatherAlert>();

    /**
     * @return the time (ms) the report was received
     */
    public long getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(long timeReceived) {
        this.timeReceived = timeReceived;
    }

    /**
     * @return the current conditions, null if the report has none
     */
    public CurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    public void setCurrentConditions(CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }

    public SortedMap<Integer, DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public void addDailyForecast(DailyForecast forecast) {
        dailyForecasts.put(forecast.getDayNum(), forecast);
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    public void addHourlyForecast(HourlyForecast forecast) {
        hourlyForecasts.add(forecast);
        Collections.sort(hourlyForecasts);
    }

    public List<WeatherAlert> getWeatherAlerts() {
        return weatherAlerts;
    }

    public void addWeatherAlert(WeatherAlert alert) {
        weatherAlerts.add(alert);
        Collections.sort(weatherAlerts);
    }

    /**
     * Drops all the data, e.g. before the report is read again.
     */
    public void clear() {
        timeReceived = 0;
        currentConditions = null;
        dailyForecasts.clear();
        hourlyForecasts.clear();
        weatherAlerts.clear();
    }
}
