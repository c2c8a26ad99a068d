/*
 * Adapts IAnalyticsProvider to one AppMeasurement object, set up once in the constructor from the
 * configuration parameters, the app version and the device build info. Only onPageOpen sends
 * anything: it sets the page name and calls track, so each report carries the props set at
 * construction. Every other callback only writes a log line, and only when ConfigInfo.DEBUG is
 * set.
 */
package com.elvitor.android.weather.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.elvitor.android.weather.ui.WeatherApp;
import com.omniture.AppMeasurement;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

/**
 * This class presents an Adapter Design Pattern for the Omniture Analytics API (see it's reference
 * guide).
 */
public class OmnitureAnalyticsProvider implements IAnalyticsProvider {

	private static final String TAG = "OmnitureAnalytics";

	// Names of the parameters read from the provider configuration
	private static final String PARAM_ACCOUNT = "account";
	private static final String PARAM_TRACKING_SERVER = "trackingServer";
	private static final String PARAM_DEBUG_TRACKING = "debugTracking";
	private static final String PARAM_ABBREAVIATION = "abbreviation";

    /**
     * A fixed value that is written to prop16 for every report.
     */
    private static final String PROP_16 = "weather";
    
    private static final String WEATHER_APP_SUFFIX = " Weather App";
	/**
	 * This one instance is filled in by the constructor, and each later onPageOpen call changes
	 * only its pageName.
	 */
	private AppMeasurement s;

	public OmnitureAnalyticsProvider(final ConfigParameters confParam, final WeatherApp weatherApp)
			throws NullPointerException {

		// A null confParam is rejected up front with a descriptive NullPointerException, before
		// any AppMeasurement is created.
		if( null == confParam ) {
			throw new NullPointerException("Failed to instantiate the Omniture Analytics Provider as "
				+ "the argument 'parameters' is null");
		}

		// The WeatherApp is passed to AppMeasurement as its context.
		this.s = new AppMeasurement(weatherApp);

		// Retrieve Account ID from Configuration
		final String account = confParam.get(PARAM_ACCOUNT);
		// The same account value is also written to prop25 further down.
		this.s.account = account;

		// Assign Tracking server
		this.s.trackingServer = confParam.get(PARAM_TRACKING_SERVER);

		// The configured text is turned into a boolean by ServiceUtils.getBooleanValue, and a
		// missing parameter goes through the same conversion.
		this.s.debugTracking = ServiceUtils.getBooleanValue(confParam.get(PARAM_DEBUG_TRACKING));

		// Tecnology Device Name as PROP 1
		this.s.prop1 = getDeviceName();

		// Operating System Version
		this.s.prop2 = getOSVersion();

        final String abbreviation = confParam.get(PARAM_ABBREAVIATION);
        // Suppose the abbreviation is "ABC". Then prop7 is "ABC Weather App" and prop10 is "ABC
        // Weather App " followed by the app version.
        if(null != abbreviation && false == "".equals(abbreviation)) {
            final String appName = abbreviation + WEATHER_APP_SUFFIX;

            this.s.prop7 = appName;
            this.s.prop10 = appName + " " + weatherApp.getAppVersion();
        }
        else {
            // With no abbreviation, or an empty one, prop7 is left unset and prop10 holds only the
            // app version.
            this.s.prop10 = weatherApp.getAppVersion();
        }

        // Property configured to track for what kind of application is used.
        this.s.prop16 = PROP_16; 

		// The account is also reported as prop25
		this.s.prop25 = account;

		if (ConfigInfo.DEBUG) {
			Log.i(TAG, "The Omniture Analytics provider has been instantiated.");
		}
	}

	public void onStartSession(final Context context) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "The 'onStartSession()' method has been invoked.");
		}
	}

	public void onEndSession(final Context context) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "The 'onEndSession()' method has been invoked.");
		}
	}

	public void onPageView() {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "The 'onPageView()' method has been invoked.");
		}
	}

	public void onEvent(final String eventId) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "The 'onEvent(\"" + eventId + "\") method has been invoked.");
		}
	}

	public void onPageOpen(final String pageName) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "The 'onPageOpen(\"" + pageName + "\")' method has been invoked.");
		}
		// pageName is overwritten on each call, so track reports the most recently opened page.
		this.s.pageName = pageName;
		s.track();
	}

	public void onLayerSelection(final String layerName) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "The 'onLayerSelection(\"" + layerName + "\")' method has been invoked.");
		}
	}

	public void onError(final String errorId, final String message, final String errorClass) {
		if (ConfigInfo.DEBUG) {
			Log
				.w(TAG, "The 'onError(" + errorId + ", \"" + message + "\", \"" + errorClass + "\")' method has been invoked.");
		}
	}

	@Override
	public void reportAppAndOSVersion(final String errorId) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "The 'reportAppAndOSVersion(\"" + errorId + "\")' method has been invoked.");
		}
	}
	
	/**
	 * The result is manufacturer and model joined by a space, and the constructor stores it in
	 * prop1.
	 */
	public static String getDeviceName() {
		return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
	}

	/**
	 * The result is "Android OS " followed by Build.VERSION.RELEASE, and the constructor stores it
	 * in prop2.
	 */
	public static String getOSVersion() {
		return String.format("Android OS %s", Build.VERSION.RELEASE);
	}
}
