package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * A {@link TileDownloadCalculator} that will decide on a level of detail based on a set of
 * values that represent bucket sizes that the zoom level is put in.  For instance, having a
 * zoom buckets with values: 3, 6, and 9 means that if the zoom level before the zoomOffset is
 * applied is 5, it would be placed in the bucket 3, 9 goes into bucket 9
 */
@Immutable
public class BucketedTileDownloadCalculator extends AbstractTileDownloadCalculator {

    private final static String REQUEST_CANNOT_BE_NULL = "request cannot be null";
    private static final String INFO_CANNOT_BE_NULL = "info cannot be null";
    private final int zoomOffset;
    /**
     * Buckets are kept in descending order, most detailed first. The smallest one is held
     * separately in lastBucket.
     */
    private final List<Integer> allBucketsButLast;
    /** To avoid unnecessary iteration, we keep last bucket separate */
    private final int lastBucket;

    private final DownloadParamsFunction targetOnScreenFunction;
    private final DownloadParamsFunction targetOffscreenFunction;

    /**
     * Suppresses target downloads at the clamped last bucket. The ok downloads already request
     * that level with the same on-screen function, so these would repeat them.
     */
    private final class OkFilteredDownloadParamsFunction implements DownloadParamsFunction {
        private final DownloadParamsFunction delegate;

        OkFilteredDownloadParamsFunction(DownloadParamsFunction delegate) {
            this.delegate = delegate;
        }

        @Override
        public Collection<TileDownloadParameters> getDownloadParametersFor(final TileRequest request,
                                                       final int levelOfDetail,
                                                       final Map<ProductIdentifier, ProductInfo> infoMap) {
            //always get one product here
            ProductInfo info = infoMap.values().iterator().next();
            // The incoming level was already clamped per product, so it is compared against the
            // clamped last bucket, not the raw one.
            if (levelOfDetail == ProductUtils.clampLevelOfDetail(lastBucket, info)) {
                return Collections.emptyList();
            }
            return delegate.getDownloadParametersFor(request, levelOfDetail, infoMap);
        }
    }

    @Override
  public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds screenBounds) {
    checkNotNull(screenBounds, "bounds cannot be null");
    checkNotNull(info, INFO_CANNOT_BE_NULL);

    // Example with buckets 9, 6, 3, offset 0, and a product that supports all of them: zoom 7
    // gives 6, since 9 > 7 and 6 <= 7. Zoom 2 matches none and falls through to 3.
    int zoomPlusOffset = screenBounds.getZoom() + zoomOffset;

    for (int zoom : allBucketsButLast) {
        int clamped = ProductUtils.clampLevelOfDetail(zoom, info);
        // The list is descending, so the first bucket not above the zoom is the most detailed one
        // that fits.
        if (clamped <= zoomPlusOffset) {
        	return clamped;
      }
    }
    // Reached when every other bucket is above the zoom. The result can then itself be above the
    // zoom.
    return ProductUtils.clampLevelOfDetail(lastBucket, info);
  }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> infoMap) {
        checkNotNull(request, REQUEST_CANNOT_BE_NULL);
        checkNotNull(infoMap, INFO_CANNOT_BE_NULL);
        // Ok downloads always use the coarsest bucket, whatever the current zoom.
        return getDownloadParameters(request, lastBucket, infoMap, ON_SCREEN_FUNCTION);
      }

      @Override
      public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> infoMap) {
        checkNotNull(request, REQUEST_CANNOT_BE_NULL);
        checkNotNull(infoMap, INFO_CANNOT_BE_NULL);
        return getDownloadParameters(request, lastBucket, infoMap, OFF_SCREEN_FUNCTION);
      }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                        Map<ProductIdentifier, ProductInfo> infoMap) {
        checkNotNull(request, REQUEST_CANNOT_BE_NULL);
        checkNotNull(infoMap, INFO_CANNOT_BE_NULL);
        return getDownloadParameters(request, request.getTargetLevelOfDetail(), infoMap, targetOnScreenFunction);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                           Map<ProductIdentifier, ProductInfo> infoMap) {
        checkNotNull(request, REQUEST_CANNOT_BE_NULL);
        checkNotNull(infoMap, INFO_CANNOT_BE_NULL);
        return getDownloadParameters(request, request.getTargetLevelOfDetail(), infoMap, targetOffscreenFunction);
    }


    /**
     * Construct a new BucketedTileDownloadCalculator with the given offSet and buckets
     * @param zoomOffset an int that will be added to the zoom level before checking to see if it is
     * in bucket.  This allows for us to bias towards higher/lower levels
     * @param buckets The bucket values, should be in the format: less zoomed out first.  For instance
     * if you have 10 levels for a tile, and want to bucket them in 3, 6, 9, the buckets should be
     * provided like 9, 6, 3.  The zooms should not be negative.
     */
    public BucketedTileDownloadCalculator(int zoomOffset, List<Integer> buckets) {
        checkNotNull(buckets, "buckets cannot be null");
        checkArgument(!buckets.isEmpty(), "most have at least one bucket");
        // Copied so that later changes to the caller's list cannot change the buckets.
        List<Integer> bucketsCopy = new ArrayList<Integer>(buckets);
        // Within the loop this local tracks the previous bucket, not the field.
        int lastBucket = bucketsCopy.get(0);
        checkArgument(lastBucket >= 0, "buckets cannot be negative");
        // Buckets must be strictly descending, so duplicates are rejected. A negative bucket is
        // also rejected.
        for (int bucket : bucketsCopy.subList(1, buckets.size())) {
            checkArgument(bucket >= 0, "buckets cannot be negative");
            checkArgument(bucket < lastBucket,
                "buckets is not correctly sorted, found %s followed by %s", lastBucket, bucket);
            lastBucket = bucket;
        }
        this.zoomOffset = zoomOffset;
        // With a single bucket this list is empty, and every target level comes from lastBucket.
        allBucketsButLast = Collections.unmodifiableList(bucketsCopy.subList(0, bucketsCopy.size() - 1));
        this.lastBucket = bucketsCopy.get(bucketsCopy.size() - 1);

        targetOnScreenFunction = new OkFilteredDownloadParamsFunction(ON_SCREEN_FUNCTION);
        targetOffscreenFunction = new OkFilteredDownloadParamsFunction(SURROUNDING_FUNCTION);
    }

}
