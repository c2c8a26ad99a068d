package com.belronor.android.framework.wxdata.geodata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;

import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.WatchWarningBoxUtilService;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import wxservice.WxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoDataManagerTest {
    private WxServer server;

    @Before
    public void startServer() throws Exception {
        server = new WxServer(0);
        server.start();
        WSIServerConnector.getConnector().setServiceHost(server.getBaseAddress());
    }

    @After
    public void stopServer() {
        server.stop();
        WSIServerConnector.getConnector().setServiceHost(null);
    }

    @Test
    public void deliversTheItemsInsideTheBoxAndLeavesOutThoseOutside() throws Exception {
        Map<GeoDataType, List<String>> ids = requestAroundBoston();

        assertEquals(List.of("nc10002", "nc10001"), ids.get(GeoDataType.EARTHQUAKE));
        assertEquals(List.of("sc1", "sc2"), ids.get(GeoDataType.STORM_CELL));
        assertEquals(List.of("AL12"), ids.get(GeoDataType.HURRICANE));
        assertEquals(List.of("ww1", "ww2"), ids.get(GeoDataType.WEATHER_ALERT));
    }

    @Test
    public void reportsEachTypeFailedWhenTheServerIsUnreachable() throws Exception {
        server.stop();
        Map<GeoDataType, List<String>> ids = requestAroundBoston();

        assertEquals(4, ids.size());
        for (List<String> delivered : ids.values()) {
            assertNull(delivered);
        }
    }

    /** @return the ids delivered by type, null for a type whose update failed */
    private Map<GeoDataType, List<String>> requestAroundBoston() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WatchWarningBoxUtilService.class),
                Robolectric.setupService(WatchWarningBoxUtilService.class).onBind(null));
        SettingsAccessor settings = new SettingsAccessor(app, R.xml.app_settings, R.xml.skin_settings);
        GeoDataManager manager = new GeoDataManager(settings, settings.getOverlays().values());

        final Map<GeoDataType, List<String>> ids =
                Collections.synchronizedMap(new EnumMap<GeoDataType, List<String>>(GeoDataType.class));
        manager.registerListener(new GeoDataUpdateListener() {
            public void onPreGeoDataUpdate(GeoDataType type) {
            }

            public void onGeoDataUpdateFailed(GeoDataType type) {
                ids.put(type, null);
            }

            public void onGeoDataTypeDisabled(GeoDataType type) {
            }

            public void onUpdateEarthquakes(List<Earthquake> earthquakes) {
                ids.put(GeoDataType.EARTHQUAKE, idsOf(earthquakes));
            }

            public void onUpdateStormCells(List<StormCell> stormCells) {
                ids.put(GeoDataType.STORM_CELL, idsOf(stormCells));
            }

            public void onUpdateHurricanes(List<Hurricane> hurricanes) {
                ids.put(GeoDataType.HURRICANE, idsOf(hurricanes));
            }

            public void onUpdateWatchWarningBoxes(WatchWarningBoxCollection collection) {
                ids.put(GeoDataType.WEATHER_ALERT, idsOf(collection.getData()));
            }
        });

        // watch/warnings around Boston, the rest over a map from the Great Lakes to Nova Scotia
        manager.setLocation(new Location("USMA0046", "Boston", 42.3601, -71.0589,
                "Massachusetts", "MA", "United States", "02108"));
        manager.setMapArea(5, new Rect(-80000000, 48000000, -66000000, 36000000));

        long end = System.currentTimeMillis() + 20000;
        while (ids.size() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        manager.stop();
        return ids;
    }

    private static List<String> idsOf(List<? extends GeoObject> objects) {
        List<String> result = new ArrayList<String>();
        for (GeoObject o : objects) {
            result.add(o.getId());
        }
        return result;
    }
}
