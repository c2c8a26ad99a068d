package com.belronor.android.framework.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belronor.android.framework.app.analytics.AdobeCBSAnalyticsProvider;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.notification.PushNotificationIntentService;
import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.settings.SettingsManager;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocationSearchProvider;
import com.belronor.android.framework.app.settings.ui.UITheme;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.Tabs;
import com.belronor.android.framework.settings.helpers.TabType;
import com.belronor.android.framework.wxdata.controller.WeatherForecastDataProvider;
import com.belronor.android.framework.wxdata.exceptions.UnspecifiedAppServiceIdException;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.belronor.android.weather.R;

/**
 * The application of the weather apps built on this framework: its settings (from {@code res/xml/wsiapp_settings}),
 * its analytics, the location search, the weather data and the push alerts. The weather service's requests go to
 * the address the settings give; for the framework's data layer it is the settings, with the locations' service id
 * and the current conditions, days, hours and alerts asked for.
 */
public class WSIApp extends Application implements WxDataSettings {

    private static final Tabs WEATHER_DATA = new Tabs(4);

    static {
        for (int tab : new int[] { TabType.MAP, TabType.TEN_DAYS, TabType.HOURLY, TabType.ALERT }) {
            WEATHER_DATA.put(tab, new Tab());
        }
    }

    private SettingsManager mSettingsManager;
    private IAnalyticsProvider mAnalyticsProvider;
    private WSILocationSearchProvider mLocationSearchProvider;
    private PushNotificationManagerImpl mPushNotificationManager;
    private WeatherForecastDataProvider mWeatherDataProvider;

    public static WSIApp from(Context context) {
        return (WSIApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSettingsManager = new SettingsManager(this, R.xml.wsiapp_settings);
        WSIServerConnector.getConnector().setServiceHost(mSettingsManager.getXmlService());
        mAnalyticsProvider = new AdobeCBSAnalyticsProvider(new ConfigParameters(), this);
        mLocationSearchProvider = new WSILocationSearchProvider(this);
        mPushNotificationManager = new PushNotificationManagerImpl(this);
        try {
            mWeatherDataProvider = new WeatherForecastDataProvider(this);
        } catch (UnspecifiedAppServiceIdException e) {
            throw new IllegalStateException("No weather service id", e);
        }
    }

    public SettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return mAnalyticsProvider;
    }

    public WSILocationSearchProvider getLocationSearchProvider() {
        return mLocationSearchProvider;
    }

    /**
     * @return the weather of the locations, from the weather service
     */
    public WeatherForecastDataProvider getWeatherDataProvider() {
        return mWeatherDataProvider;
    }

    public PushNotificationManagerImpl getPushNotificationManager() {
        return mPushNotificationManager;
    }

    public Class<? extends PushNotificationIntentService> getPushNotificationIntentServiceClass() {
        return PushNotificationIntentService.class;
    }

    public StationConfig getStationConfig() {
        return new StationConfig(R.drawable.station_logo);
    }

    public UITheme getUITheme() {
        return mSettingsManager.getSettings(WSIAppUiSettings.class).getUITheme();
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getServiceId() {
        return mSettingsManager.getSettings(WSIAppLocationsSettings.class).getServiceId();
    }

    @Override
    public Tabs getTabs() {
        return WEATHER_DATA;
    }

    @Override
    public Context getAppContext() {
        return this;
    }
}
