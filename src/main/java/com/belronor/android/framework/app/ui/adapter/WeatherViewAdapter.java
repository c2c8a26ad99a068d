package com.belronor.android.framework.app.ui.adapter;

import android.view.View;

import com.belronor.android.framework.wxdata.weather.WeatherInfo;

/**
 * Shows the weather of the current location in the views of a weather screen.
 */
public abstract class WeatherViewAdapter {

    protected final View mContent;

    protected WeatherViewAdapter(View content) {
        mContent = content;
    }

    /**
     * Shows the weather that has come for the current location.
     */
    public abstract void updateWeather(WeatherInfo weatherInfo);
}
