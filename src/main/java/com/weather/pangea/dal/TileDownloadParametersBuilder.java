package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds {@link TileDownloadParameters}. The product download unit, tile request time, tile and product info
 * must be set; the layer bounds default to the world.
 */
@NotThreadSafe
public class TileDownloadParametersBuilder {
    ProductDownloadUnit productDownloadUnit;
    RequestTime tileRequestTime;
    Tile tile;
    ProductInfo productInfo;
    int weight;
    LatLngBounds layerBounds = LatLngBounds.WORLD;

    public TileDownloadParametersBuilder setProductDownloadUnit(ProductDownloadUnit productDownloadUnit) {
        this.productDownloadUnit = Preconditions.checkNotNull(productDownloadUnit, "productDownloadUnit cannot be null");
        return this;
    }

    public TileDownloadParametersBuilder setTileRequestTime(RequestTime tileRequestTime) {
        this.tileRequestTime = Preconditions.checkNotNull(tileRequestTime, "tileRequestTime cannot be null");
        return this;
    }

    public TileDownloadParametersBuilder setTile(Tile tile) {
        this.tile = Preconditions.checkNotNull(tile, "tile cannot be null");
        return this;
    }

    public TileDownloadParametersBuilder setProductInfo(ProductInfo productInfo) {
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        return this;
    }

    public TileDownloadParametersBuilder setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public TileDownloadParametersBuilder setLayerBounds(LatLngBounds layerBounds) {
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
        return this;
    }

    public TileDownloadParameters build() {
        Preconditions.checkState(productDownloadUnit != null, "must specify a productDownloadUnit");
        Preconditions.checkState(tileRequestTime != null, "must specify a tileRequestTime");
        Preconditions.checkState(tile != null, "must specify a tile");
        Preconditions.checkState(productInfo != null, "must specify a productInfo");
        return new TileDownloadParameters(this);
    }
}
