package com.weather.pangea.model.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

/**
 * Abstract base class for request generators.
 *
 * <p>This base class provides a generic implementation for the {@link RequestGenerator#generateRequests(long, ProductTypeGroup)}
 * which delegates to the {@code getProductTimeFor(long, ProductTypeGroup)} method for the actual implementation.
 */
@RestrictTo(LIBRARY_GROUP)
@Immutable
public abstract class AbstractRequestGenerator implements RequestGenerator {
    @Override
    public List<ProductDownloadUnit> generateRequests(long requestTimeMs, ProductTypeGroup productTypeGroup) {
        ProductTime product = getProductTimeFor(requestTimeMs, productTypeGroup);
        // No product time for this request time means no download. An empty list is returned
        // rather than null.
        if (product == null) {
            return Collections.emptyList();
        }
        // At most one download unit per request time.
        return Collections.singletonList(product.createDownloadUnit());
    }
}
