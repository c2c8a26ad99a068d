package com.weather.pangea.mapbox.renderer.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.Polygon;
import com.weather.pangea.geom.Polyline;
import com.weather.pangea.model.overlay.Icon;
import com.weather.pangea.model.overlay.MarkerOverlay;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.model.overlay.PolygonOverlay;
import com.weather.pangea.model.overlay.PolylineOverlay;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapboxRuntimeStyleOverlayRendererTest {
    @Test
    public void touchFindsAreasInsideLinesWithinWidthAndMarkersOverTheirIconTopMostFirst() {
        MapboxRuntimeStyleOverlayRenderer renderer =
                MapboxRuntimeStyleOverlayRenderer.createDataDriven(new MapView(RuntimeEnvironment.getApplication()));
        // Touch padding 2 pixels; at zoom 0 a 512 pixel world makes a pixel 360/512 degrees of longitude
        renderer.initialize(new PangeaConfig(RuntimeEnvironment.getApplication(), new EventBus(), 256, 2));
        Overlay area = new PolygonOverlay(new Polygon(Arrays.asList(new Polyline(Arrays.asList(new LatLng(0, 0),
                new LatLng(0, 40), new LatLng(30, 40), new LatLng(0, 0))))), 0, 0);
        Overlay line = new PolylineOverlay(new Polyline(Arrays.asList(new LatLng(10, -60), new LatLng(10, 60))), 0, 4);
        Overlay marker = new MarkerOverlay(new LatLng(10, 30),
                new Icon(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        Overlay faint = new MarkerOverlay(new LatLng(10, 30),
                new Icon(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        faint.setOpacity(0.2f);
        renderer.setOverlays(Arrays.asList(area, line, marker, faint));

        assertEquals(Arrays.asList(marker, line, area), renderer.getOverlaysAt(new LatLng(10, 30), 0.5f));
        // 8 pixels from the icon's centre is past its half width and the padding
        assertEquals(Arrays.asList(line, area), renderer.getOverlaysAt(new LatLng(10, 30 + 8 * 360.0 / 512), 0.5f));
        // Nearly 9 pixels above the line, past half its width and the padding, but inside the area
        assertEquals(Arrays.asList(area), renderer.getOverlaysAt(new LatLng(16, 35), 0.5f));
        assertNull(renderer.getOverlayTouchedAt(new LatLng(-30, -100), 0.5f));
    }
}
