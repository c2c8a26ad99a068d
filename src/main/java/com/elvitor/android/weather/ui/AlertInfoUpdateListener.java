package com.elvitor.android.weather.ui;

import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import java.util.List;

/**
 * Listener for weather alert list updates.
 */
public interface AlertInfoUpdateListener
{
    /**
    * Called when the list of weather alerts has changed.
    * @param weatherAlerts current list of alerts
    */
    void onAlertInfoUpdated(List<WeatherAlert> weatherAlerts);

}
