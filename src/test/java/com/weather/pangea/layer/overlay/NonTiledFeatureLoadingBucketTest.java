package com.weather.pangea.layer.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.feature.PointFeatureBuilder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class NonTiledFeatureLoadingBucketTest {
    private static final RequestTime TIME = new RequestTime(1000L, null);
    private static final Tile TILE = Tile.fromCoordinates(0, 0, 0);

    private static Feature point(long validTime) {
        return new PointFeatureBuilder().setGeoPoint(new LatLng(1, 2)).setValidTime(validTime).build();
    }

    @Test
    public void failedDownloadCountsAsLoadedUntilRetriedAndFeaturesShowInTheirValidWindow() {
        NonTiledFeatureLoadingBucket bucket =
                new NonTiledFeatureLoadingBucket(new FeatureValidator(100L, 0L), new FeaturePool());
        bucket.setScreenBounds(new ScreenBounds(LatLngBounds.WORLD, 0), 0);
        bucket.setCurrentRequest(1000L, Collections.singletonList(TIME));
        assertFalse(bucket.isLoaded());

        bucket.onError(TIME, TILE);
        assertTrue(bucket.isLoaded());
        bucket.retryCachedTiles();
        assertTrue(bucket.isLoadNeeded(TIME, TILE));

        Feature current = point(1050L);
        bucket.onComplete(Arrays.asList(current, point(1200L), point(900L)), TIME, TILE);
        assertTrue(bucket.isLoaded());
        assertEquals(Collections.singletonList(current), new ArrayList<>(bucket.getCurrentFeatures()));
        assertEquals(3, bucket.getAllFeatures().size());
    }
}
