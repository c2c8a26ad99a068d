package com.elvitor.android.weather.weatherwidget.config;

import android.content.Context;

import com.elvitor.android.weather.R;

/**
 * Used for Weather widget weather configuration.
 */
public enum WeatherWidgetForecastType {
	/**
	 * Hourly
	 */
	HOURLY(R.string.weather_widget_forecast_hourly, R.string.weather_widget_forecast_hourly_key),
	/**
	 * Daily 
	 */
	DAILY(R.string.weather_widget_forecast_daily, R.string.weather_widget_forecast_daily_key);
	
	/**
	 * nameResId is the label shown to the user; valueResId is the string stored in preferences.
	 */
	private int nameResId;
	private int valueResId;

	private WeatherWidgetForecastType(int nameResId, int valueResId) {
		this.nameResId = nameResId;
		this.valueResId = valueResId;
	}
	
	/**
	 * @return name res id
	 */
	public int getNameResId() {
		return this.nameResId;
	}
	
	/**
	 * @return value res id
	 */
	public int getValueResId() {
		return this.valueResId;
	}
	
	/**
	 * Gets the names for this config option.
	 * 
	 * @param context
	 * @return the all the widget configurable names for this option.
	 */
	public static CharSequence[] getNames(Context context) {
		// Index i holds the label of ordinal i. The configuration screen depends on this to map
		// clicks back to types.
		WeatherWidgetForecastType[] values = WeatherWidgetForecastType.values();
		CharSequence[] rStringValues = new CharSequence[values.length];
		for(int i = 0; i < values.length; i++) {
			WeatherWidgetForecastType value = values[i];
			rStringValues[i] = context.getString(value.getNameResId());
		}
		return rStringValues;
	}
	
	/**
	 * @param context
	 * @param value
	 * @return the option associated with the value, or HOURLY if none matches.
	 */
	public static WeatherWidgetForecastType getTypeByValue(Context context, String value) {
		for(WeatherWidgetForecastType type: WeatherWidgetForecastType.values()) {
			// Compares resolved strings. A null or unknown value matches nothing.
			if(context.getString(type.valueResId).equals(value)) {
				return type;
			}
		}
		// Fallback for missing or unknown stored values.
		return HOURLY;
	}

}
