package com.belronor.android.framework.wxdata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.controller.helpers.WeatherInfoUpdateListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.weather.WeatherInfo;
import com.belronor.android.framework.wxdata.weather.wo.AlertType;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeatherForecastDataProviderTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private static Location location(String id) {
        return new Location(id, id, 0, 0, "", "", "", "");
    }

    @Test
    public void getsTheReportsOfTwoLocations() throws Exception {
        WeatherForecastDataProvider provider = new WeatherForecastDataProvider(WxServiceRule.shippedSettings());

        WeatherInfo vermont = provider.getWeatherInfoForLocation(location("USVT0033"));
        assertEquals(28, vermont.getCurrentConditions().getTempF());
        assertEquals(10, vermont.getDailyForecasts().size());
        assertEquals(24, vermont.getHourlyForecasts().size());
        assertEquals(2, vermont.getWeatherAlerts().size());
        assertEquals(AlertType.WARNING, vermont.getWeatherAlerts().get(0).getType());

        WeatherInfo denver = provider.getWeatherInfoForLocation(location("USCO0105"));
        assertEquals(45, denver.getCurrentConditions().getTempF());
        assertEquals(10, denver.getDailyForecasts().size());
        assertEquals(24, denver.getHourlyForecasts().size());
        assertEquals("High Wind Watch", denver.getWeatherAlerts().get(0).getStrType());
    }

    @Test
    public void keepsOnlyTheConfiguredTabsData() throws Exception {
        WeatherForecastDataProvider provider = new WeatherForecastDataProvider(WxServiceRule.settings("app", 1, 3));

        WeatherInfo info = provider.getWeatherInfoForLocation(location("USVT0033"));
        assertTrue(info.getDailyForecasts().isEmpty());
        assertTrue(info.getWeatherAlerts().isEmpty());
        assertEquals(24, info.getHourlyForecasts().size());
    }

    @Test
    public void anErrorAnswerGivesNoReport() throws Exception {
        WeatherForecastDataProvider provider = new WeatherForecastDataProvider(WxServiceRule.shippedSettings());

        assertNull(provider.getWeatherInfoForLocation(location("NOWHERE")));
    }

    @Test
    public void anUnreachableServerFailsTheUpdate() throws Exception {
        WSIServerConnector.getConnector().setServiceHost("http://127.0.0.1:1");
        WeatherForecastDataProvider provider = new WeatherForecastDataProvider(WxServiceRule.shippedSettings());
        final CountDownLatch failed = new CountDownLatch(1);
        provider.registerListener(new WeatherInfoUpdateListener() {
            public void onPreWeatherInfoUpdate() {
            }

            public void onWeatherInfoUpdated(WeatherInfo weatherInfo) {
            }

            public void onWeatherInfoUpdateFailed() {
                failed.countDown();
            }
        });

        provider.onCurrentLocationChanged(location("USVT0033"));

        assertTrue(failed.await(60, TimeUnit.SECONDS));
        assertNull(provider.getWeatherInfoForCurrentLocation());
        provider.stop();
    }
}
