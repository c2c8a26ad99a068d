package com.belronor.android.framework.wxdata.controller.helpers;

import com.belronor.android.framework.wxdata.weather.WeatherInfo;

/**
 * Is told by the WeatherForecastDataProvider about the weather info updates of the current location.
 */
public interface WeatherInfoUpdateListener {

    void onPreWeatherInfoUpdate();

    void onWeatherInfoUpdated(WeatherInfo weatherInfo);

    void onWeatherInfoUpdateFailed();
}
