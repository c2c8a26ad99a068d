package com.weather.pangea.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.NativeGraphicsStandIn;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.tile.ParticleLayer;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.layer.tile.radar.RadarAdvectionLayer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.tile.ParticleSystemRenderer;
import com.weather.pangea.render.tile.RasterRenderer;
import com.weather.pangea.render.tile.radar.DefaultRadarAdvectionRenderer;
import com.weather.pangea.render.tile.radar.SimpleRadarRenderer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * The four tile layers of PangeaLayers, each built by the example on the stand-in Tessera server and shown for a
 * bounds and a time, as a map host does.
 */
@RunWith(RobolectricTestRunner.class)
public class PangeaLayersExampleTest {
    private static final long NOON = 1780315200000L; // 2026-06-01 12:00 UTC
    private static final long MINUTE = 60000L;
    private static final LatLngBounds BOUNDS = new LatLngBounds(new LatLng(30, -100), new LatLng(40, -85));

    private TesseraServer server;
    private PangeaExample example;
    private final Queue<Object> events = new ConcurrentLinkedQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new TesseraServer();
        example = new PangeaExample(RuntimeEnvironment.getApplication(), server.getRootUrl());
        example.getEventBus().register(this);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Subscribe
    public void onLoading(LayerLoadingEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onLoaded(LayerLoadedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onFailure(LayerFailureEvent event) {
        events.add(event);
    }

    @Test
    public void radarLayerShowsTheRadarWithItsMaskAtTheTimeBeforeTheTimeShown() throws Exception {
        TileLayer<SimpleRadarRenderer> layer = example.buildRadarLayer(product("radar", 1), product("radarmask", 2));

        show(layer, NOON + 20 * MINUTE);

        assertEquals(Long.valueOf(NOON + 15 * MINUTE), layer.getCurrentTime());
        List<ByteBuffer> tiles = NativeGraphicsStandIn.getTileDataAdded(layer.getRenderer().getGraphicsLayer());
        assertFalse(tiles.isEmpty());
        assertEquals(256 * 256 * 4, tiles.get(0).capacity());
        assertTrue(hasEvent(LayerLoadingEvent.class, layer));
    }

    @Test
    public void radarAdvectionLayerShowsRadarAndItsMotion() throws Exception {
        RadarAdvectionLayer<DefaultRadarAdvectionRenderer> layer = example.buildRadarAdvectionLayer(
                product("radar", 1), product("radarmask", 2), product("motionu", 3), product("motionv", 4));

        show(layer, NOON);

        boolean radar = false;
        boolean motion = false;
        for (ByteBuffer tile : NativeGraphicsStandIn.getTileDataAdded(layer.getRenderer().getGraphicsLayer())) {
            radar |= tile.capacity() == 256 * 256 * 4;
            motion |= tile.capacity() == 256 * 256 * 8; // U and V as floats
        }
        assertTrue(radar);
        assertTrue(motion);
    }

    @Test
    public void rasterLayerShowsTheModelRunTilesOfTheTime() throws Exception {
        TileLayer<RasterRenderer> layer = example.buildRasterLayer(product("temperature", 1));

        show(layer, NOON + 60 * MINUTE);

        assertEquals(Long.valueOf(NOON), layer.getCurrentTime());
        assertFalse(NativeGraphicsStandIn.getTileDataAdded(layer.getRenderer().getGraphicsLayer()).isEmpty());
    }

    @Test
    public void windstreamLayerHandsTheWindOfItsBoundsToTheParticles() throws Exception {
        ParticleLayer<ParticleSystemRenderer> layer =
                example.buildWindstreamLayer(product("windspeed", 8), product("winddirection", 9));

        show(layer, NOON + 30 * MINUTE);

        assertFalse(NativeGraphicsStandIn.getParticleUvs().isEmpty());
    }

    @Test
    public void productTheServerDoesNotHavePostsAFailure() throws Exception {
        TileLayer<RasterRenderer> layer = example.buildRasterLayer(product("lightning", 1));

        example.addLayer(layer);

        await(() -> hasEvent(LayerFailureEvent.class, layer));
        for (Object event : events) {
            if (event instanceof LayerFailureEvent) {
                assertEquals(FailureType.PRODUCT_INFO_RETRIEVAL, ((LayerFailureEvent) event).getFailureType());
            }
        }
    }

    private void show(Layer layer, long time) throws InterruptedException {
        example.addLayer(layer);
        example.showBounds(BOUNDS, 4);
        example.showTime(time);
        await(() -> layer.getCurrentTime() != null && layer.getLoadingState() == LayerLoadingState.LOADED
                && hasEvent(LayerLoadedEvent.class, layer));
        example.drawFrame();
    }

    private boolean hasEvent(Class<?> type, Layer layer) {
        for (Object event : events) {
            if (type.isInstance(event) && layer.equals(layerOf(event))) {
                return true;
            }
        }
        return false;
    }

    private static Layer layerOf(Object event) {
        if (event instanceof LayerLoadedEvent) {
            return ((LayerLoadedEvent) event).getLayer();
        }
        return event instanceof LayerLoadingEvent ? ((LayerLoadingEvent) event).getLayer()
                : ((LayerFailureEvent) event).getLayer();
    }

    private static ProductIdentifier product(String name, int type) {
        return new ProductIdentifier(new ProductKey(name), Collections.<String, String>emptyMap(), type);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
