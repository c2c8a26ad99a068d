package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * One product to download at one request time.
 */
@Immutable
public class ProductDownloadUnit {
    private final ProductIdentifier product;
    private final RequestTime requestTime;

    public ProductDownloadUnit(ProductIdentifier product, RequestTime requestTime) {
        this.product = Preconditions.checkNotNull(product, "product cannot be null");
        this.requestTime = Preconditions.checkNotNull(requestTime, "requestTime cannot be null");
    }

    public ProductIdentifier getProduct() {
        return product;
    }

    public RequestTime getRequestTime() {
        return requestTime;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductDownloadUnit that = (ProductDownloadUnit) o;
        return product.equals(that.product) && requestTime.equals(that.requestTime);
    }

    @Override
    public int hashCode() {
        return 31 * product.hashCode() + requestTime.hashCode();
    }

    @Override
    public String toString() {
        return "ProductDownloadUnit{product=" + product + ", requestTime=" + requestTime + '}';
    }
}
