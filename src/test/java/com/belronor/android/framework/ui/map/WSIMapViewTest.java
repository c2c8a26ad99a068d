package com.belronor.android.framework.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.ui.overlay.WSITiledOverlay;
import com.belronor.android.framework.ui.overlay.WeatherTileChangeListener;
import com.belronor.android.framework.ui.overlay.geodata.GeoCalloutHelper;
import com.belronor.android.framework.ui.overlay.geodata.GeoDataOverlay;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.WxServiceRule;
import com.belronor.android.framework.wxdata.controller.WeatherTileProvider;
import com.belronor.android.framework.wxdata.geodata.controller.GeoDataManager;
import com.elvitor.android.weather.R;
import com.elvitor.android.weather.utils.settings.SettingsAccessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WSIMapViewTest {

    @Rule
    public WxServiceRule service = new WxServiceRule();

    private final long[] tileTime = { 0 };

    @Test
    public void drawsTheRadarTilesAndGeodataOfTheAreaAndShowsTheCalloutOfATappedItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsAccessor settings = WxServiceRule.shippedSettings();
        final GeoDataManager geoDataManager = new GeoDataManager(settings, settings.getOverlays().values());
        WeatherTileProvider tileProvider = new WeatherTileProvider(settings);

        // the map as the main screen sets it up: around Boston at zoom 6, radar and geodata overlays
        WSIMapView map = new WSIMapView(activity, "key");
        FrameLayout calloutHolder = new FrameLayout(activity);
        map.getController().setCenter(new GeoPoint(42360100, -71058900));
        map.getController().setZoom(6);
        WSITiledOverlay tiles = new WSITiledOverlay(map, tileProvider, settings.getLayers().get("radar"),
                new WeatherTileChangeListener() {
                    public void onCurrentTileTimeChanged(long time) {
                        tileTime[0] = time;
                    }

                    public void onTileUpdateFailed() {
                    }
                });
        map.addOverlay(tiles);
        GeoCalloutHelper callout = new GeoCalloutHelper(activity, calloutHolder);
        GeoDataOverlay geoData = new GeoDataOverlay(callout, map,
                activity.getResources(), settings);
        map.addOverlay(geoData);
        geoDataManager.registerListener(geoData);
        map.setMapAreaChangeListener(new WSIMapView.MapAreaChangeListener() {
            public void onMapAreaChanged(int zoomLevel, Rect mapArea) {
                geoDataManager.setMapArea(zoomLevel, mapArea);
            }
        });
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 800);

        // the earthquake in Eastern Massachusetts; the one in Northern Vermont is near but apart
        Point quake = map.getProjection().toPixels(new GeoPoint(42410000, -71320000), null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + 20000;
        while (!allLoaded(tiles) && System.currentTimeMillis() < end) {
            map.draw(canvas);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1292009400000L, tileTime[0]); // the latest radar frame
        assertEquals(12, tiles.getTiles().size()); // 3 x 4 tiles cover the screen
        for (TileOverlayItem tile : tiles.getTiles().values()) {
            assertEquals(1292009400000L, tile.getTileTime());
        }

        while (!callout.isGeoCalloutShown() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            map.draw(canvas);
            tap(map, quake.x, quake.y);
        }
        geoDataManager.stop();
        tileProvider.stop(true);
        assertTrue(callout.isGeoCalloutShown());
        assertEquals("Earthquake", ((TextView) calloutHolder.findViewById(R.id.geo_callout_title)).getText());
        ListView rows = (ListView) calloutHolder.findViewById(R.id.geo_callout_list);
        assertEquals(1, rows.getAdapter().getCount());
        String row = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.geo_callout_text))
                .getText().toString();
        assertTrue(row, row.contains("Magnitude: 2.40\nRegion: Eastern Massachusetts"));
        assertFalse(row, row.contains("Vermont"));
    }

    private static boolean allLoaded(WSITiledOverlay overlay) {
        for (TileOverlayItem tile : overlay.getTiles().values()) {
            if (tile.getTileTime() == 0) {
                return false;
            }
        }
        return !overlay.getTiles().isEmpty();
    }

    private static void tap(View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
