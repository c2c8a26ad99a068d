package com.belronor.android.framework.wxdata.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import wxservice.WxServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherTileProviderTest {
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
    public void deliversTheLatestTilesCoveringTheArea() throws Exception {
        SettingsAccessor settings = new SettingsAccessor(RuntimeEnvironment.getApplication(),
                R.xml.app_settings, R.xml.skin_settings);
        Layer radar = settings.getLayers().get("radar");
        WeatherTileProvider provider = new WeatherTileProvider(settings);
        final Set<TileDescriptor> delivered = ConcurrentHashMap.newKeySet();
        final long[] frameTime = { 0 };
        final CountDownLatch done = new CountDownLatch(1);

        // around Boston at zoom 6: tiles x 19..20, y 23..24
        List<TileDescriptor> tiles = provider.requestTiles(radar, 6,
                new Rect(-73000000, 44000000, -64000000, 40000000), 7,
                new WeatherTileProvider.TileUpdateListener() {
                    public void onTileUpdated(int requestId, TileDescriptor tile, long tileTime, Bitmap image) {
                        if (requestId == 7 && image.getWidth() == TileDescriptor.TILE_SIZE) {
                            delivered.add(tile);
                        }
                    }

                    public void onAllTilesUpdated(int requestId, long tileTime) {
                        frameTime[0] = tileTime;
                        done.countDown();
                    }

                    public void onTilesUpdateFailed(int requestId) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        provider.stop(true);

        assertEquals(Arrays.asList(new TileDescriptor(6, 19, 23), new TileDescriptor(6, 19, 24),
                new TileDescriptor(6, 20, 23), new TileDescriptor(6, 20, 24)), tiles);
        assertEquals(4, delivered.size());
        assertEquals(1292009400000L, frameTime[0]); // 2010-12-10 19:30 UTC, the latest frame
    }

    @Test
    public void coversAnAreaAcrossTheDateLine() {
        List<TileDescriptor> tiles = TileDescriptor.getTilesCovering(3,
                new Rect(170000000, 10000000, -170000000, -10000000));
        assertEquals(Arrays.asList(new TileDescriptor(3, 7, 3), new TileDescriptor(3, 7, 4),
                new TileDescriptor(3, 0, 3), new TileDescriptor(3, 0, 4)), tiles);
    }
}
