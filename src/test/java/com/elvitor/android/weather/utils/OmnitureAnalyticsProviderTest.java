package com.elvitor.android.weather.utils;

import static org.junit.Assert.assertEquals;

import com.belronor.android.framework.settings.ConfigParameters;
import com.elvitor.android.weather.ui.WeatherApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OmnitureAnalyticsProviderTest {

    @Test
    public void tracksTheOpenedPageWithTheAccountAndTheApp() {
        WeatherApp weatherApp = (WeatherApp) RuntimeEnvironment.getApplication();
        ConfigParameters params = new ConfigParameters();
        params.put("account", "local-account");
        params.put("trackingServer", "127.0.0.1");
        params.put("abbreviation", "EW");

        new OmnitureAnalyticsProvider(params, weatherApp).onPageOpen("Help");

        String tracked = ShadowLog.getLogsForTag("AppMeasurement").get(0).msg;
        assertEquals("track local-account@127.0.0.1: pageName=Help, prop1="
                + OmnitureAnalyticsProvider.getDeviceName() + ", prop2=" + OmnitureAnalyticsProvider.getOSVersion()
                + ", prop7=EW Weather App, prop10=EW Weather App " + weatherApp.getAppVersion()
                + ", prop16=weather, prop25=local-account", tracked);
    }
}
