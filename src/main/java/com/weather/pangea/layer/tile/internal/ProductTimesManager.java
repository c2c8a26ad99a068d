/*
 * Tracks the ProductInfo for one product's settings and builds the list of ProductTime entries
 * derived from it. updateProductInfo accepts info only when the key matches the settings' product
 * key, stores it and clears the cached times. After that, filterTimes or
 * updateProductTimeToTimeRanges must be called to rebuild the times; until then getTimes returns
 * an empty list. The query methods read productInfo directly, using the extra dimensions from the
 * settings. While no info has been accepted they return an empty list, null, Long.MIN_VALUE, -1 or
 * false.
 */
package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;
import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Handles all product times internally and provides functionality for setting and getting product times.
 * Resets the available product times when the {@link ProductInfo} is updated.
 * Filters product times based on the provided {@link ProductSettings}.
 */
@RestrictTo(LIBRARY_GROUP)
@NotThreadSafe
class ProductTimesManager {

    private final ProductSettings productSettings;
    @Nullable
    private ProductInfo productInfo;
    /**
     * Starts as an empty mutable list; after any update or rebuild it holds an immutable list,
     * which getTimes hands out directly.
     */
    private List<ProductTime> times = new ArrayList<>();

    ProductTimesManager(final ProductSettings productSettings) {
        this.productSettings = checkNotNull(productSettings, "productSettings cannot be null");
    }

    /**
     * Returns whether the key matched; a non-matching key leaves both productInfo and times
     * untouched. On a match, times is cleared so entries built from the previous info are not
     * served before a rebuild.
     */
    boolean updateProductInfo(final ProductKey productKey, final ProductInfo productInfo) {
        final boolean containsProduct = productKey.equals(productSettings.getProduct().getProductKey());
        if (containsProduct) {
            this.productInfo = productInfo;
            times = Collections.emptyList();
        }
        return containsProduct;
    }

    List<Long> getAllValidTimes() {
        return productInfo == null ? Collections.<Long>emptyList() :
            productInfo.getValidTimes(productSettings.getProduct().getExtraDimensions());
    }

    List<TimeRange> getAllValidTimeRanges() {
        return productInfo == null ? Collections.<TimeRange> emptyList() :
            productInfo.getValidRanges(productSettings.getProduct().getExtraDimensions());
    }

    @CheckForNull
    Long getRunTime() {
        return productInfo == null ? null : productInfo.getLatestRunTime(productSettings.getProduct().getExtraDimensions());
    }

    /**
     * The pipeline runs in this order: all valid times, then an optional trim to times strictly
     * after referenceTime, then the settings filter given referenceTime, then one ProductTime per
     * surviving time with a null range. Without info it does nothing, and the old times stay.
     */
    void filterTimes(final Long referenceTime, final boolean trimPastTimes) {
        if (productInfo != null) {
            //filter the valid times with the filter configured in the product settings
            final List<Long> allValidTime = getAllValidTimes();
            final List<Long> unfilteredTimes = trimPastTimes ? filterByCurrentTime(referenceTime, allValidTime) : allValidTime;
            final List<Long> filteredValidTime = productSettings.getFilter().filterValidTimes(unfilteredTimes, referenceTime);

            final ProductMetaData metaData = productInfo.getMetaData();
            // The backward and forward windows come from the metadata and are computed once, then
            // shared by every ProductTime built in the loop.
            final long validBackward = productSettings.getValidBackward(metaData);
            final long validForward = productSettings.getValidForward(metaData);

            final List<ProductTime> filteredTimes = new ArrayList<>(filteredValidTime.size());
            for (final Long validTime : filteredValidTime) {
                filteredTimes.add(new ProductTime(productSettings.getProduct(),
                        productInfo,
                        validTime,
                        null,
                        validBackward,
                        validForward,
                        productSettings.isIgnorePastTimes()));
            }
            this.times = Collections.unmodifiableList(filteredTimes);
        }
    }

    /**
     * Replaces times with one ProductTime per valid range, passing -1 as the time and the range
     * itself. Unlike filterTimes, it applies neither the settings filter nor past-time trimming.
     */
    void updateProductTimeToTimeRanges() {
        if (productInfo != null) {
            final ProductMetaData metaData = productInfo.getMetaData();
            final long validBackward = productSettings.getValidBackward(metaData);
            final long validForward = productSettings.getValidForward(metaData);

            final List<TimeRange> unfilteredRanges = getAllValidTimeRanges();
            final List<ProductTime> timeRangesForProductTime = new ArrayList<>(unfilteredRanges.size());
            for (final TimeRange range : unfilteredRanges) {
                timeRangesForProductTime.add(new ProductTime(productSettings.getProduct(),
                        productInfo,
                        -1,
                        range,
                        validBackward,
                        validForward,
                        productSettings.isIgnorePastTimes()));
            }
            this.times = Collections.unmodifiableList(timeRangesForProductTime);
        }
    }

    /**
     * binarySearch needs the times in ascending order. Returns a view of the entries strictly
     * greater than currentTime. For example, with [10,20,30] and 20, the match at index 1 moves to
     * 2, giving [30]. With 25, the search returns -3 and the start becomes 2, giving [30]. With
     * 40, -4 becomes 3, giving an empty list.
     */
    private List<Long> filterByCurrentTime(final Long currentTime, final List<Long> times) {

        int startIndex = Collections.binarySearch(times, currentTime);

        if (startIndex >= 0) {
            startIndex++;
        } else {
            startIndex = -startIndex - 1;
        }
        // subList returns a view backed by the list obtained from productInfo, not a copy.
        return times.subList(startIndex, times.size());
    }

    @SuppressWarnings("ReturnOfCollectionOrArrayField")
    List<ProductTime> getTimes() {
        return times;
    }

    long getLatestValidTime() {
        final List<Long> allValidTime = getAllValidTimes();
        // Takes the last element as the latest time, so the list is expected in ascending order;
        // Long.MIN_VALUE signals that there are no times.
        return allValidTime.isEmpty() ? Long.MIN_VALUE : allValidTime.get(allValidTime.size() - 1);
    }

    boolean canTimeRepresent(final long productTime, final long validTime) {
        // Builds a throwaway ProductTime centered on productTime, with the same windows as the
        // stored entries, and asks whether it covers validTime.
        return productInfo != null && createNewProductTime(productTime, productInfo).isValidFor(validTime);
    }

    int getTargetLevelOfDetail(final TileDownloadCalculator calculator, final ScreenBounds screenBounds) {
        return productInfo == null ? -1 : calculator.getTargetLevelOfDetail(productInfo, screenBounds);
    }

    /**
     * Builds a single-time ProductTime with a null range, using the same windows and past-time
     * flag as filterTimes, so checks made through it match the stored entries.
     */
    private ProductTime createNewProductTime(final long productTime, final ProductInfo productInfo) {
        final ProductMetaData metaData = productInfo.getMetaData();
        final long validBackward = productSettings.getValidBackward(metaData);
        final long validForward = productSettings.getValidForward(metaData);
        return new ProductTime(productSettings.getProduct(),
                productInfo,
                productTime,
                null,
                validBackward,
                validForward,
                productSettings.isIgnorePastTimes());
    }
}
