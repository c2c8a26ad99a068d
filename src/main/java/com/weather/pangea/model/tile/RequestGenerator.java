/*
 * Contract for turning a timestamp and a product type group into download units, and for finding
 * the product time that matches a timestamp.
 */
package com.weather.pangea.model.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Immutable
public interface RequestGenerator {

    List<ProductDownloadUnit> generateRequests(long timestamp, ProductTypeGroup productTypeGroup);

    /**
     * Null means no product time could be matched to the timestamp.
     */
    @CheckForNull
    ProductTime getProductTimeFor(long timestamp, ProductTypeGroup productTypeGroup);
}
