package com.weather.pangea.geom;

import android.graphics.Point;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A rectangle of tiles on one zoom level. The columns may wrap from the east edge of the map to the west edge,
 * which is how a grid for bounds across the international date line looks.
 */
@Immutable
public final class TileGrid implements Iterable<Tile> {
    private final int startX;
    private final int startY;
    private final int width;
    private final int height;
    private final int zoom;

    TileGrid(int startX, int startY, int width, int height, int zoom) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.zoom = zoom;
    }

    int getStartX() {
        return startX;
    }

    int getStartY() {
        return startY;
    }

    /**
     * @return the number of columns
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the number of rows
     */
    public int getHeight() {
        return height;
    }

    public int size() {
        return width * height;
    }

    public boolean contains(Tile tile) {
        if (tile.getZoom() != zoom) {
            return false;
        }
        int row = tile.getY() - startY;
        return row >= 0 && row < height && columnOf(tile) < width;
    }

    /**
     * @return the column and row of the tile within this grid (the west, north tile is at 0,0)
     */
    public Point getPosition(Tile tile) {
        return new Point(columnOf(tile), tile.getY() - startY);
    }

    private int columnOf(Tile tile) {
        return Math.floorMod(tile.getX() - startX, Tile.tilesPerDimension(zoom));
    }

    /**
     * @return the bounds covered by all the tiles of the grid
     */
    public LatLngBounds getBounds() {
        int count = Tile.tilesPerDimension(zoom);
        double south = Tile.toLatitude(startY + height, count);
        double north = Tile.toLatitude(startY, count);
        if (width >= count) {
            return new LatLngBounds(new LatLng(south, -180.0), new LatLng(north, 180.0));
        }
        return new LatLngBounds(new LatLng(south, Tile.toLongitude(startX, count)),
                new LatLng(north, Tile.toLongitude((startX + width - 1) % count + 1, count)));
    }

    @Override
    public Iterator<Tile> iterator() {
        return new Iterator<Tile>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public Tile next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int column = index % width;
                int row = index / width;
                index++;
                return Tile.fromCoordinates((startX + column) % Tile.tilesPerDimension(zoom), startY + row, zoom);
            }
        };
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TileGrid that = (TileGrid) o;
        return startX == that.startX && startY == that.startY && width == that.width && height == that.height
                && zoom == that.zoom;
    }

    @Override
    public int hashCode() {
        int result = startX;
        result = 31 * result + startY;
        result = 31 * result + width;
        result = 31 * result + height;
        return 31 * result + zoom;
    }

    @Override
    public String toString() {
        return "TileGrid{startX=" + startX + ", startY=" + startY + ", width=" + width + ", height=" + height
                + ", zoom=" + zoom + '}';
    }
}
