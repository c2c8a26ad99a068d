package com.weather.pangea.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.TimeRange;

import org.junit.Test;

public class TileTimeKeyTest {
    private static final Tile TILE = Tile.fromCoordinates(1, 2, 3);

    @Test
    public void timeKeyMatchesRequestTimeWithoutRunTimeOrRange() {
        TileTimeKey byTime = new TileTimeKey(TILE, 5000L);

        assertEquals(byTime, new TileTimeKey(TILE, new RequestTime(5000L, null)));
        assertEquals(byTime.hashCode(), new TileTimeKey(TILE, new RequestTime(5000L, null)).hashCode());
        assertNotEquals(byTime, new TileTimeKey(TILE, new RequestTime(5000L, 1000L)));
        assertNotEquals(byTime, new TileTimeKey(TILE, new RequestTime(new TimeRange(5000L, 6000L, 1), null)));
        assertNotEquals(byTime, new TileTimeKey(Tile.fromCoordinates(1, 3, 3), 5000L));
    }
}
