package com.weather.pangea.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TileTest {
    // 10N..40N from 170E across the date line to 170W: at zoom 2 (90 degree columns) row 1, columns 3 and 0.
    private static final LatLngBounds ACROSS_DATE_LINE = new LatLngBounds(new LatLng(10, 170), new LatLng(40, -170));

    @Test
    public void tilesInBoundsAcrossDateLineWrapColumns() {
        TileGrid grid = Tile.tilesInBounds(ACROSS_DATE_LINE, 2);

        List<Tile> tiles = new ArrayList<>();
        for (Tile tile : grid) {
            tiles.add(tile);
        }
        assertEquals(Arrays.asList(Tile.fromCoordinates(3, 1, 2), Tile.fromCoordinates(0, 1, 2)), tiles);
        assertFalse(grid.contains(Tile.fromCoordinates(1, 1, 2)));
        assertEquals(new Point(1, 0), grid.getPosition(Tile.fromCoordinates(0, 1, 2)));
        assertEquals(90.0, grid.getBounds().getSouthWest().getLongitude(), 1e-9);
        assertEquals(-90.0, grid.getBounds().getNorthEast().getLongitude(), 1e-9);
    }

    @Test
    public void tilesAroundBoundsAreTheRingOutsideTheCover() {
        List<Tile> around = Tile.tilesAroundBounds(ACROSS_DATE_LINE, 2);

        assertEquals(new HashSet<>(Arrays.asList(
                Tile.fromCoordinates(2, 0, 2), Tile.fromCoordinates(3, 0, 2), Tile.fromCoordinates(0, 0, 2),
                Tile.fromCoordinates(1, 0, 2), Tile.fromCoordinates(2, 1, 2), Tile.fromCoordinates(1, 1, 2),
                Tile.fromCoordinates(2, 2, 2), Tile.fromCoordinates(3, 2, 2), Tile.fromCoordinates(0, 2, 2),
                Tile.fromCoordinates(1, 2, 2))), new HashSet<>(around));
    }

    @Test
    public void boundsEndingOnTileEdgeDoNotTakeTheNextTile() {
        TileGrid grid = Tile.tilesInBounds(Tile.fromCoordinates(1, 1, 2).getBounds(), 2);

        assertEquals(1, grid.size());
        assertTrue(grid.contains(Tile.fromCoordinates(1, 1, 2)));
        assertEquals(Tile.fromCoordinates(3, 1, 2), Tile.fromLatLon(new LatLng(10, 180), 2));
    }

    @Test
    public void intersectionAcrossDateLine() {
        LatLngBounds east = new LatLngBounds(new LatLng(0, 175), new LatLng(20, 180));

        assertEquals(new LatLngBounds(new LatLng(10, 175), new LatLng(20, 180)), ACROSS_DATE_LINE.getIntersection(east));
        assertFalse(ACROSS_DATE_LINE.intersects(new LatLngBounds(new LatLng(0, 0), new LatLng(20, 10))));
    }
}
