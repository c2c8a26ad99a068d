package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * This contains the general information required to fetch tiles for a product. It is kept immutable by making the fields
 * unmodifiable or private and final.
 */
@Immutable
public class TileRequest {
    private final String layerId;
    private final List<TileDownloadUnit> timesToDownload;
    private final ScreenBounds screenBounds;
    private final LatLngBounds layerBounds;
    private final int targetLevelOfDetail;

    /**
     * Creates a new {@link TileRequest}.
     * @param layerId the id of the layer
     * @param timesToDownload these are the units used to select which tiles should be downloaded
     * @param screenBounds the visible bounds of the screen.
     * @param targetLevelOfDetail the level of detail to download
     * @deprecated Use {@link TileRequestBuilder}.
     */
    @Deprecated
    public TileRequest(String layerId, List<TileDownloadUnit> timesToDownload, ScreenBounds screenBounds, int targetLevelOfDetail) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach this request. A null list fails here with a NullPointerException.
        this.timesToDownload = Collections.unmodifiableList(new ArrayList<>(timesToDownload));
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "bounds cannot be null");
        this.targetLevelOfDetail = targetLevelOfDetail;
        // This constructor always uses world bounds. Only the builder can set narrower layer
        // bounds.
        this.layerBounds = LatLngBounds.WORLD;
        // At least one time is required because getPrimaryProduct reads the first element.
        Preconditions.checkArgument(!this.timesToDownload.isEmpty(), "must contain at least one time for downloading");
    }

    /**
     * The builder has already checked that there is at least one unit and hands over an
     * unmodifiable copy, so no checks are repeated here.
     */
    TileRequest(TileRequestBuilder builder) {
        this.layerId = builder.getLayerId();
        this.timesToDownload = builder.getTilesForDownload();
        this.screenBounds = builder.getScreenBounds();
        this.layerBounds = builder.getLayerBounds();
        this.targetLevelOfDetail = builder.getTargetLevelOfDetail();
    }

    public String getLayerId() {
        return layerId;
    }

    /**
     * We iterate over timesToDownload list and try to gather all products there.
     * @return all unique {@link ProductIdentifier}'s by requested times
     */
    public Collection<ProductIdentifier> getProducts() {
        // A set is used so that a product requested at several times is listed once. Order is not
        // kept.
        Collection<ProductIdentifier> result = new HashSet<>();
        for (TileDownloadUnit unit : timesToDownload) {
            List<ProductDownloadUnit> products = unit.getProducts();
            for (ProductDownloadUnit product : products) {
                result.add(product.getProduct());
            }
        }
        return result;
    }

    /**
     * Assumes that the primary product is always at the beginning of the list.
     * @return The primary product among {@link ProductIdentifier}'s
     */
    public ProductIdentifier getPrimaryProduct() {
        // This throws if the first unit has no products, since the request itself only guarantees
        // at least one unit.
        return timesToDownload.get(0).getProducts().get(0).getProduct();
    }

    /**
     * @return the download units for each requested time
     */
    public List<TileDownloadUnit> getTimesToDownload() {
        return timesToDownload;
    }

    /**
     * Visit {@link #getScreenBounds()} instead
     * @return visible screen bounds.
     */
    @Deprecated
    public ScreenBounds getBounds() {
        return screenBounds;
    }

    /**
     * @return visible screen bounds.
     */
    public ScreenBounds getScreenBounds() { return screenBounds; }

    /**
     * @return the actual layer bounds
     */
    public LatLngBounds getLayerBounds() { return layerBounds; }

    /**
     * @return level of detail to try to download for content
     */
    public int getTargetLevelOfDetail() {
        return targetLevelOfDetail;
    }

    /**
     * @return a collection of the download parameters for the visible bounds ({@link #getBounds()}).
     */
    Collection<TileDownloadParameters> getBoundedDownloads(int zoom, Map<ProductIdentifier, ProductInfo> productInfos) {
        return getParams(Tile.tilesInBounds(screenBounds.getBounds(), zoom), productInfos);
    }

    /**
     * @return a collection of the download parameters that are NOT in the bounds of the visible tiles ({@link #getBounds()}).
     */
    Collection<TileDownloadParameters> getNonBoundedDownloads(int zoom, Map<ProductIdentifier, ProductInfo> productInfos) {
        // Start from every tile at this zoom and remove the visible ones. Each remove is a linear
        // scan that relies on Tile equality, so the cost grows with visible tiles times all tiles.
        TileGrid allTiles = Tile.allTiles(zoom);
        final Collection<Tile> remainingTiles = new ArrayList<>(allTiles.size());
        for (Tile tile : allTiles) {
            remainingTiles.add(tile);
        }
        Iterable<Tile> tilesInBounds = Tile.tilesInBounds(screenBounds.getBounds(), zoom);
        for (Tile tile : tilesInBounds) {
            remainingTiles.remove(tile);
        }
        return getParams(remainingTiles, productInfos);
    }


    /**
     * @return a collection of the download parameters for the tiles around the screen bounds at the given zoom.
     */
    Collection<TileDownloadParameters> getSurroundingDownloads(int zoom, Map<ProductIdentifier, ProductInfo> productInfos) {
        return getParams(Tile.tilesAroundBounds(screenBounds.getBounds(), zoom), productInfos);
    }

    /**
     * @return a collection of the download parameters for for EVERY tile. To be used in conjunction with
     * {@link #getBoundedDownloads(int, Map)} and {@link #getNonBoundedDownloads(int, Map)}.
     */
    Collection<TileDownloadParameters> getAllDownloads(int zoom, Map<ProductIdentifier, ProductInfo> productInfos) {
        return getParams(Tile.allTiles(zoom), productInfos);
    }

    /**
     * Converts a collection of tiles to a collection of tile download parameters.
     */
    private Collection<TileDownloadParameters> getParams(Iterable<Tile> tiles, Map<ProductIdentifier, ProductInfo> productInfos) {
        // This produces one parameter per time, product and tile, in that nesting order. Products
        // with no entry in productInfos are skipped silently. For example, 2 times with 2 products
        // each, one lacking info, over 4 tiles yields 2 × 1 × 4 = 8 parameters. The tiles are
        // walked once per product, so the iterable must allow repeated iteration.
        Collection<TileDownloadParameters> params = new ArrayList<>();
        for (TileDownloadUnit timeStep : timesToDownload) {
            List<ProductDownloadUnit> products = timeStep.getProducts();
            for (ProductDownloadUnit product : products) {
                ProductInfo productInfo = productInfos.get(product.getProduct());
                if (productInfo != null) {
                    for (Tile tile : tiles) {
                        params.add(
                                new TileDownloadParametersBuilder()
                                        .setProductDownloadUnit(product)
                                        .setTileRequestTime(timeStep.getTileRequestTime())
                                        .setTile(tile)
                                        .setProductInfo(productInfo)
                                        .setWeight(timeStep.getWeight())
                                        .setLayerBounds(layerBounds)
                                        .build()
                        );
                    }
                }

            }
        }

        return params;
    }

    /**
     * All five fields take part, matching hashCode below. Two requests that differ only in layer
     * bounds are not equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileRequest that = (TileRequest) o;

        if (targetLevelOfDetail != that.targetLevelOfDetail) return false;
        if (! layerId.equals(that.layerId)) return false;
        if (! timesToDownload.equals(that.timesToDownload)) return false;
        if (! layerBounds.equals(that.layerBounds)) return false;
        return screenBounds.equals(that.screenBounds);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal requests hash equally.
        int result = layerId.hashCode();
        result = 31 * result + timesToDownload.hashCode();
        result = 31 * result + screenBounds.hashCode();
        result = 31 * result + layerBounds.hashCode();
        result = 31 * result + targetLevelOfDetail;
        return result;
    }

    @Override
    public String toString() {
        return "TileRequest{" +
                "layerId='" + layerId + '\'' +
                ", timesToDownload=" + timesToDownload +
                ", screenBounds=" + screenBounds +
                ", layerBounds=" + layerBounds +
                ", targetLevelOfDetail=" + targetLevelOfDetail +
                '}';
    }
}
