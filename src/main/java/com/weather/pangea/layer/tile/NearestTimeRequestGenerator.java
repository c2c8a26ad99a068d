package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTimeUtils;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * This class implements a request generator that returns the valid product time
 * closest to the input time.
 *
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class NearestTimeRequestGenerator extends AbstractRequestGenerator {
    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(final long timeMs, final ProductTypeGroup productTimes) {
        // Picks from every time the group returns from getAllTimes. The result may be null, as the
        // annotation allows.
        return ProductTimeUtils.getClosestValidElement(productTimes.getAllTimes(), timeMs);
    }
}
