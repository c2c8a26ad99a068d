package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Everything needed to download one tile of one product: the tile, the product and its time, the time of the
 * tile request it belongs to, the product's info, the weight of its time in the request and the bounds of the
 * layer. Made by {@link TileDownloadParametersBuilder}.
 */
@Immutable
public class TileDownloadParameters {
    private final ProductDownloadUnit productDownloadUnit;
    private final RequestTime tileRequestTime;
    private final Tile tile;
    private final ProductInfo productInfo;
    private final int weight;
    private final LatLngBounds layerBounds;

    TileDownloadParameters(TileDownloadParametersBuilder builder) {
        this.productDownloadUnit = builder.productDownloadUnit;
        this.tileRequestTime = builder.tileRequestTime;
        this.tile = builder.tile;
        this.productInfo = builder.productInfo;
        this.weight = builder.weight;
        this.layerBounds = builder.layerBounds;
    }

    public ProductDownloadUnit getProductDownloadUnit() {
        return productDownloadUnit;
    }

    public RequestTime getTileRequestTime() {
        return tileRequestTime;
    }

    public Tile getTile() {
        return tile;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public int getWeight() {
        return weight;
    }

    public LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TileDownloadParameters that = (TileDownloadParameters) o;
        return weight == that.weight && productDownloadUnit.equals(that.productDownloadUnit)
                && tileRequestTime.equals(that.tileRequestTime) && tile.equals(that.tile)
                && productInfo.equals(that.productInfo) && layerBounds.equals(that.layerBounds);
    }

    @Override
    public int hashCode() {
        int result = productDownloadUnit.hashCode();
        result = 31 * result + tileRequestTime.hashCode();
        result = 31 * result + tile.hashCode();
        result = 31 * result + productInfo.hashCode();
        result = 31 * result + weight;
        return 31 * result + layerBounds.hashCode();
    }

    @Override
    public String toString() {
        return "TileDownloadParameters{productDownloadUnit=" + productDownloadUnit + ", tileRequestTime="
                + tileRequestTime + ", tile=" + tile + ", weight=" + weight + '}';
    }
}
