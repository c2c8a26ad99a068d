package com.weather.pangea.geom;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkArgument;

/**
 * A web mercator map tile. Columns ({@code x}) run east from the 180th meridian and rows ({@code y}) run south
 * from the north edge of the map; a zoom level has {@link #tilesPerDimension(int)} tiles each way.
 */
@Immutable
public final class Tile {
    /**
     * The latitude of the north edge of the web mercator map.
     */
    public static final double MAX_LATITUDE = 85.05112877980659;
    // In tiles: positions this close to a tile edge count as on it.
    private static final double EDGE_TOLERANCE = 1e-9;

    private final int x;
    private final int y;
    private final int zoom;

    private Tile(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public static Tile fromCoordinates(int x, int y, int zoom) {
        checkArgument(zoom >= 0, "zoom (%s) cannot be negative", zoom);
        int count = tilesPerDimension(zoom);
        checkArgument(x >= 0 && x < count && y >= 0 && y < count,
                "tile %s,%s is not on zoom level %s", x, y, zoom);
        return new Tile(x, y, zoom);
    }

    /**
     * @return the tile holding the point at the zoom level
     */
    public static Tile fromLatLon(LatLng latLng, int zoom) {
        int count = tilesPerDimension(zoom);
        int x = Math.min(count - 1, (int) Math.floor(toColumn(LatLng.wrapLongitude(latLng.getLongitude()), count)));
        int y = Math.max(0, Math.min(count - 1, (int) Math.floor(toRow(latLng.getLatitude(), count))));
        return new Tile(x, y, zoom);
    }

    public static int tilesPerDimension(int zoom) {
        return 1 << zoom;
    }

    /**
     * @return every tile of the zoom level
     */
    public static TileGrid allTiles(int zoom) {
        int count = tilesPerDimension(zoom);
        return new TileGrid(0, 0, count, count, zoom);
    }

    /**
     * @return the tiles that cover the bounds at the zoom level; for bounds crossing the date line the columns wrap
     * from the east edge of the map to the west edge
     */
    public static TileGrid tilesInBounds(LatLngBounds bounds, int zoom) {
        int count = tilesPerDimension(zoom);
        double west = bounds.getSouthWest().getLongitude();
        double east = west + bounds.getWidth();
        int firstColumn = firstIndex(toColumn(west, count));
        int lastColumn = lastIndex(toColumn(east, count));
        int width = Math.max(1, Math.min(count, lastColumn - firstColumn + 1));

        int firstRow = clampRow(firstIndex(toRow(bounds.getNorthEast().getLatitude(), count)), count);
        int lastRow = clampRow(lastIndex(toRow(bounds.getSouthWest().getLatitude(), count)), count);
        int height = Math.max(1, lastRow - firstRow + 1);
        return new TileGrid(Math.floorMod(firstColumn, count), firstRow, width, height, zoom);
    }

    /**
     * @return the ring of tiles just outside the tiles that cover the bounds
     */
    public static List<Tile> tilesAroundBounds(LatLngBounds bounds, int zoom) {
        TileGrid inner = tilesInBounds(bounds, zoom);
        int count = tilesPerDimension(zoom);
        int width = Math.min(count, inner.getWidth() + 2);
        int startX = width == count ? inner.getStartX() : Math.floorMod(inner.getStartX() - 1, count);
        int startY = Math.max(0, inner.getStartY() - 1);
        int endY = Math.min(count - 1, inner.getStartY() + inner.getHeight());
        List<Tile> result = new ArrayList<>();
        for (Tile tile : new TileGrid(startX, startY, width, endY - startY + 1, zoom)) {
            if (!inner.contains(tile)) {
                result.add(tile);
            }
        }
        return result;
    }

    /**
     * @return the index of the tile a range starting at the position starts in; a position a rounding error past
     * a tile edge counts as on the edge
     */
    private static int firstIndex(double position) {
        return (int) Math.floor(position + EDGE_TOLERANCE);
    }

    /**
     * @return the index of the tile a range ending at the position ends in; a range ending on a tile edge does not
     * take the tile after it
     */
    private static int lastIndex(double position) {
        return (int) Math.ceil(position - EDGE_TOLERANCE) - 1;
    }

    private static int clampRow(int row, int count) {
        return Math.max(0, Math.min(count - 1, row));
    }

    private static double toColumn(double longitude, int count) {
        return (longitude + 180.0) / 360.0 * count;
    }

    private static double toRow(double latitude, int count) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * count;
    }

    static double toLongitude(int column, int count) {
        return column * 360.0 / count - 180.0;
    }

    static double toLatitude(int row, int count) {
        double n = Math.PI - 2.0 * Math.PI * row / count;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    public LatLngBounds getBounds() {
        int count = tilesPerDimension(zoom);
        return new LatLngBounds(new LatLng(toLatitude(y + 1, count), toLongitude(x, count)),
                new LatLng(toLatitude(y, count), toLongitude(x + 1, count)));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tile tile = (Tile) o;
        return x == tile.x && y == tile.y && zoom == tile.zoom;
    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        return 31 * result + zoom;
    }

    @Override
    public String toString() {
        return "Tile{x=" + x + ", y=" + y + ", zoom=" + zoom + '}';
    }
}
