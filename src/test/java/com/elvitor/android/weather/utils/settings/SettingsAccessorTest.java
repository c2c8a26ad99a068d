package com.elvitor.android.weather.utils.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.settings.helpers.AdvertisingType;
import com.belronor.android.framework.settings.helpers.AnalyticsType;
import com.belronor.android.framework.settings.helpers.TemperatureUnit;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.elvitor.android.weather.R;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsAccessorTest {

    private Context context;
    private SettingsAccessor settings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        settings = new SettingsAccessor(context, R.xml.app_settings, R.xml.skin_settings);
    }

    @Test
    public void handsOutTheShippedConfigurationAndFollowsTheUnitsPreference() {
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 9)), settings.getTabs().keySet());
        assertEquals("http://127.0.0.1:8089/web/index.html",
                settings.getTabs().getTab(9).getParameter(context.getString(R.string.tab_params_url_key)));
        assertEquals(AdvertisingType.SPONSOR_AD, settings.getTabs().getTab(1).getAd().getType());
        assertEquals("wsi-ad-id", settings.getTabs().getTab(1).getAd().getAdParams().get("ID"));
        assertEquals(5 * 60 * 1000L, settings.getLayers().get("radar").getPolling().getPollingIntervalInMilliseconds());
        assertEquals(EnumSet.allOf(GeoDataType.class), settings.getOverlays().keySet());
        assertEquals(3, settings.getOverlays().get(GeoDataType.WEATHER_ALERT).getCategories().size());
        assertEquals("all", settings.getOverlays().get(GeoDataType.WEATHER_ALERT).getDefaultCategory().featureId);
        assertEquals("http://127.0.0.1:8089/videos/mrss.xml", settings.getMrssVideo().getUrl());
        assertEquals("http://127.0.0.1:8089", settings.getXmlService());
        assertEquals(AnalyticsType.FLURRY, settings.getAnalyticsType());
        assertEquals("local-flurry-key", settings.getAnalyticsParameters().get("key"));

        SkinSettings skin = settings.getSkinSettings();
        assertEquals(UnitsConvertor.convertDipToPx(150), skin.getCurrentCondition().getSize().getWidth());
        assertEquals(14, skin.getHourlyContentPanel().getHourText().getCurrentTextFont().getSize());
        assertEquals(16, skin.getHourlyContentPanel().getTempTextFont().getSize());
        assertEquals(UnitsConvertor.convertDipToPx(10), skin.getVideoListView().getHeaderTitlePadding().getLeft());
        assertNotNull(skin.getBackgroundImage());

        assertEquals(TemperatureUnit.F, settings.getCurrentTemperatureUnits());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.temperature_units);
        prefs.edit().putString(key, context.getString(R.string.settings_temp_unit_c_key)).commit();
        settings.onPreferencesChanged(prefs, key);
        assertEquals(TemperatureUnit.C, settings.getCurrentTemperatureUnits());
    }

    @Test
    public void overrideConfigWithoutMrssPollingGetsTheDefaultInterval() throws Exception {
        OutputStream out = context.openFileOutput("override.xml", Context.MODE_PRIVATE);
        out.write(("<Configuration><Videos><MRSS><URL>http://127.0.0.1:8089/videos/other.xml</URL>"
                + "</MRSS></Videos></Configuration>").getBytes("UTF-8"));
        out.close();

        settings.updateSettingsFromXmlFile("override.xml");

        assertEquals("http://127.0.0.1:8089/videos/other.xml", settings.getMrssVideo().getUrl());
        assertEquals(10 * 60 * 1000L, settings.getMrssVideo().getPolling().getPollingIntervalInMilliseconds());
    }
}
