/*
 * Turns location and preference events into requests to start a service inside this app's package.
 * Each event is tied to one of five fixed action intents. The three mobile-location callbacks send
 * their intent only when the location holder reports that the mobile location is home.
 * Home-location and config changes always send theirs. The Context and LocationManager passed to
 * the constructor are kept for the helper's lifetime.
 */
package com.elvitor.android.weather.weatherwidget.helpers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.locations.Location;

public class WeatherDataServiceHelper implements LocationChangeListener
{

	private static final String TAG = "WeatherDataServiceHelper";

	/**
	 * Each intent is built once and reused every time its event is sent, rather than rebuilt per
	 * call.
	 */
	private final Intent mobileLocationDetectedIntent = new Intent(
			"com.elvitor.android.weather.MOBILE_LOCATION_DETECTED");
	private final Intent homeLocationChangedIntent = new Intent(
			"com.elvitor.android.weather.HOME_LOCATION_CHANGED");
	private final Intent configChangedIntent = new Intent(
			"com.elvitor.android.weather.PREFERENCES_CHANGED");
	private final Intent gpsRetvievingFailedIntent = new Intent(
			"com.elvitor.android.weather.GPS_LOCATION_RETRIEVE_FAILED");
	private final Intent gpsRetvievingStartedIntent = new Intent(
			"com.elvitor.android.weather.GPS_LOCATION_RETRIEVE_STARTED");

	private Context context;
	private LocationManager locationManager;

	public WeatherDataServiceHelper(Context context,
			LocationManager locationManager)
	{
		this.context = context;
		this.locationManager = locationManager;
	}

	@Override
	public void onCurrentLocationChanged(Location location)
	{
		// Only logs; a current-location change starts no service here.
		Log.d(TAG, "onCurrentLocationChanged :: start");
	}

	private void fireIntentForWeatherDataService(Intent intent)
	{
		// setPackage sets the package on the stored intent and returns it, so every start request
		// is limited to this app's own package.
		context.startService(intent.setPackage(context.getPackageName()));
	}

	@Override
	public void onMobileLocationPreGet(boolean isMobileCurrent)
	{
		Log.d(TAG, "onMobileLocationPreGet :: start");
		
		// The isMobileCurrent argument is ignored; only whether home is the mobile location
		// decides, so a fixed home location produces no GPS status intents.
		if(locationManager.getLocationHolder().isMobileLocationHome()) {
			fireIntentForWeatherDataService(gpsRetvievingStartedIntent);
		}
	}

	@Override
	public void onMobileLocationFailedObtain(boolean isMobileCurrent)
	{
		Log.d(TAG, "onMobileLocationFailedObtain :: start");

		if (locationManager.getLocationHolder().isMobileLocationHome())
		{
			fireIntentForWeatherDataService(gpsRetvievingFailedIntent);
		}
	}

	@Override
	public void onMobileLocationObtained(boolean isMobileCurrent)
	{
		Log.d(TAG, "onMobileLocationObtained :: start");
		if (locationManager.getLocationHolder().isMobileLocationHome())
		{
			fireIntentForWeatherDataService(mobileLocationDetectedIntent);
		}
	}

	@Override
	public void onHomeLocationChanged()
	{
		Log.d(TAG, "onDefaultLocationChanged :: start");
		// Sent whatever kind of location home is, with no holder check.
		fireIntentForWeatherDataService(homeLocationChangedIntent);

	}

	public void onConfigChanged()
	{
		Log.d(TAG, "onConfigChanged :: start");
		// Sent unconditionally each time this is called, so the service is told of every
		// preferences change.
		fireIntentForWeatherDataService(configChangedIntent);
	}
}
