/*
 * List preference offering every SpeedUnit, with the settings' default wind speed unit as the
 * initial selection. A stored value that cannot be resolved maps to the currently configured speed
 * unit's value string, or to index 0 if that also fails.
 */
package com.elvitor.android.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elvitor.android.weather.ui.WeatherApp;
import com.belronor.android.framework.settings.helpers.SpeedUnit;
import com.belronor.android.framework.ui.settings.BaseListPreference;

import java.util.Arrays;
import java.util.List;

public class SpeedUnitPreference extends BaseListPreference<SpeedUnit> {

	public SpeedUnitPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected SpeedUnit getInitiallySelectedElement() {
		return getWeatherApp().getSettingsAccessor().getDefaultWindSpeedUnit();
	}

	protected WeatherApp getWeatherApp() {
		return (WeatherApp) getContext().getApplicationContext();
	}

	@Override
	protected List<SpeedUnit> getPreferenceElements() {
		// The list follows enum declaration order, so index 0 is the first SpeedUnit constant.
		return Arrays.asList(SpeedUnit.values());
	}

	@Override
	protected int onValueUnresolved(final String value) {
		// fall back to the currently configured unit, or the first element
		int index = resolveValueToIndex(getContext()
				.getString(getWeatherApp().getSettingsAccessor()
						.getCurrentSpeedUnits().getValueResId()));
		// -1 is treated as "not found", so index 0 is used rather than a negative index.
		if (index == -1) {
			index = 0;
		}
		return index;
	}
}
