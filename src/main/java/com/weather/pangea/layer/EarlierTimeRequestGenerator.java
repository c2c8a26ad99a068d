package com.weather.pangea.layer;

import android.support.annotation.RestrictTo;

import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTimeUtils;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * A request generator that returns the latest valid product time not after the input time.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class EarlierTimeRequestGenerator extends AbstractRequestGenerator {

    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(final long timeMs, final ProductTypeGroup productTimes) {
        return ProductTimeUtils.getClosestBeforeValidElement(productTimes.getAllTimes(), timeMs);
    }
}
