package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;
import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.layer.tile.internal.ProductTimeUtils.convertProductTimesToValidTimes;

/**
 * Container class for tracking the {@link ProductInfo} of a product type, combining its observed and projected
 * product settings.
 */
@RestrictTo(LIBRARY_GROUP)
@NotThreadSafe
public class ProductTypeGroup {
    private final String productName;
    private final RequestGenerator requestGenerator;
    /**
     * Stays empty until the combined manager accepts a first update.
     */
    private List<ProductTime> allTimes = Collections.emptyList();
    private final CombinedTimesManager combinedTimesManager;

    @Nullable
    private Long latestRunTime;

    /**
     * Either settings object may be null. The name comes from the observed product key, then the
     * projected one, and is "Unknown" when both are missing.
     */
    public ProductTypeGroup(@Nullable final ProductSettings observedProductSettings,
                            @Nullable final ProductSettings projectedProductSettings,
                            final RequestGenerator requestGenerator) {
        this.combinedTimesManager = new CombinedTimesManager(observedProductSettings, projectedProductSettings);

        if (observedProductSettings != null) {
            this.productName = observedProductSettings.getProduct().getProductKey().toString();
        } else if (projectedProductSettings != null) {
            this.productName = projectedProductSettings.getProduct().getProductKey().toString();
        } else {
            this.productName = "Unknown";
        }
        this.requestGenerator = checkNotNull(requestGenerator, "requestGenerator cannot be null");
    }

    /**
     * This method will pass along {@link ProductInfo} to the {@link CombinedTimesManager} and if it determines it is
     * a {@link ProductInfo} it should use, it will recompute the valid times and the latest run time.
     *
     * @param productKey the key of the product the given info belongs to
     * @param productInfo the {@link ProductInfo} to use for getting the valid times and latest run time
     */
    public void updateProductInfo(final ProductKey productKey, final ProductInfo productInfo) {
        checkNotNull(productKey, "productKey cannot be null");
        checkNotNull(productInfo, "productInfo cannot be null");

        // Recomputes only when the combined manager accepts the info. Otherwise the cached times
        // and run time are kept as they were.
        final boolean updated = combinedTimesManager.isUpdated(productKey, productInfo);

        //cache if we have updated any product data
        if (updated) {
            allTimes = combinedTimesManager.updateValidTimes();
            latestRunTime = combinedTimesManager.determineLatestRunTime();
        }
    }

    /**
     * Generate download request for the desired grids necessary to animate this product type
     * centered on the passed in product time (an actual valid time like 1484155200000).
     *
     * @param productTime an actual valid time as would have been returned by {@link #getAllValidTimes()}
     * @return the download units for the requested grids
     */
    public List<ProductDownloadUnit> createDownloadRequest(final long productTime) {
        // Passes this group so the generator can query its times and product times.
        return requestGenerator.generateRequests(productTime, this);
    }

    /**
     * Convenience method to retrieve the valid time that should be displayed for the grid of the given product time.
     * For example, the projected product may have a 3 hour shift so for a given product time of 1484071200000 the
     * tile data should actually be displayed for a valid time of 1484082000000.
     *
     * @param productTime the product time that the desired grids would be centered on
     * @return the valid time to display the grids for or <code>null</code> if no grids exist for the input product time
     */
    @CheckForNull
    public Long getTileDisplayTime(final long productTime) {
        final ProductTime productTimeObj = requestGenerator.getProductTimeFor(productTime, this);
        return productTimeObj == null ? null : productTimeObj.getValidTime();
    }

    /**
     * Retrieve the time before a specified time.
     *
     * @param currentTime the time whose previous time should be retrieved. Note that this does not need to exist in the product.
     * @return the time before the given time or <code>null</code> if one doesn't exist
     */
    @CheckForNull
    public Long getTimeBefore(final long currentTime) {
        // Searching from currentTime - 1 skips an exact match, so the result is strictly before
        // currentTime.
        final ProductTime prevTime = CollectionUtils.getElementLessThanOrEqual(allTimes, currentTime - 1L);
        return prevTime == null ? null : prevTime.getValidTime();
    }

    /**
     * Retrieve the time after a specified time.
     *
     * @param currentTime the time whose next time should be retrieved. Note that this does not need to exist in the product.
     * @return the next time after the given time or <code>null</code> if one doesn't exist
     */
    @CheckForNull
    public Long getTimeAfter(final long currentTime) {
        // Searching from currentTime + 1 skips an exact match, so the result is strictly after
        // currentTime.
        final ProductTime nextTime = CollectionUtils.getElementGreaterThanOrEqual(allTimes, currentTime + 1L);
        return nextTime == null ? null : nextTime.getValidTime();
    }

    public int getTargetLevelOfDetail(final TileDownloadCalculator calculator, final ScreenBounds screenBounds) {
        return combinedTimesManager.getTargetLevelOfDetail(calculator, screenBounds);
    }

    public String getProductName() {
        return productName;
    }

    public List<ProductTime> getAllTimes() {
        // Returns a read-only wrapper on each call, so callers cannot alter the cached list.
        return Collections.unmodifiableList(allTimes);
    }

    public List<Long> getAllValidTimes() {
        return convertProductTimesToValidTimes(getAllTimes());
    }

    public List<Long> getObservedValidTimes() {
        return combinedTimesManager.getObservedValidTimes();
    }

    public List<Long> getFutureValidTimes() {
        return combinedTimesManager.getFutureValidTimes();
    }

    public boolean canTimeRepresent(final long productTime, final long validTime) {
        return combinedTimesManager.canTimeRepresent(productTime, validTime);
    }

    @CheckForNull
    public ProductTime getProductTime(final long productTime) {
        return requestGenerator.getProductTimeFor(productTime, this);
    }

    @CheckForNull
    public Long getLatestRunTime() {
        // Null until an update has been accepted.
        return latestRunTime;
    }
}
