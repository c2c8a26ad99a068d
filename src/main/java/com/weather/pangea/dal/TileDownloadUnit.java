package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The products to download for the tiles of one time. The first product is the primary one. The weight orders
 * the units of a request: lower weights are downloaded first.
 */
@Immutable
public class TileDownloadUnit {
    private final RequestTime tileRequestTime;
    private final List<ProductDownloadUnit> products;
    private final int weight;

    public TileDownloadUnit(RequestTime tileRequestTime, List<ProductDownloadUnit> products, int weight) {
        this.tileRequestTime = Preconditions.checkNotNull(tileRequestTime, "tileRequestTime cannot be null");
        Preconditions.checkNotNull(products, "products cannot be null");
        Preconditions.checkArgument(!products.isEmpty(), "products cannot be empty");
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
        this.weight = weight;
    }

    public RequestTime getTileRequestTime() {
        return tileRequestTime;
    }

    public List<ProductDownloadUnit> getProducts() {
        return products;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TileDownloadUnit that = (TileDownloadUnit) o;
        return weight == that.weight && tileRequestTime.equals(that.tileRequestTime) && products.equals(that.products);
    }

    @Override
    public int hashCode() {
        int result = tileRequestTime.hashCode();
        result = 31 * result + products.hashCode();
        return 31 * result + weight;
    }

    @Override
    public String toString() {
        return "TileDownloadUnit{tileRequestTime=" + tileRequestTime + ", products=" + products + ", weight=" + weight
                + '}';
    }
}
