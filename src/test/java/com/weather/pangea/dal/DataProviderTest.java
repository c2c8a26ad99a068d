package com.weather.pangea.dal;

import static org.junit.Assert.assertEquals;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataProviderTest {
    private static final ProductIdentifier PRODUCT = new ProductIdentifier("radar");
    private static final ProductInfo INFO = new ProductInfoBuilder()
            .setMetaData(new ProductMetaDataBuilder().setDataUrl("unused").setMaximumLevelOfDetail(4).build())
            .setValidTimes(Arrays.asList(1000L, 2000L))
            .build();

    private final CountDownLatch firstStarted = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private final ConcurrentLinkedQueue<TileResult<String>> results = new ConcurrentLinkedQueue<>();

    @Test
    public void newerRequestOfLayerReplacesItsQueuedDownloadsAndFilterIsAskedAtDownload() throws Exception {
        DataProvider<String> provider = new DataProviderBuilder<String>(
                new PangeaConfig(RuntimeEnvironment.getApplication(), new EventBus()))
                .setProductInfoRetriever(products -> Collections.singletonMap(PRODUCT, INFO))
                .setTileRetriever(new BlockingRetriever())
                .setDownloadManager(new DownloadManager(1))
                .build();
        TileReceiver<String, String> receiver = (tileResults, request, userData) -> results.addAll(tileResults);
        Tile filtered = Tile.fromCoordinates(1, 1, 1);

        // Zoom 1 over the world: four tiles, downloaded one at a time; the first download waits.
        provider.downloadTiles(request(1000L), receiver, (parameters, userData) -> true,
                new CurrentZoomTileDownloadCalculator(0, 0), "");
        firstStarted.await(10, TimeUnit.SECONDS);
        provider.downloadTiles(request(2000L), receiver,
                (parameters, userData) -> !parameters.getTile().equals(filtered),
                new CurrentZoomTileDownloadCalculator(0, 0), "");
        release.countDown();

        long end = System.currentTimeMillis() + 10000;
        while (results.size() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        int first = 0;
        int filteredCount = 0;
        for (TileResult<String> result : results) {
            if (result.getTileDownloaded().getTileRequestTime().getTime() == 1000L) {
                first++;
            } else if (result.getStatus() == TileResult.Status.FILTERED) {
                assertEquals(filtered, result.getTileDownloaded().getTile());
                filteredCount++;
            }
        }
        assertEquals(5, results.size());
        assertEquals(1, first);
        assertEquals(1, filteredCount);
    }

    private static TileRequest request(long time) {
        RequestTime requestTime = new RequestTime(time, null);
        return new TileRequestBuilder("layer", new ScreenBounds(LatLngBounds.WORLD, 1))
                .addTileToDownload(new TileDownloadUnit(requestTime,
                        Collections.singletonList(new ProductDownloadUnit(PRODUCT, requestTime)), 0))
                .build();
    }

    private final class BlockingRetriever implements TileRetriever<String> {
        @Override
        public Collection<TileResult<String>> fetch(List<TileDownloadParameters> parameters) {
            firstStarted.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return Collections.singletonList(new TileResult<>(parameters.get(0), TileResult.Status.COMPLETE, "tile"));
        }

        @Override
        public void prefetch(List<TileDownloadParameters> parameters) {
            // nothing to warm up
        }
    }
}
