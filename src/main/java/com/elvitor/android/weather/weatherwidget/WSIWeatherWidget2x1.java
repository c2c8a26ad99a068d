package com.elvitor.android.weather.weatherwidget;

import com.elvitor.android.weather.R;

/**
 * Implementation of weather widget for 2x1 size.
 */
public class WSIWeatherWidget2x1 extends WSIAbstractWeatherWidget {

    @Override
    protected int getWidgetLayoutResId() {
        // The 2x1 widget uses this layout; the shared base class does the rest.
        return R.layout.weather_widget_2x1_layout;
    }
}
