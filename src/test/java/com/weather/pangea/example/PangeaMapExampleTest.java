package com.weather.pangea.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.LineString;
import com.weather.pangea.event.OverlayTouchedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.layer.image.DataGeoImageLayer;
import com.weather.pangea.layer.overlay.DataFeatureLayer;
import com.weather.pangea.mapbox.layer.vector.DataVectorTileLayer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PangeaMapExampleTest {
    private static final long QUARTER_PAST_NOON = 1780316100000L; // 2026-06-01 12:15 UTC
    private static final long NOON = QUARTER_PAST_NOON - 15 * 60000L;

    private TesseraServer server;
    private PangeaMapExample example;

    @Before
    public void setUp() throws Exception {
        server = new TesseraServer();
        example = new PangeaMapExample(RuntimeEnvironment.getApplication(), server.getRootUrl());
        example.showBounds(LatLngBounds.WORLD, 0);
    }

    @After
    public void tearDown() {
        server.close();
    }

    public static class TouchRecorder {
        final List<OverlayTouchedEvent> touched = new ArrayList<>();

        @Subscribe
        public void onOverlayTouched(OverlayTouchedEvent event) {
            touched.add(event);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private <T extends Source> List<T> sources(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Source source : example.getMap().getSources()) {
            if (type.isInstance(source)) {
                found.add(type.cast(source));
            }
        }
        return found;
    }

    private List<Feature> drawnFeatures() {
        example.drawFrame();
        return sources(GeoJsonSource.class).get(0).getFeatureCollection().getFeatures();
    }

    private DataFeatureLayer loadStorms() throws InterruptedException {
        DataFeatureLayer layer = example.addStormFeatures();
        waitFor(() -> drawnFeatures().size() == 4);
        return layer;
    }

    @Test
    public void featureLayerLoadsFiltersSortsStylesAndClustersTheStorms() throws Exception {
        DataFeatureLayer layer = loadStorms();

        assertEquals(6, layer.getFeatures().size());
        List<String> types = new ArrayList<>();
        for (Feature feature : drawnFeatures()) {
            types.add(feature.getGeometry().getType());
        }
        // Area, line, the lone cell, then the cluster of the two close cells; the dissipated cell is filtered out
        assertEquals(java.util.Arrays.asList("Polygon", "LineString", "Point", "Point"), types);
        // The front across the date line stays continuous east of it
        LineString front = (LineString) drawnFeatures().get(1).getGeometry();
        assertEquals(185.0, front.getCoordinates().get(2).getLongitude(), 1e-9);
        assertEquals(QUARTER_PAST_NOON, (long) layer.getCurrentTime());
    }

    @Test
    public void touchOnADrawnOverlayPostsItAndATouchOnEmptyMapNone() throws Exception {
        loadStorms();
        TouchRecorder recorder = new TouchRecorder();
        example.getEventBus().register(recorder);
        List<OverlayTouchedEvent> touched = recorder.touched;

        example.touch(new LatLng(48.85, 2.35));
        example.touch(new LatLng(-60, -120));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, touched.size());
        com.weather.pangea.model.feature.Feature cell = (com.weather.pangea.model.feature.Feature) touched.get(0)
                .getOverlay().getData();
        assertEquals("cell-3", cell.getId());
    }

    @Test
    public void vectorTileLayerAddsTheTimesTemplatesAndSwapsThemWhenTheTimeChanges() throws Exception {
        DataVectorTileLayer layer = example.addStormVectorTiles();
        waitFor(() -> !sources(VectorSource.class).isEmpty());
        assertEquals(server.getRootUrl() + "/vector/storms/" + QUARTER_PAST_NOON + "/{z}/{x}/{y}.pbf",
                sources(VectorSource.class).get(0).getTileSet().getTiles().get(0));
        assertNotNull(example.getMap().getLayer(sources(VectorSource.class).get(0).getId() + "-line"));

        server.addValidTime("storms", "20260601T123000Z", "s1230");
        layer.refresh();
        waitFor(() -> sources(VectorSource.class).get(0).getTileSet().getTiles().get(0)
                .contains(String.valueOf(QUARTER_PAST_NOON + 15 * 60000L)));

        assertEquals(1, sources(VectorSource.class).size());
        assertEquals(1, example.getMap().getLayers().size());
    }

    @Test
    public void geoImageLayerDeliversTheImagesOfTheTime() throws Exception {
        example.showTime(NOON);
        DataGeoImageLayer layer = example.addTemperatureImages();
        waitFor(() -> !sources(ImageSource.class).isEmpty());
        ImageSource image = sources(ImageSource.class).get(0);
        assertEquals(256, image.getImage().getWidth());
        assertEquals(-180, image.getCoordinates().getTopLeft().getLongitude(), 1e-9);
        assertEquals(NOON, (long) layer.getCurrentTime());

        example.showTime(NOON + 3 * 3600000L);
        waitFor(() -> sources(ImageSource.class).size() == 1 && sources(ImageSource.class).get(0) != image);

        assertEquals(NOON + 3 * 3600000L, (long) layer.getCurrentTime());
        assertEquals(1, example.getMap().getLayers().size());
    }
}
