package com.weather.pangea.layer.overlay;

import android.support.annotation.RestrictTo;

import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTimeUtils;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Requests the features of the latest time at or before the wanted time, or of the earliest time when all are later:
 * features stay in force until the next time replaces them.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FeatureRequestGenerator extends AbstractRequestGenerator {
    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long timestamp, ProductTypeGroup productTypeGroup) {
        ProductTime before = ProductTimeUtils.getClosestBeforeValidElement(productTypeGroup.getAllTimes(), timestamp);
        return before != null ? before : ProductTimeUtils.getClosestValidElement(productTypeGroup.getAllTimes(), timestamp);
    }
}
