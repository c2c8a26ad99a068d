package com.weather.pangea.layer;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * A request generator that asks its generators in turn and returns the product time of the first that has one,
 * e.g. the time before the input time, else the time after it.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FallbackRequestGenerator implements RequestGenerator {
    private final List<AbstractRequestGenerator> generators;

    public FallbackRequestGenerator(List<AbstractRequestGenerator> generators) {
        this.generators = Collections.unmodifiableList(new ArrayList<>(
                Preconditions.checkNotNull(generators, "generators cannot be null")));
    }

    @Override
    public List<ProductDownloadUnit> generateRequests(long timestamp, ProductTypeGroup productTypeGroup) {
        ProductTime productTime = getProductTimeFor(timestamp, productTypeGroup);
        return productTime == null
                ? Collections.<ProductDownloadUnit>emptyList()
                : Collections.singletonList(productTime.createDownloadUnit());
    }

    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long timestamp, ProductTypeGroup productTypeGroup) {
        for (AbstractRequestGenerator generator : generators) {
            ProductTime productTime = generator.getProductTimeFor(timestamp, productTypeGroup);
            if (productTime != null) {
                return productTime;
            }
        }
        return null;
    }
}
