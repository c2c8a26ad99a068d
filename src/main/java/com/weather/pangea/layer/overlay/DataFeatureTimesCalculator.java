/*
 * Turns an animation time into request times and download units, using one primary product group
 * as its only state, which must be non-null at construction. generateRequestTimesFromTime asks the
 * group for product download units for that time, wraps each in its own tile download unit with no
 * zoom adjustment, then reads back each unit's tile request time. getCurrentTimeFromAnimatingTime
 * separately maps the animating time to the time to show, clamped to the product's valid range.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Calculates {@link com.weather.pangea.dal.RequestTime}
 */
@NotThreadSafe
class DataFeatureTimesCalculator {
    private final ProductTypeGroup primaryProductGroup;

    /**
     * Constructs a {@link DataFeatureTimesCalculator} object.
     *
     * @param primaryProductGroup the primary product group.
     */
    DataFeatureTimesCalculator(ProductTypeGroup primaryProductGroup) {
        this.primaryProductGroup = Preconditions.checkNotNull(primaryProductGroup, "primaryProductGroup could not be null");
    }


    /**
     * Generate request times.
     *
     * @param animatingTime   time that is being animated
     * @return Collection of request times
     */
    protected Collection<RequestTime> generateRequestTimesFromTime(long animatingTime) {
        return getTimesForDownloads(getDownloadUnitsForTime(animatingTime, 0));
    }

    /**
     * Each product download unit becomes its own tile download unit holding a one-element list, so
     * units are never merged: output size and order match the group's list, and an empty list
     * gives an empty result. The zoom adjustment is passed through unchanged.
     */
    protected List<TileDownloadUnit> getDownloadUnitsForTime(long animatingTime, int zoomAdjustment) {
        List<ProductDownloadUnit> productDownloadUnitList = primaryProductGroup.createDownloadRequest(animatingTime);
        List<TileDownloadUnit> tileDownloadUnits = new ArrayList<>(productDownloadUnitList.size());
        for (ProductDownloadUnit downloadUnit : productDownloadUnitList) {
            List<ProductDownloadUnit> innerProductDownloadUnitList = Collections.singletonList(downloadUnit);
            TileDownloadUnit tileDownloadUnit = new TileDownloadUnit(downloadUnit.getRequestTime(), innerProductDownloadUnitList, zoomAdjustment);
            tileDownloadUnits.add(tileDownloadUnit);
        }
        return tileDownloadUnits;
    }


    /**
     * Keeps input order and one entry per unit; equal request times are not collapsed.
     */
    private Collection<RequestTime> getTimesForDownloads(Collection<TileDownloadUnit> downloadUnits) {
        Collection<RequestTime> requestedTimes = new ArrayList<>(downloadUnits.size());
        for (TileDownloadUnit downloadUnit : downloadUnits) {
            requestedTimes.add(downloadUnit.getTileRequestTime());
        }
        return requestedTimes;
    }

    /**
     * With a product time that has a valid range, the result is the smaller of animatingTime and
     * the range end: for a range ending at 1200, 1500 gives 1200 while 1000 stays 1000. Without a
     * range, the product's valid time is returned; with no product time at all, animatingTime
     * comes back unchanged.
     */
    protected long getCurrentTimeFromAnimatingTime(long animatingTime) {
        ProductTime productTime = primaryProductGroup.getProductTime(animatingTime);
        if (productTime != null) {
            TimeRange timeRange = productTime.getValidTimeRange();
            if (timeRange != null) {
                return Math.min(animatingTime, timeRange.getEnd());
            }
            return productTime.getValidTime();
        }
        return animatingTime;
    }
}
