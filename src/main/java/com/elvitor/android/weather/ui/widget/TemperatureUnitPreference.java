/*
 * List preference offering every TemperatureUnit, with the settings' default temperature unit as
 * the initial selection. A stored value that cannot be resolved maps to the currently configured
 * temperature unit's value string, or to index 0 if that also fails.
 */
package com.elvitor.android.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elvitor.android.weather.ui.WeatherApp;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.ui.settings.BaseListPreference;

import java.util.Arrays;
import java.util.List;

public class TemperatureUnitPreference extends BaseListPreference<TemperatureUnit> {
	
	public TemperatureUnitPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected TemperatureUnit getInitiallySelectedElement() {
		return ((WeatherApp) getContext().getApplicationContext()).getSettingsAccessor().getDefaultTemperatureUnit();
	}

	@Override
	protected List<TemperatureUnit> getPreferenceElements() {
		// The list follows enum declaration order, so index 0 is the first TemperatureUnit
		// constant.
		return Arrays.asList(TemperatureUnit.values());
	}
	
	@Override
	protected int onValueUnresolved(final String value) {
		// fall back to the currently configured unit, or the first element
		int index = resolveValueToIndex(getContext().getString(getWeatherApp().getSettingsAccessor().getCurrentTemperatureUnits().getValueResId()));
		// -1 is treated as "not found", so index 0 is used rather than a negative index.
		if (index == -1) {
			index = 0;
		}
		return index;
	}

	protected WeatherApp getWeatherApp() {
		return (WeatherApp) getContext().getApplicationContext();
	}

}
