package com.weather.pangea.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.ValidationException;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PangeaExampleTest {
    private static final ProductIdentifier RADAR = new ProductIdentifier("radar");
    private static final ProductIdentifier TEMPERATURE = new ProductIdentifier("temperature");
    private static final long NOON = 1780315200000L; // 2026-06-01 12:00 UTC
    private static final long MINUTE = 60000L;

    private TesseraServer server;
    private PangeaExample example;

    @Before
    public void setUp() throws Exception {
        server = new TesseraServer();
        example = new PangeaExample(RuntimeEnvironment.getApplication(), server.getRootUrl());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void getsProductInfoOfTwoLayers() throws Exception {
        Map<ProductIdentifier, ProductInfo> infos = getProductInfo(RADAR, TEMPERATURE).get(10, TimeUnit.SECONDS);

        ProductInfo radar = infos.get(RADAR);
        assertEquals(Arrays.asList(NOON, NOON + 15 * MINUTE, NOON + 30 * MINUTE), radar.getValidTimes(null));
        assertEquals(null, radar.getLatestRunTime(null));
        assertEquals(1, radar.getMetaData().getMinimumLevelOfDetail());
        assertEquals(6, radar.getMetaData().getMaximumLevelOfDetail());
        ProductInfo temperature = infos.get(TEMPERATURE);
        assertEquals(Long.valueOf(NOON - 360 * MINUTE), temperature.getLatestRunTime(null));
        assertEquals(Arrays.asList(NOON, NOON + 180 * MINUTE), temperature.getValidTimes(null));
        assertEquals(4, temperature.getMetaData().getMaximumLevelOfDetail());
    }

    @Test
    public void downloadsTheTilesPickedForBoundsAndTime() throws Exception {
        ProductInfo info = getProductInfo(RADAR).get(10, TimeUnit.SECONDS).get(RADAR);
        LatLngBounds acrossDateLine = new LatLngBounds(new LatLng(10, 170), new LatLng(40, -170));
        ConcurrentLinkedQueue<TileResult<NativeBuffer>> results = new ConcurrentLinkedQueue<>();

        example.downloadTiles(RADAR, info, acrossDateLine, 2, NOON + 15 * MINUTE,
                (tileResults, request, userData) -> results.addAll(tileResults));

        Set<Tile> expected = new HashSet<>();
        for (Tile tile : Tile.tilesInBounds(acrossDateLine, 2)) {
            expected.add(tile);
        }
        expected.addAll(Tile.tilesAroundBounds(acrossDateLine, 2));
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < expected.size() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Set<Tile> delivered = new HashSet<>();
        for (TileResult<NativeBuffer> result : results) {
            assertEquals(TileResult.Status.COMPLETE, result.getStatus());
            assertEquals(256 * 256 * 4, result.getTileData().getBuffer().capacity());
            delivered.add(result.getTileDownloaded().getTile());
        }
        assertEquals(expected, delivered);
    }

    @Test
    public void tilesOfATimeTheServerDoesNotListAreUnavailable() throws Exception {
        ProductInfo info = getProductInfo(RADAR).get(10, TimeUnit.SECONDS).get(RADAR);
        ConcurrentLinkedQueue<TileResult<NativeBuffer>> results = new ConcurrentLinkedQueue<>();
        LatLngBounds tile = Tile.fromCoordinates(1, 1, 2).getBounds();

        example.downloadTiles(RADAR, info, tile, 0, NOON + 5 * MINUTE,
                (tileResults, request, userData) -> results.addAll(tileResults));

        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(TileResult.Status.UNAVAILABLE, results.peek().getStatus());
    }

    @Test
    public void layerTheServerDoesNotHaveFails() throws Exception {
        CompletableFuture<Map<ProductIdentifier, ProductInfo>> future =
                getProductInfo(RADAR, new ProductIdentifier("lightning"));
        Throwable error = null;
        try {
            future.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            error = e.getCause();
        }
        assertNotNull(error);
        assertTrue(error instanceof ValidationException);
    }

    private CompletableFuture<Map<ProductIdentifier, ProductInfo>> getProductInfo(ProductIdentifier... products) {
        CompletableFuture<Map<ProductIdentifier, ProductInfo>> future = new CompletableFuture<>();
        example.getProductInfo(Arrays.asList(products), new FetchCallback<Map<ProductIdentifier, ProductInfo>, String>() {
            @Override
            public void onCompletion(Map<ProductIdentifier, ProductInfo> result, String userData) {
                future.complete(result);
            }

            @Override
            public void onError(Throwable error, String userData) {
                future.completeExceptionally(error);
            }
        });
        return future;
    }
}
